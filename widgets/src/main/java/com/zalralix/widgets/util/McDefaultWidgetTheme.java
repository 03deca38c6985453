/*
 * Supplies the default look for widgets: the constructor builds one immutable style per widget
 * kind, and the getters hand out those same objects on every call. Most styles start from a shared
 * base (white background, black system font at medium height, no bold, italic or underline) and
 * override a few flags. The label style is built from scratch, the multiline styles layer on top
 * of the text-field and label styles, and the chart style layers on the text-field style. Font
 * heights live in a static table keyed by size hint and shared by all instances.
 */
package com.zalralix.widgets.util;

import com.zalralix.ui.attributes.MeSizeHint;
import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.McColor.MeColorName;
import com.zalralix.ui.style.McSpellingStyle;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MeNegativeNumberFormat;
import com.zalralix.ui.style.MeOrientation;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.ui.style.MiWidgetStylePalette;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.EnumMap;
import java.util.Map;

public class McDefaultWidgetTheme implements MiWidgetTheme {

	// Default style properties
	private static final int MULTILINE_ROWS = 5;
	/**
	 * Chart text angle of 0.0, passed to setTextOrientation by buildChartStyle.
	 */
	private static final double ANGLE_OF_HORIZONTAL_TEXT_ORIENTATION = 0.0;

	// Font heights
	private static final Map<MeSizeHint, Integer> FONT_HEIGHTS = new EnumMap<MeSizeHint, Integer>(MeSizeHint.class);

	static {
		// Heights are offsets or multiples of the system font height; for example, with a height
		// of 9, TINY is 7, SMALL 8, MEDIUM 9, LARGE 11, HUGE 18 and VAST 36.
		int normalHeight = McWidgetStyle.SYSTEM_FONT_HEIGHT;
		FONT_HEIGHTS.put(MeSizeHint.MEDIUM, normalHeight);
		FONT_HEIGHTS.put(MeSizeHint.TINY, normalHeight - 2);
		FONT_HEIGHTS.put(MeSizeHint.SMALL, normalHeight - 1);
		FONT_HEIGHTS.put(MeSizeHint.LARGE, normalHeight + 2);
		FONT_HEIGHTS.put(MeSizeHint.HUGE, normalHeight * 2);
		FONT_HEIGHTS.put(MeSizeHint.VAST, normalHeight * 4);
	}

	// Default charts colors
	private static final McColor GRID_LINES_COLOR = McColor.rgb(240, 240, 240);

	// Chart palette colors, used in this order
	private static final McColor[] paletteColors = {
			McColor.rgb(0, 122, 201),
			McColor.rgb(91, 143, 34),
			McColor.rgb(156, 145, 112),
			McColor.rgb(224, 82, 6),
			McColor.rgb(167, 25, 48),
			McColor.rgb(77, 79, 83),
			McColor.rgb(90, 36, 90),
			McColor.rgb(255, 183, 0),
			McColor.rgb(103, 42, 0),
			McColor.rgb(0, 17, 102),
			McColor.rgb(17, 17, 17)
	};

	// Style variables
	private final MiWidgetStyle textFieldStyle;
	private final MiWidgetStyle multilineFieldStyle;
	private final MiWidgetStyle groupStyle;
	private final MiWidgetStyle checkboxStyle;
	private final MiWidgetStyle valuePickerStyle;
	private final MiWidgetStyle popupPickerStyle;
	private final MiWidgetStyle calendarStyle;
	private final MiWidgetStyle labelStyle;
	private final MiWidgetStyle multilineLabelStyle;
	private final MiWidgetStyle paneStyle;
	private final MiWidgetStyle tableStyle;

	private final MiWidgetStyle chartStyle;

	/**
	 * Order matters: the multiline styles need textFieldStyle and labelStyle built first, and
	 * buildChartStyle reads the textFieldStyle field directly, so it must run after that field is
	 * assigned or it would build on null.
	 */
	public McDefaultWidgetTheme() {
		// Base widget style
		MiWidgetStyle defaultWidgetStyle = buildDefaultWidgetStyle();

		// Labels styles
		labelStyle = buildLabelStyle();

		// Text field styles
		textFieldStyle = buildTextFieldStyle(defaultWidgetStyle);
		multilineFieldStyle = buildMulilineTextFieldStyle(textFieldStyle);
		multilineLabelStyle = buildMulilineTextFieldStyle(labelStyle);

		// Other widget styles
		calendarStyle = buildCalendarStyle(defaultWidgetStyle);
		groupStyle = buildGroupStyle(defaultWidgetStyle);
		tableStyle = buildTableStyle(defaultWidgetStyle);
		valuePickerStyle = buildPickerStyle(defaultWidgetStyle);
		popupPickerStyle = buildPopupStyle(defaultWidgetStyle);
		checkboxStyle = builCheckboxStyle(defaultWidgetStyle);
		// The pane uses the base style object itself rather than a style derived from it.
		paneStyle = defaultWidgetStyle;

		chartStyle = buildChartStyle();
	}

	// Build styles

	private MiWidgetStyle buildDefaultWidgetStyle() {
		// Base for the text field, calendar, group, table, picker, popup and checkbox styles, and
		// used unchanged as the pane style.
		final McWidgetStyle.McBuilder defaultWidgetStyleBuilder = McWidgetStyle.McBuilder.newInstance();
		defaultWidgetStyleBuilder.backgroundColor(McColor.color(MeColorName.WHITE));
		defaultWidgetStyleBuilder.foregroundColor(McColor.color(MeColorName.BLACK));
		defaultWidgetStyleBuilder.fontName(McWidgetStyle.SYSTEM_FONT_NAME);
		defaultWidgetStyleBuilder.fontHeight(FONT_HEIGHTS.get(MeSizeHint.MEDIUM));
		defaultWidgetStyleBuilder.setBold(false);
		defaultWidgetStyleBuilder.setItalic(false);
		defaultWidgetStyleBuilder.setUnderline(false);

		return defaultWidgetStyleBuilder.build();
	}

	private MiWidgetStyle buildLabelStyle() {
		// Starts from a fresh builder rather than the base style, so no background color is set.
		// Labels are read-only, may be shortened, and show links in blue turning navy on hover.
		final McWidgetStyle.McBuilder labelStyleBuilder = McWidgetStyle.McBuilder.newInstance();

		labelStyleBuilder.foregroundColor(McColor.color(MeColorName.BLACK));
		labelStyleBuilder.fontName(McWidgetStyle.SYSTEM_FONT_NAME);
		labelStyleBuilder.fontHeight(FONT_HEIGHTS.get(MeSizeHint.MEDIUM));
		labelStyleBuilder.setBold(false);
		labelStyleBuilder.setItalic(false);
		labelStyleBuilder.setLinkUnderline(false);
		labelStyleBuilder.setLinkHoverUnderline(true);
		labelStyleBuilder.linkForegroundColor(McColor.color(MeColorName.BLUE));
		labelStyleBuilder.linkHoverForegroundColor(McColor.color(MeColorName.NAVY));
		labelStyleBuilder.setHasMargins(true);
		labelStyleBuilder.setHasBackground(false);
		labelStyleBuilder.setCanBeShortened(true);
		labelStyleBuilder.setReadOnly(true);

		return labelStyleBuilder.build();
	}

	private MiWidgetStyle buildTextFieldStyle(final MiWidgetStyle baseWidgetStyle) {
		// Unlike labels and tables, the hover link color here stays blue, so only the hover
		// underline changes on hover; spell checking is off for single-line fields.
		final McWidgetStyle.McBuilder textFieldsStyleBuilder = McWidgetStyle.McBuilder.of(baseWidgetStyle);

		textFieldsStyleBuilder.setZeroSuppression(false);
		textFieldsStyleBuilder.setNegativeNumberFormat(MeNegativeNumberFormat.PRE);
		textFieldsStyleBuilder.setLinkUnderline(false);
		textFieldsStyleBuilder.setLinkHoverUnderline(true);
		textFieldsStyleBuilder.linkForegroundColor(McColor.color(MeColorName.BLUE));
		textFieldsStyleBuilder.linkHoverForegroundColor(McColor.color(MeColorName.BLUE));
		textFieldsStyleBuilder.setHasBorder(true);
		textFieldsStyleBuilder.setHasMargins(true);
		textFieldsStyleBuilder.setHasBackground(true);
		textFieldsStyleBuilder.setReadOnly(false);
		textFieldsStyleBuilder.setCanBeShortened(true);
		textFieldsStyleBuilder.setSpelling(McSpellingStyle.noSpellCheck());

		return textFieldsStyleBuilder.build();
	}

	private MiWidgetStyle buildMulilineTextFieldStyle(final MiWidgetStyle baseWidgetStyle) {
		// Called with both the text-field and the label style as base; on top of either it sets
		// MULTILINE_ROWS rows, forbids shortening and turns on automatic spell checking, so
		// multiline labels get the spelling setting too.
		final McWidgetStyle.McBuilder multilineFieldsStyleBuilder = McWidgetStyle.McBuilder.of(baseWidgetStyle);

		multilineFieldsStyleBuilder.setMultilineRowHeight(MULTILINE_ROWS);
		multilineFieldsStyleBuilder.setCanBeShortened(false);
		multilineFieldsStyleBuilder.setSpelling(McSpellingStyle.autoSpellCheck());

		return multilineFieldsStyleBuilder.build();
	}

	private MiWidgetStyle buildCalendarStyle(final MiWidgetStyle baseWidgetStyle) {
		// Calendars center their text and use the same zero-suppression and negative-number
		// settings as text fields.
		final McWidgetStyle.McBuilder calendarStyleBuilder = McWidgetStyle.McBuilder.of(baseWidgetStyle);

		calendarStyleBuilder.setZeroSuppression(false);
		calendarStyleBuilder.setNegativeNumberFormat(MeNegativeNumberFormat.PRE);
		calendarStyleBuilder.setJustify(MeTextJustification.CENTER);
		calendarStyleBuilder.setHasBorder(true);
		calendarStyleBuilder.setHasMargins(true);

		return calendarStyleBuilder.build();
	}

	private MiWidgetStyle buildGroupStyle(final MiWidgetStyle baseWidgetStyle) {
		// The group style adds only bold text and left justification to the base.
		final McWidgetStyle.McBuilder groupStyleBuilder = McWidgetStyle.McBuilder.of(baseWidgetStyle);

		groupStyleBuilder.setBold(true);
		groupStyleBuilder.setJustify(MeTextJustification.LEFT);

		return groupStyleBuilder.build();
	}

	private MiWidgetStyle buildTableStyle(final MiWidgetStyle baseWidgetStyle) {
		// Tables drop the border and use the same link colors as labels, blue and navy on hover.
		final McWidgetStyle.McBuilder tableStyleBuilder = McWidgetStyle.McBuilder.of(baseWidgetStyle);

		tableStyleBuilder.setLinkUnderline(false);
		tableStyleBuilder.setLinkHoverUnderline(true);
		tableStyleBuilder.linkForegroundColor(McColor.color(MeColorName.BLUE));
		tableStyleBuilder.linkHoverForegroundColor(McColor.color(MeColorName.NAVY));
		tableStyleBuilder.setHasBorder(false);

		return tableStyleBuilder.build();
	}

	private MiWidgetStyle buildChartStyle() {
		// Builds on the text-field style rather than the base; the palette object is created here
		// once and belongs to this chart style.
		return McWidgetStyle.McBuilder.of(textFieldStyle)
				.setPalette(buildChartPalette())
				.setGridLinesColor(GRID_LINES_COLOR)
				.setChartOrientation(MeOrientation.VERTICAL)
				.setTextOrientation(ANGLE_OF_HORIZONTAL_TEXT_ORIENTATION)
				.setShowLabels(false)
				.setShowLegend(true)
				.setShowGridLines(true)
				.build();
	}

	/**
	 * The value picker and popup picker styles differ only in the read-only flag: value pickers
	 * are editable, popup pickers are not.
	 */
	private MiWidgetStyle buildPickerStyle(final MiWidgetStyle baseStyle) {
		return McWidgetStyle.McBuilder.of(baseStyle)
				.setHasBorder(true)
				.setHasMargins(true)
				.setCanBeShortened(false)
				.setReadOnly(false)
				.build();
	}

	private MiWidgetStyle buildPopupStyle(final MiWidgetStyle baseStyle) {
		return McWidgetStyle.McBuilder.of(baseStyle)
				.setHasBorder(true)
				.setHasMargins(true)
				.setCanBeShortened(false)
				.setReadOnly(true)
				.build();
	}

	private MiWidgetStyle builCheckboxStyle(final MiWidgetStyle baseStyle) {
		return McWidgetStyle.McBuilder.of(baseStyle)
				.setHasBackground(false)
				.setReadOnly(true)
				.build();
	}

	private MiWidgetStylePalette buildChartPalette() {
		// The palette is computed on each getStyles call, producing a new list with one style per
		// paletteColors entry, each carrying only a background color.
		return new MiWidgetStylePalette() {

			@Override
			public MiList<MiWidgetStyle> getStyles() {
				MiList<MiWidgetStyle> styles = McTypeSafe.createArrayList();

				for (McColor color : paletteColors) {
					styles.add(McWidgetStyle.McBuilder.newInstance().backgroundColor(color).build());
				}

				return styles;
			}
		};
	}

	// Getters

	@Override
	public MiWidgetStyle getTextBasedFieldStyle() {
		return textFieldStyle;
	}

	@Override
	public MiWidgetStyle getMultilineTextFieldStyle() {
		return multilineFieldStyle;
	}

	@Override
	public MiWidgetStyle getLabelStyle() {
		return labelStyle;
	}

	@Override
	public MiWidgetStyle getMultilineLabelStyle() {
		return multilineLabelStyle;
	}

	@Override
	public MiWidgetStyle getPopupPickerStyle() {
		return popupPickerStyle;
	}

	@Override
	public MiWidgetStyle getValuePickerStyle() {
		return valuePickerStyle;
	}

	@Override
	public MiWidgetStyle getMultilineValuePickerStyle() {
		// Multiline value pickers share the multiline text-field style object.
		return multilineFieldStyle;
	}

	@Override
	public MiWidgetStyle getDatePickerStyle() {
		// Date pickers share the value picker style object.
		return valuePickerStyle;
	}

	@Override
	public MiWidgetStyle getCheckBoxStyle() {
		return checkboxStyle;
	}

	@Override
	public MiWidgetStyle getCalendarStyle() {
		return calendarStyle;
	}

	@Override
	public MiWidgetStyle getGroupStyle() {
		return groupStyle;
	}

	@Override
	public MiWidgetStyle getPaneStyle() {
		return paneStyle;
	}

	@Override
	public MiWidgetStyle getTableStyle() {
		return tableStyle;
	}

	@Override
	public MiWidgetStyle getChartStyle() {
		return chartStyle;
	}

	@Override
	public Integer getFontHeightBySizeHint(MeSizeHint sizeHint) {
		// Returns null for a size hint that the static table does not contain.
		return FONT_HEIGHTS.get(sizeHint);
	}

}
