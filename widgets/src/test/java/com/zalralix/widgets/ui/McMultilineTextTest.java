/*
 * Drives the multi-line text field by typing and checks where error underlines appear in its style
 * ranges. Spelling errors are marked only after the validation delay. Choosing a spelling proposal
 * from the context menu contributions replaces the word. Without spell checking only surrogate
 * characters get marked, with a tooltip. A closed field is not checked until it reopens. model
 * builds an empty field model, optionally with the theme's multi-line style. show creates the
 * widget, focuses it and pumps events so typed keys reach it.
 */
package com.zalralix.widgets.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.widgets.McWidgetsTestSupport.McFieldTest;
import com.zalralix.widgets.MiMenuContributingWidget;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.internal.McTestTextModel;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.values.McStringGuiValue;

/**
 * The multi-line text with spell checking; the spelling fixes it offers for the context menu.
 */
class McMultilineTextTest extends McFieldTest {

	/**
	 * Underline colours the tests expect for misspelt words and for unsupported characters.
	 */
	private static final RGB SPELLING = new RGB(252, 76, 63);
	private static final RGB ILLEGAL = new RGB(255, 140, 0);

	/**
	 * An empty long-text field as the host builds it: the model carries the multi-line style of the theme, or the
	 * sample's empty style.
	 */
	private McTestTextModel<?, ?> model(final boolean multilineStyle) {
		final McTestTextModel<?, ?> model = new McTestTextModel<>(McStringDataType.getServerLimited(), McStringGuiValue.createValidGuiValue("", ""), false, false, false);
		if(multilineStyle) {
			model.setWidgetStyle(McStyleManager.getInstance().getTheme().getMultilineTextFieldStyle());
		}
		return model;
	}

	private McTextWidget<MiTextWidgetModel> show(final MiTextWidgetModel model, final boolean spelling) {
		final McTextWidget<MiTextWidgetModel> text = McTextWidget.createMultilineWidget(shell, model, spelling);
		text.setLayoutData(new GridData(300, 100));
		shell.layout();
		shell.open();
		text.setFocus();
		McUserInput.pump(100);
		return text;
	}

	/**
	 * Collects the colours of every error-style underline whose range [start, start + length)
	 * covers the offset. The list is empty when none does, and holds more than one colour if
	 * ranges overlap.
	 */
	private static List<RGB> underlines(final McTextWidget<?> text, final int offset) {
		final List<RGB> colours = new ArrayList<>();
		for(final StyleRange range : text.getStyleRanges()) {
			if(range.start <= offset && offset < range.start + range.length && range.underlineStyle == SWT.UNDERLINE_ERROR) {
				colours.add(range.underlineColor.getRGB());
			}
		}
		return colours;
	}

	@Test
	void altEnterAddsALineTabAndEnterDoNotAndMisspeltWordsAreUnderlinedAfterTheDelay() {
		final McTestTextModel<?, ?> model = model(true);
		final McTextWidget<MiTextWidgetModel> text = show(model, true);
		McUserInput.type(text, "Ths is");
		// Plain Enter and Tab are expected to add nothing, and Alt+Enter to add the line break.
		// Carriage returns are stripped before comparing, so the check holds with either line
		// ending.
		McUserInput.key(text, '\r', SWT.CR, 0);
		McUserInput.key(text, '\t', SWT.TAB, 0);
		McUserInput.key(text, '\r', SWT.CR, SWT.ALT);
		McUserInput.type(text, "wrng");
		assertEquals("Ths is\nwrng", text.getText().replace("\r", ""));
		// The model is compared with the raw widget text, so it must hold the same line ending.
		assertEquals(text.getText(), model.getGuiValue(true, false));
		// Nothing is underlined before the delay has passed.
		assertEquals(List.of(), underlines(text, 0));
		McUserInput.pump(McStyleManager.getInstance().getValidationDelay() + 200);
		assertEquals(List.of(SPELLING), underlines(text, 0));
		// Offset 0 falls in "Ths" and offset 4 in "is". Only the misspelt words are marked.
		assertEquals(List.of(), underlines(text, 4));
		assertEquals(List.of(SPELLING), underlines(text, text.getText().indexOf("wrng")));
	}

	@Test
	void choosingASpellingProposalReplacesTheWord() {
		final McTestTextModel<?, ?> model = model(true);
		final McTextWidget<MiTextWidgetModel> text = show(model, true);
		McUserInput.type(text, "Ths is rihgt");
		McUserInput.pump(McStyleManager.getInstance().getValidationDelay() + 200);
		// Offset 8 is a character inside "rihgt", which starts at offset 7.
		final Rectangle word = text.getTextBounds(8, 8);
		final Event enter = new Event();
		enter.x = word.x;
		enter.y = word.y;
		// The mouse is moved onto the word before the menu is asked for its contributions, at a
		// display point one pixel in and at half the character's height.
		text.notifyListeners(SWT.MouseEnter, enter);
		final Collection<? extends MiMenuContributingWidget.MiMenuItem> items = text.getMenuContributions(text.toDisplay(word.x + 1, word.y + word.height / 2));
		MiMenuContributingWidget.MiMenuItem right = null;
		for(final MiMenuContributingWidget.MiMenuItem item : items) {
			// Picks the proposal titled "right"; if several match, the last one wins.
			if(item.getTitle().asString().equals("right")) {
				right = item;
			}
		}
		right.runAction();
		assertEquals("Ths is right", text.getText());
		assertEquals("Ths is right", model.getGuiValue(true, false));
		// Offset 4 is in the correct word "is", which must offer no proposals.
		final Rectangle correct = text.getTextBounds(4, 4);
		assertEquals(0, text.getMenuContributions(text.toDisplay(correct.x + 1, correct.y + correct.height / 2)).size());
	}

	@Test
	void withoutSpellCheckingOnlySurrogateCharactersAreMarked() {
		final McTextWidget<MiTextWidgetModel> text = show(model(false), false);
		// The surrogate pair is one character, U+1F600, taking offsets 4 and 5.
		McUserInput.type(text, "Ths \uD83D\uDE00");
		McUserInput.pump(McStyleManager.getInstance().getValidationDelay() + 200);
		assertEquals(List.of(), underlines(text, 0));
		assertEquals(List.of(ILLEGAL), underlines(text, 4));
		// Falls back to (0, 0) when the bounds come back with a negative x. Otherwise it aims 2
		// pixels inside the character.
		final Point mouse = text.getTextBounds(4, 5).x < 0 ? new Point(0, 0) : new Point(text.getTextBounds(4, 5).x + 2, text.getTextBounds(4, 5).y + 2);
		final Event enter = new Event();
		enter.x = mouse.x;
		enter.y = mouse.y;
		text.notifyListeners(SWT.MouseEnter, enter);
		// Enter then Move, so the widget sees the mouse over the character before the tooltip is
		// read.
		text.notifyListeners(SWT.MouseMove, enter);
		assertEquals("The character U+1F600 is not supported.", McUserInput.hoverTooltip(text, mouse.x, mouse.y));
	}

	@Test
	void closedTextIsNotSpellChecked() {
		final McTestTextModel<?, ?> model = new McTestTextModel<>(McStringDataType.getServerLimited(), McStringGuiValue.createValidGuiValue("Ths is", "Ths is"), false, true, false);
		final McTextWidget<MiTextWidgetModel> text = show(model, true);
		McUserInput.pump(McStyleManager.getInstance().getValidationDelay() + 200);
		assertEquals(List.of(), underlines(text, 0));
		model.setClosed(false);
		// Checked without pumping for the delay, so reopening is expected to mark the words at
		// once.
		assertTrue(underlines(text, 0).contains(SPELLING));
	}
}
