// Stand-in for Nebula Grid: the simple renderers a grid and its columns start with.
package org.eclipse.nebula.widgets.grid;

import org.eclipse.nebula.widgets.grid.internal.SortArrowRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

final class GridDefaults {

	private static final int MARGIN = 3;

	private GridDefaults() {
	}

	/** Cell text (and image) with the selection colours when the row is selected. */
	static final class CellRenderer extends GridCellRenderer {

		/**
		 * Unlike Nebula's DefaultCellRenderer, this draws no tree indent, expand toggle or check
		 * box, and it ignores word wrap, so every column shows only image and text.
		 */
		@Override
		public void paint(GC gc, Object value) {
			GridItem item = (GridItem)value;
			Rectangle b = getBounds();
			int column = getColumn();
			gc.setBackground(isSelected() ? gc.getDevice().getSystemColor(SWT.COLOR_LIST_SELECTION) : item.getBackground(column));
			gc.fillRectangle(b);
			int x = b.x + MARGIN;
			Image image = item.getImage(column);
			if (image != null) {
				gc.drawImage(image, x, b.y + Math.max(0, (b.height - image.getBounds().height) / 2));
				x += image.getBounds().width + MARGIN;
			}
			gc.setFont(item.getFont(column));
			gc.setForeground(isSelected() ? gc.getDevice().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT) : item.getForeground(column));
			String text = item.getText(column);
			Point size = gc.textExtent(text);
			if (getAlignment() == SWT.RIGHT) {
				x = Math.max(x, b.x + b.width - MARGIN - size.x);
			} else if (getAlignment() == SWT.CENTER) {
				x = Math.max(x, b.x + (b.width - size.x) / 2);
			}
			gc.drawString(text, x, b.y + Math.max(0, (b.height - size.y) / 2), true);
		}

		/**
		 * Both hints are ignored here, whereas Nebula's default renderer uses the width hint to
		 * wrap text; the width is always the unwrapped text plus both margins.
		 */
		@Override
		public Point computeSize(GC gc, int wHint, int hHint, Object value) {
			GridItem item = (GridItem)value;
			gc.setFont(item.getFont(getColumn()));
			Point size = gc.textExtent(item.getText(getColumn()));
			return new Point(size.x + 2 * MARGIN, Math.max(size.y, item.getHeight()));
		}

		@Override
		public Rectangle getTextBounds(GridItem item, boolean preferred) {
			GC gc = item.getParent().getSizingGC();
			gc.setFont(item.getFont(getColumn()));
			Point size = gc.textExtent(item.getText(getColumn()));
			Rectangle b = getBounds();
			if (!preferred) {
				size.x = Math.min(size.x, Math.max(0, b.width - 2 * MARGIN));
				size.y = Math.min(size.y, b.height);
			}
			return new Rectangle(b.x + MARGIN, b.y, size.x, size.y);
		}
	}

	/** Column title on the widget background with a sort arrow. */
	static final class HeaderRenderer extends GridHeaderRenderer {

		private final SortArrowRenderer arrow = new SortArrowRenderer();

		/**
		 * This header draws no image and never wraps, even with word wrap set, unlike Nebula's
		 * DefaultColumnHeaderRenderer.
		 */
		@Override
		public void paint(GC gc, Object value) {
			GridColumn column = (GridColumn)value;
			Rectangle b = getBounds();
			gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			gc.fillRectangle(b);
			gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			gc.drawLine(b.x + b.width - 1, b.y, b.x + b.width - 1, b.y + b.height - 1);
			gc.drawLine(b.x, b.y + b.height - 1, b.x + b.width - 1, b.y + b.height - 1);
			gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
			Point size = gc.textExtent(column.getText());
			gc.drawString(column.getText(), b.x + MARGIN, b.y + Math.max(0, (b.height - size.y) / 2), true);
			if (column.getSort() == SWT.UP || column.getSort() == SWT.DOWN) {
				arrow.setSelected(column.getSort() == SWT.UP);
				arrow.setLocation(b.x + b.width - 12, b.y + b.height / 2 - 2);
				arrow.paint(gc, column);
			}
		}

		@Override
		public Point computeSize(GC gc, int wHint, int hHint, Object value) {
			Point size = gc.textExtent(((GridColumn)value).getText());
			return new Point(size.x + 2 * MARGIN, size.y + 2 * MARGIN);
		}
	}

	/** A two-pixel line at the top of the target row. */
	static final class InsertMarkRenderer extends AbstractRenderer {

		@Override
		public void paint(GC gc, Object value) {
			Rectangle b = getBounds();
			gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_LIST_SELECTION));
			gc.fillRectangle(b.x, b.y, b.width, 2);
		}

		@Override
		public Point computeSize(GC gc, int wHint, int hHint, Object value) {
			return new Point(wHint, 2);
		}
	}

	/** A dotted rectangle around the focus row. */
	static final class FocusRenderer extends AbstractRenderer {

		@Override
		public void paint(GC gc, Object value) {
			Rectangle b = getBounds();
			gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
			gc.setLineStyle(SWT.LINE_DOT);
			gc.drawRectangle(b.x, b.y, b.width - 1, b.height - 1);
		}

		@Override
		public Point computeSize(GC gc, int wHint, int hHint, Object value) {
			return new Point(wHint, hHint);
		}
	}
}
