/*
 * Builds placeholder rows for a table widget. createTableRecord walks the given columns and asks
 * createEmptyModel for one inert cell model per column. It keys each model by its column's id and
 * wraps the map in an McEmptyTableRecord. createEmptyModel picks the model class from the column's
 * widget type and gives every model the empty widget style.
 */
package com.zalralix.widgets.models.empty;

import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McKey;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;

public class McEmptyModelsFactory {

	private static McEmptyModelsFactory instance = null;

	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static McEmptyModelsFactory getInstance()
	{
		if (instance == null) { instance = new McEmptyModelsFactory(); }
		return instance;
	}

	/**
	 * With no columns the record holds an empty map; rowId becomes the record's row index.
	 */
	public MiTableWidgetRecord<MiBasicWidgetModel> createTableRecord(Iterable<MiTableWidgetColumnModel> columns, int rowId)
	{
		MiMap<MiIdentifier, MiBasicWidgetModel> fields = McTypeSafe.createHashMap();
		for (MiTableWidgetColumnModel columnModel : columns) {
			fields.put(columnModel.getId(), createEmptyModel(columnModel));
		}
		return new McEmptyTableRecord<MiBasicWidgetModel>(fields, rowId);
	}

	public MiBasicWidgetModel createEmptyModel(MiTableWidgetColumnModel columnModel)
	{
		MiBasicWidgetModel model;
		MeGuiWidgetType type = columnModel.getType();
		MiWidgetStyle emptyWidgetStyle = McWidgetStyle.emptyWidgetStyle();
		// A column whose type is null makes this switch throw a NullPointerException.
		switch (type) {
		case CHECKBOX:
			model = new McEmptyCheckboxModel(emptyWidgetStyle, MeGuiWidgetType.CHECKBOX);
			break;
		case DATE_PICKER:
			model = new McEmptyDatePickerModel(emptyWidgetStyle);
			break;
		case POPUP_FIELD:
		case VALUE_PICKER:
			model = new McEmptyValuePickerModel(emptyWidgetStyle);
			break;
		case LINK_LABEL_NO_ICON:
		case LINK_LABEL_POSTFIX_ICON:
		case LINK_LABEL_PREFIX_ICON:
			model = new McEmptyLinkModel(emptyWidgetStyle, McKey.undefined());
			break;
		// Every type not named above falls back to an empty text model.
		default:
			model = new McEmptyTextModel(emptyWidgetStyle);
			break;
		}

		return model;
	}

}
