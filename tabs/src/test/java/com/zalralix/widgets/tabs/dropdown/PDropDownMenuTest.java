/*
 * Opens a PDropDownMenu from a push button through real window-system clicks, then checks that a
 * row click fires the right item, closes the menu and leaves it able to open again.
 */
package com.zalralix.widgets.tabs.dropdown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.zalralix.widgets.tabs.TabsTestSupport;

class PDropDownMenuTest {

	/**
	 * A real click opens the menu, which stays open while the event loop runs, with one row per item; clicking
	 * the second row fires its selection and closes it; the next click opens it again.
	 */
	@Test
	void clickOnRowFiresItsSelection() {
		final Shell shell = TabsTestSupport.shell();
		try {
			final Button anchor = new Button(shell, SWT.PUSH);
			final PDropDownMenu menu = new PDropDownMenu(anchor);
			anchor.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					menu.open();
				}
			});
			shell.open();
			// Pumping lets the shell show before any events are posted to it.
			TabsTestSupport.pump(200);
			final List<String> picked = new ArrayList<>();
			for(final String text : new String[] {"Orders", "Invoices"}) {
				final PDropDownMenuItem item = new PDropDownMenuItem(menu);
				item.setText(text);
				item.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						picked.add(((PDropDownMenuItem)e.widget).getText());
					}
				});
			}
			menu.getItems()[0].setChecked(true);

			// A posted click, not notifyListeners, so the button's own press handling fires its
			// selection, which opens the menu.
			TabsTestSupport.realClick(anchor, 5, 5);
			TabsTestSupport.pump(300);
			assertTrue(menu.isOpen());
			// The menu's shell is taken as the first child shell of the test shell, and its first
			// child as the control holding the rows.
			final Control rows = shell.getShells()[0].getChildren()[0];
			// With the two rows sharing the height, three quarters down lands in the second row:
			// for a height of 40 that is y 30.
			TabsTestSupport.click(rows, 5, rows.getSize().y * 3 / 4);

			assertEquals(List.of("Invoices"), picked);
			assertFalse(menu.isOpen());
			TabsTestSupport.realClick(anchor, 5, 5);
			TabsTestSupport.pump(300);
			assertTrue(menu.isOpen());
		} finally {
			shell.dispose();
		}
	}
}
