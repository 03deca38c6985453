/*
 * Defines a tab control that is never selected or closable and shows no text; a selection request
 * opens a drop-down menu instead. The menu is rebuilt on each opening from the parent
 * TabFolderPanel's controls for visible folder items, with the selected item checked. Picking an
 * entry runs the folder's selection validators before selecting it. The size comes from the side
 * widths, the margins and the theme's chevron arrow size. A color created lazily for classic-style
 * entries is disposed with the chevron.
 */
package com.zalralix.widgets.tabs;

import com.zalralix.ui.shapes.McArrowFactory;
import com.zalralix.widgets.tabs.dropdown.PDropDownMenu;
import com.zalralix.widgets.tabs.dropdown.PDropDownMenuItem;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * A special kind of tab control which does not behave as a normal tab. It functions as a drop down menu with a down
 * arrow and no text or image.
 */
final class TabChevron extends TabControl {
	private Color hiddenTabControlColor;

	private final PDropDownMenu dropDownMenu = new PDropDownMenu(this);
	private final Point size;

	public TabChevron(final TabFolderPanel tabFolderPanel) {
		// When not in traditional style, the chevron carries the same SWT.FLAT bit that
		// RendererSelector treats as section style.
		super(tabFolderPanel, SWT.TOP | (tabFolderPanel.isTraditionalStyle() ? 0 : SWT.FLAT), false);
		// Calls super because this class's setText does nothing. The single space gives
		// computeSize a real text height.
		super.setText(" ");
		setLeftMargin(5);
		setRightMargin(5);
		// The arrow is created only to read its size, which computeSize uses.
		size = McArrowFactory.create(McTabsThemeManager.getInstance().getCurrentTheme().getChevronSize(), McArrowFactory.MeArrowOrientation.SOUTH).getSize();

		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent disposeEvent) {
				if (hiddenTabControlColor != null && !hiddenTabControlColor.isDisposed()) {
					hiddenTabControlColor.dispose();
				}
			}
		});
	}

	@Override
	public final boolean isClosable() {
		return false;
	}

	@Override
	public final boolean isSelected() {
		return false;
	}

	@Override
	protected final void setSelection(boolean isSelected) {
		// Opens the menu instead of changing any selection state, so isSelected stays false.
		showDropDownMenu();
	}

	@Override
	public final void setText(String text) {
		// Do nothing
	}

	@Override
	public final Point computeSize(int wHint, int hHint, boolean changed) {
		// Adds only the visible sides. For example, with hidden sides, margins of 5 and an arrow 9
		// wide, the width is 19; a non-default hint replaces either value.
		int width = (getLeftSide().isVisible() ? getLeftSide().getWidth() : 0) + leftMargin + size.x + rightMargin
				+ (getRightSide().isVisible() ? getRightSide().getWidth() : 0);
		// Creates a temporary GC to measure the text and disposes it right after.
		GC g = new GC(this);
		int textHeight = g.textExtent(getText()).y;
		g.dispose();
		int height = getTopSide().getWidth() + topMargin + Math.max(textHeight, size.y) + bottomMargin;

		if (wHint != SWT.DEFAULT) {
			width = wHint;
		}
		if (hHint != SWT.DEFAULT) {
			height = hHint;
		}
		return new Point(width, height);
	}

	private void showDropDownMenu() {
		// Does nothing while the menu is already open.
		if (!dropDownMenu.isOpen()) {
			// Disposes the old entries so that each opening starts with a fresh list.
			for (PDropDownMenuItem item : dropDownMenu.getItems()) {
				item.dispose();
			}
			final TabFolderPanel tabFolderPanel = (TabFolderPanel) getParent();
			List hiddenTabControls = tabFolderPanel.getHiddenItems();
			TabControl[] tabControls = tabFolderPanel.getTabControls();

			for (int i = 0; i < tabControls.length; i++) {
				// Assumes that tab control i matches folder item i; hidden folder items get no
				// entry.
				if (tabFolderPanel.getTabFolder().getItem(i).isVisible()) {
					final TabControl tabControl = tabControls[i];
					PDropDownMenuItem menuItem = new PDropDownMenuItem(dropDownMenu);
					menuItem.setText(tabControl.getText());
					Image image = tabControl.getImage();
					if(image!=null) {
						menuItem.setImage(image);
					}
					if(tabFolderPanel.getTabFolder().getSelectionIndex() == i) {
						menuItem.setChecked(true);
					}
					MiTabsTheme currentTheme = McTabsThemeManager.getInstance().getCurrentTheme();
					// In classic style, entries for controls not in the hidden list get the
					// highlight color.
					if(!currentTheme.isModernTabStyle() && !hiddenTabControls.contains(tabControl)) {
						if(hiddenTabControlColor==null) {
							// Created once, reused for later openings, and disposed by the dispose
							// listener.
							hiddenTabControlColor = new Color(getDisplay(), 203, 217, 240);
						}
						menuItem.setBackground(hiddenTabControlColor);
					}
					menuItem.addSelectionListener(new SelectionAdapter() {

						@Override
						public void widgetSelected(SelectionEvent event) {
							// The index is looked up in the array captured when the menu was
							// built. Any validator returning false cancels the selection.
							int newSelectionIndex = Arrays.asList(tabControls).indexOf(tabControl);
							PTabFolder tabFolder = tabFolderPanel.getTabFolder();
							List<SelectionValidator> selectionValidators = tabFolder.getSelectionValidators();
							if(!selectionValidators.isEmpty()) {
								for(SelectionValidator selectionValidator : selectionValidators) {
									if(!selectionValidator.isValid(newSelectionIndex)) {
										return;
									}
								}								
							}
							tabFolder.setSelection(newSelectionIndex);
						}
					});
				}
			}
			dropDownMenu.open();
		}
	}
}
