/*
 * Describes a group of tool items, identified by a required id, with fixed display and behavior
 * settings. The default item and the collapse order can change. Equality and hashing use only the
 * id, so two groups with the same id but different titles are equal.
 */
package com.zalralix.widgets.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

public final class PToolItemGroup { 
	
	private final String identifier;
	private final boolean isCollapsible;
	private final boolean isGroupable;
	private final String title;
	private final Image icon;
	private final String toolTip;
	private PToolItem defaultToolItem;
	private final int type;
	/**
	 * Stays -1 until setCollpaseOrder is called.
	 */
	private int collapseOrder = -1;

	public PToolItemGroup(String id, String title, Image icon, String toolTip, boolean isCollapsible, boolean isGroupable, int type) {
		// Rejecting null here keeps identifier non-null, which equals and hashCode rely on.
		if (id == null) {
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		}
		this.identifier = id;
		this.title = title;
		this.icon = icon;
		this.toolTip = toolTip;
		this.isCollapsible = isCollapsible;
		this.isGroupable = isGroupable;
		this.type = type;
	}

	public String getId() {
		return identifier;
	}
	
	public boolean isCollapsible() {
		return isCollapsible;
	}

	public boolean isGroupable() {
		return isGroupable;
	}

	public String getTitle() {
		return title;
	}

	public Image getIcon() {
		return icon;
	}

	public String getToolTip() {
		return toolTip;
	}

	@Override
	public boolean equals(Object arg) {
		if (this == arg) {
			return true;
		}
		if (!(arg instanceof PToolItemGroup)) {
			return false;
		}
		PToolItemGroup object = (PToolItemGroup)arg;
		return identifier.equals(object.getId());
	}
	@Override
	public int hashCode() {
		return identifier.hashCode();
	}

	@Override
	public String toString() {
		// A null title gives an empty prefix; for example, id "x" with no title prints "[x]".
		return (title != null ? title : "") + "[" + identifier + "]"; //$NON-NLS-2$
	}
	
	/**
	 * Package-private; PToolItem calls it from setGroup and setDefault.
	 */
	void setDefaultToolItem(PToolItem toolItem) {
		defaultToolItem = toolItem;
	}
	
	public PToolItem getDefaultToolItem(){
		return defaultToolItem;
	}
	
	public int getType() {
		return type;
	}
 	
	public int getCollapseOrder() {
		return collapseOrder;
	}
	
	public void setCollpaseOrder(int order) {
		collapseOrder = order;
	}
}
