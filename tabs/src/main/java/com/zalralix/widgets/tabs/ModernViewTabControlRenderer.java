/*
 * Paints one tab of a view's tab strip. The constructor fixes the font, colours and text offset
 * from the theme and presentation part, and these are never re-read afterwards. paint then draws
 * the outline, fills the background, draws the text and draws the close icon when one is allowed.
 * A selected tab's fill is clipped to the cut-corner outline, and the clip that was in place
 * before is restored afterwards.
 */
package com.zalralix.widgets.tabs;

import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.presentation.MePresentationPart;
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

public class ModernViewTabControlRenderer implements ITabControlRenderer {
    private final Image closeTabDark;
    private final Image closeTabLight;
    private final McResourceManager resourceManager;
    private final RGB tabBorderColor;
    private final RGB backgroundColor;
    private final RGB textColor;
    private final MiTabsTheme currentTheme;
    private final int textOffset;

    /**
     * The font is applied only when the theme defines a top tab font; otherwise the control keeps
     * its current font. MENU_VIEW and NOTIFICATIONS_VIEW get fill (88,101,115), white text and
     * offset -17. Every other part gets a white fill, text (88,101,115) and offset 0.
     */
    public ModernViewTabControlRenderer(TabControl tabControl, MePresentationPart presentationPart) {
        this.closeTabDark = McUtils.getIcon(MeWidgetsIconProvider.CLOSE_TAB_DARK.get());
        this.closeTabLight = McUtils.getIcon(MeWidgetsIconProvider.CLOSE_TAB_LIGHT.get());

        this.resourceManager = McResourceManager.getInstance();
        this.tabBorderColor = new RGB(57, 67, 79);

        this.currentTheme = McTabsThemeManager.getInstance().getCurrentTheme();
        final MiOpt<MiFontIdentifier> fontId = currentTheme.getTopTabFont();
        if (fontId.isDefined()) {
            final McFontDescriptor fontDescriptor = new McFontDescriptor(fontId.get(), currentTheme.getTopTabFontSize(), SWT.NORMAL);
            final Font font = resourceManager.getFont(fontDescriptor);
            tabControl.setFont(font);
        }

        switch (presentationPart) {
        case MENU_VIEW:
        case NOTIFICATIONS_VIEW:
            backgroundColor = new RGB(88, 101, 115);
            textColor = new RGB(255, 255, 255);
            textOffset = -17;
            break;
        default:
            backgroundColor = new RGB(255, 255, 255);
            textColor = new RGB(88, 101, 115);
            textOffset = 0;
            break;
        }

    }

    @Override
    public void paint(GC gc, TabControl tabControl) {
        final Rectangle area = tabControl.getClientArea();

        gc.setAntialias(SWT.ON);
        // The outline is drawn again after the fill so that it ends up on top of the background.
        final int[] border = getTopOutlinePolyline(area);
        gc.setForeground(resourceManager.getColor(tabBorderColor));
        gc.drawPolyline(border);

        Region clipping = null;
        Region region = null;
        // Only a selected tab is clipped: the outline polygon is intersected with the existing
        // clip, so the fill stays inside both and the cut corners stay unpainted.
        if (tabControl.isSelected()) {
            clipping = new Region();
            gc.getClipping(clipping);
            region = new Region();
            region.add(border);
            region.intersect(clipping);
            gc.setClipping(region);
        }
        gc.setBackground(resourceManager.getColor(backgroundColor));
        gc.fillRectangle(area.x, area.y, area.width, area.height);

        gc.setForeground(resourceManager.getColor(tabBorderColor));
        gc.drawPolyline(border);

        // Restores the saved clip so the text and close icon are not confined to the outline, then
        // frees both regions.
        if (clipping != null && region != null) {
            gc.setClipping(clipping);
            clipping.dispose();
            region.dispose();
        }

        gc.setTextAntialias(SWT.ON);
        // textOffset is passed unchanged to the shared text helper.
        FlatTabDrawingUtils.drawText(gc, tabControl, resourceManager.getColor(textColor), textOffset, 0);
        drawCloseButton(gc, tabControl);
    }

    /**
     * Releases nothing: the icons, colours and font come from McUtils and the shared resource
     * manager, and are not disposed here.
     */
    @Override
    public void onDispose() {
    }

    /**
     * (x, y) offset pairs from the area's top-left that form the cut top-left corner, from (0,2)
     * to (2,0).
     */
    private static final int[] SIMPLE_TOP_LEFT_CORNER = { 0, 2, 1, 1, 2, 0 };

    /**
     * Offset pairs from (rightEdge - 1, y), mirroring the left corner.
     */
    private static final int[] SIMPLE_TOP_RIGHT_CORNER = { -2, 0, -1, 1, 0, 2 };
    /**
     * Builds a flat x,y array for drawPolyline and Region.add. Both vertical sides end one pixel
     * below the client area. For area (0,0,10,20) it gives (0,21) (0,2) (1,1) (2,0) (7,0) (8,1)
     * (9,2) (9,21), which is 6 + 6 + 4 = 16 ints.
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
     * Draws only when the tab is both closable and close-enabled. A selected tab gets the dark
     * icon, a hovered unselected tab gets the light icon, and any other tab gets none.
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
