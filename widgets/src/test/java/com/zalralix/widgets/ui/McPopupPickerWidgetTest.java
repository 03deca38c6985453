/*
 * Checks the popup picker over a four-item combo model. The popup opens from the arrow at the
 * right edge, and a click on an item sets the text and fires one value change. Escape leaves the
 * value alone. A typed digit jumps to the matching item, and arrow traversal steps through the
 * items. A listener on the model counts VALUE_CHANGED notifications, and show resets the count
 * once the field is up.
 */
package com.zalralix.widgets.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.zalralix.widgets.McWidgetsTestSupport.McFieldTest;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.combo.McComboPickerWidgetModel;

/**
 * The popup picker (combo).
 */
class McPopupPickerWidgetTest extends McFieldTest {

	private McComboPickerWidgetModel model;
	/**
	 * Reset in show, so changes fired while the field is built and focused do not count.
	 */
	private int valueChanges;

	@BeforeEach
	void setUp() {
		model = new McComboPickerWidgetModel();
		model.setItems(new String[] {"10", "25", "50", "100"});
		model.addListener(changes -> {
			if(changes.containsKey(MiBasicWidgetModel.VALUE_CHANGED)) {
				valueChanges++;
			}
		});
	}

	private McPopupPickerWidget<?> show() {
		final McPopupPickerWidget<?> picker = McPopupPickerWidget.createPopupPickerCardField(shell, model);
		picker.setLayoutData(new GridData(200, SWT.DEFAULT));
		shell.layout();
		shell.open();
		picker.setFocus();
		McUserInput.pump(100);
		valueChanges = 0;
		return picker;
	}

	private static Grid list(final McPopupPickerWidget<?> picker) {
		// The popup's first group viewer holds the item list.
		return picker.getPopupContent().getGroupViewers().get(0).getGrid();
	}

	/** A real click opens the popup, which stays open while the event loop runs (the parent's Deactivate arrives). */
	@Test
	void clickingTheArrowThenFiftyShowsFiftyAndFiresValueChanged() {
		final McPopupPickerWidget<?> picker = show();
		assertEquals("10", picker.getText());
		// A click through the platform rather than to the listeners only, so the popup must also
		// survive the parent shell's deactivation.
		McUserInput.realClick(picker, picker.getSize().x - 5, picker.getSize().y / 2);
		McUserInput.pump(300);
		assertTrue(picker.isPopupVisible());
		final Grid list = list(picker);
		assertEquals(4, list.getItemCount());
		// Items keep the model's order, so index 2 is "50".
		assertEquals("50", list.getItem(2).getText(0));
		final Rectangle fifty = list.getItem(2).getBounds(0);
		// Clicks 2 pixels inside the item's first cell.
		McUserInput.click(list, fifty.x + 2, fifty.y + 2);
		assertEquals("50", picker.getText());
		assertEquals(1, valueChanges);
		McUserInput.pump(100);
		assertFalse(picker.isPopupVisible());
	}

	@Test
	void closingRightAfterTypingLeavesNoSearchBehind() {
		final McPopupPickerWidget<?> picker = show();
		// Disposes straight after a key that would start a search, then pumps. The test passes if
		// pending work does not throw against the disposed widget.
		McUserInput.type(picker, "5");
		picker.dispose();
		McUserInput.pump(300);
	}

	/** The click reaches the arrow part and the widget's own mouse listener: the popup opens once and keeps its keys. */
	@Test
	void arrowClickOpensAndEscapeCloses() {
		final McPopupPickerWidget<?> picker = show();
		McUserInput.click(picker, picker.getSize().x - 5, picker.getSize().y / 2);
		assertTrue(picker.isPopupVisible());
		// Escape goes to the popup list, which holds the keys while open.
		McUserInput.key(list(picker), (char)0, SWT.ESC, 0);
		McUserInput.pump(100);
		assertFalse(picker.isPopupVisible());
		assertEquals("10", picker.getText());
		assertEquals(0, valueChanges);
	}

	@Test
	void typingADigitJumpsToTheMatchingItemAndArrowsStepThroughTheItems() {
		final McPopupPickerWidget<?> picker = show();
		// Only "50" of the four items starts with 5. The pump covers the time before the jump
		// happens.
		McUserInput.key(picker, '5', '5', 0);
		McUserInput.pump(400);
		assertEquals("50", picker.getText());
		// Next from "50" gives "100", and two steps back from "100" give "25".
		McUserInput.traverse(picker, SWT.TRAVERSE_ARROW_NEXT, SWT.ARROW_DOWN, false);
		McUserInput.pump(100);
		assertEquals("100", picker.getText());
		McUserInput.traverse(picker, SWT.TRAVERSE_ARROW_PREVIOUS, SWT.ARROW_UP, false);
		McUserInput.traverse(picker, SWT.TRAVERSE_ARROW_PREVIOUS, SWT.ARROW_UP, false);
		McUserInput.pump(100);
		assertEquals("25", picker.getText());
	}
}
