/*
 * Declares the contract the widgets read their look from: colours as SWT RGB values, blend ratios
 * as doubles, one text, icon keys, a style flag and a font size step. Writes go the other way
 * through setColor, setData and setString, which take a plain string id rather than an enum
 * constant. The nested MeColor, MeRatio and MeString enums pair each such id with a constant and
 * turn an id back into its constant. Listeners added through addChangeListener are notified
 * without arguments, so each one re-reads whichever getters it uses.
 */
package com.zalralix.widgets.ui.theme;

import com.zalralix.util.MiKey;

import org.eclipse.swt.graphics.RGB;

/**
 * Theme values shared by the widgets. RGB is a plain SWT value, so each caller makes and owns any
 * Color it builds from these.
 */
public interface MiWidgetsTheme {

	/**
	 * Everything returned as RGB is a plain value with no native handle, so the getters can be
	 * called as often as needed without leaking anything.
	 */
	RGB getHighlight();

	RGB getBackgroundRw();

	RGB getClosed();

	RGB getGeneralBackground();

	RGB getCompactFilterWidgetBackground();

	RGB getWaitingBackground();

	RGB getShadowText();

	RGB getInvalidBorder();

	/**
	 * The Rw and Ro getters come in pairs; keep both sides when adding one.
	 */
	double getClosedInBackgroundRo();

	/**
	 * Each of these ratios has an Rw and an Ro variant, so a caller picks the getter that matches
	 * the state of the field it is painting.
	 */
	double getHighlightInCurrentRw();

	double getHighlightInCurrentRo();

	double getHighlightInHoverRw();

	double getHighlightInHoverRo();

	double getHighlightInSelectRw();

	double getHighlightInSelectRo();

	double getBackgroundInSelectCurrentRw();

	double getBackgroundInSelectCurrentRo();

	double getBackgroundInSelectHoverRw();

	double getBackgroundInSelectHoverRo();

	RGB getBorderActiveTop();

	RGB getBorderActiveBottom();

	RGB getBorderInactiveTop();

	RGB getBorderInactiveBottom();

	RGB getBorderInvalidActiveTop();

	RGB getBorderInvalidActiveBottom();

	RGB getBorderInvalidInactiveTop();

	RGB getBorderInvalidInactiveBottom();

	RGB getBorderPressedTop();

	RGB getBorderPressedBottom();

	RGB getBorderInvalidPressedTop();

	RGB getBorderInvalidPressedBottom();

	RGB getBorderClosedTop();

	RGB getBorderClosedBottom();

	RGB getButtonGradientUpperTop();

	RGB getButtonGradientUpperBottom();

	RGB getButtonGradientLowerTop();

	RGB getButtonGradientLowerBottom();

	RGB getButtonGradientUpperTopPressed();

	RGB getButtonGradientUpperBottomPressed();

	RGB getButtonGradientLowerTopPressed();

	RGB getButtonGradientLowerBottomPressed();

	RGB getButtonGradientUpperTopFetching();

	RGB getButtonGradientUpperBottomFetching();

	RGB getButtonGradientLowerTopFetching();

	RGB getButtonGradientLowerBottomFetching();

	RGB getButtonInnerFrameMouseOver();

	RGB getButtonInnerFramePressedTop();

	RGB getButtonInnerFramePressedBottom();

	RGB getButtonInnerFrameInvalidPressedTop();

	RGB getButtonInnerFrameInvalidPressedBottom();

	RGB getButtonInvalidTop();

	RGB getButtonInvalidBottom();

	RGB getButtonInvalidPressedTop();

	RGB getButtonInvalidPressedBottom();

	RGB getButtonArrowOpen();

	RGB getButtonArrowClosed();

	/**
	 * MeString declares exactly one id, table.root.restrictive.text, and this is the one String
	 * getter in the interface.
	 */
	String getRootRestrictiveText();

	/**
	 * The icons come back as keys, not images, so nothing here owns a resource that must be
	 * disposed.
	 */
	MiKey getCompactFilterPreviousRecordIcon();

	MiKey getCompactFilterNextRecordIcon();

	boolean isModern();

	RGB getTableToolbarBackgroundColor();

	int getCompactFilterFontSizeIncrement();

	/**
	 * Colour ids; a value arrives as an RGB or an "r,g,b" string.
	 */
	public enum MeColor {
		/**
		 * Ids are lower-case and dot-separated, and get matches them exactly with equals, so
		 * "Field.Highlight" or an id with a trailing space resolves to null.
		 */
		FIELD_HIGHLIGHT("field.highlight"),
		FIELD_BACKGROUND_RW("field.background.rw"),
		FIELD_CLOSED("field.closed"),
		GENERAL_BACKGROUND("general.background"),
		WAITING_BACKGROUND("waiting.background"),
		SHADOW_TEXT("shadow.text"),
		INVALID_BORDER("invalid.border"),
		BORDER_ACTIVE_TOP("border.active.top"),
		BORDER_ACTIVE_BOTTOM("border.active.bottom"),
		BORDER_INACTIVE_TOP("border.inactive.top"),
		BORDER_INACTIVE_BOTTOM("border.inactive.bottom"),
		BORDER_INVALID_ACTIVE_TOP("border.invalid.active.top"),
		BORDER_INVALID_ACTIVE_BOTTOM("border.invalid.active.bottom"),
		BORDER_INVALID_INACTIVE_TOP("border.invalid.inactive.top"),
		BORDER_INVALID_INACTIVE_BOTTOM("border.invalid.inactive.bottom"),
		BORDER_PRESSED_TOP("border.pressed.top"),
		BORDER_PRESSED_BOTTOM("border.pressed.bottom"),
		BORDER_INVALID_PRESSED_TOP("border.invalid.pressed.top"),
		BORDER_INVALID_PRESSED_BOTTOM("border.invalid.pressed.bottom"),
		BORDER_CLOSED_TOP("border.closed.top"),
		BORDER_CLOSED_BOTTOM("border.closed.bottom"),
		BUTTON_UPPER_TOP("button.upper.top"),
		BUTTON_UPPER_BOTTOM("button.upper.bottom"),
		BUTTON_LOWER_TOP("button.lower.top"),
		BUTTON_LOWER_BOTTOM("button.lower.bottom"),
		BUTTON_UPPER_TOP_PRESSED("button.upper.top.pressed"),
		BUTTON_UPPER_BOTTOM_PRESSED("button.upper.bottom.pressed"),
		BUTTON_LOWER_TOP_PRESSED("button.lower.top.pressed"),
		BUTTON_LOWER_BOTTOM_PRESSED("button.lower.bottom.pressed"),
		BUTTON_UPPER_TOP_FETCHING("button.upper.top.fetching"),
		BUTTON_UPPER_BOTTOM_FETCHING("button.upper.bottom.fetching"),
		BUTTON_LOWER_TOP_FETCHING("button.lower.top.fetching"),
		BUTTON_LOWER_BOTTOM_FETCHING("button.lower.bottom.fetching"),
		BUTTON_INNER_FRAME_MOUSE_OVER("button.inner.frame.mouse.over"),
		BUTTON_INNER_FRAME_PRESSED_TOP("button.inner.frame.pressed.top"),
		BUTTON_INNER_FRAME_PRESSED_BOTTOM("button.inner.frame.pressed.bottom"),
		BUTTON_INNER_FRAME_INVALID_PRESSED_TOP("button.inner.frame.invalid.pressed.top"),
		BUTTON_INNER_FRAME_INVALID_PRESSED_BOTTOM("button.inner.frame.invalid.pressed.bottom"),
		BUTTON_INVALID_TOP("button.invalid.top"),
		BUTTON_INVALID_BOTTOM("button.invalid.bottom"),
		BUTTON_INVALID_PRESSED_TOP("button.invalid.pressed.top"),
		BUTTON_INVALID_PRESSED_BOTTOM("button.invalid.pressed.bottom"),
		BUTTON_BUTTON_ARROW_OPEN("button.button.arrow.open"),
		BUTTON_BUTTON_ARROW_CLOSED("button.button.arrow.closed");

		/**
		 * Set once in the constructor and never changed, so getId gives the same string that get
		 * matches against.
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
			// A linear scan over values(), which is a fresh copy of the constants on every call,
			// so each lookup costs one pass over the constants. A null id never matches because
			// equals is called on the constant's id, and the method returns null instead of
			// throwing.
			for(MeColor value : values()) {
				if(value.id.equals(id)) {
					return value;
				}
			}
			// Unknown ids end up here, so a caller has to check for null before it switches on the
			// result.
			return null;
		}
	}

	/**
	 * Blend ratio ids; a value arrives as a whole percentage.
	 */
	public enum MeRatio {
		/**
		 * A ratio id carries a whole percentage, while the getters above return double, so a value
		 * such as 40 for highlight.in.hover.rw arrives through setData as 40.0.
		 */
		CLOSED_IN_BACKGROUND_RO("closed.in.background.ro"),
		HIGHLIGHT_IN_CURRENT_RW("highlight.in.current.rw"),
		HIGHLIGHT_IN_CURRENT_RO("highlight.in.current.ro"),
		HIGHLIGHT_IN_HOVER_RW("highlight.in.hover.rw"),
		HIGHLIGHT_IN_HOVER_RO("highlight.in.hover.ro"),
		HIGHLIGHT_IN_SELECTED_RW("highlight.in.selected.rw"),
		HIGHLIGHT_IN_SELECTED_RO("highlight.in.selected.ro"),
		BACKGROUND_IN_SELECTED_CURRENT_RW("background.in.selected.current.rw"),
		BACKGROUND_IN_SELECTED_CURRENT_RO("background.in.selected.current.ro"),
		BACKGROUND_IN_SELECTED_HOVER_RW("background.in.selected.hover.rw"),
		BACKGROUND_IN_SELECTED_HOVER_RO("background.in.selected.hover.ro");

		private final String id;

		private MeRatio(final String id) {
			this.id = id;
		}

		public String getId() {
			return this.id;
		}

		/**
		 * The constant with this id, or null when the id is unknown.
		 */
		public static MeRatio get(final String id) {
			// Same exact, case-sensitive scan as MeColor.get: a null or unknown id gives null, and
			// because every id is distinct, at most one constant can match.
			for(MeRatio value : values()) {
				if(value.id.equals(id)) {
					return value;
				}
			}
			return null;
		}
	}

	/**
	 * Text ids.
	 */
	public enum MeString {
		/**
		 * With one constant, get returns that constant for table.root.restrictive.text and null
		 * for any other id.
		 */
		TABLE_ROOT_RESTRICTIVE_TEXT("table.root.restrictive.text");

		private final String id;

		private MeString(final String id) {
			this.id = id;
		}

		public String getId() {
			return this.id;
		}

		/**
		 * The constant with this id, or null when the id is unknown.
		 */
		public static MeString get(final String id) {
			// Same scan as the other two enums, so a null id also gives null here.
			for(MeString value : values()) {
				if(value.id.equals(id)) {
					return value;
				}
			}
			return null;
		}
	}

	/**
	 * Told after each change applied through the theme's property change handling; it re-reads the
	 * values it needs.
	 */
	public interface MiChangeListener {
		/**
		 * Takes no arguments, so a listener cannot tell which id changed and must re-read every
		 * value it depends on.
		 */
		void changed();
	}

	/**
	 * The id is a raw string, so the usual source is MeColor.getId(); a misspelt literal still
	 * compiles.
	 */
	void setColor(String id, RGB value);

	/**
	 * Ratio ids from MeRatio come in here as a double even though their values are whole
	 * percentages.
	 */
	void setData(String id, double value);

	void setString(String id, String value);

	/**
	 * A listener registered here stays registered until it is passed to removeChangeListener.
	 */
	void addChangeListener(MiChangeListener changeListener);

	void removeChangeListener(MiChangeListener changeListener);
}
