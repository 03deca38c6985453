/*
 * Holds the colours, fonts and pixel metrics that a tab widget draws with, in one mutable object
 * per theme variant. Colours arrive by string id through setColor, or through propertyChange,
 * which forwards the new value to it. setColor maps each known id onto one field through that
 * field's setter, and the getters then hand those fields to whoever paints. Every colour field
 * starts as null and stays null until its id has been set, so reading before the theme is filled
 * yields null. Fonts, chevron and icon settings and offsets are fixed values, and only
 * getPaneTabMarginIncrease depends on the variant chosen at construction.
 */
package com.zalralix.widgets.tabs.theme;

import com.zalralix.ui.shapes.McArrowFactory;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.fonts.MiFontIdentifier;

import org.eclipse.swt.graphics.RGB;

/**
 * Colour state lives in plain mutable fields with no locking. A setColor call changes what the
 * very next getter returns, for every holder of this instance.
 */
public class McTabsTheme implements MiTabsTheme {
	/**
	 * Key of the image returned by getMinimizeMenuIcon. It is built once when the class loads and
	 * is shared by every instance.
	 */
	private static final MiKey MINIMIZE_MENU_ICON = McKey.key("minimize_menu.png");
	/**
	 * One field per colour id that setColor handles. Nothing here assigns an initial value, so
	 * each field is null until its id or setter is first used.
	 */
	private RGB folderPanelOutline;
	private RGB folderPanelMaxminHoverOutline;
	private RGB folderPanelTopAreaStart;
	private RGB folderPanelTopAreaEnd;
	private RGB folderPanelBottomAreaEnd;
	private RGB folderPanelBottomAreaStart;
	/**
	 * The Flat folder panel fields are filled only by the FLAT ids in setColor. The fields above
	 * them are filled only by the TRADITIONAL ids.
	 */
	private RGB folderPanelFlatTopAreaStart;
	private RGB folderPanelFlatTopAreaEnd;
	private RGB folderPanelFlatBottomAreaStart;
	private RGB folderPanelFlatBottomAreaEnd;
	private RGB itemPanelTopAreaStart;
	private RGB itemPanelTopAreaEnd;
	private RGB itemPanelBottomAreaStart;
	private RGB itemPanelBottomAreaEnd;
	private RGB itemPanelTopLine;
	private RGB tabControlSelectedInnerLine;
	private RGB tabControlUnselectedInnerLine;
	private RGB tabControlSelectedOutline;
	private RGB tabControlFlatHoveredBottomAreaEnd;
	private RGB tabControlFlatSelectedBottomAreaEnd;
	private RGB tabControlFlatBottomAreaEnd;
	private RGB tabControlFlatHoveredBottomAreaStart;
	private RGB tabControlFlatSelectedBottomAreaStart;
	private RGB tabControlFlatBottomAreaStart;
	private RGB tabControlFlatHoveredTopAreaEnd;
	private RGB tabControlFlatSelectedTopAreaEnd;
	private RGB tabControlFlatTopAreaEnd;
	private RGB tabControlFlatHoveredTopAreaStart;
	private RGB tabControlFlatTopAreaStart;
	private RGB tabControlFlatSelectedTopAreaStart;
	private RGB tabControlSelectedTopAreaStart;
	private RGB tabControlSelectedTopAreaEnd;
	private RGB tabControlHoveredTopAreaStart;
	private RGB tabControlHoveredTopAreaEnd;
	private RGB tabControlHoveredBottomAreaStart;
	private RGB tabControlHoveredBottomAreaEnd;
	private RGB tabControlTopAreaStart;
	private RGB tabControlTopAreaEnd;
	private RGB tabControlBottomAreaStart;
	private RGB tabControlBottomAreaEnd;
	private RGB tabControlSelectedBottomAreaStart;
	private RGB tabControlSelectedBottomAreaEnd;
	private RGB tabControlUnselectedOutline;
	private RGB tabControlMinimizedTopAreaStart;
	private RGB tabControlMinimizedTopAreaEnd;
	private RGB tabControlMinimizedBottomAreaStart;
	private RGB tabControlMinimizedBottomAreaEnd;
	private RGB tabControlMinimizedHoveredTopAreaStart;
	private RGB tabControlMinimizedHoveredTopAreaEnd;
	private RGB tabControlMinimizedHoveredBottomAreaStart;
	private RGB tabControlMinimizedHoveredBottomAreaEnd;
	/**
	 * Also returned by both chevron getters, so setting CONTROL_FOREGROUND recolours tab text and
	 * chevrons together.
	 */
	private RGB tabControlForeground;
	/**
	 * Set by CONTROL_MINIMIZED_FOREGROUD. Unlike tabControlForeground, no chevron getter reads it.
	 */
	private RGB tabControlMinimizedForeground;
	/**
	 * True for the "modern" variant: flat tabs; any other variant gives the classic look.
	 */
	private final boolean modernTabStyle;

	/**
	 * Only the exact, case-sensitive string "modern" selects the modern style. "Modern", null or
	 * any other text gives the classic one, because equals is called on the literal and never on
	 * variant, so a null variant cannot throw.
	 */
	public McTabsTheme(final String variant) {
		super();
		this.modernTabStyle = "modern".equals(variant);
	}

	/**
	 * Ignores the old value and passes the new one to setColor. A changed property therefore takes
	 * the same path as an initial one, and unknown property names are dropped silently.
	 */
	@Override
	public void propertyChange(final String property, final RGB oldValue, final RGB newValue) {
		setColor(property, newValue);
	}

	/**
	 * Looks the id up with MeColor.get. A null result means the id is ignored and no field
	 * changes. Each case writes exactly one field through its public setter, so a subclass that
	 * overrides a setter also sees colours set by id. A null value is stored as given and clears
	 * that colour; for example, setColor(id of CONTROL_FOREGROUND, null) makes getChevronColor
	 * return null.
	 */
	@Override
	public void setColor(final String id, final RGB value) {
		final MeColor meColor = MeColor.get(id);
		if (meColor != null) {
			// Case order has no effect. Every constant leads to one setter followed by a break, so
			// no case falls into the next.
			switch (meColor) {

			case TAB_FOLDER_OUTLINE:
				setFolderPanelOutline(value);
				break;

			case TAB_FOLTER_MAXMIN_HOVER_OUTLINE:
				setFolderPanelMaxminHoverOutline(value);
				break;

			// The four TRADITIONAL ids fill the folderPanel fields without Flat in their names;
			// the four FLAT ids after them fill the Flat ones.
			case TAB_FOLDER_PANEL_TRADITIONAL_TOP_AREA_START:
				setFolderPanelTopAreaStart(value);
				break;

			case TAB_FOLDER_PANEL_TRADITIONAL_TOP_AREA_END:
				setFolderPanelTopAreaEnd(value);
				break;

			case TAB_FOLDER_PANEL_TRADITIONAL_BOTTOM_AREA_START:
				setFolderPanelBottomAreaStart(value);
				break;

			case TAB_FOLDER_PANEL_TRADITIONAL_BOTTOM_AREA_END:
				setFolderPanelBottomAreaEnd(value);
				break;

			case TAB_FOLDER_PANEL_FLAT_TOP_AREA_START:
				setFolderPanelFlatTopAreaStart(value);

				break;
			case TAB_FOLDER_PANEL_FLAT_TOP_AREA_END:
				setFolderPanelFlatTopAreaEnd(value);
				break;
			case TAB_FOLDER_PANEL_FLAT_BOTTOM_AREA_START:
				setFolderPanelFlatBottomAreaStart(value);

				break;
			case TAB_FOLDER_PANEL_FLAT_BOTTOM_AREA_END:
				setFolderPanelFlatBottomAreaEnd(value);

				break;
			// Item panel ids, four area colours plus the top line. Each maps to its own itemPanel
			// field.
			case TAB_ITEM_PANEL_TOP_AREA_START:
				setItemPanelTopAreaStart(value);
				break;

			case TAB_ITEM_PANEL_TOP_AREA_END:
				setItemPanelTopAreaEnd(value);
				break;

			case TAB_ITEM_PANEL_BOTTOM_AREA_START:
				setItemPanelBottomAreaStart(value);
				break;

			case TAB_ITEM_PANEL_BOTTOM_AREA_END:
				setItemPanelBottomAreaEnd(value);
				break;

			case TAB_ITEM_PANEL_TOP_LINE:
				setItemPanelTopLine(value);
				break;

			// From here the ids set tabControl fields. Selected, hovered, plain and Flat variants
			// each get their own field, so setting one state never changes another.
			case CONTROL_SELECTED_INNERLINE:
				setTabControlSelectedInnerLine(value);
				break;

			case CONTROL_UNSELECTED_INNERLINE:
				setTabControlUnselectedInnerLine(value);
				break;

			case CONTROL_SELECTED_OUTLINE:
				setTabControlSelectedOutline(value);
				break;

			case CONTROL_FLAT_HOVERED_BOTTOM_AREA_END:
				setTabControlFlatHoveredBottomAreaEnd(value);
				break;

			case CONTROL_FLAT_SELECTED_BOTTOM_AREA_END:
				setTabControlFlatSelectedBottomAreaEnd(value);
				break;

			case CONTROL_FLAT_BOTTOM_AREA_END:
				setTabControlFlatBottomAreaEnd(value);
				break;

			case CONTROL_FLAT_HOVERED_BOTTOM_AREA_START:
				setTabControlFlatHoveredBottomAreaStart(value);
				break;

			case CONTROL_FLAT_SELECTED_BOTTOM_AREA_START:
				setTabControlFlatSelectedBottomAreaStart(value);
				break;

			case CONTROL_FLAT_BOTTOM_AREA_START:
				setTabControlFlatBottomAreaStart(value);
				break;

			case CONTROL_FLAT_HOVERED_TOP_AREA_END:
				setTabControlFlatHoveredTopAreaEnd(value);
				break;

			case CONTROL_FLAT_SELECTED_TOP_AREA_END:
				setTabControlFlatSelectedTopAreaEnd(value);
				break;

			case CONTROL_FLAT_TOP_AREA_END:
				setTabControlFlatTopAreaEnd(value);
				break;

			case CONTROL_FLAT_HOVERED_TOP_AREA_START:
				setTabControlFlatHoveredTopAreaStart(value);
				break;

			case CONTROL_FLAT_TOP_AREA_START:
				setTabControlFlatTopAreaStart(value);
				break;

			case CONTROL_FLAT_SELECTED_TOP_AREA_START:
				setTabControlFlatSelectedTopAreaStart(value);
				break;

			case CONTROL_SELECTED_TOP_AREA_END:
				setTabControlSelectedTopAreaEnd(value);
				break;

			case CONTROL_SELECTED_TOP_AREA_START:
				setTabControlSelectedTopAreaStart(value);
				break;

			case CONTROL_HOVERED_TOP_AREA_START:
				setTabControlHoveredTopAreaStart(value);
				break;

			case CONTROL_HOVERED_TOP_AREA_END:
				setTabControlHoveredTopAreaEnd(value);
				break;

			case CONTROL_HOVERED_BOTTOM_AREA_START:
				setTabControlHoveredBottomAreaStart(value);
				break;

			case CONTROL_HOVERED_BOTTOM_AREA_END:
				setTabControlHoveredBottomAreaEnd(value);
				break;

			case CONTROL_TOP_AREA_START:
				setTabControlTopAreaStart(value);
				break;

			case CONTROL_TOP_AREA_END:
				setTabControlTopAreaEnd(value);
				break;

			case CONTROL_BOTTOM_AREA_START:
				setTabControlBottomAreaStart(value);
				break;

			case CONTROL_BOTTOM_AREA_END:
				setTabControlBottomAreaEnd(value);
				break;

			case CONTROL_SELECTED_BOTTOM_AREA_START:
				setTabControlSelectedBottomAreaStart(value);
				break;

			case CONTROL_SELECTED_BOTTOM_AREA_END:
				setTabControlSelectedBottomAreaEnd(value);
				break;

			case CONTROL_UNSELECTED_OUTLINE:
				setTabControlUnselectedOutline(value);
				break;
			// Minimized ids cover eight area colours, normal and hovered. None of them share a
			// field with the non-minimized ids above.
			case CONTROL_MINIMIZED_TOP_AREA_START:
				setTabControlMinimizedTopAreaStart(value);
				break;

			case CONTROL_MINIMIZED_TOP_AREA_END:
				setTabControlMinimizedTopAreaEnd(value);
				break;

			case CONTROL_MINIMIZED_BOTTOM_AREA_START:
				setTabControlMinimizedBottomAreaStart(value);
				break;

			case CONTROL_MINIMIZED_BOTTOM_AREA_END:
				setTabControlMinimizedBottomAreaEnd(value);
				break;

			case CONTROL_MINIMIZED_HOVERED_TOP_AREA_START:
				setTabControlMinimizedHoveredTopAreaStart(value);
				break;

			case CONTROL_MINIMIZED_HOVERED_TOP_AREA_END:
				setTabControlMinimizedHoveredTopAreaEnd(value);
				break;

			case CONTROL_MINIMIZED_HOVERED_BOTTOM_AREA_START:
				setTabControlMinimizedHoveredBottomAreaStart(value);
				break;

			case CONTROL_MINIMIZED_HOVERED_BOTTOM_AREA_END:
				setTabControlMinimizedHoveredBottomAreaEnd(value);
				break;

			case CONTROL_MINIMIZED_FOREGROUD:
				setTabControlMinimizedForeground(value);
				break;

			case CONTROL_FOREGROUND:
				setTabControlForeground(value);
				break;
			// Any MeColor constant without a case here is dropped, just as an unknown id is.
			default:
				break;
			}
		}

	}

	/**
	 * Returns the stored RGB itself, not a copy. A caller that changes its red, green or blue
	 * fields changes the theme's colour as well.
	 */
	@Override
	public RGB getFolderPanelOutline() {
		return this.folderPanelOutline;
	}

	/**
	 * Keeps the reference it is given. A later change made to that RGB object shows through the
	 * matching getter.
	 */
	@Override
	public void setFolderPanelOutline(final RGB tabFolderPanelOutline) {
		this.folderPanelOutline = tabFolderPanelOutline;

	}

	/**
	 * Tab control getters: each returns its field as last set, or null while its id has not
	 * arrived.
	 */
	@Override
	public RGB getTabControlSelectedInnerLine() {
		return this.tabControlSelectedInnerLine;
	}

	@Override
	public RGB getTabControlUnselectedInnerLine() {
		return this.tabControlUnselectedInnerLine;
	}

	@Override
	public RGB getTabControlSelectedOutline() {
		return this.tabControlSelectedOutline;
	}

	/**
	 * The Flat getters read fields separate from their non-Flat namesakes. Setting, for example,
	 * CONTROL_BOTTOM_AREA_END leaves getTabControlFlatBottomAreaEnd unchanged.
	 */
	@Override
	public RGB getTabControlFlatHoveredBottomAreaEnd() {
		return this.tabControlFlatHoveredBottomAreaEnd;
	}

	@Override
	public RGB getTabControlFlatSelectedBottomAreaEnd() {
		return this.tabControlFlatSelectedBottomAreaEnd;
	}

	@Override
	public RGB getTabControlFlatBottomAreaEnd() {
		return this.tabControlFlatBottomAreaEnd;
	}

	@Override
	public RGB getTabControlFlatHoveredBottomAreaStart() {
		return this.tabControlFlatHoveredBottomAreaStart;
	}

	@Override
	public RGB getTabControlFlatSelectedBottomAreaStart() {
		return this.tabControlFlatSelectedBottomAreaStart;
	}

	@Override
	public RGB getTabControlFlatBottomAreaStart() {
		return this.tabControlFlatBottomAreaStart;
	}

	@Override
	public RGB getTabControlFlatHoveredTopAreaEnd() {
		return this.tabControlFlatHoveredTopAreaEnd;
	}

	@Override
	public RGB getTabControlFlatSelectedTopAreaEnd() {
		return this.tabControlFlatSelectedTopAreaEnd;
	}

	@Override
	public RGB getTabControlFlatTopAreaEnd() {
		return this.tabControlFlatTopAreaEnd;
	}

	@Override
	public RGB getTabControlFlatHoveredTopAreaStart() {
		return this.tabControlFlatHoveredTopAreaStart;
	}

	@Override
	public RGB getTabControlFlatTopAreaStart() {
		return this.tabControlFlatTopAreaStart;
	}

	@Override
	public RGB getTabControlFlatSelectedTopAreaStart() {
		return this.tabControlFlatSelectedTopAreaStart;
	}

	/**
	 * Selected and hovered top and bottom colours come back exactly as stored. Nothing falls back
	 * to the plain tab colours when a state colour is unset.
	 */
	@Override
	public RGB getTabControlSelectedTopAreaStart() {
		return this.tabControlSelectedTopAreaStart;
	}

	@Override
	public RGB getTabControlSelectedTopAreaEnd() {
		return this.tabControlSelectedTopAreaEnd;
	}

	@Override
	public RGB getTabControlHoveredTopAreaStart() {
		return this.tabControlHoveredTopAreaStart;
	}

	@Override
	public RGB getTabControlHoveredTopAreaEnd() {
		return this.tabControlHoveredTopAreaEnd;
	}

	@Override
	public RGB getTabControlHoveredBottomAreaStart() {
		return this.tabControlHoveredBottomAreaStart;
	}

	@Override
	public RGB getTabControlHoveredBottomAreaEnd() {
		return this.tabControlHoveredBottomAreaEnd;
	}

	@Override
	public RGB getTabControlTopAreaStart() {
		return this.tabControlTopAreaStart;
	}

	@Override
	public RGB getTabControlTopAreaEnd() {
		return this.tabControlTopAreaEnd;
	}

	@Override
	public RGB getTabControlBottomAreaStart() {
		return this.tabControlBottomAreaStart;
	}

	@Override
	public RGB getTabControlBottomAreaEnd() {
		return this.tabControlBottomAreaEnd;
	}

	@Override
	public RGB getTabControlSelectedBottomAreaStart() {
		return this.tabControlSelectedBottomAreaStart;
	}

	@Override
	public RGB getTabControlSelectedBottomAreaEnd() {
		return this.tabControlSelectedBottomAreaEnd;
	}

	@Override
	public RGB getTabControlUnselectedOutline() {
		return this.tabControlUnselectedOutline;
	}

	/**
	 * Item panel accessors pair a getter with a setter for each colour. Both go straight to the
	 * field without checks.
	 */
	@Override
	public RGB getItemPanelTopAreaStart() {
		return this.itemPanelTopAreaStart;
	}

	@Override
	public void setItemPanelTopAreaStart(final RGB value) {
		this.itemPanelTopAreaStart = value;
	}

	@Override
	public RGB getItemPanelTopAreaEnd() {
		return this.itemPanelTopAreaEnd;
	}

	@Override
	public void setItemPanelTopAreaEnd(final RGB value) {
		this.itemPanelTopAreaEnd = value;
	}

	@Override
	public RGB getItemPanelBottomAreaStart() {
		return this.itemPanelBottomAreaStart;
	}

	@Override
	public void setItemPanelBottomAreaStart(final RGB value) {
		this.itemPanelBottomAreaStart = value;
	}

	@Override
	public RGB getItemPanelBottomAreaEnd() {
		return this.itemPanelBottomAreaEnd;
	}

	@Override
	public void setItemPanelBottomAreaEnd(final RGB value) {
		this.itemPanelBottomAreaEnd = value;
	}

	@Override
	public RGB getItemPanelTopLine() {
		return this.itemPanelTopLine;
	}

	@Override
	public void setItemPanelTopLine(final RGB value) {
		this.itemPanelTopLine = value;
	}

	/**
	 * Folder panel accessors, used by setColor for the outline-hover, traditional and flat panel
	 * ids.
	 */
	@Override
	public RGB getFolderPanelMaxminHoverOutline() {
		return this.folderPanelMaxminHoverOutline;
	}

	@Override
	public void setFolderPanelMaxminHoverOutline(final RGB value) {
		this.folderPanelMaxminHoverOutline = value;
	}

	@Override
	public RGB getFolderPanelTopAreaStart() {
		return this.folderPanelTopAreaStart;
	}

	@Override
	public void setFolderPanelTopAreaStart(final RGB value) {
		this.folderPanelTopAreaStart = value;
	}

	@Override
	public RGB getFolderPanelTopAreaEnd() {
		return this.folderPanelTopAreaEnd;
	}

	@Override
	public void setFolderPanelTopAreaEnd(final RGB value) {
		this.folderPanelTopAreaEnd = value;
	}

	@Override
	public RGB getFolderPanelBottomAreaStart() {
		return this.folderPanelBottomAreaStart;
	}

	@Override
	public void setFolderPanelBottomAreaStart(final RGB value) {
		this.folderPanelBottomAreaStart = value;
	}

	@Override
	public RGB getFolderPanelBottomAreaEnd() {
		return this.folderPanelBottomAreaEnd;
	}

	@Override
	public void setFolderPanelBottomAreaEnd(final RGB value) {
		this.folderPanelBottomAreaEnd = value;
	}

	@Override
	public RGB getFolderPanelFlatTopAreaStart() {
		return this.folderPanelFlatTopAreaStart;
	}

	@Override
	public void setFolderPanelFlatTopAreaStart(final RGB value) {
		this.folderPanelFlatTopAreaStart = value;
	}

	@Override
	public RGB getFolderPanelFlatTopAreaEnd() {
		return this.folderPanelFlatTopAreaEnd;
	}

	@Override
	public void setFolderPanelFlatTopAreaEnd(final RGB value) {
		this.folderPanelFlatTopAreaEnd = value;
	}

	@Override
	public RGB getFolderPanelFlatBottomAreaStart() {
		return this.folderPanelFlatBottomAreaStart;
	}

	@Override
	public void setFolderPanelFlatBottomAreaStart(final RGB value) {
		this.folderPanelFlatBottomAreaStart = value;
	}

	@Override
	public RGB getFolderPanelFlatBottomAreaEnd() {
		return this.folderPanelFlatBottomAreaEnd;
	}

	@Override
	public void setFolderPanelFlatBottomAreaEnd(final RGB value) {
		this.folderPanelFlatBottomAreaEnd = value;
	}

	/**
	 * Setters that setColor calls. Each also works on its own when a caller assigns colours
	 * directly instead of by id, and the result is the same.
	 */
	@Override
	public void setTabControlSelectedInnerLine(final RGB value) {
		this.tabControlSelectedInnerLine = value;
	}

	@Override
	public void setTabControlUnselectedInnerLine(final RGB value) {
		this.tabControlUnselectedInnerLine = value;
	}

	@Override
	public void setTabControlSelectedOutline(final RGB value) {
		this.tabControlSelectedOutline = value;
	}

	@Override
	public void setTabControlFlatHoveredBottomAreaEnd(final RGB value) {
		this.tabControlFlatHoveredBottomAreaEnd = value;
	}

	@Override
	public void setTabControlFlatSelectedBottomAreaEnd(final RGB value) {
		this.tabControlFlatSelectedBottomAreaEnd = value;
	}

	@Override
	public void setTabControlFlatBottomAreaEnd(final RGB value) {
		this.tabControlFlatBottomAreaEnd = value;
	}

	@Override
	public void setTabControlFlatHoveredBottomAreaStart(final RGB value) {
		this.tabControlFlatHoveredBottomAreaStart = value;
	}

	@Override
	public void setTabControlFlatSelectedBottomAreaStart(final RGB value) {
		this.tabControlFlatSelectedBottomAreaStart = value;
	}

	@Override
	public void setTabControlFlatBottomAreaStart(final RGB value) {
		this.tabControlFlatBottomAreaStart = value;
	}

	@Override
	public void setTabControlFlatHoveredTopAreaEnd(final RGB value) {
		this.tabControlFlatHoveredTopAreaEnd = value;
	}

	@Override
	public void setTabControlFlatSelectedTopAreaEnd(final RGB value) {
		this.tabControlFlatSelectedTopAreaEnd = value;
	}

	@Override
	public void setTabControlFlatTopAreaEnd(final RGB value) {
		this.tabControlFlatTopAreaEnd = value;
	}

	@Override
	public void setTabControlFlatHoveredTopAreaStart(final RGB value) {
		this.tabControlFlatHoveredTopAreaStart = value;
	}

	@Override
	public void setTabControlFlatTopAreaStart(final RGB value) {
		this.tabControlFlatTopAreaStart = value;
	}

	@Override
	public void setTabControlFlatSelectedTopAreaStart(final RGB value) {
		this.tabControlFlatSelectedTopAreaStart = value;
	}

	@Override
	public void setTabControlSelectedTopAreaStart(final RGB value) {
		this.tabControlSelectedTopAreaStart = value;
	}

	@Override
	public void setTabControlSelectedTopAreaEnd(final RGB value) {
		this.tabControlSelectedTopAreaEnd = value;
	}

	@Override
	public void setTabControlHoveredTopAreaStart(final RGB value) {
		this.tabControlHoveredTopAreaStart = value;
	}

	@Override
	public void setTabControlHoveredTopAreaEnd(final RGB value) {
		this.tabControlHoveredTopAreaEnd = value;
	}

	@Override
	public void setTabControlHoveredBottomAreaStart(final RGB value) {
		this.tabControlHoveredBottomAreaStart = value;
	}

	@Override
	public void setTabControlHoveredBottomAreaEnd(final RGB value) {
		this.tabControlHoveredBottomAreaEnd = value;
	}

	@Override
	public void setTabControlTopAreaStart(final RGB value) {
		this.tabControlTopAreaStart = value;
	}

	@Override
	public void setTabControlTopAreaEnd(final RGB value) {
		this.tabControlTopAreaEnd = value;
	}

	@Override
	public void setTabControlBottomAreaStart(final RGB value) {
		this.tabControlBottomAreaStart = value;
	}

	@Override
	public void setTabControlBottomAreaEnd(final RGB value) {
		this.tabControlBottomAreaEnd = value;
	}

	@Override
	public void setTabControlSelectedBottomAreaStart(final RGB value) {
		this.tabControlSelectedBottomAreaStart = value;
	}

	@Override
	public void setTabControlSelectedBottomAreaEnd(final RGB value) {
		this.tabControlSelectedBottomAreaEnd = value;
	}

	@Override
	public void setTabControlUnselectedOutline(final RGB value) {
		this.tabControlUnselectedOutline = value;
	}

	/**
	 * Minimized area setters. The matching getters follow them below.
	 */
	@Override
	public void setTabControlMinimizedTopAreaStart(final RGB value) {
		this.tabControlMinimizedTopAreaStart = value;
	}

	@Override
	public void setTabControlMinimizedTopAreaEnd(final RGB value) {
		this.tabControlMinimizedTopAreaEnd = value;
	}

	@Override
	public void setTabControlMinimizedBottomAreaStart(final RGB value) {
		this.tabControlMinimizedBottomAreaStart = value;
	}

	@Override
	public void setTabControlMinimizedBottomAreaEnd(final RGB value) {
		this.tabControlMinimizedBottomAreaEnd = value;
	}

	@Override
	public RGB getTabControlMinimizedTopAreaStart() {
		return this.tabControlMinimizedTopAreaStart;
	}

	@Override
	public RGB getTabControlMinimizedTopAreaEnd() {
		return this.tabControlMinimizedTopAreaEnd;
	}

	@Override
	public RGB getTabControlMinimizedBottomAreaStart() {
		return this.tabControlMinimizedBottomAreaStart;
	}

	@Override
	public RGB getTabControlMinimizedBottomAreaEnd() {
		return this.tabControlMinimizedBottomAreaEnd;
	}

	/**
	 * Minimized hovered colours, each with its getter and setter next to it.
	 */
	@Override
	public RGB getTabControlMinimizedHoveredTopAreaStart() {
		return this.tabControlMinimizedHoveredTopAreaStart;
	}

	@Override
	public void setTabControlMinimizedHoveredTopAreaStart(final RGB value) {
		this.tabControlMinimizedHoveredTopAreaStart = value;
	}

	@Override
	public RGB getTabControlMinimizedHoveredTopAreaEnd() {
		return this.tabControlMinimizedHoveredTopAreaEnd;
	}

	@Override
	public void setTabControlMinimizedHoveredTopAreaEnd(final RGB value) {
		this.tabControlMinimizedHoveredTopAreaEnd = value;
	}

	@Override
	public RGB getTabControlMinimizedHoveredBottomAreaStart() {
		return this.tabControlMinimizedHoveredBottomAreaStart;
	}

	@Override
	public void setTabControlMinimizedHoveredBottomAreaStart(final RGB value) {
		this.tabControlMinimizedHoveredBottomAreaStart = value;
	}

	@Override
	public RGB getTabControlMinimizedHoveredBottomAreaEnd() {
		return this.tabControlMinimizedHoveredBottomAreaEnd;
	}

	@Override
	public void setTabControlMinimizedHoveredBottomAreaEnd(final RGB value) {
		this.tabControlMinimizedHoveredBottomAreaEnd = value;
	}

	/**
	 * Same field that getChevronColor and getTopChevronColor return.
	 */
	@Override
	public RGB getTabControlForeground() {
		return this.tabControlForeground;
	}

	@Override
	public void setTabControlForeground(final RGB value) {
		this.tabControlForeground = value;
	}

	@Override
	public RGB getTabControlMinimizedForeground() {
		return this.tabControlMinimizedForeground;
	}

	@Override
	public void setTabControlMinimizedForeground(final RGB value) {
		this.tabControlMinimizedForeground = value;
	}

	/**
	 * Fixed at construction because the field is final. A different variant needs a new theme
	 * object.
	 */
	@Override
	public boolean isModernTabStyle() {
		return this.modernTabStyle;
	}

	/**
	 * The chevrons are drawn in the tab text colour, on top and bottom panels alike.
	 */
	@Override
	public RGB getChevronColor() {
		return this.tabControlForeground;
	}

	/**
	 * Reads the same field as getChevronColor, so the two chevrons stay in step. Both are null
	 * until CONTROL_FOREGROUND has been set.
	 */
	@Override
	public RGB getTopChevronColor() {
		return this.tabControlForeground;
	}

	/**
	 * Always small arrows, whatever the variant.
	 */
	@Override
	public McArrowFactory.MeArrowType getChevronSize() {
		return McArrowFactory.MeArrowType.SMALL;
	}

	/**
	 * Returns the same key object for every instance and every call.
	 */
	@Override
	public MiKey getMinimizeMenuIcon() {
		return MINIMIZE_MENU_ICON;
	}

	/**
	 * Tab texts are shown as given.
	 */
	@Override
	public String transform(final String text) {
		// Identity: null comes back as null, and text is never trimmed or case-changed.
		return text;
	}

	@Override
	public String[] transform(final String[] texts) {
		// Returns the very array passed in. A caller that writes into the result writes into its
		// own input.
		return texts;
	}

	/**
	 * No theme font: the tabs keep the font of their control, so the sizes are not read.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public MiOpt<MiFontIdentifier> getSectionTabFont() {
		// The empty value comes from McOpt.none(). The unchecked suppression covers its assignment
		// to the declared MiOpt type.
		return McOpt.none();
	}

	@Override
	public int getSectionTabFontSize() {
		// Section and pane tabs use 9 and top tabs use 10, in both variants.
		return 9;
	}

	@SuppressWarnings("unchecked")
	@Override
	public MiOpt<MiFontIdentifier> getPaneTabFont() {
		// Empty, like the section tab font.
		return McOpt.none();
	}

	@Override
	public int getPaneTabFontSize() {
		return 9;
	}

	@SuppressWarnings("unchecked")
	@Override
	public MiOpt<MiFontIdentifier> getTopTabFont() {
		// Empty as well, so none of the three font getters names a font.
		return McOpt.none();
	}

	@Override
	public int getTopTabFontSize() {
		return 10;
	}

	/**
	 * Pixel metrics. The modern pane tabs are a little taller; the others are the same in both
	 * variants.
	 */
	@Override
	public int getPaneTabMarginIncrease() {
		// Example: new McTabsTheme("modern") returns 2 here, while new McTabsTheme("classic") or
		// new McTabsTheme(null) returns 0.
		return this.modernTabStyle ? 2 : 0;
	}

	@Override
	public int getFlatTabBottomMargin() {
		// Returns 8 whatever modernTabStyle holds.
		return 8;
	}

	@Override
	public int getTabOffset() {
		return 2;
	}

	@Override
	public int getChevronBottomMargin() {
		return 0;
	}

	@Override
	public int getTextLocationOffset() {
		// The only negative metric in this theme; every other offset here is 0 or positive.
		return -1;
	}

	@Override
	public int getIconLocationOffset() {
		return 0;
	}

	@Override
	public int getCloseButtonLocationOffset() {
		return 0;
	}

	@Override
	public int getSelectedCloseButtonLocationOffset() {
		// Differs from getCloseButtonLocationOffset, which returns 0, by exactly 1.
		return 1;
	}

	@Override
	public int getTabItemPanelOffset() {
		// Constant 1, independent of variant and colours.
		return 1;
	}

	@Override
	public int getItemPanelTextOffset() {
		// Constant 2, the same in both variants.
		return 2;
	}

}
