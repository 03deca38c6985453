// Stand-in for Nebula Grid: base renderer holding bounds, display and hover/selection state.
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractRenderer implements IRenderer {

	private int x, y, width, height;
	private Display display;
	private boolean hover;
	private boolean selected;
	private boolean expanded;
	private String hoverDetail = "";

	/** A fresh copy; callers may change it. */
	public Rectangle getBounds() {
		return new Rectangle(x, y, width, height);
	}

	/**
	 * Copies the four values; Nebula's AbstractRenderer keeps the given rectangle itself and
	 * returns it from getBounds, so changes to it move the renderer there.
	 */
	public void setBounds(Rectangle bounds) {
		setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Point getSize() {
		return new Point(width, height);
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Display getDisplay() {
		return display;
	}

	public void setDisplay(Display display) {
		this.display = display;
	}

	public boolean isHover() {
		return hover;
	}

	public void setHover(boolean hover) {
		this.hover = hover;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public String getHoverDetail() {
		return hoverDetail;
	}

	public void setHoverDetail(String hoverDetail) {
		this.hoverDetail = hoverDetail;
	}
}
