package com.zalralix.widgets.ui;

import static com.zalralix.widgets.McWidgetsTestSupport.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import java.util.List;

import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.util.MiIdentifier;
import com.zalralix.widgets.McWidgetsTestSupport.McFieldTest;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.internal.McTestModelsFactory;
import com.zalralix.widgets.models.internal.valuepicker.McTestValuePickerGroupModel;
import com.zalralix.widgets.models.internal.valuepicker.McTestValuePickerModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.values.McStringGuiValue;

/**
 * The value picker.
 */
class McValuePickerWidgetTest extends McFieldTest {

	private Text other;

	private McValuePickerWidget<McTestValuePickerModel<?, ?>> show(final McTestValuePickerModel<?, ?> model) {
		final McValuePickerWidget<McTestValuePickerModel<?, ?>> picker = McValuePickerWidget.createValuePicker(shell, model, McWidgetStyle.emptyWidgetStyle());
		picker.setLayoutData(new GridData(200, SWT.DEFAULT));
		other = new Text(shell, SWT.BORDER);
		shell.layout();
		shell.open();
		picker.setFocus();
		McUserInput.pump(100);
		return picker;
	}

	/** The field in the popup header that takes the keys while the popup is open. */
	private static McValuePickerWidget<?> popupField(final McValuePickerWidget<?> picker) {
		return find(picker.getPopup(), McValuePickerWidget.class);
	}

	@Test
	void typingOpensTheGroupsAndArrowDownThenEnterPicksTheSecondRow() {
		final McTestValuePickerModel<?, ?> model = (McTestValuePickerModel<?, ?>)McTestModelsFactory.getInstance().getRandomValuePickerModel();
		final McValuePickerWidget<McTestValuePickerModel<?, ?>> picker = show(model);
		McUserInput.type(picker, "a");
		assertTrue(picker.isPopupVisible());
		assertEquals(model.getGroups().size(), picker.getPopupContent().getGroupViewers().size());
		assertEquals(0, picker.getPopupContent().getSelectionIndex());

		final McValuePickerWidget<?> field = popupField(picker);
		McUserInput.traverse(field, SWT.TRAVERSE_ARROW_NEXT, SWT.ARROW_DOWN, false);
		assertEquals(1, picker.getPopupContent().getSelectionIndex());
		final MiTableWidgetRecord<?> row = picker.getPopupContent().getSelectionRecord();
		final MiIdentifier firstColumn = model.getColumns().iterator().next().getId();
		final String word = ((MiTextWidgetModel)row.getCellModel(firstColumn).get()).getGuiValue(false, false);
		McUserInput.traverse(field, SWT.TRAVERSE_RETURN, SWT.CR, true);
		assertEquals(word, model.getGuiValue(true, false));
		McUserInput.pump(100);
		assertFalse(picker.isPopupVisible());
		other.setFocus();
		McUserInput.pump(50);
		assertEquals(word, picker.getText());
	}

	@Test
	void advancedSearchFooterIsShownOnlyWhenEnabledAndClickingItSearches() {
		final List<McTestValuePickerGroupModel> groups = List.of(McTestModelsFactory.getInstance().getRandomValuePickerGroupModel(false),
			McTestModelsFactory.getInstance().getRandomValuePickerGroupModel(false));
		final int[] searches = {0};
		final McTestValuePickerModel<McStringGuiValue, String> withSearch = new McTestValuePickerModel<>(McStringDataType.getServerLimited(),
			McStringGuiValue.createValidGuiValue("", ""), false, false, groups, groups.get(0).getColumns().iterator().next().getId(), true) {
			@Override
			public void doAdvancedSearch(final boolean isSearchRow) {
				searches[0]++;
			}
		};
		final McValuePickerWidget<McTestValuePickerModel<?, ?>> picker = show(withSearch);
		McUserInput.type(picker, "a");
		final McValuePickerFooter footer = find(picker.getPopup(), McValuePickerFooter.class);
		final Event down = new Event();
		down.button = 1;
		footer.getChildren()[0].notifyListeners(SWT.MouseDown, down);
		assertEquals(1, searches[0]);
		McUserInput.pump(100);
		assertFalse(picker.isPopupVisible());

		final McTestValuePickerModel<?, ?> withoutSearch = (McTestValuePickerModel<?, ?>)McTestModelsFactory.getInstance().getRandomValuePickerModel();
		withoutSearch.setAdvancedSearchEnabled(false);
		final McValuePickerWidget<McTestValuePickerModel<?, ?>> plain = McValuePickerWidget.createValuePicker(shell, withoutSearch, McWidgetStyle.emptyWidgetStyle());
		shell.layout();
		plain.setFocus();
		McUserInput.type(plain, "a");
		assertTrue(plain.isPopupVisible());
		assertEquals(null, find(plain.getPopup(), McValuePickerFooter.class));
	}

	@Test
	void dataArrivingAgainWhileThePopupIsOpenStillSearchesOncePerClick() {
		final List<McTestValuePickerGroupModel> groups = List.of(McTestModelsFactory.getInstance().getRandomValuePickerGroupModel(false));
		final int[] searches = {0};
		final McTestValuePickerModel<McStringGuiValue, String> model = new McTestValuePickerModel<>(McStringDataType.getServerLimited(),
			McStringGuiValue.createValidGuiValue("", ""), false, false, groups, groups.get(0).getColumns().iterator().next().getId(), true) {
			@Override
			public void doAdvancedSearch(final boolean isSearchRow) {
				searches[0]++;
			}
		};
		final McValuePickerWidget<McTestValuePickerModel<?, ?>> picker = show(model);
		McUserInput.type(picker, "a");
		model.requestGroupData(true);
		final Event down = new Event();
		down.button = 1;
		find(picker.getPopup(), McValuePickerFooter.class).getChildren()[0].notifyListeners(SWT.MouseDown, down);
		assertEquals(1, searches[0]);
	}

	@Test
	void eachGroupShowsItsTitleIcon() {
		final McTestValuePickerModel<?, ?> model = (McTestValuePickerModel<?, ?>)McTestModelsFactory.getInstance().getRandomValuePickerModel();
		final McValuePickerWidget<McTestValuePickerModel<?, ?>> picker = show(model);
		McUserInput.type(picker, "a");
		McUserInput.pump(200);
		// each group is as tall as its own rows, so the popup lies on the screen
		final Rectangle screen = shell.getDisplay().getBounds();
		assertEquals(screen, screen.union(picker.getPopup().getBounds()));
		int icons = 0;
		for(final Control child : picker.getPopupContent().getChildren()) {
			final McIcon icon = child instanceof Composite ? find((Composite)child, McIcon.class) : null;
			if(icon != null) {
				icons++;
				assertNotNull(icon.getImage());
				assertEquals(icon.getBackground().getRGB(), McUserInput.pixel(icon, 0, 0));
			}
		}
		assertEquals(model.getGroups().size(), icons);
	}

	@Test
	void clearingTheTextClosesThePopup() {
		final McTestValuePickerModel<?, ?> model = (McTestValuePickerModel<?, ?>)McTestModelsFactory.getInstance().getRandomValuePickerModel();
		final McValuePickerWidget<McTestValuePickerModel<?, ?>> picker = show(model);
		McUserInput.type(picker, "a");
		assertTrue(picker.isPopupVisible());
		picker.setText("");
		assertFalse(picker.isPopupVisible());
	}
}
