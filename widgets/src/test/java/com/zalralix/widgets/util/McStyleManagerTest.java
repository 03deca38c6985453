/*
 * Checks the style manager settings that widgets read: the validation delay of typed text, the
 * popup picker row count, the text field style taken from the theme, the background for closed
 * models, and colour blending. The manager is a shared singleton. After each test the delay, popup
 * size and theme are reset to 600, 15 and the original theme, so later tests start from those
 * values.
 */
package com.zalralix.widgets.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.widgets.McWidgetsTestSupport;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.combo.McComboPickerWidgetModel;
import com.zalralix.widgets.models.internal.McTestModelsFactory;
import com.zalralix.widgets.ui.McTextWidget;

/**
 * The widget settings of the style manager as the widgets read them.
 */
class McStyleManagerTest {

	private Shell shell;
	private final McStyleManager manager = McStyleManager.getInstance();
	private final MiWidgetTheme original = manager.getTheme();

	@BeforeEach
	void openShell() {
		shell = McWidgetsTestSupport.shell();
	}

	@AfterEach
	void restoreDefaults() {
		// These match the values the tests assert as standard: 15 rows and a delay of at least 590
		// milliseconds.
		manager.setValidationDelay(600);
		manager.setPopupPickerVisibleSize(15);
		manager.setTheme(original);
		McWidgetsTestSupport.dispose(shell);
	}

	/** Milliseconds from a typed change until the field validates it. */
	private long validationTime() {
		final McTextWidget<?> field = McTextWidget.createTextField(shell,
				(MiTextWidgetModel)McTestModelsFactory.getInstance().getRandomIntegerModel(false, false, false));
		shell.open();
		McWidgetsTestSupport.flush();
		final long[] validated = {0};
		// Typing text that is not an integer into an integer field makes it invalid, so the
		// listener marks the moment validation ran.
		field.addInvalidStateListener(() -> validated[0] = System.nanoTime());

		final long typed = System.nanoTime();
		field.setText("12x");
		final Display display = shell.getDisplay();
		// Events are pumped until validation fires or three seconds pass. The 10 ms timer wakes
		// sleep regularly so the time limit is checked.
		while(validated[0] == 0 && System.nanoTime() - typed < 3_000_000_000L) {
			display.timerExec(10, () -> {
			});
			if(!display.readAndDispatch()) {
				display.sleep();
			}
		}
		field.dispose();
		// Converts nanoseconds to milliseconds. If validation never fired, validated[0] is still 0
		// and the result is negative, which fails the caller's lower bounds.
		return (validated[0] - typed) / 1_000_000;
	}

	@Test
	void aShorterValidationDelayValidatesTypedTextSooner() {
		final long standard = validationTime();
		manager.setValidationDelay(100);
		final long shorter = validationTime();

		assertTrue(standard >= 590, "default delay " + standard);
		// The upper bound of 500 keeps the shortened delay clearly below the standard one.
		assertTrue(shorter >= 90 && shorter < 500, "delay 100 took " + shorter);
	}

	@Test
	void aComboModelShowsAsManyRowsAsThePopupSizeSetting() {
		// Models read the popup size when created, so only a model made after the change shows 5.
		assertEquals(15, new McComboPickerWidgetModel().getVisibleSize());
		manager.setPopupPickerVisibleSize(5);
		assertEquals(5, new McComboPickerWidgetModel().getVisibleSize());
	}

	@Test
	void fieldsCreatedAfterAThemeChangeTakeItsTextFieldStyle() {
		// Copies the original text field style and changes only its foreground to red.
		final MiWidgetStyle red = McWidgetStyle.McBuilder.of(original.getTextBasedFieldStyle()).foregroundColor(McColor.rgb(255, 0, 0)).build();
		manager.setTheme(new McDefaultWidgetTheme() {
			@Override
			public MiWidgetStyle getTextBasedFieldStyle() {
				return red;
			}
		});

		final McTextWidget<?> field = McTextWidget.createTextField(shell,
				(MiTextWidgetModel)McTestModelsFactory.getInstance().getRandomStringModel(false, false, false));

		assertEquals(new RGB(255, 0, 0), field.getForeground().getRGB());
	}

	@Test
	void onlyClosedModelsGetTheGeneralBackgroundAndBlendingMultipliesChannels() {
		final com.zalralix.widgets.models.MiBasicWidgetModel open = McTestModelsFactory.getInstance().getRandomIntegerModel(false, false, false);
		// The two models differ only in the second factory argument; the one given true counts as
		// closed.
		final com.zalralix.widgets.models.MiBasicWidgetModel closed = McTestModelsFactory.getInstance().getRandomIntegerModel(false, true, false);

		assertNull(manager.getBackgroundColor(open));
		assertEquals(manager.getCurrentTheme().getGeneralBackground(), manager.getBackgroundColor(closed));
		// Channels multiply and are divided by 255 with the fraction dropped: 200*100/255 = 78.4
		// gives 78, 255*128/255 gives 128, and 0*255 gives 0.
		assertEquals(new RGB(78, 128, 0), manager.blendColors(new RGB(200, 255, 0), new RGB(100, 128, 255)));
	}
}
