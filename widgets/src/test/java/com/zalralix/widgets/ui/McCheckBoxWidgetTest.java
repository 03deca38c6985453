/*
 * Tests McCheckBoxWidget in its plain, labeled and drop-down forms, using McTestCheckBoxModel
 * instances and the shell from McFieldTest. Tests create the widget, call open(), then click with
 * real or simulated input, press keys or call copy. They check the model's checked state, the
 * button's selection and enabled state, the number of VALUE_CHANGED notifications and the
 * clipboard text.
 */
package com.zalralix.widgets.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.junit.jupiter.api.Test;

import com.zalralix.widgets.McWidgetsTestSupport.McFieldTest;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.internal.McTestCheckBoxModel;
import com.zalralix.widgets.models.internal.McTestModelsFactory;
import com.zalralix.widgets.ui.checkboxViews.McPlainCheckboxView;

/**
 * The checkbox.
 */
class McCheckBoxWidgetTest extends McFieldTest {

	/**
	 * Opens the shell and returns the button of the plain view. The cast only works for widget
	 * types that produce McPlainCheckboxView.
	 */
	private Button show(final McCheckBoxWidget checkbox) {
		open();
		return ((McPlainCheckboxView)checkbox.getComponent()).getCheckbox();
	}

	/**
	 * The count is kept in a one-element array so the listener lambda can increase it. Only change
	 * sets containing VALUE_CHANGED are counted.
	 */
	private static int[] valueChanges(final McTestCheckBoxModel model) {
		final int[] count = {0};
		model.addListener(changes -> {
			if(changes.containsKey(MiBasicWidgetModel.VALUE_CHANGED)) {
				count[0]++;
			}
		});
		return count;
	}

	@Test
	void eachClickFlipsTheBoxOnceAndTheModelFiresValueChanged() {
		// The model starts in a random state, so each assertion is made relative to initial.
		final McTestCheckBoxModel model = (McTestCheckBoxModel)McTestModelsFactory.getInstance().getRandomCheckboxModel(false);
		final boolean initial = model.isChecked().get();
		final int[] changes = valueChanges(model);
		final Button box = show(McCheckBoxWidget.createCheckboxField(shell, model));
		assertEquals(initial, box.getSelection());
		// A real click in the middle of the button should flip the value once and fire exactly one
		// VALUE_CHANGED.
		McUserInput.realClick(box, box.getSize().x / 2, box.getSize().y / 2);
		assertEquals(!initial, model.isChecked().get());
		assertEquals(!initial, box.getSelection());
		assertEquals(1, changes[0]);
		McUserInput.realClick(box, box.getSize().x / 2, box.getSize().y / 2);
		assertEquals(initial, model.isChecked().get());
		assertEquals(initial, box.getSelection());
		assertEquals(2, changes[0]);
	}

	@Test
	void spaceTogglesTheLabeledCheckbox() {
		final McTestCheckBoxModel model = new McTestCheckBoxModel(MeGuiWidgetType.LABELED_CHECKBOX, true, false);
		final McCheckBoxWidget checkbox = McCheckBoxWidget.createCheckboxField(shell, model);
		final Button box = show(checkbox);
		assertTrue(box.getSelection());
		// Space on the component toggles the box from checked to unchecked. 'x' is then shown to
		// change nothing.
		McUserInput.key(checkbox.getComponent(), ' ', ' ', 0);
		assertFalse(model.isChecked().get());
		assertFalse(box.getSelection());
		McUserInput.key(checkbox.getComponent(), 'x', 'x', 0);
		assertFalse(model.isChecked().get());
	}

	@Test
	void copyPutsTheCheckStateOnTheClipboard() {
		final McTestCheckBoxModel model = new McTestCheckBoxModel(MeGuiWidgetType.CHECKBOX, true, false);
		final McCheckBoxWidget checkbox = McCheckBoxWidget.createCheckboxField(shell, model);
		show(checkbox);
		((McPlainCheckboxView)checkbox.getComponent()).copy();
		final Clipboard clipboard = new Clipboard(shell.getDisplay());
		// Copying a checked box puts the text "true" on the clipboard.
		assertEquals("true", clipboard.getContents(TextTransfer.getInstance()));
		clipboard.dispose();
	}

	@Test
	void closedCheckboxIgnoresClicksUntilOpened() {
		// An unchecked, closed box: the button is disabled and a click leaves the model unchecked
		// until setClosed(false).
		final McTestCheckBoxModel model = new McTestCheckBoxModel(MeGuiWidgetType.CHECKBOX, false, true);
		final Button box = show(McCheckBoxWidget.createCheckboxField(shell, model));
		assertFalse(box.getEnabled());
		McUserInput.realClick(box, box.getSize().x / 2, box.getSize().y / 2);
		assertFalse(model.isChecked().get());
		model.setClosed(false);
		assertTrue(box.getEnabled());
		McUserInput.realClick(box, box.getSize().x / 2, box.getSize().y / 2);
		assertTrue(model.isChecked().get());
	}

	/** The drop-down type opens its Yes/No list, and picking No unchecks the model. */
	@Test
	void theWidgetTypeChoosesTheViewAndTheDropDownPicks() {
		final McTestCheckBoxModel model = new McTestCheckBoxModel(MeGuiWidgetType.DROPDOWN_CHECKBOX, true, false);
		final McCheckBoxWidget dropdown = McCheckBoxWidget.createCheckboxField(shell, model);
		// Building a checkbox from a TEXT_FIELD model throws a RuntimeException.
		assertThrows(RuntimeException.class, () -> McCheckBoxWidget.createCheckboxField(shell, new McTestCheckBoxModel(MeGuiWidgetType.TEXT_FIELD, true, false)));
		final McPopupPickerWidget<?> picker = (McPopupPickerWidget<?>)dropdown.getComponent();
		open();
		// A click 5 pixels from the right edge of the picker opens its popup list.
		McUserInput.click(picker, picker.getSize().x - 5, picker.getSize().y / 2);
		assertTrue(picker.isPopupVisible());
		final Grid list = picker.getPopupContent().getGroupViewers().get(0).getGrid();
		assertEquals(2, list.getItemCount());
		// Row 1 of the two-row list is No, and clicking it unchecks the model.
		final Rectangle no = list.getItem(1).getBounds(0);
		McUserInput.click(list, no.x + 2, no.y + 2);
		assertFalse(model.isChecked().get());
	}
}
