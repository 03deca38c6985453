/*
 * Toggles expansion in a tree table when the chevron is clicked without modifier keys and no drag
 * happened between press and release. The drag flag is cleared on every mouse-up.
 */
package com.zalralix.widgets.ui.table.listeners;

import com.zalralix.widgets.ui.table.McTableEventUtils;
import com.zalralix.widgets.ui.table.McTableWidget;
import com.zalralix.widgets.ui.table.viewer.McGridTableViewer;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.events.DragDetectEvent;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

public class McTableExpandListener extends MouseAdapter implements DragDetectListener {
	private boolean isDragDetected = false;

	@Override
	public void mouseUp(final MouseEvent e) {
		if(!isDragDetected && McTableEventUtils.isEventWithoutModifiers(e)) {
			if(McTableEventUtils.isEventInChevron(e)) {
				final Grid grid = (Grid)e.getSource();
				final McTableWidget table = (McTableWidget)grid.getParent();
				final McGridTableViewer viewer = table.getTableViewer();
				// In a viewer that is not a tree, chevron clicks are ignored.
				if(viewer.isTree()) {
					viewer.switchExpanded();
				}
			}
		}
		isDragDetected = false;
	}

	@Override
	public void dragDetected(final DragDetectEvent e) {
		isDragDetected = true;
	}
}
