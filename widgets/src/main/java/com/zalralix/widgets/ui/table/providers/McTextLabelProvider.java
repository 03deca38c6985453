/*
 * Provides single-line text columns and serves as the base for the picker and multiline text
 * providers. getModel normalizes a cell to a text model: a missing or empty cell gets a new empty
 * text model, and any other model type throws. getModelTyped narrows that result to
 * MiTextWidgetModel. getText shows the model's GUI value with Unicode line separators replaced by
 * spaces.
 */
package com.zalralix.widgets.ui.table.providers;

import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.empty.McEmptyTextModel;

public class McTextLabelProvider extends McAbstractLabelProvider {

	public McTextLabelProvider(MiIdentifier columnId) {
		super(columnId);
	}

	/**
	 * Dispatches to the most derived getModel, so a subclass override decides what gets narrowed
	 * here; any model that is not a text model yields none.
	 */
	protected MiOpt<MiTextWidgetModel> getModelTyped(Object element) {
		final MiOpt<MiBasicWidgetModel> baseModel = getModel(element);
		if (baseModel.isDefined()) {
			final MiBasicWidgetModel model = baseModel.get();
			if (model instanceof MiTextWidgetModel) {
				return McOpt.opt((MiTextWidgetModel)model);
			}
		}
		return McOpt.none();
	}

	@Override
	public MiOpt<MiBasicWidgetModel> getModel(Object element) {
		final MiOpt<MiBasicWidgetModel> baseModel = super.getModel(element);
		if (baseModel.isDefined()) {
			final MiBasicWidgetModel model = baseModel.get();
			if (model instanceof MiTextWidgetModel) {
				return McOpt.<MiBasicWidgetModel>opt((MiTextWidgetModel)model);
			} else if (model.isEmpty()) {
				return McOpt.<MiBasicWidgetModel>opt(new McEmptyTextModel(McWidgetStyle.emptyWidgetStyle()));
			} else {
				throw McError.create("Unexpected 'MiBasicWidgetModel' model");
			}
		} else {
			// A missing cell is treated the same as an empty one.
			return McOpt.<MiBasicWidgetModel>opt(new McEmptyTextModel(McWidgetStyle.emptyWidgetStyle()));
		}
	}

	@Override
	public String getText(Object element) {
		final MiOpt<MiTextWidgetModel> model = getModelTyped(element);
		if (model.isDefined()) {
			final String text = model.get().getGuiValue(true, false);
			// Returns an empty string only when no text model is found.
			return replaceLineSeparatorsWithSpaces(text);
		}
		return "";
	}

	// Replaces line separators with "normal" spaces.
	private static String replaceLineSeparatorsWithSpaces(String value) {
		// The result is never longer than the input, so the input length is enough capacity.
		final StringBuilder textBuilder = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			final char character = value.charAt(i);
			if (isLineSeparator(character)) {
				if (!nextCharaterIsWhitespace(value, i)) {
					textBuilder.append(' ');
				}
			} else {
				textBuilder.append(character);
			}
		}
		return textBuilder.toString();
	}

	private static boolean isLineSeparator(char character) {
		if (Character.getType(character) == Character.LINE_SEPARATOR) {
			return true;
		}
		return false;
	}

	private static boolean isSpaceSeparator(char character) {
		// SPACE_SEPARATOR covers the ordinary space and the no-break space, but not tab, which is
		// a control character.
		if (Character.getType(character) == Character.SPACE_SEPARATOR) {
			return true;
		}
		return false;
	}

	private static boolean nextCharaterIsWhitespace(CharSequence cs, int index) {
		// Looks only one character ahead; at the last index it returns false, so a final separator
		// is always turned into a space.
		final int nextIndex = index + 1;
		if (nextIndex < cs.length()) {
			final char nextCharacter = cs.charAt(nextIndex);
			if (isLineSeparator(nextCharacter) || isSpaceSeparator(nextCharacter)) {
				return true;
			}
		}
		return false;
	}
}
