/*
 * Lays out and draws the tab strip of a tab folder, holding the tab controls, a chevron for tabs
 * that do not fit, left and right toolbar panels, and the minimize and maximize buttons painted at
 * the right edge. The inner RowLayout measures the strip, chooses which visible tabs fit before
 * the button area, hides the rest into hiddenItems and puts the chevron after the last shown tab.
 * It then places the shown tabs by alignment and fits the toolbar panels into the space left over.
 * Mouse listeners keep the hover and pressed flags for the two buttons and call minimize or
 * maximize on the folder when a press is released. The constructor creates the two toolbar panels
 * and the chevron before any tab control, and getTabControls relies on that order.
 */
package com.zalralix.widgets.tabs;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.shapes.McArrowFactory;
import com.zalralix.ui.shapes.MiShapeRenderer;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Package-private composite owned by a PTabFolder; its layout is fixed at construction because
 * setLayout is overridden to do nothing.
 */
final class TabFolderPanel extends Composite {
	/**
	 * Gap in pixels added to the button area width when both minimize and maximize are shown.
	 */
	private static final int SPACE_BETWEEN_MAXMIN = 2;

	/**
	 * Places tab controls in one row with margins and spacing. It reads and writes the outer
	 * panel's hiddenItems, chevron and toolbar panels, so it only works as the layout of its
	 * enclosing TabFolderPanel.
	 */
	public final class RowLayout extends Layout {
		private int alignment = SWT.LEFT;
		private int horizontalSpacing = 0;
		private int leftMargin = 5;
		private int rightMargin = 5;
		private int topMargin = 5;
		/**
		 * Cached height of an empty strip, measured once on first need; -1 means not yet measured.
		 */
		private int defaultTabControlHeight = -1;

		public RowLayout(final int alignment) {
			this.alignment = alignment;
		}

		/**
		 * Width is the two margins plus each visible tab's preferred width and spacing; height is
		 * the tallest tab plus a style allowance. The hints and flushCache are ignored. Example:
		 * two tabs 80x20 and 60x22, margins 5, spacing 0, traditional, one selected, top margin 5:
		 * width 10+80+60 = 150, height 22+5 = 27.
		 */
		@Override
		protected Point computeSize(final Composite composite, final int wHint, final int hHint, final boolean flushCache) {
			final Point size = new Point(this.leftMargin + this.rightMargin, 0);
			final TabControl[] tabControls = TabFolderPanel.this.getTabControlsForVisibleItems();
			boolean isSelected = false;
			// With no visible tabs the strip still needs a height, so a throwaway tab is measured
			// instead.
			if(tabControls.length == 0) {
				if(this.defaultTabControlHeight == -1) {
					this.defaultTabControlHeight = this.getDefaultTabControlHeight();
				}
				size.y = this.defaultTabControlHeight;
			}
			for(final TabControl tabControl:tabControls) {
				isSelected |= TabFolderPanel.this.isCurrent(tabControl);
				final Point prefferedSize = tabControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				size.x += prefferedSize.x + this.horizontalSpacing;
				size.y = Math.max(size.y, prefferedSize.y);
			}
			// Traditional style adds the top margin, plus 2 more when no counted tab is current;
			// flat style adds a single pixel.
			size.y += TabFolderPanel.this.isTraditionalStyle() ? (isSelected ? this.topMargin : this.topMargin + 2)
								: 1;

			return size;
		}

		/**
		 * Builds a hidden TabControl with the folder's measured margins and spacing, sizes it with
		 * one-letter text and disposes it, so the empty strip is as tall as a one-line tab.
		 */
		private int getDefaultTabControlHeight() {
			final PTabMeasure tabControlMeasure = TabFolderPanel.this.getTabFolder().getTabControlMeasure();
			final TabControl tabControl = new TabControl(TabFolderPanel.this.getTabFolder(), SWT.END, false);
			tabControl.setTopMargin(tabControlMeasure.getTopMargin());
			tabControl.setBottomMargin(tabControlMeasure.getBottomMargin());
			tabControl.setLeftMargin(tabControlMeasure.getLeftMargin());
			tabControl.setRightMargin(tabControlMeasure.getRightMargin());
			tabControl.setIconTextSpace(tabControlMeasure.getIconTextDistance());
			tabControl.setTextCloseSpace(tabControlMeasure.getTextCloseDistance());
			tabControl.setVisible(false);
			// Some text is needed so the measured height includes a text line.
			tabControl.setText("T");

			final Point tabControlSize = tabControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			tabControl.dispose();
			return tabControlSize.y;
		}

		/**
		 * Picks the tabs that fit, records the rest in hiddenItems, hides them, then places the
		 * shown ones by alignment. Nothing is done while the client area has zero width or height,
		 * so hiddenItems keeps its previous content in that case.
		 */
		@Override
		protected void layout(final Composite composite, final boolean flushCache) {
			final Rectangle clientArea = composite.getClientArea();
			if(clientArea.width == 0 || clientArea.height == 0) {
				return;
			}

			// hiddenItems is rebuilt from scratch on every layout pass.
			TabFolderPanel.this.hiddenItems.clear();

			final List tabControls = new ArrayList(Arrays.asList(TabFolderPanel.this.getTabControlsForVisibleItems()));
			// First pass: the leading tabs that fit, leaving room for the chevron when not all of
			// them fit.
			List visibleItems = this.getFirstVisibleItems(tabControls.iterator());

			// Everything fits, so no chevron is needed and hiddenItems stays empty.
			if(visibleItems.size() == tabControls.size()) {
				TabFolderPanel.this.tabChevron.setVisible(false);
			}
			else {
				// Not even one tab fits beside the chevron; the current tab alone is kept so it is
				// never hidden.
				if(visibleItems.isEmpty()) {
					this.addCurrentTabToVisibleItems(tabControls, visibleItems);
				}
				else if(!this.hasSelectedItem(visibleItems.iterator())) {
					// The leading tabs fit but the current one is not among them. The loop trims
					// the list from the front, or, once the current tab is first, drops the last
					// non-current tab, until the rest, with the chevron counted as the last item,
					// fit.
					final List allTabItems = new ArrayList(tabControls);
					Iterator iterator = allTabItems.iterator();
					// The chevron goes at the end so its width is counted by getVisibleItems.
					allTabItems.add(TabFolderPanel.this.tabChevron);
					// The loop stops once only two items remain, for example the current tab and
					// the chevron.
					while(iterator.hasNext() && allTabItems.size() > 2) {
						// Trimming from the front stops when the current tab reaches the front;
						// from then on tabs are dropped from the back instead.
						if(TabFolderPanel.this.isCurrent((TabControl) allTabItems.get(0))) {
							for(int i = allTabItems.size() - 1; i > -1; i--) {
								final TabControl tc = (TabControl) allTabItems.get(i);
								if(!TabFolderPanel.this.isCurrent(tc) && !(tc instanceof TabChevron)) {
									allTabItems.remove(i);
									break;
								}
							}
						}
						else {
							// A leading non-current tab is dropped to bring the current tab closer
							// to the start.
							allTabItems.remove(0);
						}

						iterator = allTabItems.iterator();
						// getVisibleItems stops at the first item that does not fit, so a
						// full-length result means everything left fits.
						visibleItems = this.getVisibleItems(allTabItems);
						// If even the first item no longer fits, only the current tab is shown.
						if(visibleItems.isEmpty()) {
							this.addCurrentTabToVisibleItems(allTabItems, visibleItems);
							break;
						}
						if(allTabItems.size() == visibleItems.size()) {
							break;
						}
					}
				}

				// The chevron is kept last in the shown list whenever some tabs are hidden.
				if(!visibleItems.contains(TabFolderPanel.this.tabChevron)) {
					visibleItems.add(TabFolderPanel.this.tabChevron);
				}

				// What remains in tabControls after removing the shown items is exactly the hidden
				// set.
				tabControls.removeAll(visibleItems);
				TabFolderPanel.this.hiddenItems.addAll(tabControls);
			}

			// Hidden tabs must be made invisible explicitly; the alignment passes only touch shown
			// items.
			for(final Iterator iterator = TabFolderPanel.this.hiddenItems.iterator(); iterator.hasNext();) {
				final TabControl tabControl = (TabControl) iterator.next();
				tabControl.setVisible(false);
			}

			// Alignment values other than LEFT, RIGHT or CENTER leave the shown tabs where they
			// were.
			if(this.alignment == SWT.LEFT) {
				this.leftAlignmentLayout(visibleItems);
			}
			else if(this.alignment == SWT.RIGHT) {
				this.rightAlignmentLayout(visibleItems);
			}
			else if(this.alignment == SWT.CENTER) {
				this.centerAlignmentLayout(visibleItems);
			}
		}

		/**
		 * Adds the first current tab of the list, if any, to visibleItems; with no current tab
		 * nothing is added.
		 */
		private void addCurrentTabToVisibleItems(final List tabControls, final List visibleItems) {
			for(int i = 0; i < tabControls.size(); i++) {
				final TabControl tabControl = (TabControl) tabControls.get(i);
				if(TabFolderPanel.this.isCurrent(tabControl)) {
					visibleItems.add(tabControl);
					break;
				}
			}
		}

		/**
		 * Consumes the iterator and reports whether any tab it yields is current.
		 */
		private boolean hasSelectedItem(final Iterator iterator) {
			while(iterator.hasNext()) {
				final TabControl tabControl = (TabControl) iterator.next();
				if(TabFolderPanel.this.isCurrent(tabControl)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Centers the shown tabs in the space between the margins and the button area, then places
		 * the left toolbar panel after them if it fits.
		 */
		private void centerAlignmentLayout(final List visibleItems) {

			final Rectangle clientArea = TabFolderPanel.this.getClientArea();
			final Rectangle minimizeMaximizeArea = TabFolderPanel.this.getMinimizeMaximizeArea();
			boolean leftBorder = true;
			int width = 0;
			final Map tabControlSizes = new HashMap();
			for(final Iterator iterator = visibleItems.iterator(); iterator.hasNext();) {
				final TabControl tabControl = (TabControl) iterator.next();
				// leftBorder stays true until the current tab is reached, so tabs before it draw
				// their left side and tabs from it onwards draw their right side; with zero
				// spacing two neighbours never both draw the border between them.
				if(leftBorder) {
					leftBorder = !TabFolderPanel.this.isCurrent(tabControl);
				}
				// The current tab always shows both sides; nonzero spacing makes every tab show
				// both.
				tabControl.getLeftSide().setVisible(leftBorder || TabFolderPanel.this.isCurrent(tabControl) || this.horizontalSpacing > 0);
				tabControl.getRightSide().setVisible(!leftBorder || !iterator.hasNext() || this.horizontalSpacing > 0);
				final Point size = tabControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				tabControlSizes.put(tabControl, size);
				width += size.x + (iterator.hasNext() ? this.horizontalSpacing : 0);
			}

			// Example: client width 500 at x 0, margins 5, tabs 200 wide, button area 30 wide: x =
			// 5 + (500-10-200-30)/2 = 135.
			int x = clientArea.x + this.leftMargin + (clientArea.width - this.leftMargin - this.rightMargin - width
								- minimizeMaximizeArea.width)
								/ 2;
			final int y = clientArea.y + this.topMargin;

			for(final Iterator iterator = visibleItems.iterator(); iterator.hasNext();) {
				final TabControl tabControl = (TabControl) iterator.next();
				final Point size = (Point) tabControlSizes.get(tabControl);
				// The current tab is raised one pixel above the others.
				tabControl.setBounds(x, TabFolderPanel.this.isCurrent(tabControl) ? y - 1 : y, size.x, size.y);
				tabControl.setVisible(true);
				x += size.x + this.horizontalSpacing;
			}

			// The left toolbar panel is used only if it has children and the folder's top panel is
			// visible; otherwise both it and the folder's tabItemToolBar are hidden.
			if(TabFolderPanel.this.leftToolBarPanel.getChildren().length > 0 && TabFolderPanel.this.getTabFolder().getTopPanel().getVisible()) {
				final Point prefferedSize = TabFolderPanel.this.leftToolBarPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				// Space from just after the last tab to the button area; x already includes one
				// trailing spacing, which is subtracted here.
				final int toolBarPanelWidth = minimizeMaximizeArea.x - x - this.horizontalSpacing;
				final boolean isToolbarVisible = prefferedSize.x < toolBarPanelWidth;
				if(isToolbarVisible) {
					TabFolderPanel.this.leftToolBarPanel.setBounds(x - this.horizontalSpacing, clientArea.y + (TabFolderPanel.this.isTraditionalStyle() ? 0 : 1), toolBarPanelWidth,
										clientArea.height - (TabFolderPanel.this.isTraditionalStyle() ? 1 : 2));
				}

				TabFolderPanel.this.leftToolBarPanel.setVisible(isToolbarVisible);
				TabFolderPanel.this.getTabFolder().tabItemToolBar.setVisible(!isToolbarVisible);
				TabFolderPanel.this.getTabFolder().layout();
			}
			else {
				TabFolderPanel.this.leftToolBarPanel.setVisible(false);
				TabFolderPanel.this.getTabFolder().tabItemToolBar.setVisible(false);
			}
		}

		/**
		 * Places the shown tabs from right to left, ending just before the button area, then gives
		 * the left toolbar panel the space between the left margin and the leftmost tab.
		 */
		private void rightAlignmentLayout(final List visibleItems) {
			final Rectangle clientArea = TabFolderPanel.this.getClientArea();

			final Rectangle minimizeMaximizeArea = TabFolderPanel.this.getMinimizeMaximizeArea();
			// Starting point is the right edge minus the right margin and the button area width.
			int x = clientArea.x + clientArea.width - this.rightMargin - minimizeMaximizeArea.width;
			final int y = clientArea.y + this.topMargin;

			boolean rightBorder = true;
			// Walking backwards mirrors the left-aligned border rule: tabs after the current one
			// draw their right side, and the current one and tabs before it draw their left side.
			for(int i = visibleItems.size() - 1; i > -1; i--) {
				final TabControl tabControl = (TabControl) visibleItems.get(i);
				if(rightBorder) {
					rightBorder = !TabFolderPanel.this.isCurrent(tabControl);
				}
				tabControl.getRightSide().setVisible(rightBorder || TabFolderPanel.this.isCurrent(tabControl) || this.horizontalSpacing > 0);
				// i - 1 < 0 marks the leftmost tab, which always shows its left side.
				tabControl.getLeftSide().setVisible(!rightBorder || i - 1 < 0 || this.horizontalSpacing > 0);
				final Point size = tabControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				x -= size.x;
				tabControl.setBounds(x, TabFolderPanel.this.isCurrent(tabControl) ? y - 1 : y, size.x, size.y);
				tabControl.setVisible(true);
				x -= this.horizontalSpacing;
			}

			// As in the other alignments, the folder's tabItemToolBar is shown exactly when the
			// left toolbar panel cannot fit.
			if(TabFolderPanel.this.leftToolBarPanel.getChildren().length > 0 && TabFolderPanel.this.getTabFolder().getTopPanel().getVisible()) {
				final Point prefferedSize = TabFolderPanel.this.leftToolBarPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				// After the loop x sits one spacing left of the leftmost tab, so spacing is added
				// back.
				final int width = x + this.horizontalSpacing - clientArea.x - this.leftMargin;
				final boolean isToolbarVisible = prefferedSize.x < width;
				if(isToolbarVisible) {
					TabFolderPanel.this.leftToolBarPanel.setBounds(clientArea.x + this.leftMargin, clientArea.y + (TabFolderPanel.this.isTraditionalStyle() ? 0 : 1), width,
										clientArea.height - (TabFolderPanel.this.isTraditionalStyle() ? 1 : 2));
				}

				TabFolderPanel.this.leftToolBarPanel.setVisible(isToolbarVisible);
				TabFolderPanel.this.getTabFolder().tabItemToolBar.setVisible(!isToolbarVisible);
				TabFolderPanel.this.getTabFolder().layout();
			}
			else {
				TabFolderPanel.this.leftToolBarPanel.setVisible(false);
				TabFolderPanel.this.getTabFolder().tabItemToolBar.setVisible(false);
			}
		}

		/**
		 * Places the shown tabs from the left margin, bottom-aligned in the client area, then puts
		 * the right toolbar panel against the button area and the left toolbar panel in the gap
		 * between tabs and right panel.
		 */
		private void leftAlignmentLayout(final List visibleItems) {
			final Rectangle clientArea = TabFolderPanel.this.getClientArea();
			final Rectangle minimizeMaximizeArea = TabFolderPanel.this.getMinimizeMaximizeArea();
			int x = clientArea.x + this.leftMargin;
			boolean leftBorder = true;
			for(final Iterator iterator = visibleItems.iterator(); iterator.hasNext();) {
				final TabControl tabControl = (TabControl) iterator.next();
				if(leftBorder) {
					leftBorder = !TabFolderPanel.this.isCurrent(tabControl);
				}
				tabControl.getLeftSide().setVisible(leftBorder || TabFolderPanel.this.isCurrent(tabControl) || this.horizontalSpacing > 0);
				tabControl.getRightSide().setVisible(!leftBorder || !iterator.hasNext() || this.horizontalSpacing > 0);
				final Point size = tabControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				// In modern themes every traditional-style tab is moved down by tabOffset; in the
				// other branch only a selected traditional tab is, and the rest are raised one
				// pixel.
				if(TabFolderPanel.this.currentTheme.isModernTabStyle()) {
					tabControl.setBounds(x, clientArea.y + clientArea.height + (tabControl.isTraditionalStyle() ? TabFolderPanel.this.tabOffset : 0) - size.y, size.x, size.y);
				}
				else {
					// tabOffset is 0 for a top strip, so there the selected tab sits flush with
					// the bottom and the others one pixel higher.
					tabControl.setBounds(x, clientArea.y + clientArea.height + (tabControl.isSelected() && tabControl.isTraditionalStyle() ? TabFolderPanel.this.tabOffset : -1) - size.y, size.x, size.y);
				}
				tabControl.setVisible(true);
				x += size.x + this.horizontalSpacing;
			}
			int rightWidth = 0;
			// The right toolbar panel is shown at its preferred width when it has children and
			// hidden otherwise.
			if(TabFolderPanel.this.rightToolBarPanel.getChildren().length > 0) {
				rightWidth = TabFolderPanel.this.rightToolBarPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
				// Placed right before the button area, but pushed right to x if the tabs reach
				// further, so it never overlaps them.
				TabFolderPanel.this.rightToolBarPanel.setBounds(Math.max(x, minimizeMaximizeArea.x - rightWidth), clientArea.y + (TabFolderPanel.this.isTraditionalStyle() ? 0 : 1), rightWidth,
									clientArea.height - (TabFolderPanel.this.isTraditionalStyle() ? 1 : 2));
				TabFolderPanel.this.rightToolBarPanel.setVisible(true);
			}
			else {
				TabFolderPanel.this.rightToolBarPanel.setVisible(false);
			}

			// The left toolbar panel needs its preferred width to fit strictly inside the gap;
			// otherwise it is hidden and the folder's tabItemToolBar is shown instead.
			if(TabFolderPanel.this.leftToolBarPanel.getChildren().length > 0 && TabFolderPanel.this.getTabFolder().getTopPanel().getVisible()) {
				final Point prefferedSize = TabFolderPanel.this.leftToolBarPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				int width;
				// The gap is what lies between the last tab and the button area, minus the right
				// panel's width.
				width = minimizeMaximizeArea.x - x - this.horizontalSpacing - rightWidth;
				final boolean isToolbarVisible = prefferedSize.x < width;
				if(isToolbarVisible) {
					TabFolderPanel.this.leftToolBarPanel.setBounds(x - this.horizontalSpacing, TabFolderPanel.this.recalculateY(clientArea) + (TabFolderPanel.this.isTraditionalStyle() ? 0 : 1), width, clientArea.height
										- (TabFolderPanel.this.isTraditionalStyle() ? 1 : 2));
				}

				TabFolderPanel.this.leftToolBarPanel.setVisible(isToolbarVisible);
				TabFolderPanel.this.getTabFolder().tabItemToolBar.setVisible(!isToolbarVisible);
				TabFolderPanel.this.getTabFolder().layout();
			}

			else {
				TabFolderPanel.this.leftToolBarPanel.setVisible(false);
				TabFolderPanel.this.getTabFolder().tabItemToolBar.setVisible(false);
			}
		}

		/**
		 * Returns the leading tabs that fit left of the button area and right toolbar panel. When
		 * one overflows, tabs are taken back from the end until the chevron also fits. Example:
		 * limit 300, start 5, tabs 100 wide, spacing 0, chevron 20: the third tab reaches 305, x
		 * backs off to 205, and 225 < 300 returns the first two.
		 */
		private List getFirstVisibleItems(final Iterator children) {
			final List visibleItems = new LinkedList();
			final Rectangle clientArea = TabFolderPanel.this.getClientArea();

			boolean leftBorder = true;
			int x = clientArea.x + this.leftMargin;

			final Map sizes = new HashMap();
			// Rightmost usable x: button area start minus the right margin and the right toolbar
			// panel's preferred width.
			int criticalRightPoint = TabFolderPanel.this.getMinimizeMaximizeArea().x - this.rightMargin;
			if(TabFolderPanel.this.rightToolBarPanel.getChildren().length > 0) {
				criticalRightPoint -= TabFolderPanel.this.rightToolBarPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			}
			while(children.hasNext()) {
				final TabControl tabControl = (TabControl) children.next();
				if(leftBorder) {
					leftBorder = !TabFolderPanel.this.isCurrent(tabControl);
				}
				tabControl.getLeftSide().setVisible(leftBorder || TabFolderPanel.this.isCurrent(tabControl) || this.horizontalSpacing > 0);
				tabControl.getRightSide().setVisible(!leftBorder || !children.hasNext() || this.horizontalSpacing > 0);
				final Point tabSize = tabControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				sizes.put(tabControl, tabSize);
				visibleItems.add(tabControl);
				// The overflowing tab was already added, so the back-off loop below removes it
				// first.
				if(x + tabSize.x > criticalRightPoint) {
					x += tabSize.x + this.horizontalSpacing;
					final Point chevronSize = TabFolderPanel.this.tabChevron.computeSize(SWT.DEFAULT, SWT.DEFAULT);
					// If removing every tab still leaves no room for the chevron, the empty list
					// is returned.
					for(int j = visibleItems.size() - 1; j > -1; j--) {
						final TabControl previousTabControl = (TabControl) visibleItems.remove(j);
						final Point previousTabControlSize = (Point) sizes.get(previousTabControl);
						x -= this.horizontalSpacing + previousTabControlSize.x;
						// The test is strict, so the chevron must end before the limit.
						if(x + chevronSize.x < criticalRightPoint) {
							return visibleItems;
						}
					}
					return visibleItems;
				}
				x += tabSize.x + this.horizontalSpacing;
			}

			return visibleItems;
		}

		/**
		 * Greedy fit without chevron room: adds items from the start until the first that would
		 * pass the limit, ignoring any after it.
		 */
		private List getVisibleItems(final Collection children) {
			final List visibleItems = new LinkedList();
			final Rectangle clientArea = TabFolderPanel.this.getClientArea();

			boolean leftBorder = true;
			int x = clientArea.x + this.leftMargin;
			final Iterator iterator = children.iterator();
			int criticalRightPoint = TabFolderPanel.this.getMinimizeMaximizeArea().x - this.rightMargin;
			if(TabFolderPanel.this.rightToolBarPanel.getChildren().length > 0) {
				criticalRightPoint -= TabFolderPanel.this.rightToolBarPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			}
			while(iterator.hasNext()) {
				final TabControl tabControl = (TabControl) iterator.next();
				if(leftBorder) {
					leftBorder = !TabFolderPanel.this.isCurrent(tabControl);
				}
				tabControl.getLeftSide().setVisible(leftBorder || TabFolderPanel.this.isCurrent(tabControl) || this.horizontalSpacing > 0);
				tabControl.getRightSide().setVisible(!leftBorder || !iterator.hasNext() || this.horizontalSpacing > 0);
				final Point tabSize = tabControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);

				// A tab ending exactly on the limit still fits; only passing it stops the scan.
				if(x + tabSize.x > criticalRightPoint) {
					break;
				}
				visibleItems.add(tabControl);
				x += tabSize.x + this.horizontalSpacing;
			}

			return visibleItems;
		}

		public void setLeftMargin(final int leftMargin) {
			this.leftMargin = leftMargin;
		}

		public void setRightMargin(final int rightMargin) {
			this.rightMargin = rightMargin;
		}

		public int getRightMargin() {
			return this.rightMargin;
		}

		public void setTopMargin(final int topMargin) {
			this.topMargin = topMargin;
		}

		public int getTopMargin() {
			return this.topMargin;
		}

		public void setHorizontalSpacing(final int spacing) {
			this.horizontalSpacing = spacing;
		}

		public void setAlignment(final int alignment) {
			this.alignment = alignment;
		}
	}

	/**
	 * Maximize button size in pixels (width, height), used for both hit testing and layout of the
	 * button area.
	 */
	static final Point MAXIMIZE_BUTTON_SIZE = new Point(10, 9);
	static final int MAXIMIZE_BUTTON_PADDING = 4;

	/**
	 * Tabs not shown on the last layout pass, in list order; filled only by RowLayout.layout and
	 * returned live by getHiddenItems.
	 */
	private final List hiddenItems = new LinkedList();
	/**
	 * The hover and pressed flags are set and cleared by the mouse listeners below; pressed
	 * decides which action runs on mouse up.
	 */
	boolean isMinimizeHovered;
	boolean isMaximizeHovered;
	boolean isMaximizePressed;
	boolean isMinimizePressed;
	/**
	 * First child of this panel; must be created before the right panel and the chevron.
	 */
	private final Composite leftToolBarPanel;
	private final boolean isNoBackground;
	private final Composite rightToolBarPanel;
	private final boolean useSashSizeInMiniMaxCalculation;
	private final int horizontalSashDefaultSize;
	private boolean isFocusMode;

	/**
	 * Third child; shown as the last visible item whenever tabs overflow.
	 */
	private TabChevron tabChevron;

	private final int minimizeButtonPadding;
	private final Point minimizeButtonSize;

	/**
	 * Vertical shift for tabs; 0 for a top strip, otherwise the current theme's offset.
	 */
	private final int tabOffset;

	private MiShapeRenderer arrowRenderer;

	private MiTabsTheme currentTheme;

	private final boolean top;

	/**
	 * The constructor must create exactly three children before any tab control exists, because
	 * getTabControls skips the first three children.
	 */
	public TabFolderPanel(final PTabFolder parent, final boolean isNoBackground, final int style, final boolean useSashSizeInMiniMaxCalculation, final int horizontalSashDefaultSize, final boolean top) {
		// NO_FOCUS keeps the strip itself out of focus handling, matching isFocusControl and the
		// traverse listener below.
		super(parent, style | SWT.NO_FOCUS);
		this.useSashSizeInMiniMaxCalculation = useSashSizeInMiniMaxCalculation;
		this.horizontalSashDefaultSize = horizontalSashDefaultSize;
		this.top = top;

		this.currentTheme = McTabsThemeManager.getInstance().getCurrentTheme();
		// tabOffset is fixed here from the theme active at construction.
		this.tabOffset = top ? 0 : this.currentTheme.getTabOffset();

		this.setBackgroundMode(SWT.INHERIT_DEFAULT);
		this.isNoBackground = isNoBackground;

		this.minimizeButtonPadding = getTabFolder().getTabControlMeasure().getMinimizeStyle().getPadding();
		this.minimizeButtonSize = getTabFolder().getTabControlMeasure().getMinimizeStyle().getSize();

		// Only the alignment bits of the style reach the layout.
		final RowLayout rowLayout = new RowLayout(style & (SWT.LEFT | SWT.CENTER | SWT.RIGHT));
		// Flat style drops all margins and spacing so tabs touch the edges and each other.
		if(!isTraditionalStyle()) {
			rowLayout.setLeftMargin(0);
			rowLayout.setRightMargin(0);
			rowLayout.setTopMargin(0);
			rowLayout.setHorizontalSpacing(0);
		}
		// super is needed because this class's setLayout ignores every call.
		super.setLayout(rowLayout);

		// Order of creation decides child indices: left panel 0, right panel 1, chevron 2.
		this.leftToolBarPanel = new Composite(this, SWT.NONE);
		this.rightToolBarPanel = new Composite(this, SWT.NONE);
		createChevron(parent);

		// Every traversal key event on the strip is cancelled.
		this.addTraverseListener(new TraverseListener() {
			public void keyTraversed(final TraverseEvent e) {
				e.doit = false;
			}
		});

		// Leaving the strip clears all button state and repaints only if something was set, so a
		// press released outside triggers nothing.
		this.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseExit(final MouseEvent e) {
				final boolean needRedraw = TabFolderPanel.this.isMinimizeHovered || TabFolderPanel.this.isMaximizeHovered || TabFolderPanel.this.isMinimizePressed
									|| TabFolderPanel.this.isMaximizePressed;
				TabFolderPanel.this.isMinimizeHovered = false;
				TabFolderPanel.this.isMaximizeHovered = false;
				TabFolderPanel.this.isMinimizePressed = false;
				TabFolderPanel.this.isMaximizePressed = false;
				if(needRedraw) {
					TabFolderPanel.this.redraw();
				}
			}
		});

		// Hit tests minimize first, then maximize, redrawing just the padded button square on
		// entering. Return is early when already hovered, to avoid repeated repaints.
		this.addMouseMoveListener(new MouseMoveListener() {

			public void mouseMove(final MouseEvent mouseEvent) {
				final boolean isMaximizeVisible = TabFolderPanel.this.getTabFolder().isMaximizeVisible();
				final boolean isMinimizeVisible = TabFolderPanel.this.getTabFolder().isMinimizeVisible();
				if(!isMaximizeVisible && !isMinimizeVisible) {
					return;
				}

				final Point minimizeLocation = TabFolderPanel.this.getMinimizeLocation();
				final Point maximizeLocation = TabFolderPanel.this.getMaximizeLocation();
				// Minimize hit area is the button rectangle without padding; the repainted area
				// extends by the padding on every side.
				if(isMinimizeVisible && new Rectangle(minimizeLocation.x, minimizeLocation.y, TabFolderPanel.this.minimizeButtonSize.x, TabFolderPanel.this.minimizeButtonSize.y).contains(mouseEvent.x, mouseEvent.y)) {
					// Repeated moves inside the same button cause no further redraws.
					if(TabFolderPanel.this.isMinimizeHovered) {
						return;
					}
					TabFolderPanel.this.isMinimizeHovered = true;
					TabFolderPanel.this.redraw(minimizeLocation.x - TabFolderPanel.this.minimizeButtonPadding, minimizeLocation.y - TabFolderPanel.this.minimizeButtonPadding,
										TabFolderPanel.this.minimizeButtonSize.x + TabFolderPanel.this.minimizeButtonPadding * 2, TabFolderPanel.this.minimizeButtonSize.y + TabFolderPanel.this.minimizeButtonPadding * 2, true);
				}
				else if(isMaximizeVisible && new Rectangle(maximizeLocation.x, maximizeLocation.y, TabFolderPanel.MAXIMIZE_BUTTON_SIZE.x, TabFolderPanel.MAXIMIZE_BUTTON_SIZE.y)
									.contains(mouseEvent.x, mouseEvent.y)) {
					if(TabFolderPanel.this.isMaximizeHovered) {
						return;
					}
					TabFolderPanel.this.isMaximizeHovered = true;
					TabFolderPanel.this.redraw(maximizeLocation.x - TabFolderPanel.MAXIMIZE_BUTTON_PADDING, maximizeLocation.y - TabFolderPanel.MAXIMIZE_BUTTON_PADDING, TabFolderPanel.MAXIMIZE_BUTTON_SIZE.x
										+ TabFolderPanel.MAXIMIZE_BUTTON_PADDING * 2, TabFolderPanel.MAXIMIZE_BUTTON_SIZE.y + TabFolderPanel.MAXIMIZE_BUTTON_PADDING * 2, true);
				}

				else {
					// Moving off both buttons also cancels a press, so releasing later does not
					// minimize or maximize.
					final boolean needRedraw = TabFolderPanel.this.isMinimizeHovered || TabFolderPanel.this.isMaximizeHovered;
					TabFolderPanel.this.isMinimizeHovered = false;
					TabFolderPanel.this.isMaximizeHovered = false;
					TabFolderPanel.this.isMinimizePressed = false;
					TabFolderPanel.this.isMaximizePressed = false;
					if(needRedraw) {
						TabFolderPanel.this.redraw();
					}
				}
			}
		});

		// super is used so this listener stays on the strip only, since this class's
		// addMouseListener also forwards to the toolbar panels.
		super.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(final MouseEvent mouseEvent) {

				// Only the first mouse button presses the buttons, and only if the folder reports
				// the button both enabled and visible.
				if(mouseEvent.button == 1) {
					final Point minimizeLocation = TabFolderPanel.this.getMinimizeLocation();
					final Point maximizeLocation = TabFolderPanel.this.getMaximizeLocation();
					if(TabFolderPanel.this.getTabFolder().isMinimizeEnabled()
										&& TabFolderPanel.this.getTabFolder().isMinimizeVisible()
										&& new Rectangle(minimizeLocation.x, minimizeLocation.y, TabFolderPanel.this.minimizeButtonSize.x, TabFolderPanel.this.minimizeButtonSize.y).contains(mouseEvent.x,
															mouseEvent.y)) {
						TabFolderPanel.this.isMinimizePressed = true;
						TabFolderPanel.this.redraw(minimizeLocation.x - TabFolderPanel.this.minimizeButtonPadding, minimizeLocation.y - TabFolderPanel.this.minimizeButtonPadding,
											TabFolderPanel.this.minimizeButtonSize.x + TabFolderPanel.this.minimizeButtonPadding * 2, TabFolderPanel.this.minimizeButtonSize.y + TabFolderPanel.this.minimizeButtonPadding * 2,
											true);
					}
					else if(TabFolderPanel.this.getTabFolder().isMaximizeEnabled()
										&& TabFolderPanel.this.getTabFolder().isMaximizeVisible()
										&& new Rectangle(maximizeLocation.x, maximizeLocation.y, TabFolderPanel.MAXIMIZE_BUTTON_SIZE.x, TabFolderPanel.MAXIMIZE_BUTTON_SIZE.y).contains(mouseEvent.x,
															mouseEvent.y)) {
						TabFolderPanel.this.isMaximizePressed = true;
						TabFolderPanel.this.redraw(maximizeLocation.x - TabFolderPanel.MAXIMIZE_BUTTON_PADDING, maximizeLocation.y - TabFolderPanel.MAXIMIZE_BUTTON_PADDING, TabFolderPanel.MAXIMIZE_BUTTON_SIZE.x
											+ TabFolderPanel.MAXIMIZE_BUTTON_PADDING * 2, TabFolderPanel.MAXIMIZE_BUTTON_SIZE.y + TabFolderPanel.MAXIMIZE_BUTTON_PADDING * 2, true);
					}
				}
			}

			@Override
			public void mouseUp(final MouseEvent e) {
				// The action follows the pressed flag alone; mouseMove clears that flag when the
				// pointer leaves the button before release.
				final boolean needRedraw = TabFolderPanel.this.isMinimizePressed || TabFolderPanel.this.isMaximizePressed;

				if(TabFolderPanel.this.isMinimizePressed) {
					TabFolderPanel.this.getTabFolder().minimize();
				}
				else if(TabFolderPanel.this.isMaximizePressed) {
					TabFolderPanel.this.getTabFolder().maximize();
				}
				TabFolderPanel.this.isMinimizePressed = false;
				TabFolderPanel.this.isMaximizePressed = false;
				// minimize or maximize can dispose this panel, so redraw only if it still exists.
				if(needRedraw && !TabFolderPanel.this.isDisposed()) {
					TabFolderPanel.this.redraw();
				}
			}
		});
	}

	/**
	 * Creates the chevron as a child of this panel, copies the folder's top and bottom margins
	 * plus the theme's extra bottom margin, and paints it as a tab with a south-pointing arrow.
	 */
	private void createChevron(final PTabFolder parent) {
		this.tabChevron = new TabChevron(this);

		final MiTabsTheme currentTheme = McTabsThemeManager.getInstance().getCurrentTheme();
		final PTabMeasure tabControlMeasure = this.getTabFolder().getTabControlMeasure();
		this.tabChevron.setTopMargin(tabControlMeasure.getTopMargin());
		this.tabChevron.setBottomMargin(tabControlMeasure.getBottomMargin() + currentTheme.getChevronBottomMargin());

		// A top strip uses the theme's top chevron color; others use its general chevron color.
		final Color chevronColor = this.top ? McResourceManager.getInstance().getColor(currentTheme.getTopChevronColor())
				: McResourceManager.getInstance().getColor(currentTheme.getChevronColor());
		this.arrowRenderer = McArrowFactory.create(currentTheme.getChevronSize(), McArrowFactory.MeArrowOrientation.SOUTH);

		this.tabChevron.setVisible(false);
		// A first-button press selects the chevron.
		this.tabChevron.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent mouseEvent) {
				if(mouseEvent.button == 1) {
					TabFolderPanel.this.tabChevron.setSelection(true);
				}
			}
		});

		this.tabChevron.addPaintListener(new PaintListener() {
			public void paintControl(final PaintEvent e) {
				final GC gc = e.gc;

				// The folder's tab renderer draws the chevron's tab background and borders before
				// the arrow is drawn on top.
				parent.tabControlRenderer.paint(gc, TabFolderPanel.this.tabChevron);

				final Rectangle clientArea = TabFolderPanel.this.tabChevron.getClientArea();
				// Arrow x starts after the left side, when visible, and the chevron's left margin.
				final int x = clientArea.x + (TabFolderPanel.this.tabChevron.getLeftSide().isVisible() ? TabFolderPanel.this.tabChevron.getLeftSide().getWidth() : 0) + TabFolderPanel.this.tabChevron.leftMargin;
				// Arrow is centred vertically, then moved 2 pixels down.
				final int y = (clientArea.height - TabFolderPanel.this.arrowRenderer.getSize().y) / 2 + 2 + clientArea.y;

				TabFolderPanel.this.arrowRenderer.paint(gc, x, y, chevronColor);
			}
		});
	}

	/**
	 * Only changes which flag isCurrent reads; no layout or redraw is triggered here.
	 */
	void setFocusMode(final boolean isFocusMode) {
		this.isFocusMode = isFocusMode;
	}

	/**
	 * In focus mode the current tab is the focused one, otherwise the selected one; layout uses
	 * this for borders, raising and overflow choice.
	 */
	private boolean isCurrent(final TabControl tabControl) {

		if(this.isFocusMode) {
			return tabControl.isFocused();
		}

		return tabControl.isSelected();
	}

	/**
	 * Ignores every call so the RowLayout set in the constructor stays in place and getRowLayout's
	 * cast holds.
	 */
	@Override
	public final void setLayout(Layout layout) {
	}

	/**
	 * Returns the list itself, which the next layout pass clears and refills.
	 */
	List getHiddenItems() {
		return this.hiddenItems;
	}

	/**
	 * Tab controls are every child after the first three; a non-TabControl child there makes
	 * arraycopy throw ArrayStoreException.
	 */
	TabControl[] getTabControls() {
		final Control[] children = this.getChildren();
		final TabControl[] tabControls = new TabControl[children.length - 3];
		System.arraycopy(children, 3, tabControls, 0, tabControls.length);
		return tabControls;
	}

	/**
	 * Pairs folder item i with tab control i and keeps the controls whose items are visible,
	 * preserving order; it needs at least as many controls as items.
	 */
	private TabControl[] getTabControlsForVisibleItems() {
		final TabControl[] allTabControls = this.getTabControls();
		final LinkedList tabControls = new LinkedList();
		for(int i = 0; i < this.getTabFolder().getItems().length; i++) {
			final PTabItem tabItem = this.getTabFolder().getItems()[i];
			if(tabItem.isVisible()) {
				tabControls.add(allTabControls[i]);
			}
		}
		return (TabControl[]) tabControls.toArray(new TabControl[tabControls.size()]);
	}

	protected boolean isTraditionalStyle() {
		// The panel is traditional unless its style carries the bit SWT.FLAT.
		return (this.getStyle() & SWT.FLAT) != SWT.FLAT;
	}

	/**
	 * x sits 19 pixels left of the right edge (2 + 10 + 4 + 3), so a 200-wide area at x 0 gives
	 * 181; y centres the button in the height from recalculateHigh, measured from 0 rather than
	 * clientArea.y.
	 */
	Point getMaximizeLocation() {

		final Rectangle clientArea = this.getClientArea();

		final int x = clientArea.x + clientArea.width - 2 - TabFolderPanel.MAXIMIZE_BUTTON_SIZE.x - TabFolderPanel.MAXIMIZE_BUTTON_PADDING - 3;
		final int height = this.recalculateHigh(clientArea);
		final int y = (height - TabFolderPanel.MAXIMIZE_BUTTON_SIZE.y) / 2;

		return new Point(x, y);
	}

	/**
	 * With the sash flag, the given height is reduced by the sash size and increased by 2.
	 */
	int recalculateHigh(final int height) {
		final int defaultSashSize = 2;
		return this.useSashSizeInMiniMaxCalculation ? height - this.horizontalSashDefaultSize + defaultSashSize : height;
	}

	/**
	 * With the sash flag, the full sash size is removed from the client height; used to centre the
	 * buttons.
	 */
	private int recalculateHigh(final Rectangle clientArea) {
		return this.useSashSizeInMiniMaxCalculation ? clientArea.height - this.horizontalSashDefaultSize : clientArea.height;
	}

	/**
	 * With the sash flag, the left toolbar panel in left alignment starts one pixel higher.
	 */
	private int recalculateY(final Rectangle clientArea) {
		return this.useSashSizeInMiniMaxCalculation ? clientArea.y - 1 : clientArea.y;
	}

	/**
	 * Minimize sits at the right edge, shifted left past the maximize button when that is visible.
	 * Example: width 200, size 10, padding 4: x = 184, or 184 - 23 = 161 with maximize shown.
	 */
	Point getMinimizeLocation() {
		final Rectangle clientArea = this.getClientArea();

		final int y = (this.recalculateHigh(clientArea) - this.minimizeButtonSize.y) / 2;
		int x = clientArea.x + clientArea.width - 2 - this.minimizeButtonSize.x - this.minimizeButtonPadding;
		if(this.getTabFolder().isMaximizeVisible()) {
			x -= TabFolderPanel.MAXIMIZE_BUTTON_SIZE.x + TabFolderPanel.MAXIMIZE_BUTTON_PADDING * 2 + 2 + 3;
		}
		return new Point(x, y);
	}

	/**
	 * Layout treats this rectangle's x as the right limit for tabs and toolbars.
	 */
	Rectangle getMinimizeMaximizeArea() {
		final Rectangle clientArea = this.getClientArea();

		final boolean minimizeVisible = this.getTabFolder().isMinimizeVisible();
		final boolean maximizeVisible = this.getTabFolder().isMaximizeVisible();

		// With no buttons shown, a zero-size area sits at the right edge minus the right margin.
		if(!this.getTabFolder().isMaximizeVisible() && !this.getTabFolder().isMinimizeVisible()) {
			return new Rectangle(clientArea.x + clientArea.width - this.getRowLayout().getRightMargin(), clientArea.y, 0, 0);
		}

		final int height = Math.max(this.getTabFolder().isMaximizeVisible() ? TabFolderPanel.MAXIMIZE_BUTTON_SIZE.y : 0, this.getTabFolder().isMinimizeVisible() ? this.minimizeButtonSize.y : 0);
		final int y = (clientArea.y + clientArea.height - height) / 2;
		// Example with minimize 10 wide and padding 4: maximize 10+8+3 = 21, minimize 18, plus 2
		// between, width 41, x = right edge - 43.
		final int width = (maximizeVisible ? TabFolderPanel.MAXIMIZE_BUTTON_SIZE.x + TabFolderPanel.MAXIMIZE_BUTTON_PADDING * 2 + 3 : 0)
							+ (minimizeVisible ? this.minimizeButtonSize.x + this.minimizeButtonPadding * 2 : 0) + (maximizeVisible && minimizeVisible ? TabFolderPanel.SPACE_BETWEEN_MAXMIN : 0);
		final int x = clientArea.x + clientArea.width - 2 - width;

		return new Rectangle(x, y, width, height);
	}

	/**
	 * Cast holds because setLayout is blocked and the constructor installs a RowLayout.
	 */
	private RowLayout getRowLayout() {
		return (RowLayout) this.getLayout();
	}

	protected PTabFolder getTabFolder() {
		return (PTabFolder) this.getParent();
	}

	Composite getLeftToolBarPanel() {
		return this.leftToolBarPanel;
	}

	Composite getRightToolBarPanel() {
		return this.rightToolBarPanel;
	}

	/**
	 * Reports no focus even while a child has it.
	 */
	@Override
	public boolean isFocusControl() {
		return false;
	}

	protected boolean isNoBackground() {
		return this.isNoBackground;
	}

	/**
	 * Listeners added from outside also go to both toolbar panels so clicks there reach them too.
	 */
	@Override
	public void addMouseListener(final MouseListener listener) {
		super.addMouseListener(listener);
		this.leftToolBarPanel.addMouseListener(listener);
		this.rightToolBarPanel.addMouseListener(listener);
	}

	int getMinimizeButtonPadding() {
		return this.minimizeButtonPadding;
	}

	Point getMinimizeButtonSize() {
		return this.minimizeButtonSize;
	}

}
