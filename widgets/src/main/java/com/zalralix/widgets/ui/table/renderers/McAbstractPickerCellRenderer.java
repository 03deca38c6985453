/*
 * Text cell renderer with a picker button at the right edge, drawn after the text.
 * computeButtonBounds gives the button area that sizing, the mouse hit test in isRendererAction
 * and the shifts of the mandatory marker and text all depend on. Subclasses draw the button
 * itself.
 */
package com.zalralix.widgets.ui.table.renderers;

import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.ui.McControlRenderer;
import com.zalralix.widgets.ui.table.viewer.McAbstractColumnViewer;

import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

@SuppressWarnings("serial")
public abstract class McAbstractPickerCellRenderer extends McTextCellRenderer {


	public McAbstractPickerCellRenderer(McAbstractColumnViewer tableViewer) {
		super(tableViewer);
	}

	@Override
	protected void drawCellContent(GC gc, GridItem item) {
		super.drawCellContent(gc, item);
		drawPickerButton(item, getBounds(), gc);
	}

	@Override
	Point computeMaxSize(GridItem item) {
		// The button sits beside the text: it adds its width, and the height is the larger of both.
		Point maxSize = super.computeMaxSize(item);
		Rectangle computeButtonBounds = computeButtonBounds(getBounds());
		maxSize.x += computeButtonBounds.width;
		maxSize.y = Math.max(maxSize.y, computeButtonBounds.height);
		return maxSize;
	}

	protected abstract void drawPickerButton(GridItem item, Rectangle bounds, GC gc);

	protected Rectangle computeButtonBounds(Rectangle cellBounds) {
		// The button is one pixel wider than the standard control button and stops one pixel short
		// of the cell's right edge. Example: cell x 100, width 80, button width 16 gives x = 100 +
		// 80 − 1 − 16 − 1 = 162 and width 17, covering pixels 162 to 178.
		int hLocation = cellBounds.x + cellBounds.width - 1 - McControlRenderer.getButtonWidth() - 1;
		int vLocation = cellBounds.y;
		int width = McControlRenderer.getButtonWidth() + 1;
		int height =cellBounds.height;
		return new Rectangle(hLocation, vLocation, width, height);
	}

	@Override
	int getMandatoryMarkerX(Rectangle bounds, Rectangle imageBounds) {
		// The marker moves left by the button width plus one so it clears the button.
		return super.getMandatoryMarkerX(bounds, imageBounds) - McControlRenderer.getButtonWidth() - 1;
	}

	@Override
	int getAvailableTextWidth(GridItem item) {
		int width = super.getAvailableTextWidth(item);
		MiOpt<MiTextWidgetModel> model = getCellModel(item);
		// Text space shrinks by the button width only when the cell model is defined and not
		// closed and the row is the current one.
		if(model.isDefined() && !model.get().isClosed() && isCurrentRow(item)) {
			width -= McControlRenderer.getButtonWidth();
		}
		return width;
	}

	@Override
	public boolean isRendererAction(MouseEvent event) {
		// The hit test uses the renderer's current bounds, not bounds looked up from the event's
		// item.
		return computeButtonBounds(getBounds()).contains(new Point(event.x, event.y));
	}
}
