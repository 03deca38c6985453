/*
 * Computes and caches the pixel size of a group title's tooltip text, padded by fixed margins, so
 * the title can place the tooltip before showing it.
 */
package com.zalralix.widgets.ui.valuepicker;

import org.eclipse.nebula.widgets.grid.internal.GridToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

final class McGroupToolTip extends GridToolTip {

	private static final int	X_MARGIN	= 2;
	private static final int	Y_MARGIN	= 3;

	private final Control		parent;

	private boolean				sizeChanged;
	private Font				font;
	private Point				size;

	McGroupToolTip(McGroupTitle parent) {
		super(parent);
		this.parent = parent;
		this.size = new Point(0, 0);
		this.sizeChanged = true;
	}

	/**
	 * Recomputes only after text or font changed, measuring with a temporary shell and GC that are
	 * disposed afterward; text extent 50x15 yields 54x21.
	 */
	Point getSize() {
		if (sizeChanged) {
			Shell shell = new Shell(parent.getShell(), SWT.NO_FOCUS | SWT.ON_TOP | SWT.NO_TRIM | SWT.TOOL);
			shell.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			shell.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
			shell.setFont(font);
			GC gc = new GC(shell);
			this.size = gc.textExtent(getText());
			size.x += X_MARGIN * 2;
			size.y += Y_MARGIN * 2;
			sizeChanged = false;
			gc.dispose();
			shell.dispose();
		}
		return this.size;
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// Kept because getSize applies it to the measuring shell.
		this.font = font;
		sizeChanged = true;
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		sizeChanged = true;
	}
}
