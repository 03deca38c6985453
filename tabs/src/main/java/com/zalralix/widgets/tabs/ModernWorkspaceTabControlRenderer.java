/*
 * Paints one tab of the workspace tab strip, with a fill and text colour chosen from the tab's
 * focus and selection state. paint draws an outline only for a selected tab and clips that tab's
 * fill to the outline, then restores the clip. After that it draws the tab's image, the text and
 * the close icon. The font is applied once in the constructor, and the theme, colours and icons
 * stay fixed for the renderer's life.
 */
package com.zalralix.widgets.tabs;

import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.MiOpt;
import com.zalralix.util.fonts.MiFontIdentifier;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;
import com.zalralix.widgets.util.McUtils;
import com.zalralix.widgets.util.MeWidgetsIconProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;

public class ModernWorkspaceTabControlRenderer implements ITabControlRenderer {
    private final Image closeTabDark;
    private final Image closeTabLight;
    private final McResourceManager resourceManager;

    private final MiTabsTheme currentTheme;

    private final RGB selectedForegroundColor;

    private final RGB tabControlOtherColor;
    private final RGB tabControlSelectedColor;
    private final RGB tabControlNonfocusedNonSelectedColor;
    /**
     * Takes no presentation part, so all tabs painted by this class share one colour set. The font
     * is set only when the theme defines a top tab font.
     */
    public ModernWorkspaceTabControlRenderer(TabControl tabControl) {
        this.closeTabDark = McUtils.getIcon(MeWidgetsIconProvider.CLOSE_TAB_DARK.get());
        this.closeTabLight = McUtils.getIcon(MeWidgetsIconProvider.CLOSE_TAB_LIGHT.get());

        this.resourceManager = McResourceManager.getInstance();
        this.selectedForegroundColor = new RGB(57, 67, 79);

        this.tabControlOtherColor = new RGB(255, 255, 255);

        this.tabControlSelectedColor = new RGB(69, 93, 124);
        this.tabControlNonfocusedNonSelectedColor = new RGB(65, 76, 92);

        this.currentTheme = McTabsThemeManager.getInstance().getCurrentTheme();
        final MiOpt<MiFontIdentifier> fontId = currentTheme.getTopTabFont();
        if (fontId.isDefined()) {
            final McFontDescriptor fontDescriptor = new McFontDescriptor(fontId.get(), currentTheme.getTopTabFontSize(), SWT.NORMAL);
            final Font font = resourceManager.getFont(fontDescriptor);
            tabControl.setFont(font);
        }
    }

    @Override
    public void paint(GC gc, TabControl tabControl) {
        final Rectangle area = tabControl.getClientArea();

        gc.setAntialias(SWT.ON);

        final int[] border = getTopOutlinePolyline(area);
        // An unselected tab gets no outline, and its unclipped fill keeps square corners.
        if (tabControl.isSelected()) {
            gc.setForeground(resourceManager.getColor(selectedForegroundColor));
            gc.drawPolyline(border);
        }

        Region clipping = null;
        Region region = null;
        // clip the selected tab control to its outline before filling the background
        if (tabControl.isSelected()) {
            clipping = new Region();
            gc.getClipping(clipping);
            region = new Region();
            region.add(border);
            region.intersect(clipping);
            gc.setClipping(region);
        }
        // The fill is the selected colour when the tab is focused, and white when it is selected
        // but not focused. Otherwise it uses the dark non-focused colour.
        gc.setBackground(resourceManager.getColor(resolveTabColor(tabControl)));
        gc.fillRectangle(area.x, area.y, area.width, area.height);

        // Drawn again after the fill so the outline sits on top of the background.
        if (tabControl.isSelected()) {
            gc.setForeground(resourceManager.getColor(selectedForegroundColor));
            gc.drawPolyline(border);
        }

        // Restores the saved clip so the icon, text and close icon are not cut to the outline,
        // then frees both regions.
        if (clipping != null && region != null) {
            gc.setClipping(clipping);
            clipping.dispose();
            region.dispose();
        }

        // draw icon
        if (tabControl.getImage() != null) {
            // The image is drawn only when the tab has one, before the text, at the location the
            // tab control computes.
            final Point iconLocation = tabControl.getIconLocation();
            gc.drawImage(tabControl.getImage(), iconLocation.x, iconLocation.y);
        }

        gc.setTextAntialias(SWT.ON);
        // Uses the drawText overload that takes no offset.
        FlatTabDrawingUtils.drawText(gc, tabControl, resourceManager.getColor(resolveTabTextColor(tabControl)));
        drawCloseButton(gc, tabControl);
    }

    /**
     * Focus is checked first, so a focused tab always gets white text. A selected but unfocused
     * tab gets (69,93,124) text on a white fill. Every other state, hovered or not, gets white
     * text on the (65,76,92) fill.
     */
    private RGB resolveTabTextColor(TabControl tabControl) {
        return tabControl.isFocused() ? tabControlOtherColor :
            (tabControl.isSelected() ? tabControlSelectedColor : (tabControl.isHovered() ? tabControlOtherColor : tabControlOtherColor));
    }

    /**
     * Empty: the icons, colours and font come from shared sources and are not freed here.
     */
    @Override
    public void onDispose() {
    }

    /**
     * Focus wins over selection, so a focused tab is filled with tabControlSelectedColor whether
     * or not it is selected.
     */
    private RGB resolveTabColor(TabControl tabControl) {
        return tabControl.isFocused() ? tabControlSelectedColor :
            (tabControl.isSelected() ? tabControlOtherColor : tabControlNonfocusedNonSelectedColor);
    }

    /**
     * (x, y) offsets from the area's top-left that form the cut left corner.
     */
    private static final int[] SIMPLE_TOP_LEFT_CORNER = { 0, 2, 1, 1, 2, 0 };

    /**
     * Offsets from (rightEdge - 1, y) that form the mirrored right corner.
     */
    private static final int[] SIMPLE_TOP_RIGHT_CORNER = { -2, 0, -1, 1, 0, 2 };
    /**
     * For area (0,0,10,20) this yields (0,21) (0,2) (1,1) (2,0) (7,0) (8,1) (9,2) (9,21), with
     * both sides ending one pixel below the area.
     */
    private int[] getTopOutlinePolyline(Rectangle area) {
        final int x = area.x;
        final int y = area.y;
        final int bottomEdge = y + area.height;
        final int rightEdge = x + area.width;

        final int[] outlinePolyline = new int[SIMPLE_TOP_LEFT_CORNER.length + SIMPLE_TOP_RIGHT_CORNER.length + 4];

        int index = 0;
        outlinePolyline[index++] = x;
        outlinePolyline[index++] = bottomEdge + 1;

        for (int i = 0; i < SIMPLE_TOP_LEFT_CORNER.length / 2; i++) {
            outlinePolyline[index++] = x + SIMPLE_TOP_LEFT_CORNER[2 * i];
            outlinePolyline[index++] = y + SIMPLE_TOP_LEFT_CORNER[2 * i + 1];
        }

        for (int i = 0; i < SIMPLE_TOP_RIGHT_CORNER.length / 2; i++) {
            outlinePolyline[index++] = rightEdge - 1 + SIMPLE_TOP_RIGHT_CORNER[2 * i];
            outlinePolyline[index++] = y + SIMPLE_TOP_RIGHT_CORNER[2 * i + 1];
        }
        outlinePolyline[index++] = rightEdge - 1;
        outlinePolyline[index++] = bottomEdge + 1;
        return outlinePolyline;
    }

    /**
     * Requires a closable, close-enabled tab. The dark icon is used when the tab is selected, the
     * light icon when it is only hovered, and no icon otherwise.
     */
    private void drawCloseButton(GC gc, TabControl tabControl) {
        if (tabControl.isClosable() && tabControl.isCloseEnabled()) {
            final Point closeButtonLocation = tabControl.getCloseButtonLocation();

            if (tabControl.isSelected()) {
                gc.drawImage(closeTabDark, closeButtonLocation.x, closeButtonLocation.y);
            } else if (tabControl.isHovered()) {
                gc.drawImage(closeTabLight, closeButtonLocation.x, closeButtonLocation.y);
            }
        }
    }
}
