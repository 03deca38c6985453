/*
 * Shows link columns as a title with an optional icon and reports where the icon goes. getModel
 * normalizes the cell to a link model, using an empty link model with an undefined key for missing
 * or empty cells and throwing on other types. The private getModelTyped narrows that result to
 * MiLinkWidgetModel for getImage, getText and getIconPosition. Whenever narrowing yields none,
 * these three fall back to no image, empty text and SWT.LEFT.
 */
package com.zalralix.widgets.ui.table.providers;

import com.zalralix.ui.resources.MiIcon;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiLinkWidgetModel;
import com.zalralix.widgets.models.empty.McEmptyLinkModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

public class McLinkLabelProvider extends McAbstractLabelProvider {

	public McLinkLabelProvider(MiIdentifier columnId) {
		super(columnId);
	}

	/**
	 * Goes through the overriding getModel, so the empty-model substitution and the exception for
	 * unexpected types also apply here.
	 */
	private MiOpt<MiLinkWidgetModel> getModelTyped(Object element) {
		final MiOpt<MiBasicWidgetModel> baseModel = getModel(element);
		if (baseModel.isDefined()) {
			final MiBasicWidgetModel model = baseModel.get();
			if (model instanceof MiLinkWidgetModel) {
				return McOpt.opt((MiLinkWidgetModel)model);
			}
		}
		return McOpt.none();
	}

	@Override
	public MiOpt<MiBasicWidgetModel> getModel(Object element) {
		final MiOpt<MiBasicWidgetModel> baseModel = super.getModel(element);
		if (baseModel.isDefined()) {
			final MiBasicWidgetModel model = baseModel.get();
			if (model instanceof MiLinkWidgetModel) {
				return McOpt.<MiBasicWidgetModel>opt((MiLinkWidgetModel)model);
			} else if (model.isEmpty()) {
				// The empty link model is given McKey.undefined() as its key.
				return McOpt.<MiBasicWidgetModel>opt(new McEmptyLinkModel(McWidgetStyle.emptyWidgetStyle(), McKey.undefined()));
			} else {
				// Because getBackground, getImage, getText and getIconPosition all reach this
				// method, an unexpected model type makes each of them throw.
				throw McError.create("Unexpected 'MiBasicWidgetModel' model");
			}
		} else {
			return McOpt.<MiBasicWidgetModel>opt(new McEmptyLinkModel(McWidgetStyle.emptyWidgetStyle(), McKey.undefined()));
		}
	}

	@Override
	public Image getImage(Object element) {
		// Stays null, meaning no icon is drawn, unless a link model with a defined icon is found.
		Image image = null;
		final MiOpt<MiLinkWidgetModel> model = getModelTyped(element);
		if (model.isDefined()) {
			final MiLinkWidgetModel modelValue = model.get();
			if (modelValue.getIcon().isDefined()) {
				final MiIcon icon = modelValue.getIcon().get();
				// The SWT image comes from MiIcon.get; this provider never disposes it.
				image = icon.get();
			}
		}
		return image;
	}

	@Override
	public String getText(Object element) {
		final MiOpt<MiLinkWidgetModel> model = getModelTyped(element);
		if (model.isDefined()) {
			// The title is returned as is, with no line-separator replacement.
			final String text = model.get().getTitle().asString();
			return text;
		} else {
			return "";
		}
	}

	/**
	 * Not part of ColumnLabelProvider. It returns the model's SWT position constant for whatever
	 * code lays out the icon, and SWT.LEFT when there is no link model.
	 */
	public int getIconPosition(Object element) {
		final MiOpt<MiLinkWidgetModel> model = getModelTyped(element);
		if (model.isDefined()) {
			return model.get().getIconPosition();
		} else {
			return SWT.LEFT;
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Prefixes the class name to the inherited toString text.
		sb.append("McLinkLabelProvider: ").append(super.toString());
		return sb.toString();
	}
}
