/*
 * Paints the per-row header cells of an McGridTableViewer grid and sizes them. paint does nothing
 * until setState supplies a McCellState. Once it has one, it draws a gradient cell with a border
 * and then one layout chosen by the viewer's mode: nothing more for totals, a centred row id for
 * plain tables, row id plus checkbox for multiselect search, or a root id plus dotted tree path
 * for trees. computeSize measures the same texts through a shared text-size cache and creates each
 * item's checkbox widget on first call. Because of that, computeSize must run before paint for a
 * checkbox to be positioned. resetAllCheckboxes and updateVisibleRows hide checkboxes by moving
 * them to 0,0 with zero size rather than disposing them.
 */
package com.zalralix.widgets.ui.table.renderers;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.ui.McCheckBoxWidget;
import com.zalralix.widgets.ui.table.McCellState;
import com.zalralix.widgets.ui.table.viewer.McGridTableViewer;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McTableStyle;

import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.internal.DefaultRowHeaderRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

public class McRowHeaderRenderer extends DefaultRowHeaderRenderer {
    /**
     * Static, so every instance shares one cache of measured text sizes.
     */
    private static final McTextSizeCache textSizeCache = new McTextSizeCache();
    private final McGridTableViewer tableViewer;
    private final int rootTextAlignment = SWT.CENTER;
    private final int checkboxTextAlignment = SWT.RIGHT;
    private final int hierarchicalTextAlignment = SWT.LEFT;
    /**
     * Null until setState is called. paint mutates it, clearing the current-row flag, and that
     * change persists across later paints.
     */
    private McCellState state;
    /**
     * One checkbox widget per item, created in computeSize and positioned in drawCheckbox.
     */
    private final MiMap<GridItem, McCheckBoxWidget> checkboxItems = McTypeSafe.createHashMap();
    /**
     * Keys run 0..n-1 in creation order; resetAllCheckboxes and updateVisibleRows index it by
     * counting, which relies on the keys staying contiguous.
     */
    private final MiMap<Integer, GridItem> visibleItems = McTypeSafe.createHashMap();

    public McRowHeaderRenderer(McGridTableViewer tableViewer) {
        this.tableViewer = tableViewer;
    }

    @Override
    public void paint(GC gc, Object value) {
        if(state != null) {
            boolean modernTheme = McStyleManager.getInstance().getCurrentTheme().isModern();
            GridItem item = (GridItem)value;
            Rectangle bounds = getBounds();
            // Grows the rectangle 1 px to the left, above and below while keeping the right edge,
            // so the cell border overlaps its neighbours' edges.
            bounds.height += 2;
            bounds.width++;
            bounds.x--;
            bounds.y--;

            // Two-pixel lines for the border rectangle; drawSeparator lowers this to 1 before tree
            // text is placed.
            gc.setLineWidth(2);
            gc.setClipping(bounds);
            gc.setFont(tableViewer.getDefaultFont());
            gc.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            Color labelColor;
            if(modernTheme) {
                labelColor = item.getDisplay().getSystemColor(SWT.COLOR_WHITE);
            }
            else {
                RGB labelColorRgb = McTableStyle.getInstance(getDisplay()).getLabelColor(state);
                labelColor =  McResourceManager.getInstance().getColor(labelColorRgb);
            }
            gc.setBackground(labelColor);
            gc.fillGradientRectangle(bounds.x - 1, bounds.y, bounds.width, bounds.height - 1, true);
            // Cleared before the border colour lookup so the border never uses the current-row
            // style.
            state.setCurrentRow(false);
            RGB labelBorderColor = McTableStyle.getInstance(getDisplay()).getLabelBorderColor(SWT.HORIZONTAL, state);
            gc.setForeground(McResourceManager.getInstance().getColor(labelBorderColor));
            gc.setClipping(bounds);
            gc.drawRectangle(bounds);
            // Totals rows get only background and border, no text.
            if(!tableViewer.isTotals()) {
                if(!tableViewer.isTree()) {
                    if(tableViewer.isMultiselectSearch()) {
                        paintCheckboxTableRowHeader(gc, item);
                    }
                    else {
                        paintPlainTableRowHeader(gc, item);
                    }
                }
                else {
                    drawSeparator(gc, state);
                    paintHierarchicalRowHeader(gc, item);
                }
            }
            // Clipping is removed so later painting on the same GC is not confined to this cell.
            gc.setClipping((Rectangle)null);
        }
    }

    /**
     * Draws a vertical divider at the root-header width between the root id and the tree path,
     * only in an expanded tree. A selected cell gets a 1 px gradient from white to the border
     * colour instead of a plain line.
     */
    private void drawSeparator(GC gc, McCellState rowHeaderState) {
        if(tableViewer.isTree() && tableViewer.isExpanded()) {
            int rootHeaderWidth = tableViewer.getRootHeaderWidth();
            gc.setLineWidth(1);
            RGB rowHeaderBorderColor = McTableStyle.getInstance(getDisplay()).getCellBorderColor(SWT.HORIZONTAL, rowHeaderState);
            if(rowHeaderState.isCellSelected()) {
                gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
                gc.setBackground(McResourceManager.getInstance().getColor(rowHeaderBorderColor));
                gc.fillGradientRectangle(getBounds().x + rootHeaderWidth,
                                         getBounds().y,
                                         1,
                                         getBounds().height - 1,
                                         true);
            }
            else {
                gc.setForeground(McResourceManager.getInstance().getColor(rowHeaderBorderColor));
                gc.drawLine(getBounds().x + rootHeaderWidth,
                            getBounds().y,
                            getBounds().x + rootHeaderWidth,
                            getBounds().y + getBounds().height - 1);
            }
        }
    }

    /**
     * Empty or missing records draw nothing. The id is centred in the header width; width 40 with
     * 12 px text starts it at 14.
     */
    private void paintPlainTableRowHeader(GC gc, GridItem item) {
        MiTableWidgetRecord data = (MiTableWidgetRecord)item.getData();
        if(data != null && !data.isEmpty()) {
            String text = getRootHeaderText(item);
            Point textSize = textSizeCache.getTextSize(gc, text);
            int rootHeaderWidth = getSize().x;
            int rootX = calculateTextStart(rootTextAlignment, rootHeaderWidth, textSize);
            int rootY = getBounds().y + (getBounds().height - textSize.y) / 2;
            gc.setForeground(tableViewer.getDefaultForegroundColor());
            gc.drawString(text, getBounds().x + rootX, rootY, true);
        }
    }

    private void paintCheckboxTableRowHeader(GC gc, GridItem item) {
        MiTableWidgetRecord data = (MiTableWidgetRecord)item.getData();
        if(data != null && !data.isEmpty()) {
            String text = getRootHeaderText(item);
            Point textSize = textSizeCache.getTextSize(gc, text);
            int rootHeaderWidth = getSize().x;
            // RIGHT alignment starts the text at the cell midpoint, (width - 2) / 2, whatever its
            // width; width 50 gives 24, and the checkbox goes 2 px from the left.
            int rootX = calculateTextStart(checkboxTextAlignment, rootHeaderWidth, textSize);
            int rootY = getBounds().y + (getBounds().height - textSize.y) / 2;
            gc.setForeground(tableViewer.getDefaultForegroundColor());
            gc.drawString(text, getBounds().x + rootX, rootY, true);
            int checkX = calculateCheckboxStart(checkboxTextAlignment, rootHeaderWidth, textSize);
            // The checkbox is placed 1 px above the text line.
            int checkY = getBounds().y + (getBounds().height - textSize.y) / 2 - 1;
            drawCheckbox(item, new Point(checkX, checkY));
        }
    }

    /**
     * The root id is centred within the root-header width. When the tree is expanded, the dotted
     * path follows on the same baseline.
     */
    private void paintHierarchicalRowHeader(GC gc, GridItem item) {
        MiTableWidgetRecord data = (MiTableWidgetRecord)item.getData();
        if(data != null && !data.isEmpty()) {
            String rootText = getRootHeaderText(item);
            Point rootTextSize = textSizeCache.getTextSize(gc, rootText);
            int rootHeaderWidth = tableViewer.getRootHeaderWidth();
            int rootX = calculateTextStart(rootTextAlignment, rootHeaderWidth, rootTextSize);
            int rootY = getBounds().y + (getBounds().height - rootTextSize.y) / 2;
            gc.setForeground(tableViewer.getDefaultForegroundColor());
            gc.drawString(rootText, getBounds().x + rootX, rootY, true);
            if(tableViewer.isExpanded()) {
                String hierText = getHierarchicalHeaderText(item);
                Point hierTextSize = textSizeCache.getTextSize(gc, hierText);
                int hierHeaderWidth = tableViewer.getHierarchicalHeaderWidth();
                // After drawSeparator the line width is 1, so the path starts at rootHeaderWidth +
                // 1 + 2 for LEFT alignment.
                int hierX = rootHeaderWidth +
                            gc.getLineWidth() +
                            calculateTextStart(hierarchicalTextAlignment, hierHeaderWidth, hierTextSize);
                gc.drawString(hierText, hierX, rootY, true);
            }
        }
    }

    /**
     * Only items that computeSize gave a checkbox are handled. The checkbox model is bound to the
     * item the first time it is found without a record. initializeCheckbox fills both maps
     * together, so every checkbox found here is also listed in visibleItems.
     */
    private void drawCheckbox(GridItem item, Point rootPoint) {
        if(checkboxItems.containsKeyTS(item)) {
            McCheckBoxWidget checkbox = checkboxItems.getTS(item);
            McRowHeaderCheckboxModel rowHeaderModel = (McRowHeaderCheckboxModel)checkbox.getModel();
            if(rowHeaderModel.getRecord() == null) {
                rowHeaderModel.updateRecord(item);
            }
            if(visibleItems.containsValueTS(item)) {
                int visibleSize = checkbox.getModel().getVisibleSize();
                checkbox.getComponent().setLocation(rootPoint);
                checkbox.getComponent().setSize(visibleSize, visibleSize);
            }
        }
    }

    /**
     * LEFT and unknown alignments start 2 px in, CENTER centres the text, and RIGHT starts at the
     * midpoint without using the text width.
     */
    private int calculateTextStart(int textAlignment, int rootCellSize, Point rootTextSize) {
        switch(textAlignment) {
        case SWT.LEFT: {
            return 2;
        }
        case SWT.RIGHT: {
            return (rootCellSize - 2) / 2;
        }
        case SWT.CENTER: {
            return (rootCellSize - rootTextSize.x) / 2;
        }
        default:
            return 2;
        }
    }

    /**
     * Counterpart of calculateTextStart: LEFT puts the checkbox after text ending 2 px from the
     * right, and every other alignment puts it 2 px from the left.
     */
    private int calculateCheckboxStart(int textAlignment, int rootCellSize, Point rootTextSize) {
        switch(textAlignment) {
        case SWT.LEFT: {
            return rootCellSize - 2 - rootTextSize.x;
        }
        case SWT.RIGHT: {
            return 2;
        }
        case SWT.CENTER: {
            return 2;
        }
        default:
            return 2;
        }
    }

    /**
     * Width is 2 + id + 2, plus 2 + path + 2 in an expanded tree, plus 2 + checkbox + 2 in
     * multiselect search. Height is 2 + text height + 2. Width never drops below the root-header
     * width; a 20 px id with a 13 px checkbox gives 41, raised to 50 when the root header is 50
     * wide.
     */
    @Override
    public Point computeSize(GC gc, int wHint, int hHint, Object value) {
        GridItem item = (GridItem)value;
        String rootText = getRootHeaderText(item);
        int x = 0;
        Point rootExtent = textSizeCache.getTextSize(gc, rootText);
        x += 2;
        x += rootExtent.x + 2;
        if(tableViewer.isTree() && tableViewer.isExpanded()) {
            String hierText = getHierarchicalHeaderText(item);
            x += 2 + textSizeCache.getTextSize(gc, hierText).x + 2;
        }
        if(tableViewer.isMultiselectSearch()) {
            // The first call for an item creates and registers its checkbox widget. Later calls
            // reuse it.
            McCheckBoxWidget checkboxWidget = checkboxItems.containsKeyTS(item) ? checkboxItems.getTS(item) : initializeCheckbox(item);
            int visibleSize = checkboxWidget.getModel().getVisibleSize();
            x += 2 + visibleSize + 2;
        }
        int y = 2 + rootExtent.y + 2;
        Point point = new Point(x, y);
        // A row header never reports less than the configured root-header width.
        int minWidth = tableViewer.getRootHeaderWidth();
        if(point.x < minWidth) {
            point.x = minWidth;
        }
        return point;
    }

    /**
     * Items without data measure and paint as an empty string.
     */
    private String getRootHeaderText(GridItem item) {
        final MiTableWidgetRecord record = (MiTableWidgetRecord)item.getData();
        if(record == null) {
            return "";
        }
        return record.getRowId().getId().asString();
    }

    /**
     * Walks up through parent items, prepending each tree context id and a dot between ids. It
     * stops at the first item without data. Grandparent 1, parent 2 and item 3 give "1.2.3".
     */
    private String getHierarchicalHeaderText(GridItem item) {
        final StringBuilder text = new StringBuilder();
        GridItem processedItem = item;
        while(processedItem != null && processedItem.getData() != null) {
            final MiTableWidgetRecord record = (MiTableWidgetRecord)processedItem.getData();
            final McDataValue value = record.getRowId().getTreeContextId();
            text.insert(0, value.getAsString());
            processedItem = processedItem.getParentItem();
            if(processedItem != null && processedItem.getData() != null) {
                text.insert(0, ".");
            }
        }
        return text.toString();
    }

    /**
     * The checkbox style is based on the table style, with a transparent background image and no
     * margins or border. The widget is created on the item's grid and registered in both maps.
     */
    private McCheckBoxWidget initializeCheckbox(GridItem item) {
        MiWidgetStyle widgetStyle = McStyleManager.getInstance().getTheme().getTableStyle();
        McWidgetStyle.McBuilder styleBuilder = McWidgetStyle.McBuilder.of(widgetStyle);
        widgetStyle = styleBuilder
                      .setHasBackground(true)
                      .backgroundImage(McStyleManager.getInstance().getTransparentImage())
                      .setHasMargins(false)
                      .setHasBorder(false)
                      .build();
        final McRowHeaderCheckboxModel checkboxModel = new McRowHeaderCheckboxModel(item, widgetStyle, MeGuiWidgetType.CHECKBOX);
        final McCheckBoxWidget checkbox = McCheckBoxWidget.createCheckboxField(item.getParent(), checkboxModel, widgetStyle);
        checkboxItems.put(item, checkbox);
        // Using the current size as the key keeps the indices contiguous from 0.
        visibleItems.put(visibleItems.size(), item);
        return checkbox;
    }

    /**
     * Hides every created checkbox but keeps it registered, so later computeSize calls reuse it
     * and the next paint positions it again.
     */
    public void resetAllCheckboxes() {
        for(int i = 0; i < visibleItems.size(); i++) {
            final McCheckBoxWidget checkboxToDispose = checkboxItems.getTS(visibleItems.getTS(i));
            checkboxToDispose.getComponent().setLocation(0, 0);
            checkboxToDispose.getComponent().setSize(0, 0);
        }
    }

    public void setState(McCellState state) {
        this.state = state;
    }

    /**
     * Unchecks every checkbox, then hides those whose creation index is at or beyond rowCount;
     * with 10 created and rowCount 6, indices 6 to 9 are hidden.
     */
    public void updateVisibleRows(int rowCount) {
        //make sure no checkboxes are checked
        for(GridItem item : checkboxItems.keySetTS()) {
            //get the checkbox item
            McCheckBoxWidget checkbox = checkboxItems.getTS(item);
            //get model
            McRowHeaderCheckboxModel rowHeaderModel = (McRowHeaderCheckboxModel)checkbox.getModel();
            //set the check flag
            rowHeaderModel.setChecked(false);
        }
        //hide any checkbox beyond the visible rows
        for(int i = rowCount; i < visibleItems.size(); i++) {
            final McCheckBoxWidget itemToRemove = checkboxItems.getTS(visibleItems.getTS(i));
            itemToRemove.getComponent().setLocation(0, 0);
            itemToRemove.getComponent().setSize(0, 0);
        }
    }
}
