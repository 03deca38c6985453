package com.zalralix.widgets.ui.table.columnchooser;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Flat content for the columns editor tree: the input's column models, read anew on every call.
 */
public class McColumnContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(final Object inputElement) {
		return ((MiColumnsEditorViewerModel) inputElement).getColumns().toArray();
	}

	@Override
	public Object[] getChildren(final Object parentElement) {
		return new Object[0];
	}

	@Override
	public Object getParent(final Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(final Object element) {
		return false;
	}
}
