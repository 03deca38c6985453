// Stand-in for Nebula Grid: base of the column header and top-left renderers.
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.widgets.Event;

public abstract class GridHeaderRenderer extends AbstractRenderer {

	private boolean wordWrap;
	private boolean noVisibleColumns;

	public boolean isWordWrap() {
		return wordWrap;
	}

	public void setWordWrap(boolean wordWrap) {
		this.wordWrap = wordWrap;
	}

	protected boolean isNoVisibleColumns() {
		return noVisibleColumns;
	}

	void setNoVisibleColumns(boolean noVisibleColumns) {
		this.noVisibleColumns = noVisibleColumns;
	}

	/** Mouse events over the header cell; value is the GridColumn. */
	public boolean notify(Event event, Object value) {
		return false;
	}
}
