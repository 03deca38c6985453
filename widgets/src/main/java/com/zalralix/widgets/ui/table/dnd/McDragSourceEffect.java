/*
 * Drag effect for a grid that replaces the drag image with a 1x1 image created in dragStart and
 * disposed in dragFinished, so the drag carries only a single-pixel image.
 */
package com.zalralix.widgets.ui.table.dnd;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.dnd.DragSourceEffect;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.graphics.Image;

public class McDragSourceEffect extends DragSourceEffect {

	Image dragSourceImage = null;

	public McDragSourceEffect(Grid grid) {
		super(grid);
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		if (dragSourceImage != null) {
			dragSourceImage.dispose();
		}

		dragSourceImage = null;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		dragSourceImage = new Image(event.display, 1, 1);
		event.image = dragSourceImage;
	}

}
