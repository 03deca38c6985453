/*
 * Declares everything a tab theme supplies: RGB colours for tabs, folder panels and item panels,
 * pixel-free int offsets and margins, optional font identifiers with separate sizes, label
 * transforms, and a setter for each tab, folder and item panel colour. Area colours come as Start
 * and End values for a top and a bottom part, repeated per state (plain, selected, hovered,
 * minimized) and again for the flat family. The nested MeColor enum turns string ids into
 * constants, and setColor and propertyChange take colours by string. LightweightContainer reads
 * isModernTabStyle only once, from the theme current when the container is built, so its outline
 * does not follow a later theme switch.
 */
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
	/**
	 * The tab foreground here serves the normal states; minimized tabs read their own foreground
	 * from getTabControlMinimizedForeground further down.
	 */
	public RGB getTabControlForeground();

	public RGB getTabControlSelectedInnerLine();

	public RGB getTabControlUnselectedInnerLine();

	/**
	 * Every tab state needs four values: top start, top end, bottom start and bottom end. Leaving
	 * one null in an implementation affects only the state that uses it.
	 */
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

	/**
	 * Selected and unselected tabs each have one outline and one inner line, but hovered tabs have
	 * neither, so a hovered tab must borrow these from another state.
	 */
	public RGB getTabControlSelectedOutline();

	public RGB getTabControlUnselectedOutline();

	/**
	 * These folder panel colours are the non-flat counterparts of the FolderPanelFlat getters at
	 * the end of the getter list.
	 */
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

	/**
	 * The minimized family mirrors the plain and hovered tab colours with its own foreground, but
	 * has no selected variant, no outline and no inner line.
	 */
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

	/**
	 * The flat family repeats the selected, hovered and plain top and bottom start and end set of
	 * the non-flat tab getters, but has no foreground, inner line or outline of its own.
	 */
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

	/**
	 * The array overload sits beside the single-string form so a caller can convert several labels
	 * in one call.
	 */
	public String transform(String text);

	public String[] transform(String texts[]);

	/**
	 * When true, LightweightContainer draws a one-pixel outline around its painted area.
	 */
	public boolean isModernTabStyle();

	public int getTabOffset();

	public int getChevronBottomMargin();

	/**
	 * The two chevron colours have getters only; no setter and no MeColor constant covers them, so
	 * they can only change through the implementation itself.
	 */
	public RGB getChevronColor();

	public RGB getTopChevronColor();

	/**
	 * The chevron size comes back as an arrow type from McArrowFactory rather than a number, so
	 * the choice is limited to that enum's constants.
	 */
	public McArrowFactory.MeArrowType getChevronSize();

	/**
	 * Each font getter returns a MiOpt, so a theme may leave a font unset, while the matching size
	 * is a plain int and always has a value.
	 */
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

	/**
	 * Colour ids, each feeding one setter below. A value arrives as an RGB.
	 */
	public enum MeColor {
		/**
		 * MeColor.get matches these strings exactly, so an incoming key must agree with the id
		 * here character for character, including case and the dots between words.
		 */
		TAB_FOLDER_OUTLINE("tab.folder.outline"),
		TAB_FOLTER_MAXMIN_HOVER_OUTLINE("tab.folter.maxmin.hover.outline"),
		TAB_FOLDER_PANEL_TRADITIONAL_TOP_AREA_START("tab.folder.panel.traditional.top.area.start"),
		TAB_FOLDER_PANEL_TRADITIONAL_TOP_AREA_END("tab.folder.panel.traditional.top.area.end"),
		TAB_FOLDER_PANEL_TRADITIONAL_BOTTOM_AREA_START("tab.folder.panel.traditional.bottom.area.start"),
		TAB_FOLDER_PANEL_TRADITIONAL_BOTTOM_AREA_END("tab.folder.panel.traditional.bottom.area.end"),
		TAB_FOLDER_PANEL_FLAT_TOP_AREA_START("tab.folder.panel.flat.top.area.start"),
		TAB_FOLDER_PANEL_FLAT_TOP_AREA_END("tab.folder.panel.flat.top.area.end"),
		TAB_FOLDER_PANEL_FLAT_BOTTOM_AREA_START("tab.folder.panel.flat.bottom.area.start"),
		TAB_FOLDER_PANEL_FLAT_BOTTOM_AREA_END("tab.folder.panel.flat.bottom.area.end"),
		TAB_ITEM_PANEL_TOP_AREA_START("tab.item.panel.top.area.start"),
		TAB_ITEM_PANEL_TOP_AREA_END("tab.item.panel.top.area.end"),
		TAB_ITEM_PANEL_BOTTOM_AREA_START("tab.item.panel.bottom.area.start"),
		TAB_ITEM_PANEL_BOTTOM_AREA_END("tab.item.panel.bottom.area.end"),
		TAB_ITEM_PANEL_TOP_LINE("tab.item.panel.top.line"),
		CONTROL_SELECTED_INNERLINE("control.selected.innerline"),
		CONTROL_UNSELECTED_INNERLINE("control.unselected.innerline"),
		CONTROL_SELECTED_OUTLINE("control.selected.outline"),
		CONTROL_FLAT_HOVERED_BOTTOM_AREA_END("control.flat.hovered.bottom.area.end"),
		CONTROL_FLAT_SELECTED_BOTTOM_AREA_END("control.flat.selected.bottom.area.end"),
		CONTROL_FLAT_BOTTOM_AREA_END("control.flat.bottom.area.end"),
		CONTROL_FLAT_HOVERED_BOTTOM_AREA_START("control.flat.hovered.bottom.area.start"),
		CONTROL_FLAT_SELECTED_BOTTOM_AREA_START("control.flat.selected.bottom.area.start"),
		CONTROL_FLAT_BOTTOM_AREA_START("control.flat.bottom.area.start"),
		CONTROL_FLAT_HOVERED_TOP_AREA_END("control.flat.hovered.top.area.end"),
		CONTROL_FLAT_SELECTED_TOP_AREA_END("control.flat.selected.top.area.end"),
		CONTROL_FLAT_TOP_AREA_END("control.flat.top.area.end"),
		CONTROL_FLAT_HOVERED_TOP_AREA_START("control.flat.hovered.top.area.start"),
		CONTROL_FLAT_TOP_AREA_START("control.flat.top.area.start"),
		CONTROL_FLAT_SELECTED_TOP_AREA_START("control.flat.selected.top.area.start"),
		CONTROL_SELECTED_TOP_AREA_END("control.selected.top.area.end"),
		CONTROL_SELECTED_TOP_AREA_START("control.selected.top.area.start"),
		CONTROL_HOVERED_TOP_AREA_START("control.hovered.top.area.start"),
		CONTROL_HOVERED_TOP_AREA_END("control.hovered.top.area.end"),
		CONTROL_HOVERED_BOTTOM_AREA_START("control.hovered.bottom.area.start"),
		CONTROL_HOVERED_BOTTOM_AREA_END("control.hovered.bottom.area.end"),
		CONTROL_TOP_AREA_START("control.top.area.start"),
		CONTROL_TOP_AREA_END("control.top.area.end"),
		CONTROL_BOTTOM_AREA_START("control.bottom.area.start"),
		CONTROL_BOTTOM_AREA_END("control.bottom.area.end"),
		CONTROL_SELECTED_BOTTOM_AREA_START("control.selected.bottom.area.start"),
		CONTROL_SELECTED_BOTTOM_AREA_END("control.selected.bottom.area.end"),
		CONTROL_UNSELECTED_OUTLINE("control.unselected.outline"),
		CONTROL_MINIMIZED_TOP_AREA_START("control.minimized.top.area.start"),
		CONTROL_MINIMIZED_TOP_AREA_END("control.minimized.top.area.end"),
		CONTROL_MINIMIZED_BOTTOM_AREA_START("control.minimized.bottom.area.start"),
		CONTROL_MINIMIZED_BOTTOM_AREA_END("control.minimized.bottom.area.end"),
		CONTROL_MINIMIZED_HOVERED_TOP_AREA_START("control.minimized.hovered.top.area.start"),
		CONTROL_MINIMIZED_HOVERED_TOP_AREA_END("control.minimized.hovered.top.area.end"),
		CONTROL_MINIMIZED_HOVERED_BOTTOM_AREA_START("control.minimized.hovered.bottom.area.start"),
		CONTROL_MINIMIZED_HOVERED_BOTTOM_AREA_END("control.minimized.hovered.bottom.area.end"),
		CONTROL_MINIMIZED_FOREGROUD("control.minimized.foregroud"),
		CONTROL_FOREGROUND("control.foreground");

		/**
		 * The id is fixed when the constant is created and never reassigned, so get returns the
		 * same constant for a given string for the life of the program.
		 */
		private final String id;

		private MeColor(final String id) {
			this.id = id;
		}

		public String getId() {
			return this.id;
		}

		/**
		 * The constant with this id, or null when the id is unknown.
		 */
		public static MeColor get(final String id) {
			// Linear scan over the 53 constants. The comparison calls equals on the constant's id,
			// not on the argument, so a null id matches nothing and falls through to null instead
			// of throwing.
			for (MeColor value : values()) {
				if (value.id.equals(id)) {
					return value;
				}
			}
			return null;
		}
	}

	/**
	 * When property holds a MeColor id, MeColor.get yields null for any other string, and a Java
	 * switch on a null enum throws NullPointerException, so a lookup must test for null first.
	 */
	public void propertyChange(String property, RGB oldValue, RGB newValue);

	/**
	 * String-keyed route to the typed setters below; an id unknown to MeColor.get reaches no
	 * setter through that lookup.
	 */
	public void setColor(String id, RGB value);

	/**
	 * Replacing a colour frees nothing, since RGB holds no handle; any SWT Color built from the
	 * old value stays alive until whoever created it disposes it.
	 */
	public void setTabControlForeground(RGB value);

	public void setTabControlSelectedInnerLine(RGB value);

	public void setTabControlUnselectedInnerLine(RGB value);

	public void setTabControlSelectedTopAreaStart(RGB value);

	public void setTabControlSelectedTopAreaEnd(RGB value);

	public void setTabControlSelectedBottomAreaStart(RGB value);

	public void setTabControlSelectedBottomAreaEnd(RGB value);

	public void setTabControlHoveredTopAreaStart(RGB value);

	public void setTabControlHoveredTopAreaEnd(RGB value);

	public void setTabControlHoveredBottomAreaStart(RGB value);

	public void setTabControlHoveredBottomAreaEnd(RGB value);

	public void setTabControlTopAreaStart(RGB value);

	public void setTabControlTopAreaEnd(RGB value);

	public void setTabControlBottomAreaStart(RGB value);

	public void setTabControlBottomAreaEnd(RGB value);

	public void setTabControlSelectedOutline(RGB value);

	public void setTabControlUnselectedOutline(RGB value);

	public void setFolderPanelTopAreaStart(RGB value);

	public void setFolderPanelTopAreaEnd(RGB value);

	public void setFolderPanelBottomAreaStart(RGB value);

	public void setFolderPanelBottomAreaEnd(RGB value);

	public void setFolderPanelMaxminHoverOutline(RGB value);

	public void setFolderPanelOutline(RGB value);

	public void setItemPanelTopAreaStart(RGB value);

	public void setItemPanelTopAreaEnd(RGB value);

	public void setItemPanelBottomAreaStart(RGB value);

	public void setItemPanelBottomAreaEnd(RGB value);

	/**
	 * Minimized setters follow the same top and bottom start and end layout as the getters, with
	 * plain and hovered states only.
	 */
	public void setTabControlMinimizedForeground(RGB value);

	public void setTabControlMinimizedTopAreaStart(RGB value);

	public void setTabControlMinimizedTopAreaEnd(RGB value);

	public void setTabControlMinimizedBottomAreaStart(RGB value);

	public void setTabControlMinimizedBottomAreaEnd(RGB value);

	public void setTabControlMinimizedHoveredTopAreaStart(RGB value);

	public void setTabControlMinimizedHoveredTopAreaEnd(RGB value);

	public void setTabControlMinimizedHoveredBottomAreaStart(RGB value);

	public void setTabControlMinimizedHoveredBottomAreaEnd(RGB value);

	public void setItemPanelTopLine(RGB value);

	/**
	 * Flat setters cover the same twelve selected, hovered and plain values as the flat getters,
	 * followed by the four flat folder panel colours.
	 */
	public void setTabControlFlatSelectedTopAreaStart(RGB value);

	public void setTabControlFlatSelectedTopAreaEnd(RGB value);

	public void setTabControlFlatSelectedBottomAreaStart(RGB value);

	public void setTabControlFlatSelectedBottomAreaEnd(RGB value);

	public void setTabControlFlatHoveredTopAreaStart(RGB value);

	public void setTabControlFlatHoveredTopAreaEnd(RGB value);

	public void setTabControlFlatHoveredBottomAreaStart(RGB value);

	public void setTabControlFlatHoveredBottomAreaEnd(RGB value);

	public void setTabControlFlatTopAreaStart(RGB value);

	public void setTabControlFlatTopAreaEnd(RGB value);

	public void setTabControlFlatBottomAreaStart(RGB value);

	public void setTabControlFlatBottomAreaEnd(RGB value);

	public void setFolderPanelFlatTopAreaStart(RGB value);

	public void setFolderPanelFlatTopAreaEnd(RGB value);

	public void setFolderPanelFlatBottomAreaStart(RGB value);

	public void setFolderPanelFlatBottomAreaEnd(RGB value);
}
