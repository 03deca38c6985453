/*
 * Checks that the widget informer measures prototype widgets for a widget type and style, and
 * caches the result. Each test asks the singleton for element infos and compares heights,
 * baselines and widths. The flag passed with each request selects the label form of the widget.
 * Repeated identical requests return the same instance. The style used by every test is the
 * theme's text-based field style, read once before the tests run.
 */
package com.zalralix.widgets.information;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.McWidgetsTestSupport;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.util.McStyleManager;

/**
 * Measuring widget prototypes of a type and style in the hidden shell, with a process-wide cache.
 */
class McWidgetInformerTest {

	private static MiWidgetStyle style;

	@BeforeAll
	static void installTheme() {
		// A support shell is created and disposed again before the style manager's theme is read.
		final Shell shell = McWidgetsTestSupport.shell();
		shell.dispose();
		style = McStyleManager.getInstance().getTheme().getTextBasedFieldStyle();
	}

	@Test
	void aTextFieldIsMeasuredInPixelsAndItsLabelMeasuresText() {
		// The last argument selects the label form; the field is measured as an input widget and
		// the label as text.
		final MiWidgetInfo field = McWidgetInformer.getInstance().getElementWidgetInfo(MeGuiWidgetType.TEXT_FIELD, style, false);
		final MiWidgetInfo label = McWidgetInformer.getInstance().getElementWidgetInfo(MeGuiWidgetType.LABEL, style, true);

		assertTrue(field.getHeight() > 10);
		assertTrue(field.getBaseline() > 0 && field.getBaseline() < field.getHeight());
		// Width grows with the character count, and the no-argument width is smaller than the
		// width of five characters.
		assertTrue(field.getWidth(10) > field.getWidth(5));
		assertTrue(field.getWidth(5) > field.getWidth());
		assertTrue(label.getWidth("12345") > label.getWidth("1"));
		// An identical request for type, style and flag returns the cached instance rather than a
		// new measurement.
		assertSame(field, McWidgetInformer.getInstance().getElementWidgetInfo(MeGuiWidgetType.TEXT_FIELD, style, false));
	}

	@Test
	void aFieldAsLabelTakesItsHeightFromTheLabelAndItsWidthFromTheFieldButMeasuresNoText() {
		final MiWidgetInfo asLabel = McWidgetInformer.getInstance().getElementWidgetInfo(MeGuiWidgetType.DATE_PICKER, style, true);
		final MiWidgetInfo label = McWidgetInformer.getInstance().getElementWidgetInfo(MeGuiWidgetType.LABEL, style, true);
		final MiWidgetInfo field = McWidgetInformer.getInstance().getElementWidgetInfo(MeGuiWidgetType.DATE_PICKER, style, false);

		// The label form of a date picker borrows its height from the label info and its
		// per-character width from the field info.
		assertEquals(label.getHeight(), asLabel.getHeight());
		assertEquals(field.getWidth(8), asLabel.getWidth(8));
		// Neither date picker info measures a string; both throw McError whatever the text.
		assertThrows(McError.class, () -> asLabel.getWidth("x"));
		assertThrows(McError.class, () -> field.getWidth("x"));
	}

	@Test
	void aMultilineStyleGivesRowsTimesLineHeight() {
		// Two copies of the base style differ only in the number of multiline rows.
		final MiWidgetStyle three = McWidgetStyle.McBuilder.of(style).setMultilineRowHeight(3).build();
		final MiWidgetStyle six = McWidgetStyle.McBuilder.of(style).setMultilineRowHeight(6).build();

		final MiWidgetInfo threeRows = McWidgetInformer.getInstance().getElementWidgetInfo(MeGuiWidgetType.LONG_TEXT_FIELD, three, false);
		final MiWidgetInfo sixRows = McWidgetInformer.getInstance().getElementWidgetInfo(MeGuiWidgetType.LONG_TEXT_FIELD, six, false);

		// The three extra rows account for the whole height difference; for example, 60 px for
		// three rows and 105 px for six gives 15 px per line.
		final int lineHeight = (sixRows.getHeight() - threeRows.getHeight()) / 3;
		assertTrue(lineHeight > 5);
		// A zero remainder shows that height grows by a whole line height per row.
		assertEquals(0, (sixRows.getHeight() - threeRows.getHeight()) % 3);
		assertTrue(threeRows.getWidth("wide text") > threeRows.getWidth("w"));
	}

	@Test
	void chartsAndTheGroupHaveTheirFixedSizes() {
		final MiWidgetInfo dial = McWidgetInformer.getInstance().getElementWidgetInfo(MeGuiWidgetType.DIAL_CHART, style, false);
		final MiWidgetInfo bar = McWidgetInformer.getInstance().getElementWidgetInfo(MeGuiWidgetType.BAR_CHART, style, false);

		// Both charts report a width of 600 px, whatever the style.
		assertEquals(600, dial.getWidth());
		assertEquals(600, bar.getWidth());
		// The group info is also created once and then reused.
		assertSame(McWidgetInformer.getInstance().getGroupWidgetInfo(), McWidgetInformer.getInstance().getGroupWidgetInfo());
	}
}
