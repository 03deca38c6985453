package com.zalralix.ui.gradient;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A multi-colour linear gradient. The first colour sits at 0 %, the next ones at the stops (in
 * percent) and, when there is one colour more than stops + 1, the last one at 100 %. Past the last
 * position the last colour is flat. The colours are not owned here.
 */
public class McGradientSpecification {
	private final Color[] colors;
	private final int[] stops;
	private final boolean vertical;

	public McGradientSpecification(final Color[] colors, final int[] stops, final boolean vertical) {
		this.colors = colors;
		this.stops = stops;
		this.vertical = vertical;
	}

	/** Fills area with the gradient, top to bottom when vertical, else left to right. */
	public void draw(final GC gc, final Rectangle area) {
		final Color oldForeground = gc.getForeground();
		final Color oldBackground = gc.getBackground();
		final int length = vertical ? area.height : area.width;
		int from = 0;
		for(int i = 0; i < colors.length; i++) {
			final boolean last = i == colors.length - 1;
			final int to = last ? length : length * position(i + 1) / 100;
			if(to > from) {
				gc.setForeground(colors[i]);
				gc.setBackground(last ? colors[i] : colors[i + 1]);
				if(vertical) {
					gc.fillGradientRectangle(area.x, area.y + from, area.width, to - from, true);
				} else {
					gc.fillGradientRectangle(area.x + from, area.y, to - from, area.height, false);
				}
			}
			from = Math.max(from, to);
		}
		gc.setForeground(oldForeground);
		gc.setBackground(oldBackground);
	}

	/** Percent position of colour i. */
	private int position(final int i) {
		return i == 0 ? 0 : i <= stops.length ? stops[i - 1] : 100;
	}
}
