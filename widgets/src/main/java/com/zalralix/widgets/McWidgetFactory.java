/*
 * Static entry points that build a filter pane or a table widget under a given parent composite,
 * each call creating a new widget bound to the model it is passed.
 */
package com.zalralix.widgets;

import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.ui.filterpane.McFilterPaneWidget;
import com.zalralix.widgets.ui.table.McTableWidget;

import org.eclipse.swt.widgets.Composite;

public class McWidgetFactory {

	public static McFilterPaneWidget createFilter(final Composite parent, final MiFilterPaneWidgetModel model) {
		return new McFilterPaneWidget(parent, model);
	}

	public static McTableWidget createTable(final Composite parent, final MiTableWidgetModel model) {
		return new McTableWidget(parent, model);
	}

}
