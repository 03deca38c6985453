/*
 * Steps a filter pane's current row backwards and forwards through its records using a
 * previous/next toolbar, and turns the page when a step falls outside the loaded page. Each
 * in-page step picks the record in the compact view's picker model, and updateToolbar then
 * recomputes both buttons from the pane's row and page state.
 */
package com.zalralix.widgets.ui.filterpane;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.McOpt;
import com.zalralix.widgets.models.combo.McFilterPaneCompactViewModelAdapter;
import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

final class McNavigationPanel extends Composite {

	private final ToolBar toolbar;
	final ToolItem prevButton;
	final ToolItem nextButton;

	private final MiFilterPaneWidgetModel filterPaneModel;
	private final McFilterPaneCompactViewModelAdapter pickerModel;

	McNavigationPanel(Composite parent, MiFilterPaneWidgetModel filterPaneModel, McFilterPaneCompactViewModelAdapter pickerModel) {
		super(parent, SWT.NONE);

		this.filterPaneModel = filterPaneModel;
		this.pickerModel = pickerModel;

		FillLayout layout = new FillLayout(SWT.HORIZONTAL);
		setLayout(layout);

		toolbar = new ToolBar(this, SWT.FLAT | SWT.HORIZONTAL);
		MiWidgetsTheme widgetsTheme = McStyleManager.getInstance().getCurrentTheme();
		toolbar.setBackground(McResourceManager.getInstance().getColor(widgetsTheme.getCompactFilterWidgetBackground()));

		prevButton = new ToolItem(toolbar, SWT.NONE);
		prevButton.setImage(McUtils.getIcon(widgetsTheme.getCompactFilterPreviousRecordIcon()));
		prevButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (prevButton.isEnabled()) {
					previous();
					// After a click, the clicked button stays disabled until updateToolbar or
					// setEnabled(true) runs again, even if the step changed its own state.
					prevButton.setEnabled(false);
				}
			}
		});

		nextButton = new ToolItem(toolbar, SWT.NONE);
		nextButton.setImage(McUtils.getIcon((widgetsTheme.getCompactFilterNextRecordIcon())));
		nextButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (nextButton.isEnabled()) {
					next();
					nextButton.setEnabled(false);
				}
			}
		});
	}

	/**
	 * Only the two buttons are changed; the composite itself is not disabled. Enabling recomputes
	 * both buttons, so true does not enable a direction with nothing to move to.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		nextButton.setEnabled(enabled);
		prevButton.setEnabled(enabled);
		if (enabled) {
			updateToolbar();
		}
	}

	/**
	 * From row 0, row -1 lies outside the page, so the previous page is loaded. selectionChanged
	 * is only fired when a current row existed.
	 */
	public void previous() {
		if (isPrevButtonEnabled() && filterPaneModel.isNavigationAllowed()) {
			if (filterPaneModel.getCurrentRow().isDefined()) {
				if (!navigate(filterPaneModel.getCurrentRow().get() - 1)) {
					navigateToPreviousPage();
				}
				filterPaneModel.selectionChanged();
			} else {
				navigateToPreviousPage();
			}
		}
	}

	private boolean isPrevButtonEnabled() {
		return filterPaneModel.hasPreviousPage() || isPreviousRowsExists();
	}

	private boolean isPreviousRowsExists() {
		return filterPaneModel.getCurrentRow().isDefined() ? filterPaneModel.getCurrentRow().get() > 0 : false;
	}

	public void next() {
		if (filterPaneModel.isNavigationAllowed()) {
			if (filterPaneModel.getCurrentRow().isDefined()) {
				if (!navigate(filterPaneModel.getCurrentRow().get() + 1)) {
					navigateToNextPage();
				}
			} else {
				// Without a current row the picker's item 0 is the empty entry, so item 1 is row 0.
				if (isRowInsidePage(0)) {
					pickerModel.pickValue(1);
					updateToolbar();
				}
				pickerModel.setItems(filterPaneModel);
			}
			filterPaneModel.selectionChanged();
		}
	}

	private void navigateToNextPage() {
		if (filterPaneModel.hasNextPage()) {
			// For example, offset 40 and page size 20 give 60. An unknown total falls back to 60
			// so no clamping happens, while a total of 50 clamps the offset to 50.
			int newRowOffset = filterPaneModel.getRowOffset() + filterPaneModel.getPageSize();
			int totalRowCount = filterPaneModel.getTotalRowCount().getElse(newRowOffset);
			if (newRowOffset > totalRowCount) {
				newRowOffset = totalRowCount;
			}

			filterPaneModel.setPageOffset(newRowOffset, 0);
			updateToolbar();
		}
	}

	private void navigateToPreviousPage() {
		// For example, offset 10 and page size 20 give -10, which is clamped to 0. The second
		// argument here is pageSize - 1, whereas navigateToNextPage passes 0.
		int newRowOffset = filterPaneModel.getRowOffset() - filterPaneModel.getPageSize();
		if (newRowOffset < 0) {
			newRowOffset = 0;
		}
		filterPaneModel.setPageOffset(newRowOffset, filterPaneModel.getPageSize() - 1);
		updateToolbar();
	}

	/**
	 * Returns false without picking anything when the row is outside the page, and the callers
	 * then switch page.
	 */
	private boolean navigate(int rowIndex) {
		boolean isRowInsidePage = isRowInsidePage(rowIndex);
		if (isRowInsidePage) {
			pickerModel.pickValue(McOpt.opt(filterPaneModel.getRecord(rowIndex)));
			updateToolbar();
		}

		return isRowInsidePage;
	}

	/**
	 * Valid rows are 0 up to, but not including, getRecordCount().
	 */
	private boolean isRowInsidePage(int rowIndex) {
		if (rowIndex >= 0 && rowIndex < filterPaneModel.getRecordCount()) {
			return true;
		}
		return false;
	}

	void updateToolbar() {
		nextButton.setEnabled(isNextButtonEnabled());
		prevButton.setEnabled(isPrevButtonEnabled());
	}

	private boolean isNextButtonEnabled() {
		return filterPaneModel.hasNextPage() || isNextRowsExists();
	}

	/**
	 * With no current row this is true when any row exists. Otherwise, with 5 rows, current row 3
	 * gives true and row 4 gives false.
	 */
	private boolean isNextRowsExists() {
		return filterPaneModel.getCurrentRow().isDefined() ? (filterPaneModel.getCurrentRow().get() < filterPaneModel.getRowCount() - 1)
				: filterPaneModel.getRowCount() > 0;
	}

}
