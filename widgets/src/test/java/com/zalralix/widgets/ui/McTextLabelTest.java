/*
 * Checks the read-only text label built from a text model. When it is too narrow, it must shorten
 * its text with a trailing ellipsis and show the full text as a hover tooltip. Once it is wide
 * enough, it must show the text whole with no tooltip. The multiline variant must wrap rather than
 * shorten. Each test creates the label on the shared shell, fixes its size through GridData, opens
 * the shell, and then reads back the displayed text, tooltip or character positions.
 */
package com.zalralix.widgets.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.widgets.McWidgetsTestSupport.McFieldTest;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.internal.McTestTextModel;
import com.zalralix.widgets.values.McStringGuiValue;

/**
 * The read-only text label.
 */
class McTextLabelTest extends McFieldTest {

	/**
	 * One string serves as both values of the model, so the displayed text can be compared against
	 * it as a prefix or in full.
	 */
	private static final String LONG = "A rather long label text that does not fit";

	@BeforeEach
	void setUp() {
		// Before each test a separate bordered Text is created on the shell and asked to take the
		// focus, so the focus is not placed on the label under test.
		new Text(shell, SWT.BORDER).setFocus();
	}

	private static MiTextWidgetModel model() {
		// Both values of the gui value are the same long string; the three false flags are passed
		// as they stand.
		return new McTestTextModel<>(McStringDataType.getServerLimited(), McStringGuiValue.createValidGuiValue(LONG, LONG), false, false, false);
	}

	@Test
	void narrowLabelIsShortenedWithAnEllipsisAndShowsTheFullTextOnHover() {
		final McTextWidget<MiTextWidgetModel> label = McTextWidget.createLabel(shell, model());
		// An 80 pixel width hint is narrower than the long text, which forces the shortened form.
		label.setLayoutData(new GridData(80, SWT.DEFAULT));
		open();
		assertFalse(label.getEditable());
		assertTrue(label.getText().endsWith("\u2026"), label.getText());
		// Dropping the last character, the ellipsis, must leave a prefix of the full text; for
		// example "A rather…" leaves "A rather".
		assertTrue(LONG.startsWith(label.getText().substring(0, label.getText().length() - 1)));
		assertEquals(LONG, McUserInput.hoverTooltip(label, 5, 5));

		((GridData)label.getLayoutData()).widthHint = 400;
		shell.layout();
		// Widening only takes effect after the layout runs and the event loop is pumped, so the
		// text is read after both.
		McUserInput.pump(50);
		assertEquals(LONG, label.getText());
		// A null from hoverTooltip means hovering opened no new shell.
		assertEquals(null, McUserInput.hoverTooltip(label, 5, 5));
	}

	@Test
	void multilineLabelWrapsInsteadOfShortening() {
		final McTextWidget<MiTextWidgetModel> label = McTextWidget.createMultilineLabel(shell, model());
		label.setLayoutData(new GridData(80, 100));
		open();
		assertEquals(LONG, label.getText());
		// The last character lying lower than the first shows the text went onto another line,
		// while the equality above shows nothing was cut.
		assertTrue(label.getLocationAtOffset(LONG.length() - 1).y > label.getLocationAtOffset(0).y);
	}
}
