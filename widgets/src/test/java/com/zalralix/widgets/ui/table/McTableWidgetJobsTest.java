/*
 * End-to-end checks of the table widget built by McWidgetFactory.createTable. They cover header
 * sorting, column resizing and moving, the toolbar pickers for row height and tree levels, hiding
 * columns, the column chooser dialog, cell editing, copying, row drags, tree chevrons, filter
 * search rows, totals rows and Ctrl-clicked links. Each test shows a new grid in the shared shell
 * and drives it with McTableUser or the helpers here, which send SWT events and flush before
 * reading. Dialogs are handled by runnables queued with asyncExec before the call that opens them.
 * Results are checked both on the grid and in the model, often by comparing modelTitles with
 * titles(grid).
 */
package com.zalralix.widgets.ui.table;

import static com.zalralix.widgets.ui.table.McTableUser.click;
import static com.zalralix.widgets.ui.table.McTableUser.column;
import static com.zalralix.widgets.ui.table.McTableUser.header;
import static com.zalralix.widgets.ui.table.McTableUser.texts;
import static com.zalralix.widgets.ui.table.McTableUser.titles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.data.type.McIntegerDataType;
import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.ui.style.MeTableRowHeightMode;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.McWidgetsTestSupport.McShellTest;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.internal.McTestModelsFactory;
import com.zalralix.widgets.models.internal.McTestTextModel;
import com.zalralix.widgets.models.internal.table.McTestDefaultGuiTableRecord;
import com.zalralix.widgets.models.internal.table.McTestGuiTableModel;
import com.zalralix.widgets.models.table.MiGuiDefaultTableCellModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.ui.McPopupPickerWidget;
import com.zalralix.widgets.ui.McTextWidget;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.values.McIntegerGuiValue;
import com.zalralix.widgets.values.McStringGuiValue;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/**
 * The table widget, operated as a user would on a table built by McWidgetFactory.createTable.
 */
class McTableWidgetJobsTest extends McShellTest {

	private Grid show(final MiTableWidgetModel model) {
		return McTableUser.show(shell, model);
	}

	/**
	 * Titles of the model's visible columns in model order. Tests compare them with titles(grid)
	 * to prove that grid and model agree after a change.
	 */
	static List<String> modelTitles(final MiTableWidgetModel model) {
		final List<String> titles = new ArrayList<>();
		for(final MiTableWidgetColumnModel column : model.getVisibleColumns()) {
			titles.add(column.getColumnTitle().asString());
		}
		return titles;
	}

	@Test
	void headerClickSortsUpThenDownAndTheCornerRestoresRowOrder() {
		final Grid grid = show(McTestModelsFactory.getInstance().getTableModelForSorting(false));
		final Point integer = header(grid, "Integer");

		click(grid, integer.x, integer.y);
		// The first click sorts ascending, and the column then shows SWT.DOWN as its sort
		// indicator.
		assertEquals(Arrays.asList("12", "34", "452", "847"), texts(grid, "Integer"));
		assertEquals(SWT.DOWN, column(grid, "Integer").getSort());

		click(grid, integer.x, integer.y);
		assertEquals(Arrays.asList("847", "452", "34", "12"), texts(grid, "Integer"));

		// A click at the top-left corner removes the sort: the rows return to model order and the
		// indicator goes back to SWT.NONE.
		click(grid, 3, 3);
		assertEquals(Arrays.asList("Winter", "Summer", "Autumn", "Spring"), texts(grid, "String"));
		assertEquals(SWT.NONE, column(grid, "Integer").getSort());
	}

	@Test
	void draggingAHeaderEdgeResizesAndDraggingAHeaderMovesTheColumn() {
		final MiTableWidgetModel model = McTestModelsFactory.getInstance().getTableModelForSorting(false);
		final Grid grid = show(model);
		final GridColumn string = column(grid, "String");
		assertEquals(100, string.getWidth());

		final Rectangle edge = string.getBounds();
		// The last pixel of String's bounds, right on its edge, where a press starts a resize.
		final int right = edge.x + edge.width - 1;
		McTableUser.mouse(grid, SWT.MouseDown, right, 10, 0, 1);
		// No DragDetect is sent, unlike in dragHeader; a plain press and move from the edge
		// resizes. Moving 40 pixels takes the width from 100 to 140, and the first model column
		// gets the same 140.
		McTableUser.mouse(grid, SWT.MouseMove, right + 40, 10, SWT.BUTTON1, 0);
		McTableUser.mouse(grid, SWT.MouseUp, right + 40, 10, SWT.BUTTON1, 1);
		McTableUser.flush();
		assertEquals(140, string.getWidth());
		assertEquals(140, model.getVisibleColumns().iterator().next().getWidth());

		final Point real = header(grid, "Real");
		// A drop 10 pixels into String's left half puts Real in front of it, and the model order
		// changes with the grid.
		McTableUser.dragHeader(grid, real, new Point(string.getBounds().x + 10, real.y));
		assertEquals(Arrays.asList("Real", "String", "Multi-line string", "Integer"), modelTitles(model).subList(0, 4));
		assertEquals(modelTitles(model), titles(grid));
	}

	@Test
	void pickingSingleLineInTheRowHeightChooserShrinksTheRows() {
		final Grid grid = show(McTestModelsFactory.getInstance().getTableModelForSorting(false));
		final McPopupPickerWidget<?> rowHeight = toolbarPickers(grid).get(0);
		// The height of row 0 before the change, used as the bound below: every row must end up
		// under half of it.
		final int multiline = grid.getItem(0).getHeight();

		rowHeight.setFocus();
		// The picker needs focus before the traverse events. Two Up steps reach "Single line", and
		// every row must then have the same height as row 0.
		stepUp(rowHeight);
		stepUp(rowHeight);

		assertEquals("Single line", rowHeight.getText());
		for(final GridItem item : grid.getItems()) {
			assertTrue(item.getHeight() < multiline / 2, "row height " + item.getHeight());
			assertEquals(grid.getItem(0).getHeight(), item.getHeight());
		}
	}

	@Test
	void aSingleLineTableWithARowHeightOfOneLineOpensWithTheSingleLineChooser() {
		// An anonymous subclass reports single-line mode with a row height of 1; the row height
		// picker must show that mode as soon as the table opens.
		final Grid grid = show(new McCallerTableModel() {
			@Override
			public MeTableRowHeightMode getRowHeightMode() {
				return MeTableRowHeightMode.SINGLE_LINE;
			}

			@Override
			public int getRowHeight() {
				return 1;
			}
		});

		assertEquals("Single line", toolbarPickers(grid).get(0).getText());
	}

	@Test
	void aPickerCellAsksForNoMoreHeightThanItsRowBecauseItsButtonSitsBesideTheText() {
		// A wide shell gives all the columns of the random model room before the last column's
		// renderer is measured.
		shell.setSize(1600, 400);
		final Grid grid = show(McTestModelsFactory.getInstance().getRandomTableModel(false, true, false, false));
		final GridColumn datePicker = grid.getColumn(grid.getColumnCount() - 1);

		// The renderer is asked for its preferred size with no width or height hint, using the
		// grid's sizing GC and item 0. Its height must fit the row.
		final Point size = datePicker.getCellRenderer().computeSize(grid.getSizingGC(), SWT.DEFAULT, SWT.DEFAULT, grid.getItem(0));

		assertTrue(size.y <= grid.getItem(0).getHeight(), size.y + " > " + grid.getItem(0).getHeight());
	}

	/**
	 * Looks only one level down, at the children of the grid's sibling composites, which hold the
	 * toolbar. Pickers are collected in child order, so get(0) is the first picker in the first
	 * composite.
	 */
	private static List<McPopupPickerWidget<?>> toolbarPickers(final Grid grid) {
		final List<McPopupPickerWidget<?>> pickers = new ArrayList<>();
		for(final Control child : grid.getParent().getChildren()) {
			if(child != grid && child instanceof Composite) {
				for(final Control control : ((Composite)child).getChildren()) {
					if(control instanceof McPopupPickerWidget) {
						pickers.add((McPopupPickerWidget<?>)control);
					}
				}
			}
		}
		return pickers;
	}

	/** The Up arrow on a focused picker, as SWT delivers it: a traverse event. */
	private static void stepUp(final Control picker) {
		// keyCode and detail together describe the Up arrow as a traverse to the previous entry.
		// Only Traverse listeners get it, not KeyDown listeners.
		final Event e = new Event();
		e.keyCode = SWT.ARROW_UP;
		e.detail = SWT.TRAVERSE_ARROW_PREVIOUS;
		picker.notifyListeners(SWT.Traverse, e);
		McTableUser.flush();
	}

	@Test
	void hideColumnFromTheHeaderMenuRemovesItFromGridAndModel() {
		final MiTableWidgetModel model = McTestModelsFactory.getInstance().getTableModelForSorting(false);
		final Grid grid = show(model);

		final Menu menu = headerMenu(grid, "Integer");
		// The header menu has two items: item 0 opens the column chooser and item 1 hides the
		// column under the pointer.
		assertEquals(2, menu.getItemCount());
		assertTrue(menu.getItem(1).isEnabled());
		menu.getItem(1).notifyListeners(SWT.Selection, new Event());
		// Here the menu is hidden after the selection. Either way Integer must leave both grid and
		// model.
		menu.setVisible(false);
		McTableUser.flush();

		assertFalse(titles(grid).contains("Integer"));
		assertFalse(modelTitles(model).contains("Integer"));
		assertEquals(modelTitles(model), titles(grid));
	}

	@Test
	void theColumnChooserDialogMovesAColumnToTheAvailableListAndOkHidesIt() {
		final McCallerTableModel model = new McCallerTableModel();
		final Grid grid = show(model);
		final Display display = grid.getDisplay();
		final List<String> seen = new ArrayList<>();
		final Menu menu = headerMenu(grid, "String");
		assertEquals("Customize Columns...", menu.getItem(0).getText());
		menu.setVisible(false);
		// Queued before item 0 is selected, so it runs once the modal dialog is showing and drives
		// it from inside the dialog's event loop.
		display.asyncExec(() -> {
			final Shell dialog = McTableUser.shell(display, "Customize Columns");
			try {
				seen.add(dialog.getText());
				final List<Control> all = McTableUser.descendants(dialog);
				// The last Tree in the dialog lists the visible columns, and the first, read
				// below, lists the available ones.
				final Tree visible = (Tree)all.stream().filter(c -> c instanceof Tree).reduce((first, second) -> second).get();
				for(final TreeItem item : visible.getItems()) {
					if(item.getText().equals("Integer")) {
						visible.setSelection(item);
						visible.notifyListeners(SWT.Selection, new Event());
					}
				}
				McTableUser.button(all, "< Remove").notifyListeners(SWT.Selection, new Event());
				// After Remove, the first entry in the available list must be the moved Integer.
				seen.add(((Tree)all.stream().filter(c -> c instanceof Tree).findFirst().get()).getItem(0).getText());
				McTableUser.button(all, "OK").notifyListeners(SWT.Selection, new Event());
			} finally {
				// Closes the dialog if OK did not, so the selection that opened it can return even
				// when a step above throws.
				if(dialog != null && !dialog.isDisposed()) {
					dialog.close();
				}
			}
		});

		menu.getItem(0).notifyListeners(SWT.Selection, new Event());
		McTableUser.flush();

		assertEquals(Arrays.asList("Customize Columns", "Integer"), seen);
		assertFalse(modelTitles(model).contains("Integer"));
		assertEquals(modelTitles(model), titles(grid));
		// OK was accepted, so the columns editor must not be cancelled.
		assertFalse(model.columnsEditor.cancelled);
	}

	@Test
	void columnsDroppedInTheChooserKeepTheirOrderAfterTheTarget() throws Exception {
		final Grid grid = show(new McCallerTableModel());
		final Display display = grid.getDisplay();
		final List<String> seen = new ArrayList<>();
		// the drop as the platform reports it
		final Constructor<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		dndEvent.setAccessible(true);
		final Event drop = (Event)dndEvent.newInstance();
		display.asyncExec(() -> {
			final Shell dialog = McTableUser.shell(display, "Customize Columns");
			try {
				final List<Control> all = McTableUser.descendants(dialog);
				final Tree visible = (Tree)all.stream().filter(c -> c instanceof Tree).reduce((first, second) -> second).get();
				// Items 1 and 4 are selected together and dropped on the centre of item 2, in
				// display coordinates as DND events carry them.
				visible.setSelection(new TreeItem[] { visible.getItem(1), visible.getItem(4) });
				visible.notifyListeners(SWT.Selection, new Event());
				final Point target = visible.toDisplay(McTableUser.center(visible.getItem(2).getBounds()));
				drop.x = target.x;
				drop.y = target.y;
				((DropTarget)visible.getData(DND.DROP_TARGET_KEY)).notifyListeners(DND.Drop, drop);
				for(final TreeItem item : visible.getItems()) {
					seen.add(item.getText());
				}
			} finally {
				dialog.close();
			}
		});
		((McTableWidget)grid.getParent()).showColumnChooserDialog();
		McTableUser.flush();

		final List<String> titles = modelTitles(new McCallerTableModel());
		// A fresh model supplies the start order t0 t1 t2 t3 t4. Dropping t1 and t4 after t2 keeps
		// their order and gives t0 t2 t1 t4 t3.
		assertEquals(Arrays.asList(titles.get(0), titles.get(2), titles.get(1), titles.get(4), titles.get(3)), seen.subList(0, 5));
	}

	/** Right-click on a column header: the header menu, once SWT has shown it. */
	static Menu headerMenu(final Grid grid, final String title) {
		// The MenuDetect event carries display coordinates, so the header centre is converted
		// before firing.
		final Point p = grid.toDisplay(header(grid, title));
		final Event e = new Event();
		e.x = p.x;
		e.y = p.y;
		grid.notifyListeners(SWT.MenuDetect, e);
		McTableUser.flush();
		// The menu is read only after the flush, once the MenuDetect handling has run.
		return grid.getMenu();
	}

	@Test
	void clickingAStringCellOpensATextEditorOverItThatWritesTheModel() {
		final McCallerTableModel model = new McCallerTableModel();
		final Grid grid = show(model);
		final Rectangle winter = grid.getItem(0).getBounds(grid.indexOf(column(grid, "String")));

		// A single click inside the Winter cell opens the editor on top of that cell.
		click(grid, winter.x + 10, winter.y + 10);

		final McTableWidget table = (McTableWidget)grid.getParent();
		final Control editor = table.getTableViewer().getEditor().getComponent();
		assertTrue(editor instanceof McTextWidget && editor.isVisible());
		assertTrue(winter.intersects(editor.getBounds()), editor.getBounds() + " over " + winter);
		assertEquals("Winter", ((McTextWidget<?>)editor).getText());

		// '\r' is posted as Enter, which must commit "Fall" to the model's editor model.
		McTableUser.type(editor, "Fall\r");
		assertEquals("Fall", ((MiTextWidgetModel)model.getEditorModel()).getGuiValue(false, false));
	}

	@Test
	void cellsSelectedByDraggingAreCopiedAsTabSeparatedText() {
		final Grid grid = show(new McCallerTableModel());
		final int string = grid.indexOf(column(grid, "String"));
		final int integer = grid.indexOf(column(grid, "Integer"));
		final Point from = McTableUser.center(grid.getItem(0).getBounds(string));
		final Point to = McTableUser.center(grid.getItem(1).getBounds(integer));

		// Press on row 0 String, then DragDetect, then move to row 1 Integer. This selects a block
		// of two rows covering every column from String to Integer.
		McTableUser.mouse(grid, SWT.MouseDown, from.x, from.y, 0, 1);
		McTableUser.mouse(grid, SWT.DragDetect, from.x, from.y, SWT.BUTTON1, 0);
		McTableUser.mouse(grid, SWT.MouseMove, to.x, to.y, SWT.BUTTON1, 0);
		McTableUser.mouse(grid, SWT.MouseUp, to.x, to.y, SWT.BUTTON1, 1);
		McTableUser.flush();
		((McGrid)grid).copy();

		final Clipboard clipboard = new Clipboard(grid.getDisplay());
		try {
			// Cells are separated by tabs, and each row ends with a newline, the last row
			// included.
			assertEquals("Winter\tTo be or not to be?\t34\nSummer\tNever never never give up!\t452\n", clipboard.getContents(TextTransfer.getInstance()));
		} finally {
			clipboard.dispose();
		}
	}

	@Test
	void draggingARowHeaderOntoAnotherRowMovesTheRow() {
		final Grid grid = show(McTestModelsFactory.getInstance().getTableModelForSorting(false));
		final Rectangle autumn = grid.getItem(2).getBounds(0);
		final Rectangle winter = grid.getItem(0).getBounds(0);

		// Both points have x 10. The drag goes from the vertical middle of Autumn's row to 10
		// pixels into Winter's row, and Autumn moves to the top.
		McTableUser.postDrag(grid, new Point(10, autumn.y + autumn.height / 2), new Point(10, winter.y + 10));

		assertEquals(Arrays.asList("Autumn", "Winter", "Summer", "Spring"), texts(grid, "String"));
	}

	@Test
	void clickingARowChevronShowsAndHidesItsChildren() {
		final Grid grid = show(McTestModelsFactory.getInstance().getRandomTableModel(false, false, true, false));
		GridItem parent = null;
		for(final GridItem root : grid.getRootItems()) {
			if(root.hasChildren() && parent == null) {
				parent = root;
			}
		}
		final int shown = texts(grid, "String").size();
		final Rectangle cell = parent.getBounds(grid.indexOf(column(grid, "String")));

		// A point near the left edge of the parent's String cell, at half its height; the same
		// point toggles the row back.
		click(grid, cell.x + 3 + 4, cell.y + cell.height / 2);
		assertTrue(parent.isExpanded());
		// The visible row count grows by the parent's direct children only, so nested rows stay
		// closed.
		assertEquals(shown + parent.getItemCount(), texts(grid, "String").size());

		click(grid, cell.x + 3 + 4, cell.y + cell.height / 2);
		assertFalse(parent.isExpanded());
		assertEquals(shown, texts(grid, "String").size());
	}

	@Test
	void theShowLevelsChooserExpandsTheRowsTheModelListsForTheLevel() {
		// The caller model is built on a random tree model from the factory, so the grid shows a
		// tree with several levels.
		final McCallerTableModel model = new McCallerTableModel((McTestGuiTableModel)McTestModelsFactory.getInstance().getRandomTableModel(false, false, true, false));
		final Grid grid = show(model);
		final McPopupPickerWidget<?> levels = toolbarPickers(grid).get(0);
		assertEquals("All levels", levels.getText());

		levels.setFocus();
		// Six Up steps go from "All levels" to "2 levels". Then only parents on level 0 are
		// expanded, and deeper parents stay closed.
		for(int i = 0; i < 6; i++) {
			stepUp(levels);
		}
		assertEquals("2 levels", levels.getText());
		for(final GridItem item : grid.getItems()) {
			if(item.hasChildren()) {
				assertEquals(item.getLevel() == 0, item.isExpanded(), "level " + item.getLevel());
			}
		}

		// One more step gives "1 level", where only root rows remain visible.
		stepUp(levels);
		assertEquals("1 level", levels.getText());
		assertEquals(grid.getRootItems().length, texts(grid, "String").size());
	}

	@Test
	void aFilterTableTakesSearchTextInItsHeaderAndADoubleClickSelectsTheRecord() throws Exception {
		final McCallerTableModel model = McCallerTableModel.filter();
		final Grid grid = show(model);
		final Rectangle string = column(grid, "String").getBounds();

		// A click inside String, just above the bottom of the header, lands in the search row. The
		// editor must open there, above the header's bottom edge.
		click(grid, string.x + 10, grid.getHeaderHeight() - 6);
		final Control editor = ((McTableWidget)grid.getParent()).getTableViewer().getEditor().getComponent();
		assertTrue(editor.isVisible() && editor.getBounds().y < grid.getHeaderHeight(), "search editor at " + editor.getBounds());
		McTableUser.type(editor, "Win");
		final MiTableWidgetColumnModel stringColumn = model.getVisibleColumns().iterator().next();
		// The typed text goes to the column's search-row editor model, not to a record.
		assertEquals("Win", ((MiTextWidgetModel)stringColumn.getSearchRowEditorModel()).getGuiValue(false, false));

		final int[] selected = new int[1];
		final Command selectRecord = McTableUser.command("com.zalralix.client.command.selectrecord", selected);
		try {
			final Point summer = McTableUser.center(grid.getItem(1).getBounds(grid.indexOf(column(grid, "Integer"))));
			// Without advancedSearch, the double-click must run selectrecord exactly once.
			McTableUser.doubleClick(grid, summer.x, summer.y);
			assertEquals(1, selected[0]);
		} finally {
			selectRecord.undefine();
		}
	}

	@Test
	void aTotalsModelShowsItsTotalsRowsReadOnlyAndUnsorted() {
		final McCallerTableModel model = new McCallerTableModel();
		final MiMap<MiIdentifier, MiGuiDefaultTableCellModel<?>> cells = McTypeSafe.createHashMap();
		for(final MiTableWidgetColumnModel column : model.getVisibleColumns()) {
			if(column.getColumnTitle().asString().equals("String")) {
				cells.put(column.getId(), new McTestTextModel<>(McStringDataType.getServerLimited(), McStringGuiValue.createValidGuiValue("Total"), false, true));
			} else if(column.getColumnTitle().asString().equals("Integer")) {
				cells.put(column.getId(), new McTestTextModel<>(McIntegerDataType.get(), new McIntegerGuiValue(1345), false, true));
			}
		}
		// A single totals record with only String and Integer set. The test expects the grid to
		// show just that row.
		model.totals = new MiTableWidgetRecord[] { new McTestDefaultGuiTableRecord(cells, null, 100) };
		final Grid grid = show(model);

		assertEquals(1, grid.getItemCount());
		assertEquals(Arrays.asList("Total"), texts(grid, "String"));
		assertEquals(Arrays.asList("1345"), texts(grid, "Integer"));
		final Point integer = header(grid, "Integer");
		// A header click must not sort a totals table: the indicator stays SWT.NONE and the
		// model's records keep their order.
		click(grid, integer.x, integer.y);
		assertEquals(SWT.NONE, column(grid, "Integer").getSort());
		assertEquals(Arrays.asList("Winter", "Summer", "Autumn", "Spring"), modelStrings(model));
	}

	/**
	 * Reads the gui value of the first visible column from each model record, in record order, so
	 * the check does not depend on the grid.
	 */
	private static List<String> modelStrings(final MiTableWidgetModel model) {
		final MiIdentifier string = model.getVisibleColumns().iterator().next().getId();
		final List<String> texts = new ArrayList<>();
		for(int i = 0; i < model.getRecordCount(); i++) {
			texts.add(((MiBasicWidgetModel)model.getRecord(i).getCellModel(string).get()).getGuiValue());
		}
		return texts;
	}

	/**
	 * Ctrl pressed or released over the grid, with the state mask of before the key (SWT on
	 * Windows; GTK reports Ctrl already held on the press, see the report).
	 */
	private static void ctrl(final Grid grid, final int type, final int stateMask) {
		// Only keyCode and stateMask are set. The press is sent with mask 0 and the release with
		// SWT.CTRL, by the convention in the comment above.
		final Event e = new Event();
		e.keyCode = SWT.CTRL;
		e.stateMask = stateMask;
		grid.notifyListeners(type, e);
		McTableUser.flush();
	}

	@Test
	void holdingCtrlOverALinkCellShowsTheHandAndAClickActivatesTheLink() {
		final MiTableWidgetModel model = McTestModelsFactory.getInstance().getTableModelForSorting(false);
		final int[] activated = new int[1];
		McTableUser.linkFirstString(model, activated);
		final Grid grid = show(model);
		final Rectangle cell = grid.getItem(0).getBounds(grid.indexOf(column(grid, "String")));
		// A point 12 pixels across and 8 down in the cell, on the text "Winter"; the link covers
		// characters 0 to 6 of that text.
		final Point onText = grid.toDisplay(cell.x + 12, cell.y + 8);

		// Posting the move through the display puts the real pointer over the link before Ctrl
		// goes down, and the hand cursor must then show.
		McTableUser.post(SWT.MouseMove, onText.x, onText.y);
		ctrl(grid, SWT.KeyDown, 0);
		assertEquals(McStyleManager.getInstance().getLinkCursor(), grid.getCursor());
		click(grid, cell.x + 12, cell.y + 8);
		ctrl(grid, SWT.KeyUp, SWT.CTRL);
		assertEquals(1, activated[0]);
		// Releasing Ctrl after the click brings back the default cursor, and the link counts
		// exactly one activation.
		assertEquals(McStyleManager.getInstance().getDefaultCursor(), grid.getCursor());
	}
}
