/*
 * Builds a vertical title strip for one group of a value picker panel: an icon stacked above a
 * vertical label, sized to match the rows of the grid at the same position in the panel's viewer
 * list. The title finds that grid by locating itself in the panel's group title list. Mouse moves
 * over the icon or label show a tooltip with the full text, and a display-wide MouseMove filter
 * hides it once the pointer leaves the title's area. The dispose listener detaches the filter and
 * both mouse listeners.
 */
package com.zalralix.widgets.ui.valuepicker;

import com.zalralix.ui.resources.MiIcon;
import com.zalralix.widgets.MiTextualWidget;
import com.zalralix.widgets.ui.McAbstractWidget;
import com.zalralix.widgets.ui.McIcon;
import com.zalralix.widgets.util.McStyleManager;

import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;

final class McGroupTitle extends McAbstractWidget implements MiTextualWidget {

	/**
	 * Kept in a field so the dispose listener can remove the same instance from the display
	 * filter.
	 */
	private Listener						listener;
	private MouseMoveListener				mouseMoveListener;

	private final McIcon					icon;
	private final McVerticalLabel			label;
	private final McGroupToolTip			toolTip;
	private final McValuePickerPanel		pickerPanel;

	private final class McGroupTitleLayout extends Layout {

		private Point	preferredSize;

		protected McGroupTitleLayout() {
			preferredSize = new Point(0, 0);
		}

		/**
		 * Ignores the hints and returns the size stored by the last layout call, so it reports (0,
		 * 0) until the first layout has run.
		 */
		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			return preferredSize;
		}

		@Override
		protected void layout(Composite composite, boolean flushCache) {
			int x = 0;
			int y = 0;

			int gridIndex = getGridIndex();
			// Lays out nothing when this title has no matching grid, leaving children and
			// preferred size as they were.
			if (gridIndex < 0) {
				return;
			}

			Grid grid = ((GridTableViewer) pickerPanel.getGroupViewers().get(gridIndex)).getGrid();
			Image image = getImage();
			boolean hasImage = image != null && !image.isDisposed();
			// Worked example: item height 20 and border 1 give size 21; with 3 items heightUsed is
			// 63, and with an image the label gets 63 - 21 = 42 below a 21x21 icon.
			int size = grid.getItemHeight() + grid.getBorderWidth();
			int leftHeaderWidth = McStyleManager.getInstance().getValuePickerGridStyle().getLeftHeaderWidth();
			int imageWidth = hasImage ? size : 0;
			int itemCount = grid.getItemCount();
			int heightUsed = itemCount * (grid.getItemHeight() + grid.getBorderWidth());
			int labelHeightUsed = hasImage ? heightUsed - size : heightUsed;

			// Centres the square column within the left header; for header width 30 and size 21
			// the x offset is (30 - 21 + 1) / 2 = 5.
			icon.setBounds(x + (leftHeaderWidth - size + 1) / 2, y, imageWidth, imageWidth);
			y += imageWidth;
			label.setBounds(x + (leftHeaderWidth - size + 1) / 2, y, size, labelHeightUsed);
			preferredSize = new Point(size, heightUsed);
		}
	};

	McGroupTitle(McValuePickerPanel pickerPanel, int style) {
		super(pickerPanel, style);
		this.pickerPanel = pickerPanel;
		this.icon = new McIcon(this, style & ~SWT.BORDER);
		this.label = new McVerticalLabel(this);

		setLayout(new McGroupTitleLayout());

		this.toolTip = new McGroupToolTip(this);
		this.toolTip.setVisible(false);

		installDisposeListeners();
		installMouseMoveListeners();
		installFilters();
	}

	private Image getImage() {
		return icon.getImage();
	}

	/**
	 * Matches by identity in the panel's title list; returns -1 if this title is absent or no
	 * viewer exists at its position.
	 */
	private int getGridIndex() {
		int gridIndex = -1;
		for (int i = 0; i < pickerPanel.getGroupTitles().size(); i++) {
			if (pickerPanel.getGroupTitles().get(i) == this) {
				gridIndex = i;
				break;
			}
		}
		if (gridIndex == -1 || gridIndex >= pickerPanel.getGroupViewers().size()) {
			return -1;
		}
		return gridIndex;
	}

	@Override
	public String getText() {
		return this.label.getText();
	}

	private void installDisposeListeners() {
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				getDisplay().removeFilter(SWT.MouseMove, listener);
				label.removeMouseMoveListener(mouseMoveListener);
				icon.removeMouseMoveListener(mouseMoveListener);
			}
		});
	}

	private void installFilters() {
		this.listener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Mouse moves on non-Control widgets always hide the tooltip; moves on the icon or
				// label are left to the mouse move listener.
				if (!(event.widget instanceof Control)) {
					toolTip.setVisible(false);
				} else if (event.widget != icon && event.widget != label) {
					Control control = (Control) event.widget;
					Point point = control.toDisplay(event.x, event.y);
					Point x_y = toDisplay(0, 0);
					Point size = getSize();
					// Converts the point to display coordinates and compares it against the
					// title's display bounds, edges included, before hiding the tooltip.
					if (point.x < x_y.x || point.x > x_y.x + size.x || point.y < x_y.y || point.y > x_y.y + size.y) {
						toolTip.setVisible(false);
						redrawGrid(getGridIndex());
					}
				}
			}
		};

		getDisplay().addFilter(SWT.MouseMove, this.listener);
	}

	private void installMouseMoveListeners() {
		this.mouseMoveListener = new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent event) {
				int gridIndex = getGridIndex();
				// Shows the tooltip only when the label displays a shortened text or the group's
				// grid has exactly one row.
				if (gridIndex >= 0 && event.widget instanceof Control
						&& (!getText().equals(label.getShortText()) || ((GridTableViewer) pickerPanel.getGroupViewers().get(gridIndex)).getGrid()
								.getItemCount() == 1)) {
					toolTip.setFont(getFont());
					toolTip.setText(getText());
					Control tooltipParent = (Control) event.widget;
					Point tooltipLocation = tooltipParent.toDisplay(event.x, event.y);
					Point iconSize = new Point(0, 0);
					// Shifts the tooltip away from the pointer by the size of the control under
					// the cursor.
					Control cursorControl = Display.getCurrent().getCursorControl();
					if (cursorControl != null) {
						iconSize = cursorControl.getSize();
						tooltipLocation.x += iconSize.x;
						tooltipLocation.y += iconSize.x;
					}
					Point tooltipSize = toolTip.getSize();
					Rectangle displayBounds = getDisplay().getBounds();
					// Flips the tooltip to the other side only when it would overflow the display
					// and there is room on that side.
					if (tooltipLocation.x + tooltipSize.x > displayBounds.width && tooltipLocation.x - tooltipSize.x - iconSize.x >= 0) {
						tooltipLocation.x = tooltipLocation.x - (tooltipSize.x + iconSize.x);
					}
					if (tooltipLocation.y + tooltipSize.y > displayBounds.height && tooltipLocation.y - tooltipSize.y - iconSize.x >= 0) {
						tooltipLocation.y = tooltipLocation.y - (tooltipSize.y + iconSize.x);
					}
					// The tooltip is positioned and shown only for non-empty text, though its font
					// and text are already updated.
					if (!getText().isEmpty()) {
						toolTip.setLocation(tooltipLocation);
						toolTip.setVisible(true);
					}
				} else {
					toolTip.setVisible(false);
				}
				// redrawGrid ignores out-of-range indices, so the call for the following grid is
				// harmless for the last group.
				redrawGrid(gridIndex);
				redrawGrid(gridIndex + 1);
			}
		};

		this.icon.addMouseMoveListener(this.mouseMoveListener);
		this.label.addMouseMoveListener(this.mouseMoveListener);
	}

	private void redrawGrid(int gridIndex) {
		if (gridIndex != -1 && gridIndex < pickerPanel.getGroupViewers().size()) {
			GridTableViewer viewer = (GridTableViewer) pickerPanel.getGroupViewers().get(gridIndex);
			if (viewer != null && viewer.getGrid() != null) {
				viewer.getGrid().redraw();
			}
		}
	}

	void setImage(MiIcon image) {
		this.icon.setImage(image.get());
	}

	void setText(String text) {
		this.label.setText(text);
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		// icon and label are final fields assigned after super(...) returns, so they are null if
		// this runs from the superclass constructor.
		if (icon != null) {
			icon.setBackground(color);
		}
		if (label != null) {
			label.setBackground(color);
		}
	}
}
