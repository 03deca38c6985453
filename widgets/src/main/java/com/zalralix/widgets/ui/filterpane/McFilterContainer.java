/*
 * Builds a fixed-height two-column bar whose content panel, returned by getContentPanel, lays its
 * children out in two columns on the theme's table toolbar background. A paint listener fills the
 * bar's client area with the same color, except for the bottom row. On that row it draws a
 * one-pixel line in the table style's delimiter border color. computeSize always reports the
 * height given at construction, which is 32 by default.
 */
package com.zalralix.widgets.ui.filterpane;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McTableStyle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

final class McFilterContainer extends Composite {

	private static final int HORIZONTAL_SPACE = 5;

	private static final int DEFAULT_PADDING = 5;

	private final static int DEFAULT_PANEL_HEIGHT = 32;

	private final RGB borderColor;
	{
		McTableStyle tableStyle = McTableStyle.getInstance(getDisplay());
		borderColor = tableStyle.getDelimiterBorderColor();
	}

	private final static int LAYOUT_COLUMNS_COUNT = 2;

	private final int panelHeight;

	private final Composite contentPanel;

	McFilterContainer(Composite parent) {
		this(parent, DEFAULT_PANEL_HEIGHT);
	}

	McFilterContainer(Composite parent, int initHeight) {
		super(parent, 262272);

		// init layout
		GridLayout layout = new GridLayout(LAYOUT_COLUMNS_COUNT, false);
		layout.marginHeight = DEFAULT_PADDING;
		layout.marginWidth = DEFAULT_PADDING;
		layout.horizontalSpacing = 0;
		setLayout(layout);
		panelHeight = initHeight;
		contentPanel = new Composite(this, SWT.NO_FOCUS);
		GridLayout contentPanelLayout = new GridLayout(2, false);
		contentPanelLayout.marginWidth = 0;
		contentPanelLayout.marginHeight = 0;
		contentPanelLayout.horizontalSpacing = HORIZONTAL_SPACE;
		contentPanel.setLayout(contentPanelLayout);
		contentPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// init background color
		final RGB toolbarBackgroundColor = McStyleManager.getInstance().getCurrentTheme().getTableToolbarBackgroundColor();
		contentPanel.setBackground(McResourceManager.getInstance().getColor(toolbarBackgroundColor));

		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle clientArea = McFilterContainer.this.getClientArea();
				gc.setBackground(McResourceManager.getInstance().getColor(toolbarBackgroundColor));
				// Leaves the last row unfilled so that the border line drawn next occupies it;
				// e.g. a 32-pixel bar fills rows 0 to 30 and draws its line at row 31.
				gc.fillRectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height - 1);
				gc.setForeground(McResourceManager.getInstance().getColor(borderColor));
				gc.drawLine(clientArea.x, clientArea.height - 1, clientArea.width, clientArea.height - 1);
			}
		});
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point controlSize = super.computeSize(wHint, hHint, changed);
		// Replaces the height computed from the hints and children with the stored panelHeight;
		// the width stays as computed.
		controlSize.y = panelHeight;
		return controlSize;
	}

	Composite getContentPanel() {
		return contentPanel;
	}
}
