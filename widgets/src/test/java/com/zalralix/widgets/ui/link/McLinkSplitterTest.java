/*
 * Checks McLinkSplitter in two ways: as a plain function that turns text into URL, www and mail
 * links with offsets, and inside text widgets, where hovering underlines a link and a click fires
 * it through the model. The widget tests register a link factory through the static
 * setLinksFactories before creating the widget. tearDown sets the factories back to null and
 * disposes the shell, so no test leaks state into the next. McLinkedTextModel returns the
 * splitter's result as the model's links, so the widget and the assertions see the same links.
 */
package com.zalralix.widgets.ui.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.McWidgetsTestSupport;
import com.zalralix.widgets.models.internal.McTestTextModel;
import com.zalralix.widgets.models.internal.McTestUrlLinkFactory;
import com.zalralix.widgets.ui.McTextWidget;
import com.zalralix.widgets.values.McStringGuiValue;

/**
 * Links inside text.
 */
class McLinkSplitterTest {

	/**
	 * Set only by the widget tests; the splitter-only tests leave it null.
	 */
	private Shell shell;

	@AfterEach
	void tearDown() {
		// The factory list is static, so it is cleared after each test.
		McLinkSplitter.setLinksFactories(null);
		if(shell != null) {
			McWidgetsTestSupport.dispose(shell);
		}
	}

	/** A text model whose links are the ones the splitter finds in its text, as a caller supplies it. */
	private static final class McLinkedTextModel extends McTestTextModel<McStringGuiValue, String> {
		McLinkedTextModel(final String text) {
			super(McStringDataType.getServerLimited(), McStringGuiValue.createValidGuiValue(text, text), false, false, true);
		}

		@Override
		public boolean isLinkEnabled() {
			return true;
		}

		@Override
		public MiList<McLink> getLinks(final boolean useFormatting, final boolean isEditMode) {
			// Splits the current GUI value on every call, so the links follow the text as it is
			// now.
			return McLinkSplitter.splitModelString(getGuiValue(useFormatting, isEditMode));
		}
	}

	private static List<String> found(final String text) {
		final List<String> links = new ArrayList<>();
		for(final McLink link : McLinkSplitter.splitModelString(text)) {
			links.add(text.substring(link.start, link.start + link.length) + "=" + ((McUrlLink)link).getText());
		}
		return links;
	}

	private static boolean underlined(final McTextWidget<?> text, final int offset) {
		for(final StyleRange range : text.getStyleRanges()) {
			// True when any underlined style range covers the offset; the end of a range is
			// exclusive.
			if(range.start <= offset && offset < range.start + range.length && range.underline) {
				return true;
			}
		}
		return false;
	}

	@Test
	void hoveringALinkInALabelUnderlinesItAndClickingActivatesIt() {
		shell = McWidgetsTestSupport.shell();
		shell.setLayout(new GridLayout());
		final McLinkedTextModel model = new McLinkedTextModel("see www.example.org");
		McLinkSplitter.setLinksFactories(new MiLinkFactory[] {new McTestUrlLinkFactory(model)});
		final McTextWidget<McLinkedTextModel> label = McTextWidget.createLabel(shell, model);
		label.setLayoutData(new GridData(300, SWT.DEFAULT));
		shell.layout();
		shell.open();
		McWidgetsTestSupport.flush();
		final McLink link = model.getLinks(true, false).get(0);
		assertEquals(4, link.start);
		assertEquals(15, link.length);

		// Offset 8 is the e of example, well inside the link; one pixel in from its left edge
		// keeps the pointer on that character.
		final Rectangle word = label.getTextBounds(8, 8);
		final Event at = new Event();
		at.x = word.x + 1;
		at.y = word.y + word.height / 2;
		at.button = 1;
		label.notifyListeners(SWT.MouseEnter, at);
		label.notifyListeners(SWT.MouseMove, at);
		assertTrue(underlined(label, 8));
		label.notifyListeners(SWT.MouseDown, at);
		label.notifyListeners(SWT.MouseUp, at);
		assertEquals(1, model.getCountOfFiredLink(link));
	}

	@Test
	void inAnEditableFieldALinkWorksOnlyWhileCtrlIsHeld() {
		shell = McWidgetsTestSupport.shell();
		shell.setLayout(new GridLayout());
		final McLinkedTextModel model = new McLinkedTextModel("see www.example.org");
		McLinkSplitter.setLinksFactories(new MiLinkFactory[] {new McTestUrlLinkFactory(model)});
		final McTextWidget<McLinkedTextModel> field = McTextWidget.createTextField(shell, model);
		field.setLayoutData(new GridData(300, SWT.DEFAULT));
		shell.layout();
		shell.open();
		McWidgetsTestSupport.flush();
		final McLink link = model.getLinks(true, false).get(0);
		final Rectangle word = field.getTextBounds(8, 8);
		final Event at = new Event();
		at.x = word.x + 1;
		at.y = word.y + word.height / 2;
		at.button = 1;
		field.notifyListeners(SWT.MouseEnter, at);
		field.notifyListeners(SWT.MouseMove, at);
		field.notifyListeners(SWT.MouseDown, at);
		field.notifyListeners(SWT.MouseUp, at);
		// Without Ctrl held, a click in an editable field is a plain click and fires nothing.
		assertEquals(0, model.getCountOfFiredLink(link));

		final Event ctrl = new Event();
		ctrl.keyCode = SWT.CTRL;
		field.notifyListeners(SWT.KeyDown, ctrl);
		field.notifyListeners(SWT.MouseMove, at);
		field.notifyListeners(SWT.MouseDown, at);
		field.notifyListeners(SWT.MouseUp, at);
		assertEquals(1, model.getCountOfFiredLink(link));
		// The key-up carries Ctrl in its state mask, as when Ctrl itself is released; after it, a
		// click fires nothing more.
		ctrl.stateMask = SWT.CTRL;
		field.notifyListeners(SWT.KeyUp, ctrl);
		field.notifyListeners(SWT.MouseMove, at);
		field.notifyListeners(SWT.MouseDown, at);
		field.notifyListeners(SWT.MouseUp, at);
		assertEquals(1, model.getCountOfFiredLink(link));
	}

	@Test
	void urlsWwwAddressesAndMailAddressesAreFoundWithTheirOffsets() {
		assertEquals(List.of("http://a.org/x?y=1=http://a.org/x?y=1", "www.b.com=http://www.b.com", "me@c.org=mailto:me@c.org"),
			found("go http://a.org/x?y=1, www.b.com\tor me@c.org"));
		// None of these pieces yields a link, not even the mail address when a full stop follows
		// it.
		assertEquals(List.of(), found("no links here: a.b, x@, www, me@c.org."));
		assertEquals(List.of(), found(""));
	}

	@Test
	void parenthesesKeepSeparatorsInsideOneWord() {
		// The comma inside the parentheses stays in the URL, and a comma inside a bracketed phrase
		// does not hide the link that follows.
		assertEquals(List.of("http://a.org/f(x,y)=http://a.org/f(x,y)"), found("see http://a.org/f(x,y) now"));
		assertEquals(List.of("www.b.com=http://www.b.com"), found("(see a,b) www.b.com"));
	}
}
