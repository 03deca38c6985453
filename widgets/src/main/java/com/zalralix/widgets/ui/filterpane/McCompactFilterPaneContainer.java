/*
 * Builds a padded two-column strip whose inner content panel, handed out by getContentPanel, lays
 * its children out in three columns. The panel and the strip itself both take the theme's compact
 * filter background color; the strip gets it from a paint listener that fills its whole client
 * area. When hidden, the strip reports zero height so that layouts collapse it.
 */
package com.zalralix.widgets.ui.filterpane;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.widgets.ui.McAbstractWidget;
import com.zalralix.widgets.util.McStyleManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

class McCompactFilterPaneContainer extends McAbstractWidget {

	private static final int HORIZONTAL_SPACE = 5;

	private static final int DEFAULT_PADDING = 5;

	private final static int LAYOUT_COLUMNS_COUNT = 2;

	private final Composite contentPanel;

	public McCompactFilterPaneContainer(Composite parent) {
		// NO_BACKGROUND leaves painting the background to the paint listener below.
		super(parent, SWT.NO_BACKGROUND);

		// init layout
		GridLayout layout = new GridLayout(LAYOUT_COLUMNS_COUNT, false);
		layout.marginHeight = 1;
		layout.marginWidth = DEFAULT_PADDING;
		// The left margin adds to marginWidth, so children start 12 pixels in from the left edge
		// (5 + 7).
		layout.marginLeft = DEFAULT_PADDING + 2;
		setLayout(layout);
		contentPanel = new Composite(this, SWT.NO_FOCUS);
		GridLayout contentPanelLayout = new GridLayout(3, false);
		contentPanelLayout.marginWidth = 0;
		contentPanelLayout.marginHeight = 0;
		contentPanelLayout.horizontalSpacing = HORIZONTAL_SPACE;
		contentPanel.setLayout(contentPanelLayout);
		contentPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// init background color
		final RGB compactFilterWidgetBackground = McStyleManager.getInstance().getCurrentTheme().getCompactFilterWidgetBackground();
		// The color comes from the shared resource manager and is reused by the paint listener.
		final Color compactFilterWidgetBackgroundColor = McResourceManager.getInstance().getColor(compactFilterWidgetBackground);
		contentPanel.setBackground(compactFilterWidgetBackgroundColor);

		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle clientArea = McCompactFilterPaneContainer.this.getClientArea();
				gc.setBackground(compactFilterWidgetBackgroundColor);
				gc.fillRectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height);
			}
		});
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point controlSize = super.computeSize(wHint, hHint, changed);
		// The width stays as computed; only the height drops to zero.
		if (!isVisible()) {
			controlSize.y = 0;
		}
		return controlSize;
	}

	Composite getContentPanel() {
		return contentPanel;
	}
}
