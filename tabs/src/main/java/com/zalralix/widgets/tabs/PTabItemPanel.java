/*
 * Builds a double-buffered panel that holds one TabControl and paints a title over it. The title
 * comes from a text array that the current theme transforms, joined with a splitter in getTitle.
 * Each time the tab control paints, the classic renderer first draws the tab chrome, but only when
 * the theme is not modern, and then the panel's renderer draws the title. A mouse press on the tab
 * control is re-sent from the panel as an SWT.Selection event, which reaches listeners added
 * through addSelectionListener. A theme-change listener redraws the tab control and is
 * unregistered when the panel is disposed.
 */
package com.zalralix.widgets.tabs;

import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.MiOpt;
import com.zalralix.util.fonts.MiFontIdentifier;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;
import com.zalralix.widgets.tabs.theme.MiTabsThemeManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TypedListener;

/**
 * A panel with a tabcontrol and a user defined client area (which can be any control included a <code>Composite</code>).
 * 
 * @see PTabFolder
 */
public class PTabItemPanel extends Canvas {

	/**
	 * Holds the SWT side bits given at construction; they set the layout margins and which
	 * direction the tab control grabs space.
	 */
	private final int position;
	
	private String[] text = new String[0];
	private String splitter = "/";
	private static final String SPACE = " ";
	private static final String EMPTY = "";

	/**
	 * Draws the title onto the tab control's client area during its paint.
	 */
	private final TabItemPanelRenderer renderer = new TabItemPanelRenderer(this);
	private final TabControlRenderer tabControlRenderer = new TabControlRenderer();
	/**
	 * Starts at -1. It is stored with no bounds check and causes a redraw, but this class only
	 * reads it back through the getter.
	 */
	private int markedTitleIndex = -1;
	private final TabControl tabControl;
	private boolean minimizeRestoreStyle = false;

	public PTabItemPanel(Composite parent, int position) {
		super(parent, SWT.DOUBLE_BUFFERED);

		this.position = position;
		
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		// Each margin is 7 pixels, except the one opposite the named side, which is 0. For
		// example, SWT.TOP gives marginBottom 0 and top, left and right 7.
		layout.marginTop = (position & SWT.BOTTOM) == SWT.BOTTOM ? 0 : 7;
		layout.marginBottom = (position & SWT.TOP) == SWT.TOP ? 0 : 7;
		layout.marginLeft = (position & SWT.RIGHT) == SWT.RIGHT ? 0 : 7;
		layout.marginRight = (position & SWT.LEFT) == SWT.LEFT ? 0 : 7;
		layout.marginWidth = 0;
		setLayout(layout);
		setBackground(McResourceManager.getInstance().getSystemColor(SWT.COLOR_WHITE));

		tabControl = new TabControl(this, position, false);
		MiTabsTheme currentTheme = McTabsThemeManager.getInstance().getCurrentTheme();
		// The font is applied only when the theme defines one; otherwise the tab control keeps its
		// default font.
		MiOpt<MiFontIdentifier> fontId = currentTheme.getPaneTabFont();
		if (fontId.isDefined()) {
			McFontDescriptor fontDescriptor = new McFontDescriptor(fontId.get(), currentTheme.getPaneTabFontSize(), SWT.NORMAL);
			Font font = McResourceManager.getInstance().getFont(fontDescriptor);
			tabControl.setFont(font);
		}
		tabControl.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				// The minimize flag is pushed to the renderer on every paint, so
				// setMinimizeRestoreStyle takes effect at the next repaint. The title is drawn in
				// both styles.
				if (!McTabsThemeManager.getInstance().getCurrentTheme().isModernTabStyle()) {
					tabControlRenderer.setMinimizeRestoreStyle(minimizeRestoreStyle);
					tabControlRenderer.paint(e.gc, tabControl);
				}
				renderer.drawTitle(tabControl.getClientArea(), e.gc);
			}
		});

		// Uses equality, not bit tests. Only exactly SWT.TOP or SWT.BOTTOM grabs horizontal space;
		// any other value, including SWT.TOP | SWT.LEFT, grabs vertical space.
		tabControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				position == SWT.TOP || position == SWT.BOTTOM, position != SWT.TOP && position != SWT.BOTTOM));
		// The tab control's own text stays empty because the visible title is drawn by the
		// renderer.
		tabControl.setText(PTabItemPanel.EMPTY);

		tabControl.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				Event event = new Event();
				// Setting the widget to the panel makes the panel, not the tab control, the
				// event's source.
				event.widget = PTabItemPanel.this;
				notifyListeners(SWT.Selection, event);
			}
		});
		// Kept in a final local so that the dispose listener can remove this same instance from
		// the theme manager.
		final MiTabsThemeManager.MiChangeListener themeChangeListener = new MiTabsThemeManager.MiChangeListener() {

			@Override
			public void propertyChange() {
				redrawTabControl();
			}
		};
		McTabsThemeManager.getInstance().addChangeListener(themeChangeListener);
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				McTabsThemeManager.getInstance().removeChangeListener(themeChangeListener);
				tabControlRenderer.onDispose();
			}
		});
	}

	/**
	 * Does not redraw; the paint listener reads the flag on the next paint.
	 */
	public void setMinimizeRestoreStyle(boolean restore) {
		this.minimizeRestoreStyle = restore;
	}
	
	public boolean isMinimizeRestoreStyle() {
		return minimizeRestoreStyle;
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		// One TypedListener is registered for both event types; the panel itself only fires
		// SWT.Selection.
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	public void setText(String text) {
		setText(new String[] { text });
	}

	public void setText(String[] texts) {
		// The theme's transform runs here, so getText returns the transformed array, not the
		// caller's array.
		text = McTabsThemeManager.getInstance().getCurrentTheme().transform(texts);
		redraw();
	}

	public String[] getText() {
		return text;
	}

	public String getSplitter() {
		return splitter;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Puts " splitter " between entries. For example, {"A","B","C"} with "/" gives "A / B / C"; an
	 * empty array gives "".
	 */
	public String getTitle() {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < text.length; i++) {
			buffer.append(text[i]);
			if (i != text.length - 1) {
				buffer.append(PTabItemPanel.SPACE);
				buffer.append(splitter);
				buffer.append(PTabItemPanel.SPACE);
			} else {
				buffer.append(PTabItemPanel.EMPTY);
			}
		}
		return buffer.toString();
	}

	public void setSplitter(String splitter) {
		this.splitter = splitter;
		redraw();
	}

	public void setMarkedTitleIndex(int index) {
		markedTitleIndex = index;
		redraw();
	}

	public int getMarkedTitleIndex() {
		return markedTitleIndex;
	}

	public void redrawTabControl() {
		// Skips the redraw once the tab control is disposed, since theme changes can still arrive.
		if (tabControl != null && !tabControl.isDisposed()) {
			tabControl.redraw();
		}
	}

	/**
	 * These color accessors forward to the classic renderer without a redraw, and they only show
	 * when the theme is not modern.
	 */
	public void setTopAreaStart(RGB rgb) {
		tabControlRenderer.setTopAreaStart(rgb);
	}

	public RGB getTopAreaStart() {
		return tabControlRenderer.getTopAreaStart();
	}

	public void setBottomAreaStart(RGB rgb) {
		tabControlRenderer.setBottomAreaStart(rgb);
	}

	public RGB getBottomAreaStart() {
		return tabControlRenderer.getBottomAreaStart();
	}

	public void clearColors() {
		tabControlRenderer.clearColors();
	}
}
