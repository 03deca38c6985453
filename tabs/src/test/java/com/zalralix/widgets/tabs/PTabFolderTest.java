/*
 * Tests PTabFolder in a live shell: selection and page visibility on a tab click, busy tabs, the
 * maximise button and the toolbar of tool items. A fresh shell is made before each test and
 * disposed after it. Clicks go straight to a control's listeners in that control's own
 * coordinates, and the event loop is flushed afterwards, so the checks see the settled state.
 */
package com.zalralix.widgets.tabs;

import static com.zalralix.widgets.tabs.TabsTestSupport.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.zalralix.widgets.tabs.toolbar.ToolItemControl;

class PTabFolderTest {
	private Shell shell;

	@BeforeEach
	void createShell() {
		shell = TabsTestSupport.shell();
	}

	@AfterEach
	void disposeShell() {
		shell.dispose();
	}

	/**
	 * An open folder with one labelled page per title, the first selected.
	 */
	private PTabFolder folder(final int style, final String... titles) {
		// Each page is a Label parented to the folder itself and joined to its tab by setControl.
		// Selecting index 0 before opening makes the first page the visible one, and the flush
		// after open lets layout give the tabs their bounds.
		final PTabFolder folder = new PTabFolder(shell, style, new DefaultColorFactory(), false, 0);
		for(final String title : titles) {
			final PTabItem item = new PTabItem(folder);
			item.setText(title);
			final Label page = new Label(folder, SWT.NONE);
			page.setText(title);
			item.setControl(page);
		}
		folder.setSelection(0);
		shell.open();
		TabsTestSupport.flush();
		return folder;
	}

	/** Clicking the second tab shows its page and hides the first. */
	@Test
	void clickOnTabShowsItsPage() {
		final PTabFolder folder = folder(SWT.LEFT, "Orders", "Invoices");
		final Control tab = folder.getItem(1).getTabControl();
		// A zero width would mean layout had not run, and the click below at half the size would
		// then land at 0,0.
		assertTrue(tab.getBounds().width > 0);

		// The click is in the tab's own coordinates; for a tab 80 wide and 24 high it lands at
		// 40,12.
		click(tab, tab.getSize().x / 2, tab.getSize().y / 2);

		assertEquals(1, folder.getSelectionIndex());
		assertTrue(folder.getItem(1).getControl().isVisible());
		assertFalse(folder.getItem(0).getControl().isVisible());
	}

	/** A click on a busy tab leaves the selection where it is. */
	@Test
	void busyTabIsNotSelectedByClick() {
		final PTabFolder folder = folder(SWT.LEFT, "Orders", "Invoices");
		// The busy flag is set after the folder is open with tab 0 selected, so the expected index
		// stays 0.
		folder.getItem(1).setBusy(true);
		final Control tab = folder.getItem(1).getTabControl();

		click(tab, tab.getSize().x / 2, tab.getSize().y / 2);

		assertEquals(0, folder.getSelectionIndex());
	}

	/** A click on the maximise button runs the listener's maximize. */
	@Test
	void maximizeButtonFiresMaximize() {
		final PTabFolder folder = folder(SWT.LEFT | SWT.MIN | SWT.MAX, "Orders");
		folder.setMinimizeVisible(true);
		folder.setMaximizeVisible(true);
		final List<String> events = new ArrayList<>();
		// The listener records both callbacks, so the test also shows that a maximise click does
		// not call minimize.
		folder.addTabFolderListener(new PTabFolderAdapter() {
			@Override
			public void maximize(final PTabFolderEvent event) {
				events.add("maximize");
			}

			@Override
			public void minimize(final PTabFolderEvent event) {
				events.add("minimize");
			}
		});

		final Rectangle button = folder.getMaximizeBounds();
		// The click goes to the top panel, so the maximise bounds are read as coordinates in that
		// panel, and the centre of the button is hit.
		click(folder.getTopPanel(), button.x + button.width / 2, button.y + button.height / 2);

		assertEquals(List.of("maximize"), events);
	}

	/** The selected tab's tool items appear in the toolbar, and clicking one fires it. */
	@Test
	void toolItemsOfSelectedTabAppear() {
		final PTabFolder folder = folder(SWT.LEFT, "Orders", "Invoices");
		final PToolItem print = new PToolItem(folder.getItem(1));
		print.setText("Print");
		final List<SelectionEvent> selections = new ArrayList<>();
		print.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				selections.add(e);
			}
		});
		// Tab 0 is selected and owns no tool items, so the toolbar starts empty even though tab 1
		// already has one.
		assertEquals(0, toolControls(folder).size());

		folder.setSelection(1);
		// There is no flush between setSelection and this read, so the toolbar is filled within
		// the selection call itself.
		final List<ToolItemControl> controls = toolControls(folder);
		assertEquals("Print", controls.get(0).getText());
		click(controls.get(0), 2, 2);

		assertEquals(1, selections.size());
		assertEquals(print, selections.get(0).widget);
	}

	/** Removing another tab leaves the selected tab's tool items in the toolbar. */
	@Test
	void removingOtherTabKeepsSelectedTabsToolItems() {
		final PTabFolder folder = folder(SWT.LEFT, "Orders", "Invoices");
		new PToolItem(folder.getItem(0)).setText("Print");
		new PToolItem(folder.getItem(1)).setText("Export");
		// Both tool items are added after tab 0 was selected, so the toolbar is brought up to date
		// before the removal.
		folder.updateToolbar();

		folder.removeItem(1);

		final List<ToolItemControl> controls = toolControls(folder);
		assertEquals(1, controls.size());
		assertEquals("Print", controls.get(0).getText());
	}

	/**
	 * Every child of the top panel's left toolbar panel is cast to ToolItemControl, so any other
	 * kind of child there fails with a ClassCastException.
	 */
	private static List<ToolItemControl> toolControls(final PTabFolder folder) {
		final List<ToolItemControl> controls = new ArrayList<>();
		for(final Control control : ((TabFolderPanel)folder.getTopPanel()).getLeftToolBarPanel().getChildren()) {
			controls.add((ToolItemControl)control);
		}
		return controls;
	}
}
