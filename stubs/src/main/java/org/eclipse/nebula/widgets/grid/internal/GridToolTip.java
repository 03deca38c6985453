// Stand-in for Nebula Grid: a plain tooltip shell (not a widget) owned by a control.
package org.eclipse.nebula.widgets.grid.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class GridToolTip {

	private static final int X_MARGIN = 2;
	private static final int Y_MARGIN = 3;

	private final Shell shell;
	private String text = "";

	public GridToolTip(final Control parent) {
		shell = new Shell(parent.getShell(), SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
		shell.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		shell.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		shell.addListener(SWT.Paint, e -> {
			e.gc.setFont(shell.getFont());
			e.gc.drawText(text, X_MARGIN, Y_MARGIN, true);
		});
		parent.addListener(SWT.Dispose, e -> shell.dispose());
	}

	public void setFont(Font font) {
		shell.setFont(font);
		resize();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		resize();
	}

	public String getText() {
		return text;
	}

	public void setVisible(boolean visible) {
		if (!shell.isDisposed()) {
			shell.setVisible(visible);
		}
	}

	/** Display coordinates. */
	public void setLocation(Point location) {
		shell.setLocation(location);
	}

	private void resize() {
		GC gc = new GC(shell);
		gc.setFont(shell.getFont());
		Point size = gc.textExtent(text);
		gc.dispose();
		shell.setSize(size.x + 2 * X_MARGIN, size.y + 2 * Y_MARGIN);
		shell.redraw();
	}
}
