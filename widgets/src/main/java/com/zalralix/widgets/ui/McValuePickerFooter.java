/*
 * Builds the footer row of a value picker: a left-aligned advanced-search label with icon, blue
 * text and hand cursor, followed by a white label that stretches across the rest of the row. The
 * layout direction only decides whether the 1-pixel margin sits above or below the row. Clicks
 * reach callers through addSelectionListener.
 */
package com.zalralix.widgets.ui;

import com.zalralix.eclipse.ui.McPlatformHelper;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.util.MiText;
import com.zalralix.widgets.util.McUtils;
import com.zalralix.widgets.util.MeWidgetsIconProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("restriction")
final class McValuePickerFooter extends Composite {

	private final CLabel advancedSearchButton;
	private final CLabel fill;

	McValuePickerFooter(final Composite parent, final int direction) {
		super(parent, SWT.NONE);
		final GridLayout gridLayout = new GridLayout(2, false);
		// For SWT.UP the footer gets a 1-pixel top margin and no bottom margin; any other
		// direction gives the reverse.
		gridLayout.marginTop = direction == SWT.UP ? 1 : 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginBottom = direction == SWT.UP ? 0 : 1;
		gridLayout.marginLeft = 1;
		gridLayout.marginRight = 1;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);

		advancedSearchButton = new CLabel(this, SWT.LEFT);
		advancedSearchButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
		advancedSearchButton.setImage(McUtils.getIcon(MeWidgetsIconProvider.VALUE_PICKER_PANEL_ADVANCED_SEARCH.get()));
		advancedSearchButton.setText(getAdvancedSearchString().asString());
		advancedSearchButton.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
		advancedSearchButton.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		advancedSearchButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));

		// Empty label that grabs the spare horizontal space so the white strip spans the full
		// footer width.
		fill = new CLabel(this, SWT.CENTER);
		fill.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		fill.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}

	/**
	 * The key binding is appended only when the advanced-search command has one: text T with
	 * binding B becomes "T (B)"; otherwise T is used alone.
	 */
	private MiText getAdvancedSearchString() {
		MiText advancedSearchText = McUITexts.valuePickerAdvancedSearchText();
		final MiText command = McPlatformHelper.getCommandBindingFormatted("com.zalralix.client.command.advancedsearch");
		if(command.isDefined()) {
			advancedSearchText = advancedSearchText.concat(" (").concat(command).concat(")");
		}
		return advancedSearchText;
	}

	/**
	 * Preferred width with no size hints, i.e. the label text, icon and margins laid out at their
	 * natural size.
	 */
	int getMinWidth() {
		return computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
	}

	/**
	 * Each call registers another mouse listener on the label. The listener fires on mouse-down
	 * and passes null as the event, so listeners must not read it.
	 */
	public void addSelectionListener(final SelectionListener selectionListener) {
		advancedSearchButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				selectionListener.widgetSelected(null);
			}
		});
	}
}
