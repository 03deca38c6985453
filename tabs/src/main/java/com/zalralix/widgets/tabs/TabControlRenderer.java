/*
 * Paints one tab of a TabControl onto an SWT GC in one of three layouts: a flat style, a
 * traditional horizontal style with a chamfered outline above or below, and a traditional vertical
 * style with the outline at the left or right. paint picks the layout. Each painter widens the
 * client area over hidden sides, fills two gradient bands whose split comes from the parent's
 * size, draws an inner rectangle, and then draws the icon, text and close button. The traditional
 * painters clip their fills to the outline polygon and draw that outline last. Colours come from a
 * theme fetched once at construction, which the two start-colour fields can override and
 * minimizeRestoreStyle can switch to minimized variants. The four close-button images are built in
 * memory and released by onDispose.
 */
package com.zalralix.widgets.tabs;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Display;

/**
 * Instances must be created on a thread that has a current Display, because field initializers
 * create images through Display.getCurrent() before the constructor body runs.
 */
final class TabControlRenderer implements ITabControlRenderer {

	/**
	 * Fraction of the flat background height given to the upper gradient band. For example, a
	 * parent 40 px high gives 37 px of background, so the upper band gets (int)(37*0.52+0.5) = 19
	 * px and the lower band 18 px.
	 */
	private static final double topAreaFlat = 0.52;
	/**
	 * Same split for the traditional painters. It applies to parent height minus 1 for horizontal
	 * tabs and to parent width minus 1 for vertical ones. A parent 30 px high gives 29 px, split
	 * into (int)(29*0.6+0.5) = 17 px for the upper band and 12 px for the lower.
	 */
	private static final double topAreaTraditional = 0.6;

	/**
	 * Corner offsets stored as (dx, dy) pairs and added to the top-left of the area. The points
	 * (0,2), (1,1), (2,0) cut the corner with a two-pixel diagonal. The outline builders below
	 * read these pairs and, for other edges, swap or negate them.
	 */
	private static final int[] SIMPLE_TOP_LEFT_CORNER = new int[] { 0, 2, 1, 1, 2, 0 };
	/**
	 * Matching pairs for the top-right corner, added to the last pixel column: (-2,0), (-1,1),
	 * (0,2) run from the top edge down to two rows below it.
	 */
	private static final int[] SIMPLE_TOP_RIGHT_CORNER = new int[] { -2, 0, -1, 1, 0, 2 };

	/**
	 * The four close-button images belong to this renderer and are released together in onDispose.
	 */
	private final Image closeHoverImage = createCloseHoverImage();
	private final Image closeImage = createCloseImage();
	/**
	 * Greyed copy made by SWT from closeImage. Field initializers run in declaration order, so
	 * this line depends on closeImage being declared above it.
	 */
	private final Image closeImageDisabled = new Image(Display.getCurrent(), closeImage, SWT.IMAGE_DISABLE);
	private final Image closeBackImage = createCloseBackImage();
	/**
	 * Fetched once in the constructor; every theme colour lookup below goes through this instance.
	 */
	private final MiTabsTheme currentTheme;
	private final McResourceManager resourseManager;

	/**
	 * When true, the default and hovered colours come from the theme's minimized variants.
	 * Selected colours are not affected.
	 */
	private boolean minimizeRestoreStyle = false;
	/**
	 * Optional override for the start colour of the default-state upper band, that is, for a tab
	 * that is neither selected nor hovered. Null means the theme colour is used, and clearColors
	 * resets this field to null.
	 */
	private RGB topAreaStart;
	private RGB bottomAreaStart;

	TabControlRenderer() {
		resourseManager = McResourceManager.getInstance();
		currentTheme = McTabsThemeManager.getInstance().getCurrentTheme();
	}

	/**
	 * The flat style ignores orientation. Only the traditional style tells horizontal from other
	 * orientations, and any value other than SWT.HORIZONTAL goes to the vertical painter.
	 */
	@Override
	public void paint(final GC gc, final TabControl tabControl) {
		if (!tabControl.isTraditionalStyle()) {
			drawFlatTabControl(gc, tabControl);
		} else {
			if (tabControl.getOrientation() == SWT.HORIZONTAL) {
				drawTraditionalTabControl(gc, tabControl);
			} else {
				drawTraditionalTabControlVertical(gc, tabControl);
			}
		}
	}

	/**
	 * Takes effect on the next paint; no repaint is requested here.
	 */
	public void setMinimizeRestoreStyle(final boolean restoreStyle) {
		minimizeRestoreStyle = restoreStyle;
	}

	/**
	 * A non-null value replaces the default-state upper-band start colour in both traditional
	 * painters. The flat painter does not read it.
	 */
	public void setTopAreaStart(final RGB value) {
		topAreaStart = value;
	}

	public void setBottomAreaStart(final RGB value) {
		bottomAreaStart = value;
	}

	/**
	 * Uses the same precedence as the traditional painters' default state: an explicit override
	 * wins, otherwise the minimized or normal theme colour is chosen according to
	 * minimizeRestoreStyle.
	 */
	public RGB getTopAreaStart() {
		return (topAreaStart == null) ? (minimizeRestoreStyle ? currentTheme.getTabControlMinimizedTopAreaStart() : currentTheme.getTabControlTopAreaStart()) : topAreaStart;
	}

	/**
	 * Lower-band counterpart of getTopAreaStart, with the same precedence.
	 */
	public RGB getBottomAreaStart() {
		return (bottomAreaStart == null) ? (minimizeRestoreStyle ? currentTheme.getTabControlMinimizedBottomAreaStart() : currentTheme.getTabControlBottomAreaStart()) : bottomAreaStart;
	}

	/**
	 * Builds an eight-point open polyline (16 ints: a start point, three left-corner points, three
	 * right-corner points and an end point) for a tab with its chamfered edge on top, leaving the
	 * bottom open. For x=10, y=0, width 50, height 20 the points are (10,21), (10,2), (11,1),
	 * (12,0), (57,0), (58,1), (59,2), (59,21). The same array is also passed to Region.add as a
	 * polygon, which closes it along the bottom.
	 */
	private static int[] getTopOutlinePolyline(final Rectangle area) {
		final int x = area.x;
		final int y = area.y;
		final int bottomEdge = y + area.height;
		final int rightEdge = x + area.width;

		// Sized for both corner tables plus the start and end points. Each loop writes one
		// coordinate pair per table pair, so the index finishes exactly at the array length.
		final int[] outlinePolyline = new int[SIMPLE_TOP_LEFT_CORNER.length + SIMPLE_TOP_RIGHT_CORNER.length + 4];

		int index = 0;
		outlinePolyline[index++] = x;
		outlinePolyline[index++] = bottomEdge + 1; // outline line on bottom edge
		for (int i = 0; i < SIMPLE_TOP_LEFT_CORNER.length / 2; i++) {
			outlinePolyline[index++] = x + SIMPLE_TOP_LEFT_CORNER[2 * i];
			outlinePolyline[index++] = y + SIMPLE_TOP_LEFT_CORNER[2 * i + 1];
		}

		for (int i = 0; i < SIMPLE_TOP_RIGHT_CORNER.length / 2; i++) {
			// rightEdge - 1 is the last pixel column inside the area, so in the example above the
			// right-hand pairs land on columns 57 to 59.
			outlinePolyline[index++] = rightEdge - 1 + SIMPLE_TOP_RIGHT_CORNER[2 * i];
			outlinePolyline[index++] = y + SIMPLE_TOP_RIGHT_CORNER[2 * i + 1];
		}

		outlinePolyline[index++] = rightEdge - 1;
		outlinePolyline[index++] = bottomEdge + 1; // outline line on bottom edge

		return outlinePolyline;
	}

	/**
	 * For a tab on the left side the corner tables are transposed: each dy offset becomes an x
	 * offset from area.x, and each dx offset a y offset. For x=0, y=0, width 20, height 50 the
	 * points are (20,49), (2,49), (1,48), (0,47), (0,2), (1,1), (2,0), (20,0). The polyline
	 * therefore runs from the bottom-right along the bottom, up the left side and back along the
	 * top, open on the right.
	 */
	private static int[] getLeftOutlinePolyline(final Rectangle area) {
		// x and rightEdge hold the same value, and bottomEdge equals y + 1; y is the last pixel
		// row of the area.
		final int x = area.x + area.width;
		final int y = area.y + area.height - 1;
		final int bottomEdge = area.y + area.height;
		final int rightEdge = area.x + area.width;

		final int[] outlinePolyline = new int[SIMPLE_TOP_LEFT_CORNER.length + SIMPLE_TOP_RIGHT_CORNER.length + 4];
		int index = 0;
		outlinePolyline[index++] = x;
		outlinePolyline[index++] = bottomEdge - 1;

		for (int i = 0; i < SIMPLE_TOP_LEFT_CORNER.length / 2; i++) {
			outlinePolyline[index++] = area.x + SIMPLE_TOP_LEFT_CORNER[2 * i + 1];
			// Subtracting the dx offsets from the last row walks the lower corner upward, giving
			// rows 49, 48, 47 in the example.
			outlinePolyline[index++] = y - SIMPLE_TOP_LEFT_CORNER[2 * i];
		}

		for (int i = 0; i < SIMPLE_TOP_RIGHT_CORNER.length / 2; i++) {
			outlinePolyline[index++] = area.x + SIMPLE_TOP_RIGHT_CORNER[2 * i + 1];
			// Subtracting the right-corner dx offsets, which are zero or negative, from area.y
			// gives rows 2, 1, 0 at the upper corner.
			outlinePolyline[index++] = area.y - SIMPLE_TOP_RIGHT_CORNER[2 * i];
		}

		outlinePolyline[index++] = rightEdge;
		outlinePolyline[index++] = area.y;

		return outlinePolyline;
	}

	/**
	 * Mirror of the left builder for a tab on the right side. The dy offsets are subtracted from
	 * the last column, and the dx offsets are added to the top row or to the last row. For x=0,
	 * y=0, width 20, height 50 the points are (-1,0), (17,0), (18,1), (19,2), (19,47), (18,48),
	 * (17,49), (-1,49). The polyline is open on the left, with both end points one column left of
	 * the area.
	 */
	private static int[] getRightOutlinePolyline(final Rectangle area) {
		final int x = area.x;
		final int y = area.y;
		final int bottomEdge = area.y + area.height - 1;
		final int rightEdge = area.x + area.width - 1;

		final int[] outlinePolyline = new int[SIMPLE_TOP_LEFT_CORNER.length + SIMPLE_TOP_RIGHT_CORNER.length + 4];
		int index = 0;
		outlinePolyline[index++] = x - 1;
		outlinePolyline[index++] = y;

		for (int i = 0; i < SIMPLE_TOP_LEFT_CORNER.length / 2; i++) {
			outlinePolyline[index++] = rightEdge - SIMPLE_TOP_LEFT_CORNER[2 * i + 1];
			outlinePolyline[index++] = y + SIMPLE_TOP_LEFT_CORNER[2 * i];
		}

		for (int i = 0; i < SIMPLE_TOP_RIGHT_CORNER.length / 2; i++) {
			outlinePolyline[index++] = rightEdge - SIMPLE_TOP_RIGHT_CORNER[2 * i + 1];
			outlinePolyline[index++] = bottomEdge + SIMPLE_TOP_RIGHT_CORNER[2 * i];
		}

		outlinePolyline[index++] = x - 1;
		outlinePolyline[index++] = bottomEdge;

		return outlinePolyline;
	}

	/**
	 * Variant for a tab whose chamfered edge is at the bottom. The dy offsets are subtracted from
	 * the last row, and both ends start one row above the area, leaving the top open. For x=10,
	 * y=0, width 50, height 20 the points are (10,-1), (10,19), (11,18), (12,17), (57,19),
	 * (58,18), (59,17), (59,-1).
	 */
	private static int[] getBottomOutlinePolyline(final Rectangle area) {
		final int x = area.x;
		final int y = area.y;
		final int bottomEdge = area.y + area.height - 1;
		final int rightEdge = x + area.width - 1;

		final int[] outlinePolyline = new int[SIMPLE_TOP_LEFT_CORNER.length + SIMPLE_TOP_RIGHT_CORNER.length + 4];
		int index = 0;

		outlinePolyline[index++] = x;
		outlinePolyline[index++] = y - 1;

		for (int i = 0; i < SIMPLE_TOP_LEFT_CORNER.length / 2; i++) {
			outlinePolyline[index++] = x + SIMPLE_TOP_LEFT_CORNER[2 * i];
			outlinePolyline[index++] = bottomEdge - SIMPLE_TOP_LEFT_CORNER[2 * i + 1];
		}

		for (int i = 0; i < SIMPLE_TOP_RIGHT_CORNER.length / 2; i++) {
			outlinePolyline[index++] = rightEdge + SIMPLE_TOP_RIGHT_CORNER[2 * i];
			outlinePolyline[index++] = bottomEdge - SIMPLE_TOP_RIGHT_CORNER[2 * i + 1];
		}

		outlinePolyline[index++] = rightEdge;
		outlinePolyline[index++] = y - 1;
		return outlinePolyline;
	}

	/**
	 * Paints the flat style with no clipping: two vertical gradient bands, an inner rectangle, a
	 * three-sided outline, and then the icon, text and close button. All four resolve methods use
	 * the same precedence (focused, then selected, then hovered, then default), and a focused tab
	 * gets the hovered colours.
	 */
	private void drawFlatTabControl(final GC gc, final TabControl tabControl) {
		// The rectangle from getClientArea is changed in place below, and every later step reads
		// the widened values.
		final Rectangle clientArea = tabControl.getClientArea();

		// A hidden side gives its width back to the painted area. With a hidden left side 2 px
		// wide, x 5 and width 50 become x 3 and width 52. A hidden right side only adds width,
		// because the origin does not move.
		if (!tabControl.getLeftSide().isVisible()) {
			clientArea.x -= tabControl.getLeftSide().getWidth();
			clientArea.width += tabControl.getLeftSide().getWidth();
		}

		if (!tabControl.getRightSide().isVisible()) {
			clientArea.width += tabControl.getRightSide().getWidth();
		}

		// The height comes from the parent's size, not from the client area, so tabs in the same
		// parent share one band split.
		final int backgroundHeight = tabControl.getParent().getSize().y - 3;
		final int topBackgroundHeight = (int) (backgroundHeight * topAreaFlat + 0.5);
		final int bottomBackgroundHeight = backgroundHeight - topBackgroundHeight;

		gc.setForeground(resourseManager.getColor(resolveFlatTabForegroundTopArea(tabControl)));
		gc.setBackground(resourseManager.getColor(resolveFlatTabBackgroundTopArea(tabControl)));
		// The upper band starts two rows below the area top. With vertical set to true,
		// fillGradientRectangle runs from the foreground colour at the top to the background
		// colour at the bottom.
		gc.fillGradientRectangle(clientArea.x, clientArea.y + 2, clientArea.width, topBackgroundHeight, true);

		gc.setForeground(resourseManager.getColor(resolveFlatTabForegroundBottomArea(tabControl)));
		gc.setBackground(resourseManager.getColor(resolveFlatTabBackgroundBottomArea(tabControl)));
		// The lower band starts directly below the upper one and is one row shorter than its
		// computed height.
		gc.fillGradientRectangle(clientArea.x, clientArea.y + 2 + topBackgroundHeight, clientArea.width, bottomBackgroundHeight - 1, true);

		RGB color;
		if (tabControl.isSelected()) {
			color = currentTheme.getTabControlSelectedInnerLine();
		} else {
			color = currentTheme.getTabControlUnselectedInnerLine();
		}
		gc.setForeground(resourseManager.getColor(color));
		// The inner line is inset by the left and top side widths. Its width shrinks by a fixed 3,
		// not by the actual side widths.
		gc.drawRectangle(new Rectangle(clientArea.x + tabControl.getLeftSide().getWidth(), clientArea.y + tabControl.getTopSide().getWidth(), clientArea.width - 3, clientArea.height - tabControl
				.getTopSide().getWidth() - 1));

		// Only the left, top and right edges are outlined, always in the theme's selected-outline
		// colour whatever the tab state. The bottom edge gets no outline.
		gc.setForeground(resourseManager.getColor(currentTheme.getTabControlSelectedOutline()));
		gc.drawLine(clientArea.x, clientArea.y, clientArea.x, clientArea.y + clientArea.height);
		gc.drawLine(clientArea.x, clientArea.y, clientArea.x + clientArea.width - 1, clientArea.y);
		gc.drawLine(clientArea.x + clientArea.width - 1, clientArea.y, clientArea.x + clientArea.width - 1, clientArea.y + clientArea.height);

		if (tabControl.getImage() != null) {
			final Point iconLocation = tabControl.getIconLocation();
			gc.drawImage(tabControl.getImage(), iconLocation.x, iconLocation.y);
		}

		// Text that is null, empty or only whitespace is not drawn at all.
		if (tabControl.getText() != null && !tabControl.getText().trim().isEmpty()) {
			final Point textLocation = tabControl.getTextLocation();

			// A focused tab uses its own foreground, a selected tab without focus uses system
			// white, and any other tab uses its own foreground.
			gc.setForeground(tabControl.isFocused() ? tabControl.getForeground() : (tabControl.isSelected() ? tabControl.getDisplay().getSystemColor(SWT.COLOR_WHITE) : tabControl.getForeground()));

			gc.drawText(tabControl.getText(), textLocation.x, textLocation.y, true);
		}

		// drawCloseButton repeats this check, so this test only avoids the call.
		if (tabControl.isClosable()) {
			drawCloseButton(gc, tabControl);
		}
	}

	/**
	 * Each resolve method returns the colour for one end of one band. The four methods differ only
	 * in which theme getters they call, and focused and hovered tabs share the hovered colour.
	 */
	private RGB resolveFlatTabBackgroundBottomArea(final TabControl tabControl) {
		return tabControl.isFocused() ? currentTheme.getTabControlFlatHoveredBottomAreaEnd() : (tabControl.isSelected() ? currentTheme.getTabControlFlatSelectedBottomAreaEnd() : tabControl.isHovered() ? currentTheme
				.getTabControlFlatHoveredBottomAreaEnd() : currentTheme.getTabControlFlatBottomAreaEnd());
	}

	private RGB resolveFlatTabForegroundBottomArea(final TabControl tabControl) {
		return tabControl.isFocused() ? currentTheme.getTabControlFlatHoveredBottomAreaStart() : (tabControl.isSelected() ? currentTheme.getTabControlFlatSelectedBottomAreaStart() : tabControl.isHovered() ? currentTheme
				.getTabControlFlatHoveredBottomAreaStart() : currentTheme.getTabControlFlatBottomAreaStart());
	}

	private RGB resolveFlatTabBackgroundTopArea(final TabControl tabControl) {
		return tabControl.isFocused() ? currentTheme.getTabControlFlatHoveredTopAreaEnd() : (tabControl.isSelected() ? currentTheme.getTabControlFlatSelectedTopAreaEnd() : tabControl.isHovered() ? currentTheme
				.getTabControlFlatHoveredTopAreaEnd() : currentTheme.getTabControlFlatTopAreaEnd());
	}

	/**
	 * Written as an if chain, but it uses the same precedence as the three ternary resolvers
	 * above.
	 */
	private RGB resolveFlatTabForegroundTopArea(final TabControl tabControl) {
		if (tabControl.isFocused()) {
			return currentTheme.getTabControlFlatHoveredTopAreaStart();
		} else if (tabControl.isSelected()) {
			return currentTheme.getTabControlFlatSelectedTopAreaStart();
		} else if (tabControl.isHovered()) {
			return currentTheme.getTabControlFlatHoveredTopAreaStart();
		} else {
			return currentTheme.getTabControlFlatTopAreaStart();
		}

	}

	/**
	 * Paints a traditional tab whose orientation is not horizontal. The style bits pick a left or
	 * right outline, and the fills and inner rectangle are clipped to it. The clip is then
	 * restored before the icon, text, close button and antialiased outline are drawn. Band sizes
	 * come from the parent's width: a width of 100 gives 99, split into 59 and 40.
	 */
	private void drawTraditionalTabControlVertical(final GC gc, final TabControl tabControl) {
		final Rectangle clientArea = tabControl.getClientArea();

		if (!tabControl.getLeftSide().isVisible()) {
			clientArea.x -= tabControl.getLeftSide().getWidth();
			clientArea.width += tabControl.getLeftSide().getWidth();
		}

		if (!tabControl.getRightSide().isVisible()) {
			clientArea.width += tabControl.getRightSide().getWidth();
		}

		int[] outlinePolyline = new int[0];
		// Only the four side bits count. With none set, the style is treated as TOP; this method
		// builds no outline for TOP, and only the selected branch still fills.
		int style = tabControl.getStyle() & (SWT.TOP | SWT.BOTTOM | SWT.LEFT | SWT.RIGHT);
		if (style == 0) {
			style = SWT.TOP;
		}

		// The outline is chosen by a bit test, but the hovered and default fills and the inner
		// rectangle below test style for equality with LEFT or RIGHT. A style with two side bits
		// therefore gets an outline but no hovered or default fill and no inner rectangle.
		if ((style & SWT.LEFT) == SWT.LEFT) {
			outlinePolyline = getLeftOutlinePolyline(clientArea);
		} else if ((style & SWT.RIGHT) == SWT.RIGHT) {
			outlinePolyline = getRightOutlinePolyline(clientArea);
		}

		// The current clip is saved into one region and intersected with the outline polygon in
		// another, so fills stay inside both. Both regions are released once the saved clip is
		// restored.
		final Region clipping = new Region();
		gc.getClipping(clipping);
		final Region region = new Region();
		region.add(outlinePolyline);
		region.intersect(clipping);
		gc.setClipping(region);

		// The background values below are widths along x, taken from the parent's width minus 1.
		final int backgroundWidth = tabControl.getParent().getSize().x - 1;
		final int topBackgroundWidth = (int) (backgroundWidth * topAreaTraditional + 0.5);
		final int bottomBackgroundWidth = backgroundWidth - topBackgroundWidth;

		// The selected branch ignores the side. It fills two horizontal bands stacked along y,
		// using the width-based sizes as band heights.
		if (tabControl.isSelected()) {
			gc.setForeground(McResourceManager.getInstance().getColor(currentTheme.getTabControlSelectedTopAreaStart()));
			gc.setBackground(McResourceManager.getInstance().getColor(currentTheme.getTabControlSelectedTopAreaEnd()));
			gc.fillGradientRectangle(clientArea.x, clientArea.y + tabControl.getTopSide().getWidth() + 1, clientArea.width, topBackgroundWidth, true);

			gc.setForeground(McResourceManager.getInstance().getColor(currentTheme.getTabControlSelectedBottomAreaStart()));
			gc.setBackground(McResourceManager.getInstance().getColor(currentTheme.getTabControlSelectedBottomAreaEnd()));
			gc.fillGradientRectangle(clientArea.x, clientArea.y + clientArea.height - bottomBackgroundWidth - 1, clientArea.width, bottomBackgroundWidth + 1, true);
		} else if (tabControl.isHovered()) {
			// Hovered colours switch to their minimized variants when minimizeRestoreStyle is set.
			final RGB tabControlHoveredTopAreaStart = minimizeRestoreStyle ? currentTheme.getTabControlMinimizedHoveredTopAreaStart() : currentTheme.getTabControlHoveredTopAreaStart();
			final RGB tabControlHoveredTopAreaEnd = minimizeRestoreStyle ? currentTheme.getTabControlMinimizedHoveredTopAreaEnd() : currentTheme.getTabControlHoveredTopAreaEnd();
			final RGB tabControlHoveredBottomAreaStart = minimizeRestoreStyle ? currentTheme.getTabControlMinimizedHoveredBottomAreaStart() : currentTheme.getTabControlHoveredBottomAreaStart();
			final RGB tabControlHoveredBottomAreaEnd = minimizeRestoreStyle ? currentTheme.getTabControlMinimizedHoveredBottomAreaEnd() : currentTheme.getTabControlHoveredBottomAreaEnd();

			// For LEFT, each gradient runs left to right from its start colour. The upper band
			// begins one pixel to the right of the top side width.
			if (style == SWT.LEFT) {
				gc.setForeground(McResourceManager.getInstance().getColor(tabControlHoveredTopAreaStart));
				gc.setBackground(McResourceManager.getInstance().getColor(tabControlHoveredTopAreaEnd));
				gc.fillGradientRectangle(clientArea.x + tabControl.getTopSide().getWidth() + 1, clientArea.y, topBackgroundWidth, clientArea.height, false);

				gc.setForeground(McResourceManager.getInstance().getColor(tabControlHoveredBottomAreaStart));
				gc.setBackground(McResourceManager.getInstance().getColor(tabControlHoveredBottomAreaEnd));
				gc.fillGradientRectangle(clientArea.x + clientArea.width - bottomBackgroundWidth + 1, clientArea.y, bottomBackgroundWidth, clientArea.height, false);
			} else if (style == SWT.RIGHT) {
				// For RIGHT the start and end colours are swapped, so the start colour of each
				// band lands at that band's right end.
				gc.setForeground(McResourceManager.getInstance().getColor(tabControlHoveredTopAreaEnd));
				gc.setBackground(McResourceManager.getInstance().getColor(tabControlHoveredTopAreaStart));
				gc.fillGradientRectangle(clientArea.x + clientArea.width - tabControl.getTopSide().getWidth() - topBackgroundWidth - 1, clientArea.y, topBackgroundWidth, clientArea.height, false);

				gc.setForeground(McResourceManager.getInstance().getColor(tabControlHoveredBottomAreaEnd));
				gc.setBackground(McResourceManager.getInstance().getColor(tabControlHoveredBottomAreaStart));
				gc.fillGradientRectangle(clientArea.x, clientArea.y, bottomBackgroundWidth - 1, clientArea.height, false);
			}
		} else {
			// Default colours: the start colours honour the override fields, while the end colours
			// always come from the theme.
			final RGB tabControlTopAreaStart = (topAreaStart != null) ? topAreaStart : (minimizeRestoreStyle ? currentTheme.getTabControlMinimizedTopAreaStart() : currentTheme.getTabControlTopAreaStart());
			final RGB tabControlTopAreaEnd = minimizeRestoreStyle ? currentTheme.getTabControlMinimizedTopAreaEnd() : currentTheme.getTabControlTopAreaEnd();
			final RGB tabControlBottomAreaStart = (bottomAreaStart != null) ? bottomAreaStart : (minimizeRestoreStyle ? currentTheme.getTabControlMinimizedBottomAreaStart() : currentTheme
					.getTabControlBottomAreaStart());
			final RGB tabControlBottomAreaEnd = minimizeRestoreStyle ? currentTheme.getTabControlMinimizedBottomAreaEnd() : currentTheme.getTabControlBottomAreaEnd();
			if (style == SWT.LEFT) {
				gc.setForeground(McResourceManager.getInstance().getColor(tabControlTopAreaStart));
				gc.setBackground(McResourceManager.getInstance().getColor(tabControlTopAreaEnd));
				gc.fillGradientRectangle(clientArea.x + tabControl.getTopSide().getWidth() + 1, clientArea.y, topBackgroundWidth, clientArea.height, false);
				gc.setForeground(McResourceManager.getInstance().getColor(tabControlBottomAreaStart));
				gc.setBackground(McResourceManager.getInstance().getColor(tabControlBottomAreaEnd));
				gc.fillGradientRectangle(clientArea.x + clientArea.width - bottomBackgroundWidth + 1, clientArea.y, bottomBackgroundWidth, clientArea.height, false);
			} else if (style == SWT.RIGHT) {
				gc.setForeground(McResourceManager.getInstance().getColor(tabControlTopAreaStart));
				gc.setBackground(McResourceManager.getInstance().getColor(tabControlTopAreaEnd));
				// Unlike the hovered RIGHT case, the default RIGHT case keeps each start colour at
				// the left end of its band.
				gc.fillGradientRectangle(clientArea.x + clientArea.width - topBackgroundWidth, clientArea.y, topBackgroundWidth, clientArea.height, false);
				gc.setForeground(McResourceManager.getInstance().getColor(tabControlBottomAreaStart));
				gc.setBackground(McResourceManager.getInstance().getColor(tabControlBottomAreaEnd));
				gc.fillGradientRectangle(clientArea.x, clientArea.y, bottomBackgroundWidth - 1, clientArea.height, false);
			}
		}

		// White inner line drawn inside the clip. For LEFT it is inset along x by the top side
		// width and along y by the right side width, and shortened by both side widths.
		gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		if (style == SWT.LEFT) {
			gc.drawRectangle(clientArea.x + tabControl.getTopSide().getWidth(), clientArea.y + tabControl.getRightSide().getWidth(), clientArea.width - tabControl.getTopSide().getWidth(), clientArea.height
					- tabControl.getRightSide().getWidth() - tabControl.getLeftSide().getWidth() - 1);
		} else if (style == SWT.RIGHT) {
			gc.drawRectangle(clientArea.x - 1, clientArea.y + tabControl.getLeftSide().getWidth(), clientArea.width - tabControl.getTopSide().getWidth(), clientArea.height - tabControl.getRightSide()
					.getWidth() - tabControl.getLeftSide().getWidth() - 1);
		}

		// Restoring the saved clip first lets the icon, text and close button draw outside the
		// outline polygon.
		gc.setClipping(clipping);
		clipping.dispose();
		region.dispose();

		if (tabControl.getImage() != null) {
			final Point iconLocation = tabControl.getIconLocation();
			gc.drawImage(tabControl.getImage(), iconLocation.x, iconLocation.y);
		}

		if (tabControl.getText() != null && !tabControl.getText().trim().isEmpty()) {
			final Point textLocation = tabControl.getTextLocation();

			gc.setForeground(tabControl.getForeground());
			gc.drawText(tabControl.getText(), textLocation.x, textLocation.y, true);
		}

		if (tabControl.isClosable()) {
			drawCloseButton(gc, tabControl);
		}

		// Antialiasing is turned on just before the outline so its diagonal corner segments are
		// smoothed; it is not turned back off here.
		gc.setAntialias(SWT.ON);

		RGB foreground;
		// The outline is drawn last so it lies over the edges of the clipped fills.
		if (tabControl.isSelected()) {
			foreground = currentTheme.getTabControlSelectedOutline();
		} else {
			foreground = currentTheme.getTabControlUnselectedOutline();
		}

		gc.setForeground(McResourceManager.getInstance().getColor(foreground));
		gc.drawPolyline(outlinePolyline);
	}

	/**
	 * Horizontal counterpart of the vertical painter. A selected tab uses the hovered colours when
	 * focused and the selected colours otherwise, on either side. A hovered tab uses the hovered
	 * helper on TOP, and on BOTTOM a bottom-anchored fill with swapped colours. Any other tab uses
	 * the default colours, except that a focused TOP tab gets the hovered colours.
	 */
	private void drawTraditionalTabControl(final GC gc, final TabControl tabControl) {

		final Rectangle clientArea = tabControl.getClientArea();

		if (!tabControl.getLeftSide().isVisible()) {
			clientArea.x -= tabControl.getLeftSide().getWidth();
			clientArea.width += tabControl.getLeftSide().getWidth();
		}

		if (!tabControl.getRightSide().isVisible()) {
			clientArea.width += tabControl.getRightSide().getWidth();
		}

		int[] outlinePolyline = new int[0];
		// As in the vertical painter, no side bit means TOP. The BOTTOM test runs first, so a
		// style with both bits gets the bottom outline.
		int style = tabControl.getStyle() & (SWT.TOP | SWT.BOTTOM | SWT.LEFT | SWT.RIGHT);
		if (style == 0) {
			style = SWT.TOP;
		}

		if ((style & SWT.BOTTOM) == SWT.BOTTOM) {
			outlinePolyline = getBottomOutlinePolyline(clientArea);
		} else if ((style & SWT.TOP) == SWT.TOP) {
			outlinePolyline = getTopOutlinePolyline(clientArea);
		}

		final Region clipping = new Region();
		gc.getClipping(clipping);
		final Region region = new Region();
		region.add(outlinePolyline);
		region.intersect(clipping);
		gc.setClipping(region);

		// Parent height minus 1, split 60/40: a parent 30 px high gives bands of 17 and 12.
		final int backgroundHeight = tabControl.getParent().getSize().y - 1;
		final int topBackgroundHeight = (int) (backgroundHeight * topAreaTraditional + 0.5);
		final int bottomBackgroundHeight = backgroundHeight - topBackgroundHeight;

		if (tabControl.isSelected()) {
			if (tabControl.isFocused()) {
				drawTraditionalTabControlHovered(tabControl, gc, clientArea, topBackgroundHeight, bottomBackgroundHeight);
			} else {
				drawTraditionalTabControlSelected(tabControl, gc, clientArea, topBackgroundHeight, bottomBackgroundHeight);
			}
		} else if (tabControl.isHovered()) {
			if (style == SWT.TOP) {
				drawTraditionalTabControlHovered(tabControl, gc, clientArea, topBackgroundHeight, bottomBackgroundHeight);
			} else if (style == SWT.BOTTOM) {
				// For BOTTOM, the upper-band colours fill the band next to the bottom edge, which
				// ends the top side width above it. End and start are swapped so the start colour
				// lands on that band's last row.
				gc.setForeground(McResourceManager.getInstance().getColor(minimizeRestoreStyle ? currentTheme.getTabControlMinimizedHoveredTopAreaEnd() : currentTheme.getTabControlHoveredTopAreaEnd()));
				gc.setBackground(McResourceManager.getInstance().getColor(minimizeRestoreStyle ? currentTheme.getTabControlMinimizedHoveredTopAreaStart() : currentTheme.getTabControlHoveredTopAreaStart()));
				gc.fillGradientRectangle(clientArea.x, clientArea.y + clientArea.height - topBackgroundHeight - tabControl.getTopSide().getWidth(), clientArea.width, topBackgroundHeight, true);

				gc.setForeground(McResourceManager.getInstance().getColor(minimizeRestoreStyle ? currentTheme.getTabControlMinimizedHoveredBottomAreaEnd() : currentTheme.getTabControlHoveredBottomAreaEnd()));
				gc.setBackground(McResourceManager.getInstance().getColor(minimizeRestoreStyle ? currentTheme.getTabControlMinimizedHoveredBottomAreaStart() : currentTheme.getTabControlHoveredBottomAreaStart()));
				// The lower-band colours fill from the area top, also swapped, and one row short
				// of their computed height.
				gc.fillGradientRectangle(clientArea.x, clientArea.y, clientArea.width, bottomBackgroundHeight - 1, true);
			}
		} else {
			final RGB tabControlTopAreaStart = (topAreaStart != null) ? topAreaStart : (minimizeRestoreStyle ? currentTheme.getTabControlMinimizedTopAreaStart() : currentTheme.getTabControlTopAreaStart());
			final RGB tabControlTopAreaEnd = minimizeRestoreStyle ? currentTheme.getTabControlMinimizedTopAreaEnd() : currentTheme.getTabControlTopAreaEnd();
			final RGB tabControlBottomAreaStart = (bottomAreaStart != null) ? bottomAreaStart : (minimizeRestoreStyle ? currentTheme.getTabControlMinimizedBottomAreaStart() : currentTheme
					.getTabControlBottomAreaStart());
			final RGB tabControlBottomAreaEnd = minimizeRestoreStyle ? currentTheme.getTabControlMinimizedBottomAreaEnd() : currentTheme.getTabControlBottomAreaEnd();

			if (style == SWT.TOP) {
				if (tabControl.isFocused()) {
					drawTraditionalTabControlHovered(tabControl, gc, clientArea, topBackgroundHeight, bottomBackgroundHeight);
				} else {
					gc.setForeground(McResourceManager.getInstance().getColor(tabControlTopAreaStart));
					gc.setBackground(McResourceManager.getInstance().getColor(tabControlTopAreaEnd));
					gc.fillGradientRectangle(clientArea.x, clientArea.y + tabControl.getTopSide().getWidth() + 1, clientArea.width, topBackgroundHeight, true);
					gc.setForeground(McResourceManager.getInstance().getColor(tabControlBottomAreaStart));
					gc.setBackground(McResourceManager.getInstance().getColor(tabControlBottomAreaEnd));
					gc.fillGradientRectangle(clientArea.x, clientArea.y + clientArea.height - bottomBackgroundHeight + 1, clientArea.width, bottomBackgroundHeight, true);
				}
			} else if (style == SWT.BOTTOM) {
				gc.setForeground(McResourceManager.getInstance().getColor(tabControlTopAreaStart));
				gc.setBackground(McResourceManager.getInstance().getColor(tabControlTopAreaEnd));
				// Default BOTTOM keeps each start colour at the top of its band, unlike the
				// hovered BOTTOM case above.
				gc.fillGradientRectangle(clientArea.x, clientArea.y + clientArea.height - tabControl.getTopSide().getWidth() - topBackgroundHeight - 1, clientArea.width, topBackgroundHeight, true);
				gc.setForeground(McResourceManager.getInstance().getColor(tabControlBottomAreaStart));
				gc.setBackground(McResourceManager.getInstance().getColor(tabControlBottomAreaEnd));
				gc.fillGradientRectangle(clientArea.x, clientArea.y, clientArea.width, bottomBackgroundHeight - 1, true);
			}
		}

		gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// White inner line. For TOP it is inset by the left and top side widths and narrowed by
		// both side widths. For BOTTOM it starts one row above the area and is narrowed by a fixed
		// 3.
		if (style == SWT.TOP) {
			gc.drawRectangle(clientArea.x + tabControl.getLeftSide().getWidth(), clientArea.y + tabControl.getTopSide().getWidth(), clientArea.width - tabControl.getLeftSide().getWidth()
					- tabControl.getRightSide().getWidth() - 1, clientArea.height - 1);
		} else if (style == SWT.BOTTOM) {
			gc.drawRectangle(clientArea.x + tabControl.getLeftSide().getWidth(), clientArea.y - 1,
					clientArea.width - 3, clientArea.height - tabControl.getTopSide().getWidth());
		}

		gc.setClipping(clipping);
		clipping.dispose();
		region.dispose();

		if (tabControl.getImage() != null) {
			final Point iconLocation = tabControl.getIconLocation();
			gc.drawImage(tabControl.getImage(), iconLocation.x, iconLocation.y);
		}

		if (tabControl.getText() != null && !tabControl.getText().trim().isEmpty()) {
			final Point textLocation = tabControl.getTextLocation();

			gc.setForeground(tabControl.getForeground());
			gc.drawText(tabControl.getText(), textLocation.x, textLocation.y, true);
		}

		// Called without the isClosable test that the other painters use; drawCloseButton makes
		// the same test itself.
		drawCloseButton(gc, tabControl);

		gc.setAntialias(SWT.ON);

		RGB foreground;
		if (tabControl.isSelected()) {
			foreground = currentTheme.getTabControlSelectedOutline();
		} else {
			foreground = currentTheme.getTabControlUnselectedOutline();
		}

		gc.setForeground(McResourceManager.getInstance().getColor(foreground));
		gc.drawPolyline(outlinePolyline);
	}

	/**
	 * Fills the two horizontal bands with the hovered colours, or with their minimized variants
	 * when minimizeRestoreStyle is set. The upper band starts one row below the top side. The
	 * lower band is placed so that it ends one row past the area's last row.
	 */
	private void drawTraditionalTabControlHovered(final TabControl tabControl, final GC gc, final Rectangle clientArea, final int topBackgroundHeight, final int bottomBackgroundHeight) {
		final RGB tabControlHoveredTopAreaStart = minimizeRestoreStyle ? currentTheme.getTabControlMinimizedHoveredTopAreaStart() : currentTheme.getTabControlHoveredTopAreaStart();
		gc.setForeground(McResourceManager.getInstance().getColor(tabControlHoveredTopAreaStart));
		final RGB tabControlHoveredTopAreaEnd = minimizeRestoreStyle ? currentTheme.getTabControlMinimizedHoveredTopAreaEnd() : currentTheme.getTabControlHoveredTopAreaEnd();
		gc.setBackground(McResourceManager.getInstance().getColor(tabControlHoveredTopAreaEnd));
		gc.fillGradientRectangle(clientArea.x, clientArea.y + tabControl.getTopSide().getWidth() + 1, clientArea.width, topBackgroundHeight, true);

		final RGB tabControlHoveredBottomAreaStart = minimizeRestoreStyle ? currentTheme.getTabControlMinimizedHoveredBottomAreaStart() : currentTheme.getTabControlHoveredBottomAreaStart();
		gc.setForeground(McResourceManager.getInstance().getColor(tabControlHoveredBottomAreaStart));
		final RGB tabControlHoveredBottomAreaEnd = minimizeRestoreStyle ? currentTheme.getTabControlMinimizedHoveredBottomAreaEnd() : currentTheme.getTabControlHoveredBottomAreaEnd();
		gc.setBackground(McResourceManager.getInstance().getColor(tabControlHoveredBottomAreaEnd));
		gc.fillGradientRectangle(clientArea.x, clientArea.y + clientArea.height - bottomBackgroundHeight + 1, clientArea.width, bottomBackgroundHeight, true);
	}

	/**
	 * Same layout with the selected theme colours, which have no minimized variant. The lower band
	 * here starts two rows higher and is one row taller than the hovered one, so it ends exactly
	 * at the area's last row.
	 */
	private void drawTraditionalTabControlSelected(final TabControl tabControl, final GC gc, final Rectangle clientArea, final int topBackgroundHeight, final int bottomBackgroundHeight) {
		gc.setForeground(McResourceManager.getInstance().getColor(currentTheme.getTabControlSelectedTopAreaStart()));
		gc.setBackground(McResourceManager.getInstance().getColor(currentTheme.getTabControlSelectedTopAreaEnd()));
		gc.fillGradientRectangle(clientArea.x, clientArea.y + tabControl.getTopSide().getWidth() + 1, clientArea.width, topBackgroundHeight, true);

		gc.setForeground(McResourceManager.getInstance().getColor(currentTheme.getTabControlSelectedBottomAreaStart()));
		gc.setBackground(McResourceManager.getInstance().getColor(currentTheme.getTabControlSelectedBottomAreaEnd()));
		gc.fillGradientRectangle(clientArea.x, clientArea.y + clientArea.height - bottomBackgroundHeight - 1, clientArea.width, bottomBackgroundHeight + 1, true);
	}

	/**
	 * Picks one of the four prebuilt images. Disabled wins, then hovered; otherwise a selected tab
	 * gets closeImage and any other tab closeBackImage. The position comes from the tab, and a tab
	 * that is not closable gets nothing.
	 */
	private void drawCloseButton(final GC gc, final TabControl tabControl) {
		if (tabControl.isClosable()) {
			final Point closeButtonlocation = tabControl.getCloseButtonLocation();
			final Image closeImageTemp = tabControl.isCloseEnabled() ? (tabControl.isCloseHovered() ? closeHoverImage : (tabControl.isSelected() ? closeImage : closeBackImage)) : closeImageDisabled;
			gc.drawImage(closeImageTemp, closeButtonlocation.x, closeButtonlocation.y);
		}
	}

	/**
	 * Builds a 32-bit direct-colour image the size of TabControl.CLOSE_BUTTON_SIZE from the packed
	 * array, one int per pixel in row-major order, on Display.getCurrent(). Unlike the other two
	 * builders, it assigns no alphaData. The caller owns the returned image and must dispose it.
	 */
	public static Image createCloseHoverImage() {
		final int[] pixels = new int[] { 51199, 51199, 51199, 51199, 51199, 51199, 51199, 51199, 51199, 51199, 51199, 51199, 51199,
				2004338687, -1701125121, -1482164481, -1381105665, -1381105665, -1381105665, -1381105665, -1381105665,
				-1381105665, -1381105665, -1482164481, -1701125121, 2004338687, 1600112639, -1869547777, -2088503297,
				1920133119, 1869604863, 1987508223, 2054881279, 1987508223, 1869604863, 1920133119, -2088503297,
				-1869547777, 1600112639, 1010616319, 1903296511, 1313796095, -1, -1, 1094834175, 1212739583, 1094834175,
				-1, -1, 1313796095, 1903296511, 1010616319, 404277247, 1280114687, 505346047, 437966847, -1, -1,
				387432447, -1, -1, 437966847, 505346047, 1280114687, 404277247, 51199, 859045887, 65535, 63487, 53247,
				-1, -1, -1, 53247, 63487, 65535, 859045887, 51199, 30719, 859024895, 39423, 38143, 31999, -1, -1, -1,
				31999, 38143, 39423, 859024895, 30719, 35071, 859029247, 43519, 37887, -1, -1, 33535, -1, -1, 37887,
				43519, 859029247, 35071, 40959, 859035391, 117948927, -1, -1, 44287, 49151, 44287, -1, -1, 117948927,
				859035391, 40959, 47103, 825353983, 404284927, 117954047, 54527, 58367, 60159, 58367, 54527, 117954047,
				404284927, 825353983, 47103, 51199, 757982207, 825358079, 859045887, 859045887, 859045887, 859045887,
				859045887, 859045887, 859045887, 825358079, 757982207, 51199, 51199, 51199, 51199, 51199, 51199, 51199,
				51199, 51199, 51199, 51199, 51199, 51199, 51199 };

		ImageData imgDataTemp;
		// The masks take red from bits 8 to 15, green from bits 16 to 23 and blue from bits 24 to
		// 31 of each int; the low byte is not read as colour.
		final PaletteData palTemp = new PaletteData(0xFF00, 0xFF0000, 0xFF000000);

		imgDataTemp = new ImageData(TabControl.CLOSE_BUTTON_SIZE.x, TabControl.CLOSE_BUTTON_SIZE.y, 32, palTemp);
		for (int y = 0; y < imgDataTemp.height; y++) {
			for (int x = 0; x < imgDataTemp.width; x++) {
				// The index is width * y + x. The array must hold at least width times height
				// entries, or this lookup throws ArrayIndexOutOfBoundsException.
				imgDataTemp.setPixel(x, y, pixels[imgDataTemp.width * y + x]);
			}
		}
		return new Image(Display.getCurrent(), imgDataTemp);
	}

	/**
	 * Same construction as the hover image plus a per-pixel alpha table. Every index not set below
	 * stays 0, which SWT treats as fully transparent, so only the listed pixels show.
	 */
	public static Image createCloseImage() {
		// One alpha byte per pixel, using the same row-major index width * y + x as the pixel
		// array.
		final byte[] alphatemp = new byte[156];

		alphatemp[29] = (byte) (0x33);
		alphatemp[30] = (byte) (0x33);

		alphatemp[34] = (byte) (0x33);
		alphatemp[35] = (byte) (0x33);

		alphatemp[42] = (byte) (0xFF);
		alphatemp[43] = (byte) (0xFF);
		alphatemp[44] = (byte) (0x33);

		alphatemp[46] = (byte) (0x33);
		alphatemp[47] = (byte) (0xFF);
		alphatemp[48] = (byte) (0xFF);

		alphatemp[55] = (byte) (0xFF);
		alphatemp[56] = (byte) (0xFF);
		alphatemp[57] = (byte) (0xFF);

		alphatemp[58] = (byte) (0x33);

		alphatemp[59] = (byte) (0xFF);
		alphatemp[60] = (byte) (0xFF);
		alphatemp[61] = (byte) (0xFF);

		alphatemp[69] = (byte) (0xFF);
		alphatemp[70] = (byte) (0xFF);
		alphatemp[71] = (byte) (0xFF);
		alphatemp[72] = (byte) (0xFF);
		alphatemp[73] = (byte) (0xFF);

		alphatemp[82] = (byte) (0x33);
		alphatemp[83] = (byte) (0xFF);
		alphatemp[84] = (byte) (0xFF);
		alphatemp[85] = (byte) (0xFF);
		alphatemp[86] = (byte) (0x33);

		alphatemp[94] = (byte) (0x33);
		alphatemp[95] = (byte) (0xFF);
		alphatemp[96] = (byte) (0xFF);
		alphatemp[97] = (byte) (0xFF);
		alphatemp[98] = (byte) (0xFF);
		alphatemp[99] = (byte) (0xFF);
		alphatemp[100] = (byte) (0x33);

		alphatemp[107] = (byte) (0xFF);
		alphatemp[108] = (byte) (0xFF);
		alphatemp[109] = (byte) (0xFF);

		alphatemp[111] = (byte) (0xFF);
		alphatemp[112] = (byte) (0xFF);
		alphatemp[113] = (byte) (0xFF);

		alphatemp[120] = (byte) (0xFF);
		alphatemp[121] = (byte) (0xFF);

		alphatemp[125] = (byte) (0xFF);
		alphatemp[126] = (byte) (0xFF);

		final byte[] alphas = alphatemp;

		final int[] pixels = new int[] { -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256,
				-256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256,
				-256, -256, -256, -1989653453, -1989653453, -1989653504, -1989653504, -1989653504, -1989653453, -1989653453, -256, -256, -256,
				-256, -256, -256, 255, 255, -1989653453, 0, -1989653453, 255, 255, -256, -256, -256,
				-256, -256, -256, -1, 255, 255, -1989653453, 255, 255, -1, -256, -256, -256,
				-256, -256, -256, 0, -1, 255, 255, 255, -1, 0, -256, -256, -256,
				-256, -256, -256, 0, -1989653453, 255, 255, 255, -1989653453, 0, -256, -256, -256,
				-256, -256, -256, -1989653453, 255, 255, -1, 255, 255, -1989653453, -256, -256, -256,
				-256, -256, -256, 255, 255, -1, 0, -1, 255, 255, -256, -256, -256,
				-256, -256, -256, -1, -1, -256, -256, -256, -1, -1, -256, -256, -256,
				-256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256,
				-256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256 };

		ImageData imgDataTemp;
		final PaletteData palTemp = new PaletteData(0xFF00, 0xFF0000, 0xFF000000);

		imgDataTemp = new ImageData(TabControl.CLOSE_BUTTON_SIZE.x, TabControl.CLOSE_BUTTON_SIZE.y, 32, palTemp);

		// Assigned directly, so the ImageData holds this array itself rather than a copy.
		imgDataTemp.alphaData = alphas;

		for (int y = 0; y < imgDataTemp.height; y++) {
			for (int x = 0; x < imgDataTemp.width; x++) {
				imgDataTemp.setPixel(x, y, pixels[imgDataTemp.width * y + x]);
			}
		}
		return new Image(Display.getCurrent(), imgDataTemp);
	}

	/**
	 * Built exactly like createCloseImage, with the same alpha table but a different pixel array.
	 * It is the image shown for closable tabs that are enabled, not hovered and not selected.
	 */
	public static Image createCloseBackImage() {
		final byte[] alphatemp = new byte[156];

		alphatemp[29] = (byte) (0x33);
		alphatemp[30] = (byte) (0x33);

		alphatemp[34] = (byte) (0x33);
		alphatemp[35] = (byte) (0x33);

		alphatemp[42] = (byte) (0xFF);
		alphatemp[43] = (byte) (0xFF);
		alphatemp[44] = (byte) (0x33);

		alphatemp[46] = (byte) (0x33);
		alphatemp[47] = (byte) (0xFF);
		alphatemp[48] = (byte) (0xFF);

		alphatemp[55] = (byte) (0xFF);
		alphatemp[56] = (byte) (0xFF);
		alphatemp[57] = (byte) (0xFF);

		alphatemp[58] = (byte) (0x33);

		alphatemp[59] = (byte) (0xFF);
		alphatemp[60] = (byte) (0xFF);
		alphatemp[61] = (byte) (0xFF);

		alphatemp[69] = (byte) (0xFF);
		alphatemp[70] = (byte) (0xFF);
		alphatemp[71] = (byte) (0xFF);
		alphatemp[72] = (byte) (0xFF);
		alphatemp[73] = (byte) (0xFF);

		alphatemp[82] = (byte) (0x33);
		alphatemp[83] = (byte) (0xFF);
		alphatemp[84] = (byte) (0xFF);
		alphatemp[85] = (byte) (0xFF);
		alphatemp[86] = (byte) (0x33);

		alphatemp[94] = (byte) (0x33);
		alphatemp[95] = (byte) (0xFF);
		alphatemp[96] = (byte) (0xFF);
		alphatemp[97] = (byte) (0xFF);
		alphatemp[98] = (byte) (0xFF);
		alphatemp[99] = (byte) (0xFF);
		alphatemp[100] = (byte) (0x33);

		alphatemp[107] = (byte) (0xFF);
		alphatemp[108] = (byte) (0xFF);
		alphatemp[109] = (byte) (0xFF);

		alphatemp[111] = (byte) (0xFF);
		alphatemp[112] = (byte) (0xFF);
		alphatemp[113] = (byte) (0xFF);

		alphatemp[120] = (byte) (0xFF);
		alphatemp[121] = (byte) (0xFF);

		alphatemp[125] = (byte) (0xFF);
		alphatemp[126] = (byte) (0xFF);

		final byte[] alphas = alphatemp;

		final int[] pixels = new int[] { -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256,
				-256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -1989653453,
				-1989653453, -1989653504, -1989653504, -1989653504, -1989653453, -1989653453, -256, -256, -256, -256,
				-256, -256, -1146447361, -1146447361, -1989653453, -1146447616, -1989653453, -1146447361, -1146447361,
				-256, -256, -256, -256, -256, -256, -1, -1146447361, -1146447361, -1989653453, -1146447361, -1146447361,
				-1, -256, -256, -256, -256, -256, -256, -1146447616, -1, -1146447361, -1146447361, -1146447361, -1,
				-1146447616, -256, -256, -256, -256, -256, -256, -1146447616, -1989653453, -1146447361, -1146447361,
				-1146447361, -1989653453, -1146447616, -256, -256, -256, -256, -256, -256, -1989653453, -1146447361,
				-1146447361, -1, -1146447361, -1146447361, -1989653453, -256, -256, -256, -256, -256, -256, -1146447361,
				-1146447361, -1, -1146447616, -1, -1146447361, -1146447361, -256, -256, -256, -256, -256, -256, -1, -1,
				-256, -256, -256, -1, -1, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256,
				-256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256 };

		ImageData imgDataTemp;
		final PaletteData palTemp = new PaletteData(0xFF00, 0xFF0000, 0xFF000000);

		imgDataTemp = new ImageData(TabControl.CLOSE_BUTTON_SIZE.x, TabControl.CLOSE_BUTTON_SIZE.y, 32, palTemp);
		imgDataTemp.alphaData = alphas;

		for (int y = 0; y < imgDataTemp.height; y++) {
			for (int x = 0; x < imgDataTemp.width; x++) {
				imgDataTemp.setPixel(x, y, pixels[imgDataTemp.width * y + x]);
			}
		}
		return new Image(Display.getCurrent(), imgDataTemp);
	}

	/**
	 * Releases the four images created at construction. Each is checked for null and for earlier
	 * disposal, so a second call does nothing. Theme colours come from the resource manager and
	 * are not released here.
	 */
	@Override
	public void onDispose() {
		if (closeImage != null && !closeImage.isDisposed()) {
			closeImage.dispose();
		}
		if (closeImageDisabled != null && !closeImageDisabled.isDisposed()) {
			closeImageDisabled.dispose();
		}
		if (closeBackImage != null && !closeBackImage.isDisposed()) {
			closeBackImage.dispose();
		}
		if (closeHoverImage != null && !closeHoverImage.isDisposed()) {
			closeHoverImage.dispose();
		}
	}

	/**
	 * Drops both overrides so the getters and the default-state fills fall back to the theme.
	 */
	public void clearColors() {
		topAreaStart = null;
		bottomAreaStart = null;
	}

}
