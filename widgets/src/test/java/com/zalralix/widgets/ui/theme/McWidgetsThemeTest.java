/*
 * Checks that a widget theme fed settings through property change events, the way a preference
 * store feeds them, changes the cell colours the style manager reports and notifies the theme's
 * change listeners. Before each test the theme is loaded from the default properties resource and
 * installed as the manager's current theme. After each test the theme that was current before is
 * put back. The change listener is added only after loading, so the changes list holds just the
 * events a test sends itself.
 */
package com.zalralix.widgets.ui.theme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.zalralix.ui.style.McThemeColors;
import com.zalralix.widgets.ui.table.McCellState;
import com.zalralix.widgets.util.McStyleManager;

/**
 * The widget colour theme, installed and changed by property change as a preference store does.
 */
class McWidgetsThemeTest {

	private final McStyleManager manager = McStyleManager.getInstance(Display.getDefault());
	/**
	 * Read when JUnit creates the instance for each test, before install replaces it, so restore
	 * puts back the theme that was current before.
	 */
	private final MiWidgetsTheme previous = manager.getCurrentTheme();
	private final McWidgetsTheme theme = new McWidgetsTheme();
	private final List<String> changes = new ArrayList<>();

	@BeforeEach
	void install() throws IOException {
		final Properties settings = new Properties();
		try(InputStream in = MiWidgetsTheme.class.getResourceAsStream("default-theme.properties")) {
			settings.load(in);
		}
		for(final String id : settings.stringPropertyNames()) {
			final String value = settings.getProperty(id);
			// Ids that MeRatio knows are sent as Integer and all others as the raw string; the
			// ratios test shows a ratio sent as a string throws ClassCastException.
			change(id, MiWidgetsTheme.MeRatio.get(id) != null ? (Object)Integer.valueOf(value) : value);
		}
		manager.setCurrentTheme(theme);
		theme.addChangeListener(() -> changes.add("changed"));
	}

	@AfterEach
	void restore() {
		manager.setCurrentTheme(previous);
	}

	private void change(final String id, final Object value) {
		// The old value is left null and the theme itself is the event source.
		theme.propertyChange(new PropertyChangeEvent(theme, id, null, value));
	}

	/** The background the table paints for the current cell of an editable row in the active pane. */
	private RGB currentCell() {
		final McCellState cell = new McCellState();
		cell.setActivePaneState(true);
		cell.setEditableState(true);
		cell.setCurrentRow(true);
		cell.setCurrentCell(true);
		return manager.getTableStyle().getCellBackgroundColor(cell);
	}

	@Test
	void settingTheHighlightColourChangesTheCurrentCellColourAndTellsTheListeners() {
		final RGB before = currentCell();

		change("field.highlight", "255,0,0");

		assertEquals(List.of("changed"), changes);
		final RGB after = currentCell();
		assertNotEquals(before, after);
		// With the loaded settings, the current cell is the read-write background blended toward
		// the highlight with weight 0.2, here toward red 255,0,0.
		assertEquals(McThemeColors.blend(theme.getBackgroundRw(), new RGB(255, 0, 0), 0.2), after);
	}

	@Test
	void ratiosArriveAsPercentagesAndWeighTheHighlight() {
		change("field.highlight", "0,0,0");
		// The ratio arrives as the percentage 50 and weighs the blend as 0.5.
		change("highlight.in.current.rw", 50);

		assertEquals(McThemeColors.blend(theme.getBackgroundRw(), new RGB(0, 0, 0), 0.5), currentCell());
		assertThrows(ClassCastException.class, () -> change("highlight.in.current.rw", "50"));
	}

	@Test
	void unknownPropertiesStillNotifyAndEachListenerIsCalledOnce() {
		final List<String> other = new ArrayList<>();
		final MiWidgetsTheme.MiChangeListener listener = () -> other.add("changed");
		theme.addChangeListener(listener);
		// The same listener is added twice, yet the single entry asserted below shows it is called
		// once per change.
		theme.addChangeListener(listener);

		change("no.such.setting", "x");
		assertEquals(List.of("changed"), other);
		assertEquals(List.of("changed"), changes);

		theme.removeChangeListener(listener);
		// After removal the other list stays at one entry, while the known text setting is still
		// applied.
		change("table.root.restrictive.text", "Root");
		assertEquals(1, other.size());
		assertEquals("Root", theme.getRootRestrictiveText());
	}
}
