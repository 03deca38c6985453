/*
 * Tool item control that switches between a full view and a compacted view. Compacting drops the
 * text from its size, and restoring brings it back; each switch triggers a repaint.
 */
package com.zalralix.widgets.tabs.toolbar;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public final class SingleToolItemControl extends ToolItemControl {

	public SingleToolItemControl(Composite parent, boolean isCompactible) {
		super(parent, isCompactible);
	}

	@Override
	public void compact() {
		// Acts only once. A second call while already compacted neither changes state nor
		// repaints.
		if (isCompactible() && !isCompacted) {
			isCompacted = true;
			redraw();
		}
	}

	@Override
	public void restore() {
		if (isCompactible()) {
			isCompacted = false;
		}
		// Repaints even when the control is not compactible, so a restore always refreshes the
		// drawing.
		redraw();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int width = 0, height = 0;
		if (image != null) {
			width += image.getBounds().width;
			height = Math.max(height, image.getBounds().height);
		}

		if (text != null && !text.trim().isEmpty() && !isCompacted()) {
			if (image != null && image.getBounds().width > 0) {
				width += gap;
			}
			GC gc = new GC(this);
			Point textSize = gc.stringExtent(text);
			width += textSize.x;
			height = Math.max(height, textSize.y);
			gc.dispose();
		}

		// Unlike the base class, the horizontal indent is added on both sides. For example, a
		// 16x16 image plus 30x15 text with gap 5 gives (16+5+30+6, max(16,16)+6) = (57, 22).
		return new Point(width + hIndent * 2, Math.max(MAX_ICON_SIZE, height) + vIndent * 2);
	}
}
