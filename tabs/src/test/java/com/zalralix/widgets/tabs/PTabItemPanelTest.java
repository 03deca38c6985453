/*
 * Checks a PTabItemPanel on its own: the title it joins from a path of segments, and the selection
 * event that a click on its first child fires.
 */
package com.zalralix.widgets.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class PTabItemPanelTest {

	/** A painted path title with a marked segment; a click on the tab fires a selection. */
	@Test
	void pathTitleAndClickSelection() {
		final Shell shell = TabsTestSupport.shell();
		try {
			final PTabItemPanel panel = new PTabItemPanel(shell, SWT.TOP);
			panel.setText(new String[] {"Sales", "Invoices"});
			panel.setMarkedTitleIndex(1);
			final List<SelectionEvent> selections = new ArrayList<>();
			panel.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					selections.add(e);
				}
			});
			shell.open();
			TabsTestSupport.flush();

			// The segments are joined with " / ", and marking the second segment does not change
			// that text.
			assertEquals("Sales / Invoices", panel.getTitle());
			final Control tab = panel.getChildren()[0];
			// The click at 10,5 is in the child's own coordinates, yet the event names the panel,
			// not the child.
			TabsTestSupport.click(tab, 10, 5);
			assertEquals(1, selections.size());
			assertEquals(panel, selections.get(0).widget);
		} finally {
			shell.dispose();
		}
	}
}
