/*
 * Menu action that opens the column chooser dialog of a table widget, looking the table up through
 * its reference again on each run.
 */
package com.zalralix.widgets.ui.table.columnchooser.action;

import com.zalralix.ui.messages.McUITexts;
import com.zalralix.util.McWeakReference;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWeakReference;
import com.zalralix.widgets.ui.table.McTableWidget;

import org.eclipse.jface.action.Action;

public class McCustomizeColumnsAction extends Action {

	private final MiWeakReference<McTableWidget> tableRef;

	public McCustomizeColumnsAction(McTableWidget tableWidget)
	{
		this.tableRef = McWeakReference.create(tableWidget);
		setText(McUITexts.customizeColumnsActionLabel().asString());
	}

	@Override
	public void run()
	{
		// If the reference yields no table, run does nothing.
		MiOpt<McTableWidget> opt = tableRef.get();
		if(opt.isDefined()) {
			opt.get().showColumnChooserDialog();
		}
	}
}
