/*
 * Checks the native read-only label: a text too wide for its width is cut with an ellipsis and
 * keeps the full text as tooltip. It shows the full text while focused. A new model value replaces
 * the text, and a fitting text has no tooltip. A second text field in the shell gives focus
 * somewhere to go.
 */
package com.zalralix.widgets.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.widgets.McWidgetsTestSupport.McFieldTest;
import com.zalralix.widgets.models.internal.McTestTextModel;
import com.zalralix.widgets.values.McStringGuiValue;

/**
 * The native read-only label.
 */
class McPlainLabelWidgetTest extends McFieldTest {

	private static final String LONG = "A rather long label text that does not fit";

	private Text other;

	@BeforeEach
	void setUp() {
		// Created fresh before each test so show can move focus away from the label.
		other = new Text(shell, SWT.BORDER);
	}

	private static McTestTextModel<McStringGuiValue, String> model(final String value) {
		return new McTestTextModel<>(McStringDataType.getServerLimited(), McStringGuiValue.createValidGuiValue(value, value), false, false, false);
	}

	private Text show(final McPlainLabelWidget label, final int width) {
		final Text text = (Text)label.getComponent();
		text.setLayoutData(new GridData(width, SWT.DEFAULT));
		shell.layout();
		shell.open();
		// Focus starts on the other field, so the label begins unfocused and shortened.
		other.setFocus();
		McUserInput.pump(100);
		return text;
	}

	@Test
	void shortenedUntilFocusedAndAgainWhenFocusLeaves() {
		final Text text = show(new McPlainLabelWidget(shell, model(LONG)), 80);
		// At 80 pixels the long text must end in the ellipsis character, with the full text as
		// tooltip.
		assertTrue(text.getText().endsWith("\u2026"), text.getText());
		assertEquals(LONG, text.getToolTipText());
		text.setFocus();
		McUserInput.pump(50);
		assertEquals(LONG, text.getText());
		other.setFocus();
		McUserInput.pump(50);
		assertTrue(text.getText().endsWith("\u2026"), text.getText());
	}

	@Test
	void newModelValueIsShownAndAFittingTextHasNoTooltip() {
		final McTestTextModel<McStringGuiValue, String> model = model(LONG);
		final Text text = show(new McPlainLabelWidget(shell, model), 200);
		model.setModelValue(McStringGuiValue.createValidGuiValue("short", "short"));
		// Checked without pumping, so the label updates as soon as the change fires. At 200 pixels
		// "short" fits, so no tooltip is set.
		model.fireValueChaged();
		assertEquals("short", text.getText());
		assertNull(text.getToolTipText());
	}
}
