/*
 * Base tool item that holds an image, a text label and the gap between them. It measures its
 * preferred size from the image bounds plus the rendered text extent. The renderer reads these
 * fields and the indents to place the same content when painting.
 */
package com.zalralix.widgets.tabs.toolbar;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public abstract class ToolItemControl extends AbstractToolItemControl {
	/**
	 * Minimum content height, so a control with no image and no text still reports 16 plus the
	 * vertical indents.
	 */
	protected static final int MAX_ICON_SIZE = 16;

	protected Image image;
	protected String text = "";
	protected int gap = 5;

	protected final int vIndent = 3, hIndent = 3;

	/**
	 * Creates a new tool item control.
	 *
	 * @param parent Reference to the parent composite of this control.
	 * @param isCompactible Flag indicating whether this control is compactible or not.
	 */
	ToolItemControl(Composite parent, boolean isCompactible) {
		super(parent, isCompactible);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int width = 0, height = 0;

		if (image != null) {
			width += image.getBounds().width;
			height = Math.max(height, image.getBounds().height);
		}
		// Whitespace-only text counts as no text, so it adds neither width nor the gap.
		if (text != null && !text.trim().isEmpty()) {
			// The gap is added only when a non-empty image sits before the text.
			if (image != null && image.getBounds().width > 0) {
				width += gap;
			}
			// The GC measures with this control's font and holds a native resource, so it is
			// disposed right after measuring.
			GC gc = new GC(this);
			Point textSize = gc.stringExtent(text);
			width += textSize.x;
			height = Math.max(height, textSize.y);
			gc.dispose();
		}

		// No horizontal indent is added here. An image 16 wide with no text gives (16, 16+6) =
		// (16, 22).
		return new Point(width, Math.max(MAX_ICON_SIZE, height) + vIndent * 2);
	}

	public Image getImage() {
		return image;
	}

	public int getSpace() {
		return gap;
	}

	public String getText() {
		return text;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void setSpace(int space) {
		this.gap = space;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return new StringBuilder("Tool item {").append(getText() == null ? "" : getText()).append("}").toString();
	}
}
