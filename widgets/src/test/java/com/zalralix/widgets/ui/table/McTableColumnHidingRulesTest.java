/*
 * Checks that the table never lets the user hide its last visible column, whether the hide comes
 * from the header menu or from OK in the column chooser dialog. Each test shows a fresh
 * McCallerTableModel in a grid. Any code that must handle a message box or dialog is queued with
 * asyncExec before the action that opens it, so it runs once that window is showing. The seen list
 * records, in order, the titles of the boxes found and the state of the dialog. The assertions
 * then compare grid titles, model titles and the columns editor.
 */
package com.zalralix.widgets.ui.table;

import static com.zalralix.widgets.ui.table.McTableUser.titles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.widgets.McWidgetsTestSupport.McShellTest;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The table keeps at least one column, whether the user hides from the header menu or in the
 * column chooser.
 */
class McTableColumnHidingRulesTest extends McShellTest {

	private McCallerTableModel model;
	private Grid grid;

	@BeforeEach
	void open() {
		model = new McCallerTableModel();
		grid = McTableUser.show(shell, model);
	}

	@Test
	void hidingTheLastVisibleColumnIsRefusedWithAnErrorBox() {
		final List<MiTableWidgetColumnModel> columns = new ArrayList<>();
		model.getVisibleColumns().forEach(columns::add);
		// subList(1, size) skips the first visible column, so only that column stays shown; the
		// assertion below shows it is String.
		for(final MiTableWidgetColumnModel column : columns.subList(1, columns.size())) {
			model.hideColumn(column);
		}
		McTableUser.flush();
		assertEquals(Arrays.asList("String"), titles(grid));

		final List<String> seen = new ArrayList<>();
		final Menu menu = McTableWidgetJobsTest.headerMenu(grid, "String");
		// The menu is put away before its hide item fires. The closer is queued before the
		// Selection so it runs while the box that the selection opens is showing;
		// McTableUser.shell throws AssertionError if no visible shell has that title.
		menu.setVisible(false);
		McTableUser.closeWhenOpen(grid.getDisplay(), "Cannot hide column", seen);
		menu.getItem(1).notifyListeners(SWT.Selection, new Event());
		McTableUser.flush();

		// Exactly one error box appeared, and grid and model both still have just the String
		// column.
		assertEquals(Arrays.asList("Cannot hide column"), seen);
		assertEquals(Arrays.asList("String"), titles(grid));
		assertEquals(1, McTableWidgetJobsTest.modelTitles(model).size());
	}

	@Test
	void okWithNoVisibleColumnInTheChooserShowsAnErrorAndKeepsTheDialogOpen() {
		final Display display = grid.getDisplay();
		final List<String> seen = new ArrayList<>();
		// Queued before showColumnChooserDialog below, so it runs while the dialog is showing and
		// drives it from inside its event loop.
		display.asyncExec(() -> {
			final Shell dialog = McTableUser.shell(display, "Customize Columns");
			try {
				final List<Control> all = McTableUser.descendants(dialog);
				// reduce keeps the last Tree among the dialog's descendants, the list of visible
				// columns; selectAll then marks every column for removal.
				final Tree visible = (Tree)all.stream().filter(c -> c instanceof Tree).reduce((first, second) -> second).get();
				visible.selectAll();
				visible.notifyListeners(SWT.Selection, new Event());
				McTableUser.button(all, "< Remove").notifyListeners(SWT.Selection, new Event());
				// Queued only after Remove, so it catches the error box that the OK press below
				// opens.
				McTableUser.closeWhenOpen(display, "Cannot hide column", seen);
				McTableUser.button(all, "OK").notifyListeners(SWT.Selection, new Event());
				// Records whether OK closed the dialog. The expected "open" shows that a refused
				// OK leaves the dialog up.
				seen.add(dialog.isDisposed() ? "closed" : "open");
			} finally {
				// The dialog is closed here if OK left it open, so the showColumnChooserDialog
				// call can return even when a step above throws.
				if(!dialog.isDisposed()) {
					dialog.close();
				}
			}
		});
		shell.setFocus();
		((McTableWidget)grid.getParent()).showColumnChooserDialog();
		McTableUser.flush();

		assertEquals(Arrays.asList("Cannot hide column", "open"), seen);
		// The editor's visible list ends up empty, yet the grid keeps all 8 columns and the editor
		// reports cancelled, so the refused edit never reaches the table.
		assertTrue(model.columnsEditor.getVisibleColumns().isEmpty());
		assertEquals(8, titles(grid).size());
		assertTrue(model.columnsEditor.cancelled);
	}
}
