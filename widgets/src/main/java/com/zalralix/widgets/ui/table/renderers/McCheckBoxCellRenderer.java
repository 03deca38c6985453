/*
 * Renders a cell as a checkbox image centered in the space right of the tree toggle area. A click
 * counts as a renderer action when it lands on that image. Empty table records get no image, so
 * they show nothing and cannot be hit. On macOS the drawn image is shifted up one pixel, while the
 * hit test keeps the unshifted location.
 */
package com.zalralix.widgets.ui.table.renderers;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.empty.McEmptyTableRecord;
import com.zalralix.widgets.ui.table.McTableEventUtils;
import com.zalralix.widgets.ui.table.viewer.McAbstractColumnViewer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

@SuppressWarnings("serial")
public class McCheckBoxCellRenderer extends McAbstractCellRenderer {
	/**
	 * Shifts the image one pixel down from the vertical center.
	 */
	private static final int CHECKBOX_TOP_BORDER_SHIFT = 1;
	/**
	 * Caches the OS check, which is filled on the first call to isMacOS.
	 */
	private MiOpt<Boolean> isMacOS = McOpt.none();

	public McCheckBoxCellRenderer(McAbstractColumnViewer viewer) {
		super(viewer);
	}

	@Override
	public boolean isRendererAction(MouseEvent event) {
		boolean isAct = false;
		if (McTableEventUtils.isEventInGrid(event)) {
			Grid grid = (Grid)event.getSource();
			Point point = new Point(event.x, event.y);
			// The item is looked up at the event point, and a point outside every item gives no
			// action.
			GridItem item = grid.getItem(point);
			if (item != null) {
				Image image = getImage(item);
				if (image != null) {
					Point location = getImageLocation(item);
					isAct = new Rectangle(location.x, location.y, image.getBounds().width, image.getBounds().height).contains(point);
				}
			}
		}
		return isAct;
	}

	@Override
	protected Image getImage(GridItem item) {
		Image result = null;
		if(!(item.getData() instanceof McEmptyTableRecord)) {
			result = item.getImage(getColumn());
		}
		return result;
    }
	private Point getImageLocation(GridItem item) {
		int x = 0;
		int y = 0;
		Image image = getImage(item);
		if (image != null) {
			Rectangle bounds = getBounds();
			int checkBoxTopBorderShift = CHECKBOX_TOP_BORDER_SHIFT;
			int toggleAreaWidth = getToggleAreaWidth(item);
			// Centers the image in the width left after the toggle area, and integer division
			// rounds down. Example: cell x 0, width 60, no toggle and an image 13 wide gives x =
			// (60 − 13 − 1)/2 = 23. With height 20, y = 1 + (20 − 13)/2 = 4.
			x = bounds.x + toggleAreaWidth + (getBounds().width - toggleAreaWidth - image.getBounds().width - 1) / 2;
			y = bounds.y + checkBoxTopBorderShift + (bounds.height - image.getBounds().height) / 2;
		}
		return new Point(x, y);
	}

	@Override
	protected void drawCellContent(GC gc, GridItem item) {
		Image image = getImage(item);
		// Draws only if the image fits in the width left after the toggle area; otherwise the cell
		// stays blank.
		if (image != null && image.getBounds().width <= getBounds().width - getToggleAreaWidth(item)) {
			Point location = getImageLocation(item);

			int locationY = isMacOS()?(location.y-1):location.y;
			gc.drawImage(image, location.x, locationY);
		}
	}

	private boolean isMacOS() {
		if(isMacOS.isNone()) {
			isMacOS = McOpt.opt(("macosx").equals(Platform.getOS()));
		}
		return isMacOS.get();
	}

	@Override
	public Rectangle getTextBounds(GridItem item, boolean preferred) {
		// An empty rectangle that starts just after the toggle area, since this renderer draws
		// only an image.
		return new Rectangle(getToggleAreaWidth(item), 0, 0, 0);
	}

}
