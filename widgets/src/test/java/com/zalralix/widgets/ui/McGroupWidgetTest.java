/*
 * Checks the group header. The title text follows the model only when the model fires a change,
 * and the header is repainted. A grey rule at the baseline stays visible above a child that fills
 * the client area. Right justification from the widget style moves the title. An empty title moves
 * the client area to the top. titleStart reads a snapshot to find where the title's painting
 * begins.
 */
package com.zalralix.widgets.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.junit.jupiter.api.Test;

import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.widgets.McWidgetsTestSupport;
import com.zalralix.widgets.McWidgetsTestSupport.McShellTest;
import com.zalralix.widgets.models.internal.McTestGroupWidgetModel;

/**
 * The group header.
 */
class McGroupWidgetTest extends McShellTest {

	/** The leftmost painted column of the title row, or -1. */
	private static int titleStart(final McGroupWidget group) {
		// The background colour is taken from the last column of row 1, so the header is assumed
		// to end in plain background there.
		final ImageData data = McWidgetsTestSupport.snapshot(group);
		final int background = data.getPixel(data.width - 1, 1);
		// Scans column by column from the left, and within each column the rows above the client
		// area, stopping one row short of it. It returns the first column holding a pixel that
		// differs from the background, or -1 if the header is blank.
		for(int x = 0; x < data.width; x++) {
			for(int y = 0; y < group.getClientArea().y - 1; y++) {
				if(data.getPixel(x, y) != background) {
					return x;
				}
			}
		}
		return -1;
	}

	@Test
	void titleChangesWhenTheModelSaysSo() {
		final McTestGroupWidgetModel model = new McTestGroupWidgetModel("Group", McWidgetStyle.emptyWidgetStyle());
		final McGroupWidget group = new McGroupWidget(shell, model);
		shell.open();
		McUserInput.pump(100);
		final ImageData before = McWidgetsTestSupport.snapshot(group);
		model.setTitle("New");
		// Setting the title alone changes nothing shown; only fireTitleChanged below updates the
		// text.
		assertEquals("Group", group.getText());
		model.fireTitleChanged();
		McUserInput.pump(100);
		assertEquals("New", group.getText());
		// Compares raw pixel bytes to prove the header was repainted, not just that getText
		// changed.
		assertFalse(java.util.Arrays.equals(before.data, McWidgetsTestSupport.snapshot(group).data));
	}

	@Test
	void theGreyRuleUnderTheTitleStaysVisibleAboveTheChildren() {
		final McGroupWidget group = new McGroupWidget(shell, new McTestGroupWidgetModel("Group", McWidgetStyle.emptyWidgetStyle()));
		group.setLayout(new FillLayout());
		// FillLayout makes the red child cover the whole client area, so a rule hidden behind the
		// children would read red.
		new Composite(group, SWT.NONE).setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_RED));
		shell.open();
		McUserInput.pump(100);
		assertEquals(new RGB(230, 230, 230), McUserInput.pixel(group, 5, group.getBaseline()));
	}

	@Test
	void titleIsAlignedByTheStyleAndAnEmptyTitleGivesTheChildrenAllTheRoom() {
		final McTestGroupWidgetModel model = new McTestGroupWidgetModel("Group", McWidgetStyle.emptyWidgetStyle());
		final McGroupWidget group = new McGroupWidget(shell, model);
		shell.open();
		McUserInput.pump(100);
		assertTrue(group.getClientArea().y > 0);
		// With the empty style the title is expected to start within the first 10 columns.
		assertTrue(titleStart(group) < 10);
		model.setWidgetStyle(McWidgetStyle.McBuilder.of(McWidgetStyle.emptyWidgetStyle()).setJustify(MeTextJustification.RIGHT).build());
		model.fireStyleChanged();
		McUserInput.pump(100);
		// Right justification must push the first painted column past half the width.
		assertTrue(titleStart(group) > group.getSize().x / 2);
		model.setTitle("");
		model.fireTitleChanged();
		// Checked without pumping, so the client area is expected to change as soon as the event
		// fires.
		assertEquals(0, group.getClientArea().y);
	}
}
