/*
 * A custom SWT tab folder: it keeps an ordered list of PTabItem objects and creates one TabControl
 * per item inside a header panel (topPanel). Below the header it stacks an item toolbar and then
 * the selected item's control. When the selection changes, the selected item's tool items are
 * rebuilt into the header's left and right toolbars and into the item toolbar. Mouse presses on
 * tabs go through optional selection validators, and close, minimize and maximize requests are
 * dispatched to PTabFolderListener instances. The items list and the header's tab controls are
 * indexed in parallel, and selectionIndex points into both, so every add, remove and select keeps
 * them aligned.
 */
package com.zalralix.widgets.tabs;

import com.zalralix.ui.presentation.MePresentationPart;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.MiOpt;
import com.zalralix.util.platform.MCVersionUtil;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;
import com.zalralix.widgets.tabs.theme.MiTabsThemeManager;
import com.zalralix.widgets.tabs.toolbar.GroupToolItemControl;
import com.zalralix.widgets.tabs.toolbar.GroupToolItemControlRenderer;
import com.zalralix.widgets.tabs.toolbar.SingleToolItemControl;
import com.zalralix.widgets.tabs.toolbar.ToolItemControlRenderer;
import com.zalralix.widgets.tabs.toolbar.layout.GroupLayout;
import com.zalralix.widgets.tabs.toolbar.layout.MultiGroup;
import com.zalralix.widgets.tabs.toolbar.layout.SingleGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.swt.widgets.Widget;

/**
 * Custom tab composite supporting for support of minmax button and different
 * close button icon.
 *
 */
public final class PTabFolder extends Canvas {
	/**
	 * Threshold compared against the os.version system property by isMacOSBigSurOrLater.
	 */
	private static String MACOS_BIGSUR_OR_LATER = "10.16"; //$NON-NLS-1$
	/**
	 * True only when the platform is macOS and MCVersionUtil.versionGE reports os.version as
	 * greater than or equal to the threshold; relayoutToolItems uses this to choose deferred
	 * relayout.
	 */
	private static boolean isMacOSBigSurOrLater() {
		if (Platform.getOS().equals(Platform.OS_MACOSX) &&
			(MCVersionUtil.versionGE(System.getProperty("os.version"), MACOS_BIGSUR_OR_LATER))) {
			return true;
		}
		return false;
	}

	/**
	 * Tab items in display order; an item's index here is the index of its TabControl in
	 * topPanel.getTabControls(), which select, removeItem, updateTabItem and getTabControl all
	 * rely on.
	 */
	private final List items = new LinkedList();

	/**
	 * Header strip that holds the tab controls, the left and right tool bars and the
	 * minimize/maximize buttons; TabFolderLayout places it first, above everything else.
	 */
	private final TabFolderPanel topPanel;

	/**
	 * Index into items of the selected tab, or -1 when nothing is selected; setSelection and
	 * removeItem keep it inside the list's range.
	 */
	private int selectionIndex = -1;

	private boolean showMinimize = false;
	private boolean showMaximize = false;
	/**
	 * Only stored and returned here; nothing in this class reads it otherwise.
	 */
	private int minimizeDirection = 0;

	/**
	 * Strip between the header and the content that mirrors the left-side tool items; it is
	 * created hidden, and TabFolderLayout gives it space only while it is visible.
	 */
	protected final Composite tabItemToolBar;
	/**
	 * On platforms other than macOS, a pre-rendered toolbar background; each replacement disposes
	 * the previous image, and onDispose disposes the last one.
	 */
	protected Image toolBarBackgroundImage;

	/**
	 * Receivers of close, minimize and maximize notifications, called in the order they were
	 * added.
	 */
	private final List tabFolderListeners = new LinkedList();

	// minimize/maximize state
	private boolean isMinimized;

	/**
	 * Together with isMinimized, updated by minimize() and maximize(); after either call at most
	 * one of the two flags is true.
	 */
	private boolean isMaximized;

	/**
	 * Only stored here; changing it redraws topPanel so the button can be repainted.
	 */
	private boolean isMaximizeEnabled = true;

	private boolean isMinimizeEnabled = true;

	/**
	 * Checked by select() before a mouse press changes the tab; programmatic setSelection calls
	 * bypass them.
	 */
	private final java.util.List selectionValidators = new LinkedList();

	/**
	 * Renderer of the most recently created tab control.
	 */
	ITabControlRenderer tabControlRenderer;
	/**
	 * Every renderer created by createTabItem, kept so that onDispose can release each one.
	 */
	private final List tabControlRenderers = new LinkedList();
	private final ToolItemControlRenderer toolItemControlRenderer;
	private final GroupToolItemControlRenderer groupToolItemControlRenderer;
	private final ColorFactory colorFactory;
	private final PTabMeasure tabControlMeasure;

	/**
	 * Mouse listeners registered through addMouseListener, which also forwards each one to
	 * topPanel and tabItemToolBar.
	 */
	final java.util.List mouseListeners = new ArrayList();

	/**
	 * Top margin saved when flat content is maximized, restored when it is un-maximized; -1 means
	 * nothing has been saved yet.
	 */
	private int savedTopMargin = -1;

	/**
	 * Stacks its children vertically: an optional top margin (flat style only), then topPanel,
	 * then tabItemToolBar if visible, then the selected item's control, which fills what remains.
	 */
	private final class TabFolderLayout extends Layout {
		/**
		 * Space above the header; it is only applied when the folder has the FLAT style.
		 */
		private int topMargin = 0;

		/**
		 * Width is the largest of the header width and every live item control's width. Height
		 * starts at the flat top margin and grows to the tallest control; the header height is not
		 * added. For example, with a margin of 4, a header 200 wide and controls of 100x50 and
		 * 80x120, the result is (200,120). Hints then replace either value.
		 */
		@Override
		protected Point computeSize(final Composite composite, final int wHint, final int hHint, final boolean flushCache) {
			final Point size = new Point(0, 0);
			if (isFlatStyle()) {
				size.y += getTopMargin();
			}
			final Point top = PTabFolder.this.topPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			size.x = top.x;

			final Iterator iterator = PTabFolder.this.items.iterator();
			while (iterator.hasNext()) {
				final PTabItem tabItem = (PTabItem) iterator.next();
				final Control control = tabItem.getControl();
				if ((control != null) && !control.isDisposed()) {
					final Point controlSize = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
					size.x = Math.max(size.x, controlSize.x);
					size.y = Math.max(size.y, controlSize.y);
				}
			}

			// now adjust dimension according hint
			if (wHint != SWT.DEFAULT) {
				size.x = wHint;
			}
			if (hHint != SWT.DEFAULT) {
				size.y = hHint;
			}
			return size;
		}

		/**
		 * topY accumulates downward. With client y=0 and height 300, a flat margin of 4, a
		 * 24-pixel header and the toolbar hidden, the header is placed at y=4 and the selected
		 * control at y=28 with height 272 minus the bottom border width.
		 */
		@Override
		protected void layout(final Composite composite, final boolean flushCache) {
			final Rectangle clientArea = composite.getClientArea();
			int topY = clientArea.y;
			if (isFlatStyle()) {
				topY += getTopMargin();
			}

			if (topPanel.getVisible()) {
				final Point topPanelSize = topPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				topPanel.setBounds(clientArea.x, topY, clientArea.width, topPanelSize.y);
				topY += topPanelSize.y;
			}

			if (tabItemToolBar.getVisible()) {
				final Point tabItemToolBarSize = tabItemToolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				// The border widths inset the toolbar horizontally so it sits between the left and
				// right border lines drawn by drawBorder.
				final int leftInset = (border != null) ? border.getLeftWidth() : 0;
				final int rightInset = (border != null) ? border.getRightWidth() : 0;
				tabItemToolBar.setBounds(clientArea.x + leftInset, topY, clientArea.width - (leftInset + rightInset), tabItemToolBarSize.y);
				topY += tabItemToolBarSize.y;
			}

			// layout current tab item
			if ((selectionIndex <= -1) || (selectionIndex >= items.size())) {
				// Without a valid selection only the header and toolbar are placed, and item
				// controls keep their previous bounds.
				return;
			}
			final PTabItem current = (PTabItem) items.get(selectionIndex);
			final Control control = current.getControl();
			if ((control == null) || control.isDisposed()) {
				return;
			}

			// topY already includes clientArea.y, so this is the height left below the header and
			// toolbar.
			final int childHeight = clientArea.height - topY;
			final int childWidth = clientArea.width;

			final int leftInset = (border != null) ? border.getLeftWidth() : 0;
			final int rightInset = (border != null) ? border.getRightWidth() : 0;
			final int bottomInset = (border != null) ? border.getBottomWidth() : 0;

			// Border insets are removed from the sides and bottom so the control does not cover
			// the lines drawn by drawBorder.
			control.setBounds(clientArea.x + leftInset, topY, childWidth - (leftInset + rightInset), childHeight - bottomInset);
		}

		public void setTopMargin(final int margin) {
			topMargin = margin;
		}

		public int getTopMargin() {
			return topMargin;
		}
	}

	/**
	 * Builds a PTabMeasure from the style and sets top to false. FLAT folders get fixed values
	 * plus the current theme's flat bottom margin, and other folders add the theme's pane margin
	 * increase to two of the values. The measure is then used for every tab created later.
	 */
	public PTabFolder(final Composite parent, final int style, final ColorFactory colorFactory, final boolean useSashSizeInMiniMaxCalculation, final int horizontalSashDefaultSize) {
		this(
			parent,
			style,
			colorFactory,
			(style & SWT.FLAT) == SWT.FLAT ? new PTabMeasure(
				21,
				21,
				8,
				McTabsThemeManager.getInstance().getCurrentTheme().getFlatTabBottomMargin(),
				3,
				3,
				TabMinimizeStyle.MinusSign) : new PTabMeasure(
				9,
				9,
				5 + McTabsThemeManager.getInstance().getCurrentTheme().getPaneTabMarginIncrease(),
				3 + McTabsThemeManager.getInstance().getCurrentTheme().getPaneTabMarginIncrease(),
				3,
				3,
				TabMinimizeStyle.MinusSign),
			useSashSizeInMiniMaxCalculation,
			horizontalSashDefaultSize,
			false);
	}

	public PTabFolder(final Composite parent, final int style, final ColorFactory colorFactory, final PTabMeasure tabMeasure, final boolean useSashSizeInMiniMaxCalculation, final int horizontalSashDefaultSize,
		final boolean top) {
		// Only the style bits in this mask reach Canvas, so later getStyle() calls see the masked
		// style, while the NO_BACKGROUND flag for topPanel is read from the unmasked argument.
		super(parent, style & 0x1824c80);

		final boolean isMacOSX = Platform.getOS().equals(Platform.OS_MACOSX);

		// super.setLayout is called directly because this class overrides setLayout to ignore
		// every layout, which keeps TabFolderLayout in place.
		super.setLayout(new TabFolderLayout());

		this.colorFactory = colorFactory;
		tabControlMeasure = tabMeasure;

		// The header takes the folder's masked style without BORDER, so the border is drawn only
		// by this folder.
		topPanel = new TabFolderPanel(this, (style & SWT.NO_BACKGROUND) == SWT.NO_BACKGROUND, getStyle() & ~SWT.BORDER, useSashSizeInMiniMaxCalculation, horizontalSashDefaultSize, top);

		final RendererSelector rendererSelector = new RendererSelector();

		final ITabFolderPanelRenderer tabFolderRenderer = rendererSelector.getTabFolderPanelRenderer(topPanel, getStyle(), top);

		// Paints the folder area through the panel renderer, which receives topPanel for its
		// geometry.
		this.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent e) {
				tabFolderRenderer.paint(e.gc, topPanel);
			}
		});

		tabItemToolBar = new Composite(this, 0);
		tabItemToolBar.setBackgroundMode(SWT.INHERIT_DEFAULT);
		tabItemToolBar.setVisible(false);

		// Placeholder layout; updateToolItems installs a new GroupLayout on every rebuild.
		tabItemToolBar.setLayout(new GroupLayout());

		final ITabItemToolbarRenderer tabItemToolbarRenderer = rendererSelector.getTabItemToolbarRenderer();

		// On macOS the toolbar is painted live on each paint event, skipping an empty area, and
		// redrawn on resize; elsewhere it is rendered once into a background image and re-rendered
		// only when needed.
		if (isMacOSX) {
			tabItemToolBar.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(final PaintEvent e) {
					final Rectangle clientArea = tabItemToolBar.getClientArea();
					if ((clientArea.width > 0) && (clientArea.height > 0)) {
						tabItemToolbarRenderer.paint(e.gc, tabItemToolBar);
					}
				}
			});
			tabItemToolBar.addControlListener(new ControlAdapter() {
				@Override
				public void controlResized(final ControlEvent controlEvent) {
					tabItemToolBar.redraw();
				}
			});
		} else {
			tabItemToolBar.addControlListener(new ControlAdapter() {
				@Override
				public void controlResized(final ControlEvent controlEvent) {
					final Rectangle clientArea = tabItemToolBar.getClientArea();
					// The image is regenerated only when none exists or the height changed; a
					// width-only change keeps the old image. For example, going from 300x24 to
					// 400x24 keeps it, and going to 400x30 rebuilds it.
					if (((toolBarBackgroundImage == null) || (toolBarBackgroundImage.getBounds().height != clientArea.height)) &&
						(clientArea.width > 0) && (clientArea.height > 0)) {
						final Image newImage = new Image(controlEvent.display, clientArea.width, clientArea.height);
						final GC bufferedGraphicContext = new GC(newImage);
						tabItemToolbarRenderer.paint(bufferedGraphicContext, tabItemToolBar);
						bufferedGraphicContext.dispose();

						// The new image is installed before the old one is disposed, so the
						// toolbar never refers to a disposed image.
						tabItemToolBar.setBackgroundImage(newImage);
						if (toolBarBackgroundImage != null) {
							toolBarBackgroundImage.dispose();
						}
						toolBarBackgroundImage = newImage;
					}
				}
			});
		}

		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				onDispose();
			}
		});

		// Added after the renderer's listener, so the border and the no-data title are painted on
		// top of the folder background.
		this.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent e) {
				drawBorder(e.gc);
				drawNoDataTitle(e.gc);
			}
		});

		toolItemControlRenderer = new ToolItemControlRenderer();
		groupToolItemControlRenderer = new GroupToolItemControlRenderer();

		// Both tool item renderers take their colors from the same ColorFactory as the folder.
		toolItemControlRenderer.applyDefaultTheme(colorFactory);
		groupToolItemControlRenderer.applyDefaultTheme(colorFactory);

		// On a theme change the parent's whole client area is repainted; update() first flushes
		// pending paints before the full redraw with children.
		final MiTabsThemeManager.MiChangeListener colorChangeListener = new MiTabsThemeManager.MiChangeListener() {
			@Override
			public void propertyChange() {
				final Rectangle bounds = parent.getClientArea();
				parent.update();
				parent.redraw(bounds.x, bounds.y, bounds.width, bounds.height, true);
			}
		};

		McTabsThemeManager.getInstance().addChangeListener(colorChangeListener);

		// Unregisters the theme listener on disposal, so later theme changes no longer reach the
		// parent of a disposed folder.
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				McTabsThemeManager.getInstance().removeChangeListener(colorChangeListener);
			}
		});
	}

	/**
	 * Disposes every child that is still alive; updateToolItems calls this before recreating tool
	 * controls.
	 */
	private static void destroyChildren(final Composite composite) {
		for (final Control control : composite.getChildren()) {
			if (!control.isDisposed()) {
				control.dispose();
			}
		}
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified
	 * when the user changes the receiver's selection.
	 * <p>
	 * <code>widgetSelected</code> is called when the selection changes.
	 * <code>widgetDefaultSelected</code> is typically called when an item is
	 * double-clicked.
	 */
	public void addSelectionListener(final SelectionListener listener) {
		// The same TypedListener is registered for Selection and DefaultSelection, so
		// removeSelectionListener can remove it from both.
		checkWidget();
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		final TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	/**
	 * Keeps the width from super, which goes through TabFolderLayout. The height is replaced by
	 * the tallest live item control, plus the header height unless maximizeContent(true) is in
	 * effect. For example, controls 50 and 120 high with a 24-pixel header give 144, or 120 while
	 * maximized. Hints override both values.
	 */
	@Override
	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		final Point size = super.computeSize(wHint, hHint, changed);
		int maxHeight = 0;
		final Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			final PTabItem tabItem = (PTabItem) iterator.next();
			final Control control = tabItem.getControl();
			if ((control != null) && !control.isDisposed()) {
				final Point controlSize = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				maxHeight = Math.max(maxHeight, controlSize.y);
			}
		}
		size.y = maxHeight;
		if (!maximizedState) {
			final Point topPanelSize = topPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			size.y += topPanelSize.y;
		}
		// now adjust dimension according hint
		if (wHint != SWT.DEFAULT) {
			size.x = wHint;
		}
		if (hHint != SWT.DEFAULT) {
			size.y = hHint;
		}
		return size;
	}

	/**
	 * Creates the tab's TabControl inside topPanel, with the item's style plus the folder's FLAT
	 * bit. It copies the margins and spacings from tabControlMeasure, picks a renderer for the
	 * presentation part, and wires mouse and paint listeners. The item is appended to items only
	 * afterwards.
	 */
	void createTabItem(final PTabItem tabItem, final MiOpt<MePresentationPart> presentationPart) {
		final TabControl tabControl = new TabControl(topPanel, tabItem.getStyle() | (getStyle() & SWT.FLAT), presentationPart.isDefined());
		tabControl.setTopMargin(tabControlMeasure.getTopMargin());
		tabControl.setBottomMargin(tabControlMeasure.getBottomMargin());
		tabControl.setLeftMargin(tabControlMeasure.getLeftMargin());
		tabControl.setRightMargin(tabControlMeasure.getRightMargin());
		tabControl.setIconTextSpace(tabControlMeasure.getIconTextDistance());
		tabControl.setTextCloseSpace(tabControlMeasure.getTextCloseDistance());
		final ITabControlRenderer renderer = new RendererSelector().getTabControlRenderer(tabControl, getStyle(), presentationPart);
		tabControlRenderer = renderer;
		tabControlRenderers.add(renderer);
		tabControl.addMouseListener(new MouseListener() {
			// If user press close tab button, only fire close event not the
			// select event
			@Override
			public void mouseDown(final MouseEvent mouseEvent) {
				// Only the left button acts. A press inside an enabled close button is ignored so
				// that closing happens on release; any other press goes to select(), which may
				// veto the change.
				if (mouseEvent.button == 1) {
					if (tabControl.isClosable() && tabControl.isCloseEnabled()) {
						final Point closeButtonLoc = tabControl.getCloseButtonLocation();
						final Rectangle closeButtonBounds = new Rectangle(closeButtonLoc.x, closeButtonLoc.y, TabControl.CLOSE_BUTTON_SIZE.x, TabControl.CLOSE_BUTTON_SIZE.y);
						if (closeButtonBounds.contains(mouseEvent.x, mouseEvent.y)) {
							return;
						}
					}
					select(tabItem, mouseEvent);
				}
			}

			@Override
			public void mouseDoubleClick(final MouseEvent mouseEvent) {
				// Double clicks are forwarded to the item without affecting the selection.
				tabItem.notifyListeners(SWT.MouseDoubleClick, createEvent(mouseEvent));
			}

			@Override
			public void mouseUp(final MouseEvent mouseEvent) {
				// Releasing inside an enabled close button sends a CLOSE event whose data is the
				// item's index and whose doit starts as true, and it skips the MouseUp forwarding
				// below.
				if ((mouseEvent.button == 1) && tabControl.isClosable() && tabControl.isCloseEnabled()) {
					final Point closeButtonLoc = tabControl.getCloseButtonLocation();
					final Rectangle closeButtonBounds = new Rectangle(closeButtonLoc.x, closeButtonLoc.y, TabControl.CLOSE_BUTTON_SIZE.x, TabControl.CLOSE_BUTTON_SIZE.y);
					if (closeButtonBounds.contains(mouseEvent.x, mouseEvent.y)) {
						final int index = items.indexOf(tabItem);
						final PTabFolderEvent tabFolderEvent = new PTabFolderEvent(PTabFolder.this);
						tabFolderEvent.time = mouseEvent.time;
						tabFolderEvent.item = tabItem;
						tabFolderEvent.doit = true;
						tabFolderEvent.data = new Integer(index);
						// 0 = close event
						notifyTabFolderListeners(tabFolderEvent, PTabFolderListener.CLOSE);
						return;
					}
				}
				tabItem.notifyListeners(SWT.MouseUp, createEvent(mouseEvent));
			}
		});

		tabControl.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent e) {
				renderer.paint(e.gc, tabControl);
			}
		});

		// Appended after the TabControl was created, so the item's index matches its tab control's
		// index; updateTabItem looks the control up by that index.
		items.add(tabItem);
		updateTabItem(tabItem);
	}

	/**
	 * Disposes each live item, the cached toolbar image and every renderer; null or already
	 * disposed entries are skipped.
	 */
	private void onDispose() {
		for (final Iterator iterator = items.iterator(); iterator.hasNext();) {
			final PTabItem tabItem = (PTabItem) iterator.next();
			if ((tabItem == null) || tabItem.isDisposed()) {
				continue;
			}
			tabItem.dispose();
		}
		if ((toolBarBackgroundImage != null) && !toolBarBackgroundImage.isDisposed()) {
			toolBarBackgroundImage.dispose();
		}
		for (final Iterator iterator = tabControlRenderers.iterator(); iterator.hasNext();) {
			final ITabControlRenderer renderer = (ITabControlRenderer) iterator.next();
			if (renderer != null) {
				renderer.onDispose();
			}
		}
		if (toolItemControlRenderer != null) {
			toolItemControlRenderer.onDispose();
		}
		if (groupToolItemControlRenderer != null) {
			groupToolItemControlRenderer.onDispose();
		}
	}

	public PTabItem getItem(final int index) {
		return (PTabItem) items.get(index);
	}

	public int getItemCount() {
		return items.size();
	}

	public PTabItem[] getItems() {
		// Returns a new array each call, so callers can change it without affecting the folder.
		return (PTabItem[]) items.toArray(new PTabItem[items.size()]);
	}

	public int getMinimizeDirection() {
		return minimizeDirection;
	}

	public int getSelectionIndex() {
		return selectionIndex;
	}

	private Composite getLeftToolBar() {
		return topPanel.getLeftToolBarPanel();
	}

	private Composite getRightToolBar() {
		return topPanel.getRightToolBarPanel();
	}

	public boolean isMaximizeVisible() {
		return showMaximize;
	}

	public boolean isMinimizeVisible() {
		return showMinimize;
	}

	/**
	 * Out-of-range indexes are ignored. Otherwise the item's control, its TabControl at the same
	 * index and the item itself are disposed. If the removed tab was selected, the previous tab is
	 * selected, or the next one if it was the first. For example, removing index 1 of three
	 * selected tabs selects index 0, and removing index 0 of three selects the former index 1, now
	 * 0.
	 */
	public void removeItem(final int index) {
		if ((index <= -1) || (index >= items.size())) {
			return;
		}

		final PTabItem tabItem = (PTabItem) items.remove(index);

		// Dispose control
		final Control tabItemControl = tabItem.getControl();
		if ((tabItemControl != null) && !tabItemControl.isDisposed()) {
			tabItemControl.dispose();
		}

		final TabControl[] tabControls = topPanel.getTabControls();
		// Read by the same index before any relayout, while the tab controls still line up with
		// items as they were before the removal.
		final TabControl tabControl = tabControls[index];
		tabControl.dispose();

		tabItem.dispose();

		if (index == getSelectionIndex()) {
			// Reset first so that setSelection sees no old selection and does not touch the tab
			// control that was just disposed.
			selectionIndex = -1;
			if ((index - 1) > -1) {
				setSelection(index - 1);
			} else if (index < items.size()) {
				setSelection(index);
			}
		} else if (index < selectionIndex) {
			// A removal before the selected tab shifts it one place left; for example, removing 0
			// while 2 is selected leaves selection 1.
			selectionIndex--;
		}
		topPanel.layout();
	}

	/**
	 * Removes the listener from the collection of listeners who will be
	 * notified when the user changes the receiver's selection.
	 */
	public void removeSelectionListener(final SelectionListener listener) {
		checkWidget();
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	/**
	 * Assumes topPanel uses TabFolderPanel.RowLayout, as the casts in all the margin setters here
	 * do.
	 */
	public void setHorizontalSpacing(final int spacing) {
		final TabFolderPanel.RowLayout layout = (TabFolderPanel.RowLayout) topPanel.getLayout();
		layout.setHorizontalSpacing(spacing);
	}

	/**
	 * Ignored so that callers cannot replace TabFolderLayout, which the margin methods cast
	 * getLayout() to.
	 */
	@Override
	public void setLayout(final Layout layout) {
		// ignore the layout
	}

	public void setLeftMargin(final int margin) {
		final TabFolderPanel.RowLayout layout = (TabFolderPanel.RowLayout) topPanel.getLayout();
		layout.setLeftMargin(margin);
	}

	/**
	 * For FLAT folders the margin goes above the header in TabFolderLayout; otherwise it goes into
	 * the header's own row layout. getTopMargin reads from the same place.
	 */
	public void setTopMargin(final int margin) {
		if (isFlatStyle()) {
			final TabFolderLayout layout = (TabFolderLayout) getLayout();
			layout.setTopMargin(margin);
		} else {
			final TabFolderPanel.RowLayout layout = (TabFolderPanel.RowLayout) topPanel.getLayout();
			layout.setTopMargin(margin);
		}
		layout();
	}

	public int getTopMargin() {
		int topMargin = 0;
		if (isFlatStyle()) {
			final TabFolderLayout layout = (TabFolderLayout) getLayout();
			topMargin = layout.getTopMargin();
		} else {
			final TabFolderPanel.RowLayout layout = (TabFolderPanel.RowLayout) topPanel.getLayout();
			topMargin = layout.getTopMargin();
		}
		return topMargin;
	}

	public void setRightMargin(final int margin) {
		final TabFolderPanel.RowLayout layout = (TabFolderPanel.RowLayout) topPanel.getLayout();
		layout.setRightMargin(margin);
	}

	/**
	 * Changes only when the value differs and the folder was created with SWT.MAX; without that
	 * style the button stays hidden.
	 */
	public void setMaximizeVisible(final boolean isVisible) {
		if ((showMaximize != isVisible) && ((getStyle() & SWT.MAX) != 0)) {
			showMaximize = isVisible;
			topPanel.layout();
			topPanel.redraw();
		}
	}

	public void setMaximizeEnabled(final boolean isEnabled) {
		isMaximizeEnabled = isEnabled;
		topPanel.redraw();
	}

	public boolean isMaximizeEnabled() {
		return isMaximizeEnabled;
	}

	public void setMinimizeDirection(final int direction) {
		minimizeDirection = direction;
	}

	/**
	 * Same rule as setMaximizeVisible, gated on SWT.MIN.
	 */
	public void setMinimizeVisible(final boolean isVisible) {
		if ((showMinimize != isVisible) && ((getStyle() & SWT.MIN) != 0)) {
			showMinimize = isVisible;
			topPanel.layout();
			topPanel.redraw();
		}
	}

	public void setMinimizedEnabled(final boolean isEnabled) {
		isMinimizeEnabled = isEnabled;
		topPanel.redraw();
	}

	public boolean isMinimizeEnabled() {
		return isMinimizeEnabled;
	}

	/**
	 * Ignores out-of-range indexes, the current selection and invisible items. Otherwise it
	 * switches the tab highlight, rebuilds the tool items for the new item, shows only that item's
	 * control, lays out with redraw suspended, and then fires SWT.Selection with the item.
	 * Selection validators are not consulted here.
	 */
	public void setSelection(final int index) {
		final int oldIndex = getSelectionIndex();
		if ((index < 0) || (index > (items.size() - 1))) {
			return;
		}
		if (((oldIndex != index) && ((PTabItem) items.get(index)).isVisible())) {
			setRedraw(false);
			selectionIndex = index;
			// There is no previous tab control to un-highlight when nothing was selected.
			if (oldIndex > -1) {
				topPanel.getTabControls()[oldIndex].setSelection(false);
			}
			topPanel.getTabControls()[index].setSelection(true);
			final PTabItem current = (PTabItem) items.get(index);

			updateToolItems(current);

			for (final Iterator iterator = items.iterator(); iterator.hasNext();) {
				final PTabItem tabItem = (PTabItem) iterator.next();
				final Control control = tabItem.getControl();
				if ((control == null) || control.isDisposed()) {
					continue;
				}
				// Each control gets fresh GridData; exclude and visibility both mark only the
				// selected item's control as active, so a parent GridLayout skips the hidden ones.
				final GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
				layoutData.exclude = !current.isVisible() || (tabItem != current);
				control.setLayoutData(layoutData);
				control.setVisible(current.isVisible() && (tabItem == current));
			}
			layout();
			setRedraw(true);
			// Sent after redraw is turned back on, so listeners see the folder already laid out.
			final Event event = new Event();
			event.widget = this;
			event.item = current;
			notifyListeners(SWT.Selection, event);
		}
	}

	/**
	 * Rebuilds the selected item's tools without the immediate relayout, then relayouts once; with
	 * no selection only the relayout runs.
	 */
	public void updateToolbar() {
		final int index = getSelectionIndex();
		if (index != -1) {
			final PTabItem item = getItem(index);
			if ((item != null) && !item.isDisposed()) {
				updateToolItems(item, false);
			}
		}
		relayoutToolItems();
	}

	protected void updateToolItems(final PTabItem current) {
		updateToolItems(current, true);
	}

	/**
	 * Rebuild order matters: fresh GroupLayouts using the current spacing are installed first, so
	 * the layout casts below succeed, and then every old control is disposed. Tools are keyed by
	 * their group, or by themselves when they have none; each key's tools are read back as a list.
	 * An invisible item leaves all three toolbars empty.
	 */
	private void updateToolItems(final PTabItem current, final boolean relayoutImmediately) {

		final GroupLayout leftToolbarLayout = new GroupLayout();
		leftToolbarLayout.setHorizontalSpacing(spacing);
		getLeftToolBar().setLayout(leftToolbarLayout);

		final GroupLayout rightToolbarLayout = new GroupLayout();
		rightToolbarLayout.setHorizontalSpacing(spacing);
		getRightToolBar().setLayout(rightToolbarLayout);

		final GroupLayout tabItemToolBarLayout = new GroupLayout();
		tabItemToolBarLayout.setHorizontalSpacing(spacing);
		tabItemToolBar.setLayout(tabItemToolBarLayout);

		destroyChildren(getLeftToolBar());
		destroyChildren(getRightToolBar());
		destroyChildren(tabItemToolBar);

		if (current.isVisible()) {
			final LinkedMap groups = new LinkedMap();
			final List tools = current.getToolItems();
			for (final Iterator iterator = tools.iterator(); iterator.hasNext();) {
				final PToolItem tool = (PToolItem) iterator.next();
				// A tool without a group acts as its own key, so ungrouped tools go to the else
				// branch one by one.
				final Object group = tool.getGroup() == null ? tool : tool.getGroup();
				groups.add(group, tool);
			}
			for (final Iterator iterator = groups.keys().iterator(); iterator.hasNext();) {
				final Object key = iterator.next();
				final List groupTools = (List) groups.get(key);

				// A collapsible group gets a group control in the left toolbar. Every group gets a
				// group control in the item toolbar, compactable when its type is 0, wrapped in a
				// MultiGroup ordered by its collapse order. Non-collapsible groups also list each
				// tool singly in both toolbars.
				if (key instanceof PToolItemGroup) {
					final PToolItemGroup group = (PToolItemGroup) key;

					if (group.isCollapsible()) {
						final GroupToolItemControl control = createGroupToolItem(group, groupTools, getLeftToolBar(), false);
						leftToolbarLayout.add(new SingleGroup(control));
					}
					final GroupToolItemControl control = createGroupToolItem(group, groupTools, tabItemToolBar, group.getType() == 0);
					final MultiGroup multiGroup = new MultiGroup();
					multiGroup.setSpacing(spacing);
					multiGroup.setOrder(group.getCollapseOrder());
					multiGroup.add(control);

					if (!group.isCollapsible()) {
						for (int i = 0; i < groupTools.size(); i++) {
							final PToolItem tool = (PToolItem) groupTools.get(i);
							SingleToolItemControl singleControl = createSingleToolItem(tool, getLeftToolBar(), false);
							leftToolbarLayout.add(new SingleGroup(singleControl));
							singleControl = createSingleToolItem(tool, tabItemToolBar, tool.getType() == PToolItem.SMALL);
							multiGroup.add(singleControl);
						}
					}
					tabItemToolBarLayout.add(multiGroup);
				}

				else {
					// Ungrouped tools with the SWT.RIGHT bit go only to the right toolbar. The
					// others go to the left toolbar and are mirrored in the item toolbar,
					// compactable when their type is PToolItem.SMALL.
					for (int i = 0; i < groupTools.size(); i++) {
						final PToolItem tool = (PToolItem) groupTools.get(i);
						final boolean isRightComposite = (tool.getType() & SWT.RIGHT) == SWT.RIGHT;
						final Composite parent = isRightComposite ? getRightToolBar() : getLeftToolBar();
						final SingleToolItemControl control = createSingleToolItem(tool, parent, false);
						// Safe to cast because this method installed a GroupLayout on both
						// toolbars above.
						final GroupLayout groupLayout = (GroupLayout) parent.getLayout();
						groupLayout.add(new SingleGroup(control));

						if (!isRightComposite) {
							final SingleToolItemControl tabFolderControl = createSingleToolItem(tool, tabItemToolBar, tool.getType() == PToolItem.SMALL);
							tabItemToolBarLayout.add(new SingleGroup(tabFolderControl));
						}
					}
				}
			}

		}

		if (relayoutImmediately) {
			relayoutToolItems();
		}
	}

	/**
	 * Lays out the left and right toolbars, topPanel, the item toolbar and the folder, in that
	 * order. On macOS at or above the version threshold, this runs later through asyncExec on the
	 * current display; otherwise it runs at once.
	 */
	private void relayoutToolItems() {
		if (isMacOSBigSurOrLater()) {
			Display.getCurrent().asyncExec(new Runnable() {
				@SuppressWarnings("synthetic-access")
				private void relayout(final Composite composite) {
					if ((composite != null) && !composite.isDisposed()) {
						composite.layout();
						composite.redraw();
					}
				}

				@Override
				public void run() {
					// The deferred run may happen after the folder was disposed, so it stops; each
					// composite is also checked before layout.
					if (PTabFolder.this.isDisposed()) {
						return;
					}
					relayout(getLeftToolBar());
					relayout(getRightToolBar());
					relayout(topPanel);
					relayout(tabItemToolBar);
					relayout(PTabFolder.this);
				}
			});
		} else {
			getLeftToolBar().layout();
			getRightToolBar().layout();
			topPanel.layout();
			tabItemToolBar.layout();
			layout();
		}
	}

	/**
	 * Builds a group control that is painted by the shared group renderer and lists the group's
	 * tools as drop-down items. Collapsed is true only for groupable collapsible groups, and
	 * collapsible is true only for groupable non-collapsible ones; for example, a collapsible
	 * groupable group is collapsed but not collapsible.
	 */
	private GroupToolItemControl createGroupToolItem(final PToolItemGroup group, final List tools, final Composite parent, final boolean isCompactable) {
		final GroupToolItemControl groupItemControl = new GroupToolItemControl(parent, isCompactable);
		groupItemControl.setText(group.getTitle());
		groupItemControl.setImage(group.getIcon());
		groupItemControl.setToolTipText(group.getToolTip());
		groupItemControl.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent e) {
				groupToolItemControlRenderer.paint(e.gc, groupItemControl);
			}
		});

		groupItemControl.setDropDownItems(tools);
		groupItemControl.setCollapsed(group.isCollapsible() && group.isGroupable());
		groupItemControl.setCollapsible(!group.isCollapsible() && group.isGroupable());
		return groupItemControl;
	}

	/**
	 * Copies the tool's text, image, tooltip, enabled state and id into a new control. Clicks are
	 * re-sent as SWT.Selection from the tool. An update listener keeps the control in sync, and it
	 * is removed when the control is disposed; tool bars are rebuilt on every selection, so
	 * otherwise tools would gather listeners for dead controls.
	 */
	private SingleToolItemControl createSingleToolItem(final PToolItem tool, final Composite parent, final boolean isCompactable) {
		final SingleToolItemControl control = new SingleToolItemControl(parent, isCompactable);
		control.setText(tool.getText());
		control.setImage(tool.getImage());
		control.setToolTipText(tool.getTooltipText());
		control.setEnabled(tool.isEnabled());
		control.setData("id", tool.getId());
		control.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent e) {
				toolItemControlRenderer.paint(e.gc, control);
			}
		});
		control.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final Event event = new Event();
				event.widget = tool;
				tool.notifyListeners(SWT.Selection, event);
			}
		});

		final PToolItem.UpdateListener updateListener = new PToolItem.UpdateListener() {
			@Override
			public void itemUpdated() {
				control.setText(tool.getText());
				control.setImage(tool.getImage());
				control.setToolTipText(tool.getTooltipText());
				control.setEnabled(tool.isEnabled());
				control.redraw();
			}
		};

		tool.addUpdateListener(updateListener);
		control.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				tool.removeUpdateListener(updateListener);
			}
		});

		return control;
	}

	/**
	 * Select the given tab item unless a selection validator rejects it, then
	 * notify the tab item's mouse down listeners.
	 *
	 * @param tabItem
	 * @param mouseEvent
	 */
	void select(final PTabItem tabItem, final MouseEvent mouseEvent) {
		// A selected or busy tab skips the selection step but still forwards MouseDown. Otherwise
		// every validator must accept the index, checking stops at the first rejection, and a
		// rejected press returns before MouseDown is forwarded.
		final TabControl[] tabControls = topPanel.getTabControls();
		final int index = items.indexOf(tabItem);
		final TabControl tabControl = tabControls[index];
		if (!tabControl.isSelected() && !tabControl.isBusy()) {
			boolean selectionValid = true;
			if (!selectionValidators.isEmpty() && !items.isEmpty()) {
				final int idx = items.indexOf(tabItem);
				for (final Iterator iterator = selectionValidators.iterator(); iterator.hasNext() && selectionValid;) {
					final SelectionValidator selectionValidator = (SelectionValidator) iterator.next();
					selectionValid = selectionValidator.isValid(idx);
				}
			}
			if (selectionValid) {
				setSelection(tabItem);
			} else {
				// selection not valid, do not fire event
				return;
			}
		}
		tabItem.notifyListeners(SWT.MouseDown, createEvent(mouseEvent));
	}

	/**
	 * Copies the mouse fields into a plain Event; a null mouse event yields an empty Event.
	 */
	private Event createEvent(final MouseEvent mouseEvent) {
		final Event event = new Event();
		if (mouseEvent != null) {
			event.button = mouseEvent.button;
			event.count = mouseEvent.count;
			event.stateMask = mouseEvent.stateMask;
			event.time = mouseEvent.time;
			event.data = mouseEvent.data;
			event.display = mouseEvent.display;
			event.widget = mouseEvent.widget;
			event.x = mouseEvent.x;
			event.y = mouseEvent.y;
		}
		return event;
	}

	/**
	 * Unknown items (index -1) and invisible items are ignored.
	 */
	public void setSelection(final PTabItem tabItem) {
		final int index = items.indexOf(tabItem);
		if ((index != -1) && tabItem.isVisible()) {
			setSelection(index);
		}
	}

	private boolean isFlatStyle() {
		if ((getStyle() & SWT.FLAT) == SWT.FLAT) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Decides on relayout before copying, because the comparison needs the old TabControl values.
	 * For example, a text change or a new image of a different size triggers a layout, while a
	 * tooltip change alone does not. A focused item also gives focus to the folder.
	 */
	void updateTabItem(final PTabItem tabItem) {
		final int index = items.indexOf(tabItem);
		final TabControl tabControl = topPanel.getTabControls()[index];
		final boolean dolayout = !tabItem.getText().equals(tabControl.getText()) ||
			needLayoutOnImageChange(tabItem.getImage(), tabControl.getImage()) ||
			(tabControl.isCloseEnabled() != tabItem.isCloseEnabled()) || (tabControl.getVisible() != tabItem.isVisible()) ||
			(tabControl.isBusy() != tabItem.isBusy()) || (tabControl.isFocused() != tabItem.isFocused());
		tabControl.setText(tabItem.getText());
		tabControl.setImage(tabItem.getImage());
		tabControl.setCloseEnabled(tabItem.isCloseEnabled());
		tabControl.setBusy(tabItem.isBusy());
		tabControl.setToolTipText(tabItem.getTooltipText());
		tabControl.setVisible(tabItem.isVisible());

		final boolean isFocused = tabItem.isFocused();
		tabControl.setFocus(isFocused);
		if (isFocused) {
			setFocus();
		}

		if (dolayout) {
			topPanel.layout();
		}
	}

	/**
	 * True when exactly one image is null, false when both are null, and otherwise true only if
	 * the bounds differ; for example, two 16x16 images need no layout.
	 */
	private boolean needLayoutOnImageChange(final Image oldImage, final Image newImage) {
		if ((oldImage == null) ^ (newImage == null)) {
			return true;
		} else if ((oldImage == null) && (newImage == null)) {
			return false;
		} else {
			return !oldImage.getBounds().equals(newImage.getBounds());
		}
	}

	/**
	 * Add the tab folder listener support to PTabFolder.
	 *
	 * @param listener
	 */
	public void addTabFolderListener(final PTabFolderListener listener) {
		// Duplicates are not filtered, so a listener added twice is notified twice.
		checkWidget();
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		tabFolderListeners.add(listener);
	}

	/**
	 * Remove the tab folder listener from PTabFolder.
	 *
	 * @param listener
	 */
	public void removeTabFolderListener(final PTabFolderListener listener) {
		checkWidget();
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		tabFolderListeners.remove(listener);
	}

	// eventType: 0 = close, 1 = minimize, 2 = maximize
	private void notifyTabFolderListeners(final PTabFolderEvent tabFolderEvent, final int eventType) {
		// Calls the method matching the event type on each listener; an unknown type throws on the
		// first listener, and does nothing at all when no listeners are registered.
		final Iterator iterator = tabFolderListeners.iterator();
		while (iterator.hasNext()) {
			final PTabFolderListener listener = (PTabFolderListener) iterator.next();
			switch (eventType) {
				case PTabFolderListener.CLOSE:
					listener.close(tabFolderEvent);
					break;
				case PTabFolderListener.MINIMIZE:
					listener.minimize(tabFolderEvent);
					break;
				case PTabFolderListener.MAXIMIZE:
					listener.maximize(tabFolderEvent);
					break;
				default:
					throw new IllegalArgumentException("Unknown event type for PTabFolderListener: " + eventType); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Clears the maximized flag, sets minimized and notifies listeners with an event that carries
	 * only the folder as source.
	 */
	public void minimize() {
		if (isMaximized) {
			isMaximized = false;
		}
		isMinimized = true;
		final PTabFolderEvent tabFolderEvent = new PTabFolderEvent(this);
		notifyTabFolderListeners(tabFolderEvent, PTabFolderListener.MINIMIZE);
	}

	/**
	 * Toggles the maximized flag, so two calls in a row give true and then false; it clears
	 * minimized first.
	 */
	public void maximize() {
		if (isMinimized) {
			isMinimized = false;
		}
		isMaximized = !isMaximized;
		final PTabFolderEvent tabFolderEvent = new PTabFolderEvent(this);
		notifyTabFolderListeners(tabFolderEvent, PTabFolderListener.MAXIMIZE);
	}

	/**
	 * Validators are not checked for null or duplicates; select() calls each one in insertion
	 * order.
	 */
	public void addSelectionValidator(final SelectionValidator listener) {
		selectionValidators.add(listener);
	}

	public void removeSelectionValidator(final SelectionValidator listener) {
		selectionValidators.remove(listener);
	}

	java.util.List getSelectionValidators() {
		return selectionValidators;
	}

	/**
	 * Hides the header while maximized, and hides the item toolbar too; for FLAT folders the top
	 * margin is saved and set to 0. Un-maximizing shows the header again and restores the saved
	 * margin, but leaves the item toolbar's visibility unchanged.
	 */
	public void maximizeContent(final boolean maximize) {
		maximizedState = maximize;
		topPanel.setVisible(!maximize);
		topPanel.layout();
		if (maximize) {
			tabItemToolBar.setVisible(false);
			if (isFlatStyle()) {
				savedTopMargin = getTopMargin();
				setTopMargin(0);
			}
		} else if (isFlatStyle() && (savedTopMargin != -1)) {
			setTopMargin(savedTopMargin);
		}

		layout();
	}

	/**
	 * Read by computeSize to leave out the header height while the content is maximized.
	 */
	private boolean maximizedState;

	public ColorFactory getColorFactory() {
		return colorFactory;
	}

	/**
	 * The button location comes from topPanel, with the fixed maximize button size.
	 */
	public Rectangle getMaximizeBounds() {
		final Point p = topPanel.getMaximizeLocation();
		return new Rectangle(p.x, p.y, TabFolderPanel.MAXIMIZE_BUTTON_SIZE.x, TabFolderPanel.MAXIMIZE_BUTTON_SIZE.y);
	}

	public Rectangle getMinimizeBounds() {
		final Point p = topPanel.getMinimizeLocation();
		return new Rectangle(p.x, p.y, topPanel.getMinimizeButtonSize().x, topPanel.getMinimizeButtonSize().y);
	}

	public int indexOf(final PTabItem tabItem) {
		return items.indexOf(tabItem);
	}

	public PTabMeasure getTabControlMeasure() {
		return tabControlMeasure;
	}

	/**
	 * The tooltip is applied to the header panel rather than to the folder canvas.
	 */
	@Override
	public void setToolTipText(final String string) {
		topPanel.setToolTipText(string);
	}

	// Border implementation
	private int spacing = 0;

	/**
	 * Drawn centered over the folder when it is not null.
	 */
	private String noDataTitle;

	/**
	 * Null means no border lines are drawn and TabFolderLayout uses no insets.
	 */
	private PTabFolderBorder border;

	/**
	 * Does not trigger a layout or redraw; the new border takes effect on the next layout and
	 * paint.
	 */
	public void setBorder(final PTabFolderBorder border) {
		this.border = border;
	}

	public PTabFolderBorder getBorder() {
		return border;
	}

	/**
	 * Draws the left and right lines from the bottom of the header down to the bottom of the
	 * client area, and a bottom line across the header's width, each with its own width. For
	 * example, with the header at (0,0,200,24) and a client height of 300, the left line runs from
	 * (0,24) to (0,299). Nothing is drawn without a border or a current theme.
	 */
	private void drawBorder(final GC gc) {
		if (border != null) {
			final McTabsThemeManager themeManager = McTabsThemeManager.getInstance();
			final MiTabsTheme theme = themeManager.getCurrentTheme();
			if (theme == null) {
				return;
			}
			final RGB color = theme.getFolderPanelOutline();
			System.err.println("Draw tab folder border: " + color);
			final Rectangle bounds = getClientArea();
			final Rectangle folderBounds = topPanel.getBounds();
			gc.setForeground(McResourceManager.getInstance().getColor(color));
			// Draw left margin
			if (border.getLeftWidth() > 0) {
				gc.setLineWidth(border.getLeftWidth());
				gc.drawLine(folderBounds.x, folderBounds.y + folderBounds.height, folderBounds.x, bounds.y + bounds.height - 1);
			}
			// Draw right margin
			if (border.getRightWidth() > 0) {
				gc.setLineWidth(border.getRightWidth());
				gc.drawLine(folderBounds.x + folderBounds.width - 1, folderBounds.y + folderBounds.height, folderBounds.x + folderBounds.width - 1, bounds.y + bounds.height - 1);
			}
			// Draw bottom margin
			if (border.getBottomWidth() > 0) {
				gc.setLineWidth(border.getBottomWidth());
				gc.drawLine(folderBounds.x, bounds.y + bounds.height - 1, folderBounds.x + folderBounds.width - 1, bounds.y + bounds.height - 1);
			}
		}
	}

	/**
	 * Stores the spacing for later rebuilds in updateToolItems and applies it at once. The item
	 * toolbar always has a GroupLayout; the left and right toolbars are checked for null because
	 * they may not have one before the first rebuild.
	 */
	public void setActionsSpacing(final int spacing) {
		this.spacing = spacing;
		GroupLayout layout = (GroupLayout) tabItemToolBar.getLayout();
		layout.setHorizontalSpacing(spacing);
		tabItemToolBar.layout();

		layout = (GroupLayout) getLeftToolBar().getLayout();
		if (layout != null) {
			layout.setHorizontalSpacing(spacing);
			getLeftToolBar().layout();
		}

		layout = (GroupLayout) getRightToolBar().getLayout();
		if (layout != null) {
			layout.setHorizontalSpacing(spacing);
			getRightToolBar().layout();
		}
	}

	/**
	 * @param noDataTitle
	 *           the noDataTitle to set
	 */
	public void setNoDataTitle(final String noDataTitle) {
		this.noDataTitle = noDataTitle;
	}

	/**
	 * Centers the text in the client area; for example, a 200x100 area with 60x14 text draws at
	 * (70,43), with a transparent background.
	 */
	private void drawNoDataTitle(final GC graphicContext) {
		// Draw only when a no-data title is set
		if (noDataTitle == null) {
			return;
		}
		final Rectangle clientArea = getClientArea();
		graphicContext.setFont(getFont());
		graphicContext.setForeground(getForeground());
		final Point stringExtent = graphicContext.stringExtent(noDataTitle);
		final Point center = new Point(clientArea.x + (clientArea.width / 2), clientArea.y + (clientArea.height / 2));
		final Point midLeft = new Point(center.x - (stringExtent.x / 2), center.y - (stringExtent.y / 2));
		graphicContext.drawText(noDataTitle, midLeft.x, midLeft.y, true);
	}

	/**
	 * Make the tab and tool bar area not visible.
	 *
	 * @param show
	 */
	public void showTabs(final boolean show) {
		// Only hiding is handled; show set to true does nothing and does not undo an earlier hide.
		if (!show) {
			maximizeContent(true);
		}
	}

	/**
	 * Showing or hiding the tool bar actions is not supported; does nothing.
	 *
	 * @param show
	 */
	public void showActions(final boolean show) {
	}

	public Composite getTopPanel() {
		return topPanel;
	}

	/**
	 * The listener also goes on topPanel and tabItemToolBar so that presses on those children
	 * reach it, and it is recorded in mouseListeners.
	 */
	@Override
	public void addMouseListener(final MouseListener listener) {
		super.addMouseListener(listener);
		mouseListeners.add(listener);
		topPanel.addMouseListener(listener);
		tabItemToolBar.addMouseListener(listener);
	}

	/**
	 * Also added to topPanel, so the listener sees the header's paint events.
	 */
	@Override
	public void addPaintListener(final PaintListener listener) {
		super.addPaintListener(listener);
		topPanel.addPaintListener(listener);
	}

	/**
	 * True only when the widget is topPanel itself and the point lies within its minimize/maximize
	 * area.
	 */
	public boolean isInMinMaxRectangle(final Point loc, final Widget currentWidget) {
		// only the top panel holds the min/max buttons
		if (!currentWidget.equals(topPanel)) {
			return false;
		}
		final Rectangle minMaxArea = topPanel.getMinimizeMaximizeArea();
		if (minMaxArea.contains(loc)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Lays out topPanel again.
	 */
	void scrollTo(final PTabItem tabItem) {
		topPanel.layout();
	}

	void setFocusMode(final boolean isFocusMode) {
		topPanel.setFocusMode(isFocusMode);
	}

	/**
	 * Lists at most three tab texts separated by "|"; for example, tabs A, B, C and D give
	 * "PTabFolder [A|B|C|...]".
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("PTabFolder ["); //$NON-NLS-1$
		for (int i = 0; i < Math.min(3, items.size()); i++) {
			if (i != 0) {
				builder.append("|"); //$NON-NLS-1$
			}
			builder.append(getItem(i).getText());
		}
		if (items.size() > 3) {
			builder.append("|...");//$NON-NLS-1$
		}
		builder.append("]"); //$NON-NLS-1$
		return builder.toString();
	}

	/**
	 * Relies on the parallel ordering of items and tab controls; an item not in the folder gives
	 * index -1, which throws ArrayIndexOutOfBoundsException.
	 */
	Control getTabControl(final PTabItem pTabItem) {
		final int idx = items.indexOf(pTabItem);
		return topPanel.getTabControls()[idx];
	}

}
