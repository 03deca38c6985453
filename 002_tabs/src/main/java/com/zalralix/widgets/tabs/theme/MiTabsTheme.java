package com.zalralix.widgets.tabs.theme;

import com.zalralix.ui.shapes.McArrowFactory;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.fonts.MiFontIdentifier;

import org.eclipse.swt.graphics.RGB;

/**
 * Colours are plain RGB values rather than SWT Colors, so a theme holds no system resources;
 * callers create and dispose any Colors they build from them.
 */
public interface MiTabsTheme {
	public RGB getTabControlForeground();

	public RGB getTabControlSelectedInnerLine();

	public RGB getTabControlUnselectedInnerLine();

	public RGB getTabControlSelectedTopAreaStart();

	public RGB getTabControlSelectedTopAreaEnd();

	public RGB getTabControlSelectedBottomAreaStart();

	public RGB getTabControlSelectedBottomAreaEnd();

	public RGB getTabControlHoveredTopAreaStart();

	public RGB getTabControlHoveredTopAreaEnd();

	public RGB getTabControlHoveredBottomAreaStart();

	public RGB getTabControlHoveredBottomAreaEnd();

	public RGB getTabControlTopAreaStart();

	public RGB getTabControlTopAreaEnd();

	public RGB getTabControlBottomAreaStart();

	public RGB getTabControlBottomAreaEnd();

	public RGB getTabControlSelectedOutline();

	public RGB getTabControlUnselectedOutline();

	public RGB getFolderPanelTopAreaStart();

	public RGB getFolderPanelTopAreaEnd();

	public RGB getFolderPanelBottomAreaStart();

	public RGB getFolderPanelBottomAreaEnd();

	public RGB getFolderPanelMaxminHoverOutline();

	public RGB getFolderPanelOutline();

	public RGB getItemPanelTopAreaStart();

	public RGB getItemPanelTopAreaEnd();

	public RGB getItemPanelBottomAreaStart();

	public RGB getItemPanelBottomAreaEnd();

	public RGB getTabControlMinimizedForeground();

	public RGB getTabControlMinimizedTopAreaStart();

	public RGB getTabControlMinimizedTopAreaEnd();

	public RGB getTabControlMinimizedBottomAreaStart();

	public RGB getTabControlMinimizedBottomAreaEnd();

	public RGB getTabControlMinimizedHoveredTopAreaStart();

	public RGB getTabControlMinimizedHoveredTopAreaEnd();

	public RGB getTabControlMinimizedHoveredBottomAreaStart();

	public RGB getTabControlMinimizedHoveredBottomAreaEnd();

	public RGB getItemPanelTopLine();

	public int getFlatTabBottomMargin();

	public int getPaneTabMarginIncrease();

	public RGB getTabControlFlatSelectedTopAreaStart();

	public RGB getTabControlFlatSelectedTopAreaEnd();

	public RGB getTabControlFlatSelectedBottomAreaStart();

	public RGB getTabControlFlatSelectedBottomAreaEnd();

	public RGB getTabControlFlatHoveredTopAreaStart();

	public RGB getTabControlFlatHoveredTopAreaEnd();

	public RGB getTabControlFlatHoveredBottomAreaStart();

	public RGB getTabControlFlatHoveredBottomAreaEnd();

	public RGB getTabControlFlatTopAreaStart();

	public RGB getTabControlFlatTopAreaEnd();

	public RGB getTabControlFlatBottomAreaStart();

	public RGB getTabControlFlatBottomAreaEnd();

	public RGB getFolderPanelFlatTopAreaStart();

	public RGB getFolderPanelFlatTopAreaEnd();

	public RGB getFolderPanelFlatBottomAreaStart();

	public RGB getFolderPanelFlatBottomAreaEnd();

	public MiKey getMinimizeMenuIcon();

	public String transform(String text);

	public String[] transform(String texts[]);

	/**
	 * When true, LightweightContainer draws a one-pixel outline around its painted area.
	 */
	public boolean isModernTabStyle();

	public int getTabOffset();

	public int getChevronBottomMargin();

	public RGB getChevronColor();

	public RGB getTopChevronColor();

	public McArrowFactory.MeArrowType getChevronSize();

	public MiOpt<MiFontIdentifier> getSectionTabFont();

	public int getSectionTabFontSize();

	public MiOpt<MiFontIdentifier> getPaneTabFont();

	public int getPaneTabFontSize();

	public MiOpt<MiFontIdentifier> getTopTabFont();

	public int getTopTabFontSize();

	public int getTextLocationOffset();

	public int getIconLocationOffset();

	public int getSelectedCloseButtonLocationOffset();

	public int getCloseButtonLocationOffset();

	public int getTabItemPanelOffset();

	public int getItemPanelTextOffset();
}
