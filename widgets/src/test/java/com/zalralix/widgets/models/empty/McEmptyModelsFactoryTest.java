/*
 * Checks the factory that fills table rows with placeholder models while real data is missing. The
 * factory maps each column's widget type to an empty model class. It builds a record keyed by the
 * column identifiers and keeps the requested row index. Every placeholder reports itself empty.
 * Text placeholders show an empty string. When two columns share an identifier, the later column's
 * model takes the cell.
 */
package com.zalralix.widgets.models.empty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.util.McIdentifier;
import com.zalralix.util.McText;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.internal.table.McTestGuiTableColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;

import org.junit.jupiter.api.Test;

/**
 * Placeholder rows while the data of a table is missing.
 */
class McEmptyModelsFactoryTest {

	/**
	 * Each column gets a fresh identifier and uses its type name as its title, so the cells of a
	 * row never collide.
	 */
	private static MiTableWidgetColumnModel column(final MeGuiWidgetType type) {
		return new McTestGuiTableColumnModel(type, new McIdentifier(), McText.text(type.name()));
	}

	// A row of empty cells, one per column.
	@Test
	void rowOfEmptyCellsForTheColumns() {
		final MiList<MiTableWidgetColumnModel> columns = McTypeSafe.createArrayList();
		columns.add(column(MeGuiWidgetType.TEXT_FIELD));
		columns.add(column(MeGuiWidgetType.CHECKBOX));
		columns.add(column(MeGuiWidgetType.DATE_PICKER));
		// The second argument is the row index that the record reports.
		final MiTableWidgetRecord<MiBasicWidgetModel> row = McEmptyModelsFactory.getInstance().createTableRecord(columns, 0);
		assertTrue(row.isEmpty());
		assertEquals(0, row.getRowIndex());
		for(final MiTableWidgetColumnModel c : columns) {
			// Each column id resolves to a cell, and the cell is empty; the type name labels any
			// failure.
			assertTrue(row.getCellModel(c.getId()).get().isEmpty(), c.getType().name());
		}
		// An id that belongs to no column gives an undefined optional, not an empty cell.
		assertFalse(row.getCellModel(new McIdentifier()).isDefined());
	}

	@Test
	void eachColumnTypeGetsItsPlaceholder() {
		// Several types share a placeholder: both pickers share the value picker model, the three
		// link labels share the link model, and the text fields and the labelled checkbox share
		// the text model.
		final Object[][] expected = { { MeGuiWidgetType.CHECKBOX, McEmptyCheckboxModel.class }, { MeGuiWidgetType.DATE_PICKER, McEmptyDatePickerModel.class },
				{ MeGuiWidgetType.VALUE_PICKER, McEmptyValuePickerModel.class }, { MeGuiWidgetType.POPUP_FIELD, McEmptyValuePickerModel.class },
				{ MeGuiWidgetType.LINK_LABEL_NO_ICON, McEmptyLinkModel.class }, { MeGuiWidgetType.LINK_LABEL_PREFIX_ICON, McEmptyLinkModel.class },
				{ MeGuiWidgetType.LINK_LABEL_POSTFIX_ICON, McEmptyLinkModel.class }, { MeGuiWidgetType.TEXT_FIELD, McEmptyTextModel.class },
				{ MeGuiWidgetType.LONG_TEXT_FIELD, McEmptyTextModel.class }, { MeGuiWidgetType.LABELED_CHECKBOX, McEmptyTextModel.class } };
		for(final Object[] e : expected) {
			final MiBasicWidgetModel model = McEmptyModelsFactory.getInstance().createEmptyModel(column((MeGuiWidgetType)e[0]));
			// assertSame on the class requires the exact class, so a subclass would fail.
			assertSame(e[1], model.getClass(), e[0].toString());
			assertTrue(model.isEmpty(), e[0].toString());
			if(model instanceof MiTextWidgetModel) {
				// Text placeholders render as an empty string and also report an empty value.
				assertEquals("", ((MiTextWidgetModel)model).getGuiValue(false, false), e[0].toString());
				assertTrue(((MiTextWidgetModel)model).isValueEmpty(), e[0].toString());
			}
		}
		// Two columns with one id share a cell: the later column's model is kept.
		final MiIdentifier shared = new McIdentifier();
		final MiList<MiTableWidgetColumnModel> columns = McTypeSafe.createArrayList();
		columns.add(new McTestGuiTableColumnModel(MeGuiWidgetType.TEXT_FIELD, shared, McText.text("a")));
		columns.add(new McTestGuiTableColumnModel(MeGuiWidgetType.CHECKBOX, shared, McText.text("b")));
		// A row index of 4 is kept as given.
		final MiTableWidgetRecord<MiBasicWidgetModel> row = McEmptyModelsFactory.getInstance().createTableRecord(columns, 4);
		assertSame(McEmptyCheckboxModel.class, row.getCellModel(shared).get().getClass());
		assertEquals(4, row.getRowIndex());
		// Placeholder rows have no child rows.
		assertFalse(row.hasChildren());
	}
}
