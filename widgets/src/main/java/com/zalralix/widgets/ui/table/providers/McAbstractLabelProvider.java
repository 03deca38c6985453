/*
 * Supplies the cell model and background colour for one table column, as a base class that the
 * other column label providers here extend. getModel casts the row element to a table record and
 * looks up the cell model by the stored column id, keeping it only if it is a basic widget model.
 * getBackground turns that model into an RGB through the style manager and into a Color through
 * the resource manager. Subclasses override getModel, and the inherited methods then use the
 * override.
 */
package com.zalralix.widgets.ui.table.providers;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.util.McStyleManager;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public abstract class McAbstractLabelProvider extends ColumnLabelProvider {

	/**
	 * Key passed to getCellModel, so each provider instance reads exactly one column of every
	 * record.
	 */
	private final MiIdentifier columnId;

	public McAbstractLabelProvider(MiIdentifier columnId) {
		this.columnId = columnId;
	}

	@Override
	public Color getBackground(Object element) {
		// Calls the most derived getModel, so a subclass that substitutes an empty model still
		// gets a style lookup here.
		final MiOpt<MiBasicWidgetModel> colorModel = getModel(element);
		if (colorModel.isDefined()) {
			final RGB backgroundColor = McStyleManager.getInstance().getBackgroundColor(colorModel.get());
			if (backgroundColor != null) {
				return McResourceManager.getInstance().getColor(backgroundColor);
			}
		}
		// A null colour lets the viewer use its default background. This happens when there is no
		// model or when the style manager returns no RGB.
		return null;
	}

	@SuppressWarnings("unchecked")
	public MiOpt<MiBasicWidgetModel> getModel(Object element) {
		// Throws ClassCastException if the viewer's elements are not table records.
		final MiTableWidgetRecord record = (MiTableWidgetRecord)element;
		final MiOpt<MiBasicWidgetModel> model = (MiOpt<MiBasicWidgetModel>)record.getCellModel(columnId);
		// A defined cell model that is not a basic widget model is reported as none, the same as
		// an empty cell.
		return model.isDefined() && model.get() instanceof MiBasicWidgetModel ? McOpt.opt((MiBasicWidgetModel)model.get()) : McOpt.<MiBasicWidgetModel>none();
	}

	protected MiIdentifier getColumnId() {
		return columnId;
	}

}
