/*
 * Paints the header cell of the row-header column for a grid inside an McTableWidget. The cell
 * gets a gradient background and borders, with an optional search-row strip and icon along the
 * bottom. It then gets one sorting indicator: a discard-sorting icon when sorting is not
 * client-side, or a sort arrow when it is. In tree mode it also gets an expand/collapse chevron at
 * the right edge. Colours come from McTableStyle through a McCellState built fresh on each paint
 * from the viewer's active and all-selected flags. setDisplay must reach the embedded sort-arrow
 * renderer before it can paint.
 */
package com.zalralix.widgets.ui.table.renderers;

import com.zalralix.widgets.models.table.MeTableSortOrder;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.ui.table.McCellState;
import com.zalralix.widgets.ui.table.McTableWidget;
import com.zalralix.widgets.ui.table.viewer.McGridTableViewer;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McTableStyle;
import com.zalralix.widgets.util.McUtils;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridHeaderRenderer;
import org.eclipse.nebula.widgets.grid.internal.SortArrowRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public class McRowHeaderColumnRenderer extends GridHeaderRenderer {
    /**
     * Shared by every paint; its selected flag and location are reset just before each use, so no
     * earlier paint leaks through.
     */
    private final SortArrowRenderer arrowRenderer = new SortArrowRenderer();
    /**
     * Picks the sorting indicator: true draws the arrow from the viewer's sort order, false draws
     * the discard-sorting icon when the model can revert sorting.
     */
    private final boolean isClientSideSortingEnabled;

    public McRowHeaderColumnRenderer(boolean isClientSideSortingEnabled) {
        this.isClientSideSortingEnabled = isClientSideSortingEnabled;
    }

    @Override
    public Point computeSize(GC gc, int wHint, int hHint, Object value) {
        // No preferred size is computed here; the hints and value are ignored.
        return new Point(-1, -1);
    }

    @Override
    public void paint(GC gc, Object value) {
        // Any value that is not a Grid paints nothing. The grid's parent must be an McTableWidget,
        // or the cast below throws ClassCastException.
        if(value instanceof Grid) {
            boolean modernTheme = McStyleManager.getInstance().getCurrentTheme().isModern();
            final Grid grid = (Grid)value;
            final McTableWidget table = (McTableWidget)grid.getParent();
            final McGridTableViewer viewer = table.getTableViewer();
            Image searchRowImage = viewer.getRowHeaderSettings().getSearchRowIcon();
            Image expandImage = viewer.getRowHeaderSettings().getExpandIcon();
            Image discardSortingImage = viewer.getRowHeaderSettings().getDiscardSortingIcon();
            // A new state object per paint, so the setSelected(false) calls further down affect
            // only this paint.
            McCellState rowColumnHeaderState = getRowHeaderState(viewer);
            // White foreground is the top colour of each vertical gradient and labelColor is the
            // bottom one; in the modern theme both are white, so the gradient is flat white.
            gc.setForeground(grid.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            Color labelColor;
            if(modernTheme) {
                labelColor = grid.getDisplay().getSystemColor(SWT.COLOR_WHITE);
            }
            else {
                RGB labelColorRgb = McTableStyle.getInstance(getDisplay()).getLabelColor(rowColumnHeaderState);
                labelColor =  McResourceManager.getInstance().getColor(labelColorRgb);
            }
            gc.setBackground(labelColor);
            int rowHeaderX = this.getBounds().x;
            int rowHeaderY = this.getBounds().y;
            int rowHeaderWidth = this.getBounds().width;
            int rowHeaderHeight = this.getBounds().height;
            // Stays 0 without a search row, so the icons below are centred over the full header
            // height.
            int searchHeight = 0;
            if(viewer.isSearchRowVisible()) {
                // Strip height is 3 px padding plus one text line in the GC's current font plus 1
                // px; a 15 px line gives 19.
                searchHeight = 3 + gc.stringExtent("").y + 1;

                int searchImageX = (rowHeaderWidth - searchRowImage.getBounds().width) / 2;
                gc.setFont(viewer.getDefaultFont());
                // Top of the strip, kept 2 px above the bottom; a height of 40 with a 19 px strip
                // puts it at 19, relative to the cell bounds.
                int searchRowY = rowHeaderHeight - searchHeight - 2;
                //image is a part of th rowHeader, which is a gradient
                int imgAreaHeight = rowHeaderHeight - searchRowY;
                // The height argument reduces to searchRowY, so the gradient covers only the part
                // above the strip.
                gc.fillGradientRectangle(rowHeaderX,
                                         rowHeaderY,
                                         rowHeaderWidth - 1,
                                         rowHeaderY + searchRowY - rowHeaderY,
                                         true);

                // Horizontal border separating the gradient from the search strip.
                RGB labelHBorderColor = McTableStyle.getInstance(getDisplay()).getLabelBorderColor(SWT.HORIZONTAL, rowColumnHeaderState);
                gc.setForeground(McResourceManager.getInstance().getColor(labelHBorderColor));
                gc.drawLine(rowHeaderX,
                            searchRowY,
                            rowHeaderX + rowHeaderWidth - 2,
                            searchRowY);
                // Selection is cleared so the strip and its borders use the unselected colours
                // even when all rows are selected.
                rowColumnHeaderState.setSelected(false);
                gc.setBackground(labelColor);
                // The strip itself is filled flat with labelColor, not with a gradient.
                gc.fillRectangle(rowHeaderX,
                                 searchRowY + 1,
                                 rowHeaderWidth - 1,
                                 rowHeaderY + rowHeaderHeight + 1);

                //drawing the image
                gc.drawImage(searchRowImage,
                             searchImageX,
                             searchRowY + (imgAreaHeight - searchRowImage.getBounds().height) / 2 + 1);
                rowColumnHeaderState.setSelected(false);
                RGB labelVBorderColor = McTableStyle.getInstance(getDisplay()).getLabelBorderColor(SWT.VERTICAL, rowColumnHeaderState);
                gc.setForeground(McResourceManager.getInstance().getColor(labelVBorderColor));
                // Right-edge border beside the strip; the next line closes the cell along its
                // bottom edge.
                gc.drawLine(rowHeaderX + rowHeaderWidth - 1,
                            searchRowY + 1,
                            rowHeaderX + rowHeaderWidth - 1,
                            rowHeaderY + rowHeaderHeight - 1);

                gc.drawLine(rowHeaderX,
                            rowHeaderY + rowHeaderHeight - 1,
                            rowHeaderX + rowHeaderWidth - 1,
                            rowHeaderY + rowHeaderHeight - 1);

            }
            else {
                // Without a search row, the gradient covers everything except the last pixel
                // column and row, which the border lines take.
                gc.fillGradientRectangle(rowHeaderX,
                                         rowHeaderY,
                                         (rowHeaderWidth - 1),
                                         rowHeaderHeight - 1,
                                         true);
                RGB labelVBorderColor = McTableStyle.getInstance(getDisplay()).getLabelBorderColor(SWT.VERTICAL, rowColumnHeaderState);
                gc.setForeground(McResourceManager.getInstance().getColor(labelVBorderColor));
                // Bottom border, drawn in the vertical border colour.
                gc.drawLine(rowHeaderX,
                            rowHeaderY + rowHeaderHeight - 1,
                            rowHeaderX + rowHeaderWidth - 1,
                            rowHeaderY + rowHeaderHeight - 1);
                // The right edge is drawn only when isNoVisibleColumns() reports true.
                if(isNoVisibleColumns()) {
                    gc.drawLine(rowHeaderX + rowHeaderWidth - 1,
                                rowHeaderY - 1,
                                rowHeaderX + rowHeaderWidth - 1,
                                rowHeaderY + rowHeaderHeight - 1);
                }
            }
            //drawing the discard sorting icon or the sort arrow
            MiOpt<MiTableWidgetModel> model = viewer.getModel();
            // Sorting indicators and the chevron are drawn only once the viewer has a model.
            if(model.isDefined()) {
                if(!isClientSideSortingEnabled) {
                    if(model.get().canRevertSorting()) { // centered if no tree present
                        int iconX;
                        if(viewer.isTree()) {
                            // In a tree the icon sits left of the expand icon with 1 px gaps;
                            // width 60 with two 16 px icons gives x + 25.
                            iconX = rowHeaderX + (rowHeaderWidth - 1 - expandImage.getBounds().width - 1 -
                                                  discardSortingImage.getBounds().width - 1);
                        }
                        else {
                            iconX = rowHeaderX + (rowHeaderWidth - discardSortingImage.getBounds().width) / 2;
                        }
                        // Vertically centred within the area above the search strip.
                        int iconY = rowHeaderY + (rowHeaderHeight - searchHeight - discardSortingImage.getBounds().height) / 2;
                        gc.drawImage(discardSortingImage, iconX, iconY);
                    }
                }
                else {
                    if(viewer.getSortOrder() != MeTableSortOrder.NONE) {
                        int arrowX;
                        if(viewer.isTree()) {
                            arrowX = rowHeaderX + (rowHeaderWidth - 1 - expandImage.getBounds().width - 1 - arrowRenderer.getBounds().width - 1);
                        }
                        else {
                            arrowX = rowHeaderX + (rowHeaderWidth - arrowRenderer.getBounds().width) / 2;
                        }
                        int arrowY = rowHeaderY + (rowHeaderHeight - searchHeight - arrowRenderer.getBounds().height) / 2;
                        // The arrow's selected flag is true exactly when the viewer's sort order
                        // maps to SWT.UP.
                        arrowRenderer.setSelected(McUtils.getSWTOrder(viewer.getSortOrder()) == SWT.UP);
                        arrowRenderer.setLocation(arrowX, arrowY);
                        arrowRenderer.paint(gc, null);
                    }
                }

                // drawing the expand/collapse icon

                if(viewer.isTree()) {
                    // Drawn after the sorting indicator, at the right edge where that indicator
                    // left room in tree mode.
                    drawChevroneIcon(gc,
                                     searchHeight,
                                     viewer);
                }
            }
        }
    }

    /**
     * Builds the colour lookup state: it follows the viewer's active pane, is selected only when
     * all rows are selected, and is never editable.
     */
    private McCellState getRowHeaderState(McGridTableViewer viewer) {
        McCellState rowColumnHeaderState = new McCellState();
        rowColumnHeaderState.setActivePaneState(viewer.isActive());
        rowColumnHeaderState.setSelected(viewer.isAllSelected());
        rowColumnHeaderState.setEditableState(false);
        return rowColumnHeaderState;
    }

    /**
     * The chevron sits 1 px inside the right edge, vertically centred above the search row. The
     * expand icon's size positions both images and sizes the hover outline. The collapse icon
     * shows while the viewer is expanded.
     */
    private void drawChevroneIcon(GC gc, int searchRowHeight, McGridTableViewer viewer) {
        Image expandImage = viewer.getRowHeaderSettings().getExpandIcon();
        Image collapseImage = viewer.getRowHeaderSettings().getCollapseIcon();
        int chevroneX = getBounds().x + getBounds().width - 1 - expandImage.getBounds().width;
        int chevroneY = getBounds().y + (getBounds().height - searchRowHeight - expandImage.getBounds().height) / 2;
        if(viewer.isExpanded()) {
            gc.drawImage(collapseImage, chevroneX, chevroneY);
        }
        else {
            gc.drawImage(expandImage, chevroneX, chevroneY);
        }
        // On hover, a rounded outline 1 px larger than the icon is drawn around it in the current
        // foreground colour.
        if(isHover()) {
            gc.drawRoundRectangle(chevroneX - 1,
                                  chevroneY - 1,
                                  expandImage.getBounds().width + 1,
                                  expandImage.getBounds().height + 1,
                                  2,
                                  2);
        }
    }

    @Override
    public void setDisplay(Display display) {
        super.setDisplay(display);
        // Without this the sort-arrow renderer has no display to paint with.
        arrowRenderer.setDisplay(display);
    }

    public boolean notify(Event e, Object value) {
        /*
         * Unlike the GridColumn headers, we won't do anything with this,
         * so just return false in this case
         */
        return false;
    }
}
