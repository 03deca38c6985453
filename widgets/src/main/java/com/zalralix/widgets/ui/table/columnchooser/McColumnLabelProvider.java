/*
 * Supplies JFace label text and an optional marker icon for column models in the column chooser.
 * The text is the column title. The icon appears only when the provider was built with
 * isDisplayImage true and the column is mandatory. The provider keeps no listeners or resources,
 * so dispose and the listener methods do nothing.
 */
package com.zalralix.widgets.ui.table.columnchooser;

import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.util.McUtils;
import com.zalralix.widgets.util.MeWidgetsIconProvider;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Provides if the enabled column need to be marked with star and which text to be inserted in table viewer.
 */
public class McColumnLabelProvider implements ILabelProvider {

	/**
	 * Set once by the constructor; when false, getImage returns null for every element.
	 */
	private boolean isDisplayImage = false;

	public McColumnLabelProvider(final boolean isDisplayImage) {
		this.isDisplayImage = isDisplayImage;
	}

	public String getColumnText(final Object element) {
		String label = null;
		// Null and non-column elements fall through and get a null label.
		if(element != null && element instanceof MiTableWidgetColumnModel) {
			label = ((MiTableWidgetColumnModel)element).getColumnTitle().asString();
		}
		return label;
	}

	@Override
	public void dispose() {
	}

	@Override
	public Image getImage(final Object element) {
		Image img = null;

		if(this.isDisplayImage && element != null && element instanceof MiTableWidgetColumnModel) {
			if(((MiTableWidgetColumnModel)element).isMandatoryColumn()) {
				img = McUtils.getIcon(MeWidgetsIconProvider.MANDATORY_MARKER.get());
			}
		}
		return img;
	}

	@Override
	public String getText(final Object element) {
		// This casts directly, unlike getColumnText, so the element must be a
		// MiTableWidgetColumnModel.
		return ((MiTableWidgetColumnModel)element).getColumnTitle().asString();
	}

	@Override
	public void addListener(final ILabelProviderListener listener) {
	}

	@Override
	public boolean isLabelProperty(final Object element, final String property) {
		return false;
	}

	@Override
	public void removeListener(final ILabelProviderListener listener) {
	}
}
