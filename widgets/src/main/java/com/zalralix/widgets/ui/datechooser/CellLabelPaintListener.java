/*
 * Forwards each paint event to the wrapped cell label's drawBg, passing the event's graphics
 * context to draw with.
 */
package com.zalralix.widgets.ui.datechooser;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;

class CellLabelPaintListener implements PaintListener {

	final DateChooser.CellLabel cellLabel;

	CellLabelPaintListener(DateChooser.CellLabel cellLabel) {
		this.cellLabel = cellLabel;
	}

	@Override
	public void paintControl(PaintEvent e) {
		cellLabel.drawBg(e.gc);
	}
}
