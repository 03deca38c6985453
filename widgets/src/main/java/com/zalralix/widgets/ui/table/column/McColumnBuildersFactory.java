/*
 * Maps each GUI widget type to the column builder that creates table columns for it, behind one
 * lazily created shared instance. The map is filled once in the constructor and can be changed
 * afterwards through setBuilder.
 */
package com.zalralix.widgets.ui.table.column;

import com.zalralix.widgets.models.MeGuiWidgetType;

import java.util.EnumMap;
import java.util.Map;

public final class McColumnBuildersFactory {
	/**
	 * Created on the first getInstance call and then reused for every later call.
	 */
	private static McColumnBuildersFactory instance = null;
	private final Map<MeGuiWidgetType, MiColumnBuilder> builders;

	public static McColumnBuildersFactory getInstance() {
		if(instance == null) {
			instance = new McColumnBuildersFactory();
		}
		return instance;
	}

	private McColumnBuildersFactory() {
		builders = new EnumMap<>(MeGuiWidgetType.class);
		initBuilders();
	}

	/**
	 * Each entry gets its own builder object, so the three combo text types and plain text fields
	 * use separate McTextColumnBuilder instances, each with its own listener map.
	 */
	private void initBuilders() {
		builders.put(MeGuiWidgetType.COMBO_TEXT_FIELD_PREFIX, new McTextColumnBuilder());
		builders.put(MeGuiWidgetType.COMBO_TEXT_FIELD_POSTFIX, new McTextColumnBuilder());
		builders.put(MeGuiWidgetType.COMBO_TEXT_FIELD_CURRENCY, new McTextColumnBuilder());
		builders.put(MeGuiWidgetType.TEXT_FIELD, new McTextColumnBuilder());
		builders.put(MeGuiWidgetType.LONG_TEXT_FIELD, new McMultilineTextColumnBuilder());
		builders.put(MeGuiWidgetType.CHECKBOX, new McCheckBoxColumnBuilder());
		builders.put(MeGuiWidgetType.VALUE_PICKER, new McValuePickerColumnBuilder());
		builders.put(MeGuiWidgetType.POPUP_FIELD, new McPopupPickerColumnBuilder());
		builders.put(MeGuiWidgetType.DATE_PICKER, new McDatePickerColumnBuilder());
		builders.put(MeGuiWidgetType.LINK_LABEL_NO_ICON, new McLinkColumnBuilder());
		builders.put(MeGuiWidgetType.LINK_LABEL_PREFIX_ICON, new McLinkColumnBuilder());
		builders.put(MeGuiWidgetType.LINK_LABEL_POSTFIX_ICON, new McLinkColumnBuilder());
	}

	/**
	 * Returns null for a type with no registered builder, as EnumMap.get does.
	 */
	public MiColumnBuilder getBuilder(final MeGuiWidgetType type) {
		return builders.get(type);
	}

	/**
	 * Replaces any builder already registered for the type; later getBuilder calls for that type
	 * return the new one.
	 */
	public void setBuilder(final MeGuiWidgetType type, final MiColumnBuilder builder) {
		builders.put(type, builder);
	}
}
