/*
 * Holds the texts and icons used to draw a table's row header, together with two fixed margin
 * constants. Every member is a plain getter or setter with no checks or side effects.
 */
package com.zalralix.widgets.ui.table;

import org.eclipse.swt.graphics.Image;

public class McRowHeaderData {

	private String hierarchicalRestrictiveText;
	private String multislectRestrictiveText;
	private String rootRestrictiveText;
	private Image searchRowIcon;
	private Image expandIcon;
	private Image collapseIcon;
	private Image discardSortingIcon;
	public static final int LEFT_MARGIN = 2;
	public static final int RIGHT_MARGIN = 2;

	/**
	 * Only the three texts start as empty strings, so their getters return non-null until a setter
	 * stores null. The icons stay null until set. The images are stored as references and never
	 * disposed here.
	 */
	public McRowHeaderData() {
		this.multislectRestrictiveText = "";
		this.hierarchicalRestrictiveText = "";
		this.rootRestrictiveText = "";
	}

	public String getRootRestrictiveText() {
		return rootRestrictiveText;
	}

	public void setRootRestrictiveText(String text) {
		this.rootRestrictiveText = text;
	}

	public String getHierarhicalRestrictiveText() {
		return hierarchicalRestrictiveText;
	}

	public void setHierarhicalRestrictiveText(String text) {
		this.hierarchicalRestrictiveText = text;
	}

	public String getMultislectRestrictiveText() {
		return multislectRestrictiveText;
	}

	public void setMultislectRestrictiveText(String text) {
		this.multislectRestrictiveText = text;
	}

	public Image getSearchRowIcon() {
		return searchRowIcon;
	}

	public void setSearchRowIcon(Image searchRowImage) {
		searchRowIcon = searchRowImage;
	}

	public Image getExpandIcon() {
		return expandIcon;
	}

	public void setExpandIcon(Image expandImage) {
		expandIcon = expandImage;
	}

	public Image getCollapseIcon() {
		return collapseIcon;
	}

	public void setCollapseIcon(Image collapseImage) {
		collapseIcon = collapseImage;
	}

	public Image getDiscardSortingIcon() {
		return discardSortingIcon;
	}

	public void setDiscardSortingIcon(Image discardSortingImage) {
		discardSortingIcon = discardSortingImage;
	}

}
