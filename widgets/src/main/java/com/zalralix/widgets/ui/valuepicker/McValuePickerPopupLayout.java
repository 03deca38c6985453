/*
 * Sizes and positions the value picker popup's children from inside computeSize. The header grid
 * goes on top, then each group's title and grid are stacked below it, and the returned size covers
 * all of them. layout itself does nothing, so child bounds change only when SWT asks for the
 * composite's size. The panel supplies the group width, header visibility, group viewers and
 * titles by index, the style manager supplies the left header width, and the model decides whether
 * any group has records.
 */
package com.zalralix.widgets.ui.valuepicker;

import com.zalralix.widgets.models.valuepicker.MiValuePickerGroupModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.util.McStyleManager;

import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public final class McValuePickerPopupLayout extends Layout {

	static final int MIN_GROUP_HEIGHT_ADJUSTMENT = 1;
	static final int DEFAULT_GRID_BORDER_WIDTH = 1;
	private final McValuePickerPanel pickerPanel;
	private final int itemCount;

	public static final int MARGIN = 1;
	private final MiValuePickerWidgetModel model;

	public McValuePickerPopupLayout(final MiValuePickerWidgetModel model, final McValuePickerPanel pickerPanel, final int itemCount) {
		this.model = model;
		this.pickerPanel = pickerPanel;
		this.itemCount = itemCount;
	}

	@Override
	protected Point computeSize(final Composite composite, final int wHint, final int hHint, final boolean flushCache) {
		final Point panelSize = new Point(MARGIN, MARGIN);

		final int leftHeaderWidth = McStyleManager.getInstance().getValuePickerGridStyle().getLeftHeaderWidth();
		final int groupWidth = pickerPanel.getGridWidth();

		// The header spans the groups plus the left header, less two border pixels and the margin;
		// y then sits below the header, or one margin down when headers are hidden.
		panelSize.y += layoutHeader(panelSize, groupWidth + leftHeaderWidth - 2 - MARGIN);

		if (!McValuePickerUtil.isGroupsEmpty(model)) {
			int i = 0;
			for (final GridTableViewer currViewer : pickerPanel.getGroupViewers()) {
				// Each group is placed at the running height and adds its full height, so groups
				// stack in viewer order; title i must belong to viewer i.
				panelSize.y += layoutGroup(panelSize, currViewer, i, groupWidth, panelSize.y);
				i++;
			}
		}
		if (pickerPanel.isDisplayHeaders()) {
			panelSize.x = groupWidth + leftHeaderWidth - MARGIN;
		}
		else {
			panelSize.x = groupWidth;
		}

		return panelSize;
	}

	@Override
	protected void layout(final Composite composite, final boolean flushCache) {
	}

	private int layoutHeader(final Point location, final int headerWidth) {
		int result = 0;
		if (pickerPanel.isDisplayHeaders()) {
			final Grid header = pickerPanel.getHeaderGrid();
			header.setBounds(location.x, location.y, headerWidth, header.getHeaderHeight());
			result = header.getHeaderHeight();
		}
		else {
			result = MARGIN;
		}

		return result;
	}

	private int layoutGroup(final Point location,
			final GridTableViewer currViewer,
			final int gridIndex,
			final int groupWidth,
			final int panelHeight) {
		int groupHeight = 0;
		final Rectangle groupBounds = new Rectangle(0, 0, 0, 0);
		final Rectangle groupTitleBounds = new Rectangle(0, 0, 0, 0);
		final McGroupTitle groupTitle = pickerPanel.getGroupTitles().get(gridIndex);
		final Grid grid = currViewer.getGrid();
		// A group shows its own rows, up to the popup's row count.
		final int rows = Math.min(itemCount, grid.getItemCount());

		// Bounds calculation
		//
		final int allBorderHeight;

		if (grid.getBorderWidth() == 0) {
			allBorderHeight = rows * DEFAULT_GRID_BORDER_WIDTH;
		}
		else {
			allBorderHeight = rows * grid.getBorderWidth();
		}

		// Example: 3 rows of 20 pixels with a border width of 0 give 3 border pixels and a height
		// of 63; a group with no rows gets a height of 0.
		int height = rows == 0 ? rows * grid.getItemHeight() :
			rows * grid.getItemHeight() + Math.max(allBorderHeight, DEFAULT_GRID_BORDER_WIDTH);

		if (gridIndex == 0) {
			if (McValuePickerUtil.isGroupsEmpty(model)) {
				height = grid.getItemHeight() + MARGIN - MIN_GROUP_HEIGHT_ADJUSTMENT;
				groupTitle.setText("");
			}
			else {
				// Only the first group's title is set here, from the model's first group.
				groupTitle.setText(model.getGroups().iterator().next().getTitle().asString());
			}

		}

		groupBounds.x = location.x;
		groupBounds.y = panelHeight;
		groupBounds.width = groupWidth;
		// The grid is one pixel shorter than the height returned, which leaves a one-pixel gap
		// before the next group starts.
		groupBounds.height = height - MIN_GROUP_HEIGHT_ADJUSTMENT;

		if (pickerPanel.isDisplayHeaders()) {
			groupTitleBounds.x = location.x;
			groupTitleBounds.y = panelHeight;
			groupTitleBounds.width = McStyleManager.getInstance().getValuePickerGridStyle().getLeftHeaderWidth() - MIN_GROUP_HEIGHT_ADJUSTMENT;
			groupTitleBounds.height = height - MIN_GROUP_HEIGHT_ADJUSTMENT;

			groupBounds.x += groupTitleBounds.width;
		}
		else {
			// Without headers the title keeps empty bounds and the grid starts at the margin.
			groupBounds.x = MARGIN;
			groupBounds.width = groupWidth - MARGIN;
		}

		groupHeight = height;

		// Inset for borders
		groupBounds.width -= 2;

		groupTitle.setBounds(groupTitleBounds);
		grid.setBounds(groupBounds);

		return groupHeight;
	}
}
