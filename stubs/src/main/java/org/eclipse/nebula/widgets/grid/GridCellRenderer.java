// Stand-in for Nebula Grid: base of the cell renderers; a column wires its state into it.
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

public abstract class GridCellRenderer extends AbstractRenderer {

	private int column;
	private boolean tree;
	private int alignment = SWT.LEFT;
	private boolean wordWrap;

	/** The creation index of the column this renderer paints. */
	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public boolean isTree() {
		return tree;
	}

	public void setTree(boolean tree) {
		this.tree = tree;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public boolean isWordWrap() {
		return wordWrap;
	}

	/** Text bounds within the current cell bounds; preferred = the size the whole text needs. */
	public Rectangle getTextBounds(GridItem item, boolean preferred) {
		return null;
	}

	/** True when the text does not fit the cell. */
	public boolean isShowTooltip(GridItem item) {
		Rectangle actual = getTextBounds(item, false);
		Rectangle preferred = getTextBounds(item, true);
		if (actual == null || preferred == null) {
			return false;
		}
		return actual.width < preferred.width || actual.height < preferred.height;
	}

	/** Mouse events over the cell; value is the GridItem. */
	public boolean notify(Event event, Object value) {
		return false;
	}
}
