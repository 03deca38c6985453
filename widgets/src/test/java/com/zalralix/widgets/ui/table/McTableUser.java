package com.zalralix.widgets.ui.table;

import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.McWidgetFactory;
import com.zalralix.widgets.McWidgetsTestSupport;
import com.zalralix.widgets.models.internal.McTestTextModel;
import com.zalralix.widgets.models.internal.table.McTestDefaultGuiTableRecord;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.values.McStringGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Category;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * What a user does to a table in the tests: mouse events sent to the grid as SWT delivers them, or
 * posted to the display where the platform must take part (drag and drop), and what the user
 * reads off the grid.
 */
final class McTableUser {

	private McTableUser() {
	}

	/** The table a caller builds for the model, shown in the shell. */
	static Grid show(final Shell shell, final MiTableWidgetModel model) {
		final McTableWidget table = McWidgetFactory.createTable(shell, model);
		shell.open();
		shell.layout(true, true);
		flush();
		return table.getTableViewer().getGrid();
	}

	/**
	 * Gives the first row's String cell ("Winter") a link over its whole text, as a caller's cell
	 * model would; activations are counted.
	 */
	static void linkFirstString(final MiTableWidgetModel model, final int[] activated) {
		final MiIdentifier string = model.getVisibleColumns().iterator().next().getId();
		final McTestTextModel<MiGuiValue<String>, String> linked = new McTestTextModel<MiGuiValue<String>, String>(McStringDataType.getServerLimited(), McStringGuiValue.createValidGuiValue("Winter"), false, false) {
			@Override
			public MiList<McLink> getLinks(final boolean useFormatting, final boolean isEditMode) {
				final MiList<McLink> links = McTypeSafe.createArrayList();
				links.add(new McLink(this, 0, 6, "Winter") {
					@Override
					protected void doActivateLink() {
						activated[0]++;
					}
				});
				return links;
			}

			@Override
			public boolean isLinkEnabled() {
				return true;
			}
		};
		((McTestDefaultGuiTableRecord)model.getRecord(0)).getCells().put(string, linked);
	}

	/** Closes the message box with this title once it is open. */
	static void closeWhenOpen(final Display display, final String title, final List<String> seen) {
		display.asyncExec(() -> {
			final Shell box = shell(display, title);
			seen.add(title);
			box.close();
		});
	}

	/** Defines the workbench command with a handler that counts its runs; undefine it afterwards. */
	static Command command(final String id, final int[] runs) throws Exception {
		final Command command = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(id);
		final Category category = new CommandManager().getCategory("table");
		category.define("Table", null);
		command.define(id, null, category);
		command.setHandler(new AbstractHandler() {
			@Override
			public Object execute(final ExecutionEvent event) {
				runs[0]++;
				return null;
			}
		});
		return command;
	}

	static void flush() {
		McWidgetsTestSupport.settle(5);
	}

	static void mouse(final Control control, final int type, final int x, final int y, final int stateMask, final int count) {
		final Event e = new Event();
		e.x = x;
		e.y = y;
		e.button = type == SWT.MouseMove || type == SWT.DragDetect ? 0 : 1;
		e.stateMask = stateMask;
		e.count = count;
		control.notifyListeners(type, e);
	}

	static void click(final Control control, final int x, final int y) {
		mouse(control, SWT.MouseDown, x, y, 0, 1);
		mouse(control, SWT.MouseUp, x, y, SWT.BUTTON1, 1);
		flush();
	}

	static void doubleClick(final Control control, final int x, final int y) {
		click(control, x, y);
		mouse(control, SWT.MouseDown, x, y, 0, 2);
		mouse(control, SWT.MouseDoubleClick, x, y, 0, 2);
		mouse(control, SWT.MouseUp, x, y, SWT.BUTTON1, 2);
		flush();
	}

	/** Presses at from, lets SWT detect a drag, and releases at to. */
	static void dragHeader(final Grid grid, final Point from, final Point to) {
		mouse(grid, SWT.MouseDown, from.x, from.y, 0, 1);
		mouse(grid, SWT.DragDetect, from.x, from.y, SWT.BUTTON1, 0);
		mouse(grid, SWT.MouseMove, to.x, to.y, SWT.BUTTON1, 0);
		mouse(grid, SWT.MouseUp, to.x, to.y, SWT.BUTTON1, 1);
		flush();
	}

	/** A real pointer drag through the display, for the platform's drag and drop. */
	static void postDrag(final Control control, final Point from, final Point to) {
		final Point start = control.toDisplay(from);
		final Point end = control.toDisplay(to);
		post(SWT.MouseMove, start.x, start.y);
		post(SWT.MouseDown, 0, 0);
		for(int i = 1; i <= 10; i++) {
			post(SWT.MouseMove, start.x + (end.x - start.x) * i / 10, start.y + (end.y - start.y) * i / 10);
		}
		post(SWT.MouseUp, 0, 0);
		flush();
	}

	/** Keys typed into the focused control through the display; '\r' is Enter. */
	static void type(final Control control, final String keys) {
		control.setFocus();
		flush();
		for(final char c : keys.toCharArray()) {
			McWidgetsTestSupport.postKey(c == '\r' ? SWT.CR : 0, c);
			flush();
		}
	}

	static void post(final int type, final int x, final int y) {
		McWidgetsTestSupport.post(type, x, y);
		flush();
	}

	static List<Control> descendants(final Composite parent) {
		final List<Control> all = new ArrayList<>();
		for(final Control child : parent.getChildren()) {
			all.add(child);
			if(child instanceof Composite) {
				all.addAll(descendants((Composite)child));
			}
		}
		return all;
	}

	static Shell shell(final Display display, final String title) {
		for(final Shell shell : display.getShells()) {
			if(title.equals(shell.getText()) && shell.isVisible()) {
				return shell;
			}
		}
		throw new AssertionError("no shell " + title);
	}

	static Button button(final List<Control> controls, final String text) {
		for(final Control control : controls) {
			if(control instanceof Button && ((Button)control).getText().equals(text)) {
				return (Button)control;
			}
		}
		throw new AssertionError("no button " + text);
	}

	static GridColumn column(final Grid grid, final String title) {
		for(final GridColumn column : grid.getColumns()) {
			if(column.getText().equals(title)) {
				return column;
			}
		}
		throw new AssertionError("no column " + title);
	}

	/** The header point a user clicks for this column. */
	static Point header(final Grid grid, final String title) {
		final Rectangle b = column(grid, title).getBounds();
		return new Point(b.x + b.width / 2, b.y + b.height / 2);
	}

	/** The texts of a column from top to bottom, as shown. */
	static List<String> texts(final Grid grid, final String title) {
		final int index = grid.indexOf(column(grid, title));
		final List<String> texts = new ArrayList<>();
		for(final GridItem item : grid.getItems()) {
			if(item.isVisible()) {
				texts.add(item.getText(index));
			}
		}
		return texts;
	}

	static List<String> titles(final Grid grid) {
		final List<String> titles = new ArrayList<>();
		for(final GridColumn column : grid.getVisibleColumns()) {
			titles.add(column.getText());
		}
		return titles;
	}

	static Point center(final Rectangle r) {
		return new Point(r.x + r.width / 2, r.y + r.height / 2);
	}

}
