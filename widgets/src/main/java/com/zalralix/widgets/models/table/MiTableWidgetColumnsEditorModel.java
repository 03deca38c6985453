/*
 * Observable editor state for a table's columns, with calls to move, hide and show columns, apply
 * the choice, revert to defaults or cancel the dialog.
 */
package com.zalralix.widgets.models.table;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.listener.MiObserved;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

public interface MiTableWidgetColumnsEditorModel extends MiObserved {
	/** Changed when columns have been added, removed, resized, or moved. */
	public static final McSimpleChangeId COLUMNS_EDITOR_CHANGED = new McSimpleChangeId("The columns have changed.");

	/**
	 * Columns are named by MiIdentifier in the hidden and visible lists; this map links those
	 * identifiers to their column models.
	 */
	MiMap<MiIdentifier, MiTableWidgetColumnModel> getGrossColumnMap();

	MiList<MiIdentifier> getHiddenColumns();

	MiList<MiIdentifier> getVisibleColumns();

	void applyColumnsChooser();

	void revertToDefaultColumns();

	void moveColumn(MiIdentifier columnId, int newIndex);

	void hideColumn(MiIdentifier columnId);

	void showColumn(MiIdentifier columnId);

	void cancelDialog();

}
