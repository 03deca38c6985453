/*
 * Provides multiline text columns: getText returns the text model's GUI value unchanged, keeping
 * the line separators that McTextLabelProvider.getText replaces with spaces, and returns an empty
 * string when there is no text model.
 */
package com.zalralix.widgets.ui.table.providers;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.MiTextWidgetModel;

public class McMultilineTextLabelProvider extends McTextLabelProvider {

	public McMultilineTextLabelProvider(MiIdentifier columnId) {
		super(columnId);
	}

	@Override
	public String getText(Object element) {
		final MiOpt<MiTextWidgetModel> model = getModelTyped(element);
		if (model.isDefined()) {
			return model.get().getGuiValue(true, false);
		}
		return "";
	}
}
