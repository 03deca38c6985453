/*
 * Builds and shows a context menu when the user right-clicks the header row of the grid inside a
 * McTableWidget. A single MenuManager is reused across events, and each event empties it. When the
 * header is hit, the manager gets a customize-columns action and a hide-column action for the
 * visible column model whose id matches the clicked grid column. Hiding is disabled for mandatory
 * columns. Clicks below the header clear the grid's menu, so no header menu appears over the table
 * body.
 */
package com.zalralix.widgets.ui.table.columnchooser;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.ui.table.McTableWidget;
import com.zalralix.widgets.ui.table.columnchooser.action.McCustomizeColumnsAction;
import com.zalralix.widgets.ui.table.columnchooser.action.McHideColumnAction;
import com.zalralix.widgets.ui.table.renderers.McColumnHeaderRenderer;
import com.zalralix.widgets.ui.table.viewer.McGridTableViewer;
import com.zalralix.widgets.util.McKeyConstants;

import java.util.Iterator;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;

/**
 * {@link MenuDetectListener} implementation for table column header.
 */
public final class McHeaderMenuListener implements MenuDetectListener {

	private final MenuManager menuManager;

	public McHeaderMenuListener() {
		this.menuManager = new MenuManager();
	}

	@Override
	public void menuDetected(final MenuDetectEvent e) {
		if(e.getSource() instanceof Grid) {
			final Grid grid = (Grid)e.getSource();
			// The grid's parent must be a McTableWidget, or this cast fails.
			final McTableWidget table = (McTableWidget)grid.getParent();
			final McGridTableViewer viewer = table.getTableViewer();
			// Clears the actions from the previous event, so the items are not added twice.
			this.menuManager.removeAll();
			// The manager has no menu before its first createContextMenu call, so the listener is
			// added on the first event; disposing the grid then disposes the manager.
			if(this.menuManager.getMenu() == null) {
				grid.addDisposeListener(new DisposeListener() {
					@Override
					public void widgetDisposed(final DisposeEvent de) {
						McHeaderMenuListener.this.menuManager.dispose();
					}
				});
			}
			final Menu headerMenu = this.menuManager.createContextMenu(grid);

			// Check whether event is fired on grid column header or not
			final Point eventCoords = grid.toControl(e.x, e.y);
			final GridColumn column = grid.getColumn(eventCoords);
			// The grid's header height is the default; a clicked column with a renderer uses the
			// renderer's own height instead, so the test below follows that column's header.
			int h = grid.getHeaderHeight();
			if(column != null) {
				final McColumnHeaderRenderer renderer = (McColumnHeaderRenderer)column.getHeaderRenderer();
				if(renderer != null) {
					// Get header height.
					h = renderer.getHeaderHeight();
				}
			}
			// Example: with a header 24 pixels high, a click at y=10 opens the menu, while clicks
			// at y=30 or y=0 fall through to the else branch.
			if(eventCoords.y > 0 && eventCoords.y <= h) {
				// Setting doit to false stops SWT from showing the control's menu by itself; this
				// code shows headerMenu directly below.
				e.doit = false;

				// check if def is mandatory columnDef
				boolean isHideEnable = true;
				if(column != null) {
					final MiOpt<MiTableWidgetModel> model = viewer.getModel();
					if(model.isDefined()) {
						final Iterator<MiTableWidgetColumnModel> iter = model.get().getVisibleColumns().iterator();
						// Check id of grid column definition.
						final MiIdentifier colId = (MiIdentifier)column.getData(McKeyConstants.COLUMN_ID_KEY);
						while(iter.hasNext()) {
							final MiTableWidgetColumnModel columnModel = iter.next();
							if(colId.equalsTS(columnModel.getId())) {
								this.menuManager.add(new McCustomizeColumnsAction(table));
								final McHideColumnAction hideColumnAction = new McHideColumnAction(viewer);
								this.menuManager.add(hideColumnAction);
								hideColumnAction.setColumnModel(columnModel);
								hideColumnAction.setGridColumn(column);
								// Mandatory columns cannot be hidden, so for them the hide action
								// is disabled.
								isHideEnable = !columnModel.isMandatoryColumn();
								hideColumnAction.setEnabled(isHideEnable);
							}
						}
					}
				}
				headerMenu.setLocation(e.x, e.y);
				headerMenu.setVisible(true);
				// The menu stays attached to the grid until a later click outside the header sets
				// it to null.
				grid.setMenu(headerMenu);
				if(headerMenu.getItemCount() > 0) {
					if(headerMenu.getItem(0) != null) {
						// Item 0 is the customize action and is always enabled; item 1 is the hide
						// action and is enabled only for a matched, non-mandatory column.
						headerMenu.getItem(0).setEnabled(true);
					}

					if(headerMenu.getItem(1) != null) {
						headerMenu.getItem(1).setEnabled(column != null && isHideEnable);
					}
				}
			} else {
				grid.setMenu(null);
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			this.menuManager.removeAll();
			this.menuManager.dispose();
		} finally {
			super.finalize();
		}
	}
}
