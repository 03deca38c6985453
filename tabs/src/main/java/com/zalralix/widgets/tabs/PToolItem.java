/*
 * Models an item on a PTabItem that has a type, enabled and default flags, a tooltip and an
 * optional group. Changing the text, image, tooltip or enabled state notifies the registered
 * UpdateListeners so that displays can refresh. The id and the index are stored as widget data,
 * and compareTo orders items by index. The default flag is mirrored into the group's default item.
 */
package com.zalralix.widgets.tabs;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TypedListener;

/**
 * An item to be placed on a {@link PTabItem}. Items can be of different types which is specified in the constructor {@link #PToolItem(PTabItem, int)}.
 */
public final class PToolItem extends Item implements Comparable<PToolItem> {
	
	/**
	 * Keys under which setId and setIndex store values with setData.
	 */
	static final String ID = "id";
	static final String INDEX = "index"; 
	
	public static final int SMALL = 0;
	/** A full button item. */
	public static final int FULL = 1;
	
	public interface UpdateListener {
		void itemUpdated();
	}

	private String tooltipText;
	private int type = FULL;
	private boolean isEnabled = true;
	private PToolItemGroup group = null;
	private boolean isDefault = false;
	private final List<UpdateListener> updateListeners = new LinkedList<>();

	/** Equivalent to {@link PToolItem#PToolItem(PTabItem, int)} with the style equal to {@link #FULL}. */
	public PToolItem(PTabItem parent) {
		this(parent, FULL);
	}

	public PToolItem(PTabItem parent, int type) {
		super(parent, 0);
		
		// SMALL, FULL and SWT.LEFT are kept as they are, SWT.RIGHT becomes SWT.RIGHT | FULL, and
		// any other value throws. The type is set before createToolItem, so the parent sees the
		// final value.
		switch(type) {
			case PToolItem.SMALL:
			case PToolItem.FULL:
			case SWT.LEFT: break;
			case SWT.RIGHT: type = SWT.RIGHT | PToolItem.FULL; break;
			default: throw new IllegalArgumentException("Unknown type of tool item: "+type);
		}

		this.type = type;
		parent.createToolItem(this);
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		notifyUpdateListeners();
	}
	
	public void setTooltipText(String tooltip) {
		tooltipText = tooltip;
		notifyUpdateListeners();
	}
	
	@Override
	public void setImage(Image image) {
		super.setImage(image);
		notifyUpdateListeners();
	}

	public String getTooltipText() {
		return tooltipText;
	}

	public int getType() {
		return type;
	}

	public PToolItemGroup getGroup() {
		return group;
	}

	public void setGroup(PToolItemGroup group) {
		this.group = group;
		// An item that is already default when it joins a group becomes that group's default.
		// Passing null does not touch the previous group.
		if (group != null && isDefault()) {
			group.setDefaultToolItem(this);
		}
	}
	
	public void addSelectionListener(SelectionListener selectionListener) {
		if (selectionListener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		// Two separate wrappers are created; removal still matches on the wrapped listener.
		TypedListener typedListener = new TypedListener(selectionListener);
		addListener(SWT.Selection,typedListener);
		addListener(SWT.DefaultSelection,new TypedListener(selectionListener));
	}

	public void removeSelectionListener(SelectionListener selectionListener) {
		removeListener(SWT.Selection, selectionListener);
		removeListener(SWT.DefaultSelection, selectionListener);
	}

	public void setEnabled(boolean b) {
		// Listeners are notified only on a real change, not on a repeated value.
		if (isEnabled != b) {
			isEnabled = b;
			notifyUpdateListeners();
		}
	}

	public boolean isEnabled() {
		return isEnabled;
	}
	
	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
		if (group != null) {
			// Passes this item or null to the group, depending on the flag.
			group.setDefaultToolItem(isDefault ? this : null);
		}
	}
	
	public void addUpdateListener(UpdateListener updateListener) {
		updateListeners.add(updateListener);
	}

	public void removeUpdateListener(UpdateListener updateListener) {
		updateListeners.remove(updateListener);
	}
	
	private void notifyUpdateListeners() {
		// Calls listeners in the order they were added.
		for (int i = 0; i < updateListeners.size(); i++) {
			updateListeners.get(i).itemUpdated();
		}
	}
	
	public void setId(String id) {
		setData(ID, id);
	}

	public String getId() {
		return (String)getData(ID);
	}
	
	/**
	 * Accepts null, which compareTo treats as a missing index.
	 */
	public void setIndex(Integer itemIndex) {
		setData(INDEX, itemIndex);
	}
	
	Integer getIndex() {
		return (Integer)getData(INDEX);
	}

	/**
	 * A missing index sorts before any set index. For example, null versus 3 gives -1, two nulls
	 * give 0, and 2 versus 5 gives a negative result.
	 */
	@Override
	public int compareTo(PToolItem toolItem) {
		Integer index1 = getIndex();
		Integer index2 = toolItem.getIndex();
		
		if (index1 == null
				&& index2 == null) {
			return 0;
		}
		if (index1 == null) {
			return -1;
		}
		if (index2 == null) {
			return 1;
		}
		return index1.compareTo(index2);
	} 
}
