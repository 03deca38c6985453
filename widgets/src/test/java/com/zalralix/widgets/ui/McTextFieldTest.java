/*
 * Types into single-line fields as a user does and checks the shown text, the model value and
 * painted pixels. The amount is formatted on focus loss and an invalid amount gets a red border
 * only after the validation delay. Regional date and time formats are parsed. Closed and waiting
 * fields are read-only with their own backgrounds. An empty mandatory field shows a shadow title
 * and a marker. A narrow field truncates with a tooltip, Tab is held until released, and pasted
 * whitespace is collapsed. field only creates the widget in the shared shell, and show opens the
 * shell after all fields exist.
 */
package com.zalralix.widgets.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.junit.jupiter.api.Test;

import com.zalralix.api.data.type.McDateDataType;
import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.widgets.McWidgetsTestSupport.McFieldTest;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.internal.McTestModelsFactory;
import com.zalralix.widgets.models.internal.McTestTextModel;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.values.McDateGuiValue;
import com.zalralix.widgets.values.McStringGuiValue;

/**
 * The single-line typed field, typed into as a user does.
 */
class McTextFieldTest extends McFieldTest {

	/**
	 * Only creates the field and sets its width; nothing is laid out or shown until show.
	 */
	private McTextWidget<MiTextWidgetModel> field(final MiTextWidgetModel model, final int width) {
		final McTextWidget<MiTextWidgetModel> field = McTextWidget.createTextField(shell, model);
		field.setLayoutData(new GridData(width, SWT.DEFAULT));
		return field;
	}

	/**
	 * A valid string model with the given value in both slots, plus the mandatory flag and shadow
	 * title.
	 */
	private static McTestTextModel<?, ?> text(final String value, final boolean mandatory, final String shadowTitle) {
		return new McTestTextModel<>(McStringDataType.getServerLimited(), McStringGuiValue.createValidGuiValue(value, value), mandatory, false, false, shadowTitle);
	}

	private void show() {
		open();
	}

	@Test
	void amountIsFormattedOnFocusLossAndInvalidInputTurnsTheBorderRedAfterTheDelay() {
		final MiTextWidgetModel model = (MiTextWidgetModel)McTestModelsFactory.getInstance().getRandomAmountModel(false, false, false);
		final McTextWidget<MiTextWidgetModel> amount = field(model, 200);
		final McTextWidget<MiTextWidgetModel> other = field((MiTextWidgetModel)McTestModelsFactory.getInstance().getRandomStringModel(false, false, false), 200);
		show();
		amount.setFocus();
		McUserInput.pump(50);
		McUserInput.type(amount, "1234.5");
		// Moving focus to the other field is what triggers formatting: "1234.5" becomes
		// "1,234.50", and the model receives the same formatted text.
		other.setFocus();
		McUserInput.pump(50);
		assertEquals("1,234.50", amount.getText());
		assertEquals("1,234.50", model.getGuiValue(true, false));

		amount.setFocus();
		McUserInput.pump(50);
		// The test expects "1.234" to fail validation for this amount field.
		McUserInput.type(amount, "1.234");
		final RGB red = McStyleManager.getInstance().getCurrentTheme().getBorderInvalidActiveBottom();
		McUserInput.pump(100);
		// Pixel x 0 at half height lies on the border. After only 100 ms it must not be red yet.
		assertNotEquals(red, McUserInput.pixel(amount, 0, amount.getSize().y / 2), "red before the validation delay");
		// Pumping the full delay on top brings the invalid border colour.
		McUserInput.pump(McStyleManager.getInstance().getValidationDelay());
		assertEquals(red, McUserInput.pixel(amount, 0, amount.getSize().y / 2));
	}

	@Test
	void dateAndTimeFieldsParseTheRegionalShortFormats() {
		final McTestTextModel<?, ?> date = new McTestTextModel<>(McDateDataType.get(), new McDateGuiValue(Calendar.getInstance()), false, false, false);
		final MiTextWidgetModel time = (MiTextWidgetModel)McTestModelsFactory.getInstance().getRandomTimeModel(false, false, false);
		final McTextWidget<MiTextWidgetModel> dateField = field(date, 200);
		final McTextWidget<MiTextWidgetModel> timeField = field(time, 200);
		show();
		dateField.setFocus();
		McUserInput.pump(50);
		McUserInput.type(dateField, "3/15/2021");
		timeField.setFocus();
		McUserInput.pump(50);
		// Focus leaves the date field here, so its text is committed before the time is typed.
		McUserInput.type(timeField, "5:07 PM");
		// Moving focus back commits the time, which is then shown with seconds as "5:07:00 PM".
		dateField.setFocus();
		McUserInput.pump(50);
		assertEquals("3/15/2021", dateField.getText());
		final Calendar parsed = (Calendar)date.getModelValue().getValidValue();
		assertEquals(2021, parsed.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, parsed.get(Calendar.MONTH));
		assertEquals(15, parsed.get(Calendar.DAY_OF_MONTH));
		assertEquals("5:07:00 PM", timeField.getText());
		// 30 February does not exist, so the model reports an invalid value straight after typing,
		// without a focus change.
		McUserInput.type(dateField, "2/30/2021");
		assertFalse(date.isValueValid());
	}

	@Test
	void closedAndWaitingFieldsAreReadOnlyWithTheirOwnBackground() {
		final McTestTextModel<?, ?> model = (McTestTextModel<?, ?>)McTestModelsFactory.getInstance().getRandomStringModel(false, true, false);
		final McTextWidget<MiTextWidgetModel> field = field(model, 200);
		show();
		assertFalse(field.getEditable());
		// Closed is shown with the table style's read-only background.
		assertEquals(McStyleManager.getInstance().getTableStyle().getDefaultBackgroundRo(), field.getBackground().getRGB());
		model.setClosed(false);
		assertTrue(field.getEditable());
		assertNotEquals(McStyleManager.getInstance().getTableStyle().getDefaultBackgroundRo(), field.getBackground().getRGB());
		// Waiting also makes the field read-only, with its own theme background, until cleared.
		model.setWaiting(true);
		assertFalse(field.getEditable());
		assertEquals(McStyleManager.getInstance().getCurrentTheme().getWaitingBackground(), field.getBackground().getRGB());
		model.setWaiting(false);
		assertTrue(field.getEditable());
	}

	@Test
	void emptyMandatoryFieldShowsShadowTitleAndMarkerUntilTextIsTyped() {
		final McTextWidget<MiTextWidgetModel> field = field(text("", true, "Your name"), 200);
		show();
		final RGB shadow = McStyleManager.getInstance().getCurrentTheme().getShadowText();
		final org.eclipse.swt.graphics.Image marker = McStyleManager.getInstance().getMandatoryMarker();
		final org.eclipse.swt.graphics.ImageData markerData = marker.getImageData();
		int opaque = 0;
		// Steps through the marker pixels in row-major order until it finds the first fully opaque
		// one. Index n maps to (n % width, n / width): for a width of 8, n = 10 is column 2, row
		// 1.
		while(markerData.getAlpha(opaque % markerData.width, opaque / markerData.width) < 255) {
			opaque++;
		}
		// Where that pixel should land if the marker sits at the right of the client area, inside
		// the right margin and centred vertically.
		final int markerX = field.getClientArea().width - markerData.width - field.getRightMargin() + opaque % markerData.width;
		final int markerY = (field.getClientArea().height - markerData.height) / 2 + opaque / markerData.width;
		// The expected colour is read from the marker's own palette, so the check needs no fixed
		// colour.
		final RGB markerColour = markerData.palette.getRGB(markerData.getPixel(opaque % markerData.width, opaque / markerData.width));
		assertTrue(McUserInput.shows(field, shadow));
		assertEquals(markerColour, McUserInput.pixel(field, markerX, markerY));

		field.setFocus();
		McUserInput.type(field, "Bob");
		McUserInput.pump(50);
		// Typing "Bob" removes both the shadow title and the marker.
		assertFalse(McUserInput.shows(field, shadow));
		assertNotEquals(markerColour, McUserInput.pixel(field, markerX, markerY));
	}

	@Test
	void narrowFieldShowsSecondaryValueAndFullTextInItsTooltip() {
		final McTestTextModel<?, ?> amount = (McTestTextModel<?, ?>)McTestModelsFactory.getInstance().getRandomAmountModel(false, false, false);
		amount.setSecondaryField(text("EUR", false, null));
		final McTextWidget<MiTextWidgetModel> wide = field(text("short", false, null), 200);
		final McTextWidget<MiTextWidgetModel> narrow = field(amount, 30);
		show();
		assertTrue(narrow.getText().endsWith("\u2026"));
		// At 30 pixels the amount is truncated, and its tooltip shows the secondary value, a space
		// and the full text. The wide field's text fits, so it has no tooltip.
		assertEquals("EUR " + amount.getGuiValue(true, false), McUserInput.hoverTooltip(narrow, 5, 5));
		assertEquals(null, McUserInput.hoverTooltip(wide, 5, 5));
	}

	@Test
	void tabStaysInTheFieldUntilTheHostReleasesIt() {
		final McTextWidget<MiTextWidgetModel> field = field(text("x", false, null), 200);
		show();
		// Before release, the traverse helper returns false for Tab and true for Return. After
		// releaseTraverse, it returns true for Tab as well.
		assertFalse(McUserInput.traverse(field, SWT.TRAVERSE_TAB_NEXT, SWT.TAB, true));
		assertTrue(McUserInput.traverse(field, SWT.TRAVERSE_RETURN, SWT.CR, true));
		field.releaseTraverse();
		assertTrue(McUserInput.traverse(field, SWT.TRAVERSE_TAB_NEXT, SWT.TAB, true));
	}

	@Test
	void ctrlVPastesClipboardWhitespaceAsSingleSpaces() {
		final McTestTextModel<?, ?> model = text("", false, null);
		final McTextWidget<MiTextWidgetModel> field = field(model, 200);
		show();
		final Clipboard clipboard = new Clipboard(shell.getDisplay());
		clipboard.setContents(new Object[] {"a\n\t b"}, new Transfer[] {TextTransfer.getInstance()});
		clipboard.dispose();
		field.setFocus();
		// 0x16 is the control character a Ctrl+V keystroke carries, sent with key code 'v' and the
		// CTRL mask.
		McUserInput.key(field, (char)0x16, 'v', SWT.CTRL);
		// The newline, tab and space between "a" and "b" collapse into one space, in the field and
		// in the model.
		assertEquals("a b", field.getText());
		assertEquals("a b", model.getGuiValue(true, false));
	}
}
