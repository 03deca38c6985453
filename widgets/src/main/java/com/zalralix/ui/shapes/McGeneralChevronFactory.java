package com.zalralix.ui.shapes;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * Chevrons pointing in one of four directions, all in the same 9 by 9 box. The modern look is a
 * single bold chevron, the classic look a double chevron.
 */
public final class McGeneralChevronFactory {
	private static final int SIZE = 9;

	/** The east-pointing shapes, one string per pixel row; '#' marks a painted pixel. */
	private static final String[] MODERN = {
		"..##.....",
		"...##....",
		"....##...",
		".....##..",
		"......##.",
		".....##..",
		"....##...",
		"...##....",
		"..##....." };
	private static final String[] CLASSIC = {
		".........",
		"##..##...",
		".##..##..",
		"..##..##.",
		"...##..##",
		"..##..##.",
		".##..##..",
		"##..##...",
		"........." };

	public enum MeChevron {
		NORTH, EAST, SOUTH, WEST
	}

	private McGeneralChevronFactory() {
	}

	public static MiShapeRenderer create(final MeChevron direction, final boolean modernTabStyle) {
		final String[] rows = modernTabStyle ? MODERN : CLASSIC;
		return new MiShapeRenderer() {
			@Override
			public Point getSize() {
				return new Point(SIZE, SIZE);
			}

			@Override
			public void paint(final GC gc, final int x, final int y, final Color color) {
				final Color old = gc.getBackground();
				gc.setBackground(color);
				for(int py = 0; py < SIZE; py++) {
					for(int px = 0; px < SIZE; px++) {
						if(rows[py].charAt(px) == '#') {
							final Point p = turn(direction, px, py);
							gc.fillRectangle(x + p.x, y + p.y, 1, 1);
						}
					}
				}
				gc.setBackground(old);
			}
		};
	}

	/** Turns a pixel of the east-pointing shape to the given direction inside the box. */
	private static Point turn(final MeChevron direction, final int px, final int py) {
		final int max = SIZE - 1;
		switch(direction) {
			case WEST: return new Point(max - px, py);
			case SOUTH: return new Point(py, px);
			case NORTH: return new Point(py, max - px);
			default: return new Point(px, py);
		}
	}
}
