/*
 * Fills a cell for picker-style text columns by writing straight into the ViewerCell rather than
 * going through getText. update copies the image, colours and font from the inherited provider
 * methods. It then sets the text from the text model's GUI value, which keeps line separators that
 * McTextLabelProvider.getText would replace.
 */
package com.zalralix.widgets.ui.table.providers;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.MiTextWidgetModel;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public abstract class McAbstractPickerLabelProvider extends McTextLabelProvider {

	public McAbstractPickerLabelProvider(MiIdentifier columnId) {
		super(columnId);
	}

	@Override
	public void update(ViewerCell cell) {
		final Object element = cell.getElement();
		final Image image = getImage(element);
		final Color background = getBackground(element);
		final Color foreground = getForeground(element);
		final Font font = getFont(element);
		cell.setImage(image);
		cell.setBackground(background);
		cell.setForeground(foreground);
		cell.setFont(font);
		// When no text model is found, setText is never called, so this method leaves the cell's
		// existing text as it was.
		final MiOpt<MiTextWidgetModel> model = getModelTyped(element);
		if (model.isDefined()) {
			cell.setText(model.get().getGuiValue(true, false));
		}
	}

}
