package com.zalralix.ui.shapes;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * Solid triangular arrows, e.g. the drop-down arrow of a chevron or tool item group.
 */
public final class McArrowFactory {

	public enum MeArrowType {
		/** 5 pixels wide, 3 high. */
		SMALL(5);

		private final int width;

		private MeArrowType(final int width) {
			this.width = width;
		}
	}

	public enum MeArrowOrientation {
		/** Points down. */
		SOUTH
	}

	private McArrowFactory() {
	}

	public static MiShapeRenderer create(final MeArrowType type, final MeArrowOrientation orientation) {
		final int width = type.width;
		final int height = (width + 1) / 2;
		return new MiShapeRenderer() {
			@Override
			public Point getSize() {
				return new Point(width, height);
			}

			@Override
			public void paint(final GC gc, final int x, final int y, final Color color) {
				final Color old = gc.getBackground();
				gc.setBackground(color);
				// SOUTH: each row is one pixel shorter at both ends than the row above.
				for(int i = 0; i < height; i++) {
					gc.fillRectangle(x + i, y + i, width - 2 * i, 1);
				}
				gc.setBackground(old);
			}
		};
	}
}
