/*
 * An immutable widget style whose properties live in one EnumMap keyed by MeProperty; a key that
 * is absent means the property is undefined, and every getter turns the stored value, or its
 * absence, into a MiOpt through value(). McBuilder fills its own map through null-ignoring setters
 * or by copying the defined properties of another style. Each property's reader function in
 * MeProperty drives that copy. build() hands a copy of the builder's map to the private
 * constructor. The chart properties sit in the same map and are reached through an inner
 * MiChartStyle view that reads it. getFont derives an SWT font from a base font plus the font
 * properties that are defined here.
 */
package com.zalralix.ui.style;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import com.zalralix.os.McOSToolbox;
import com.zalralix.os.MeOS;
import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * An immutable widget style, made only by McBuilder. A property that was never set is undefined
 * (none) and is inherited from the theme.
 */
public final class McWidgetStyle implements MiWidgetStyle {

	/**
	 * Computed once, when the class is loaded, on whatever thread loads it. If that thread has no
	 * SWT Display, the per-OS fallback is used even if a display exists elsewhere. It must stay
	 * declared above the two constants below, because they read it during the same static
	 * initialisation.
	 */
	private static final FontData SYSTEM_FONT = systemFontData();

	/** The platform's default UI font name. */
	public static final String SYSTEM_FONT_NAME = SYSTEM_FONT.getName();

	/** The platform's default UI font height in points. */
	public static final int SYSTEM_FONT_HEIGHT = SYSTEM_FONT.getHeight();

	/**
	 * The map has no keys, so every getter of this instance returns none and isMultiline() is
	 * false.
	 */
	private static final MiWidgetStyle EMPTY = new McWidgetStyle(new EnumMap<MeProperty, Object>(MeProperty.class));

	/**
	 * The style properties, each with the getter that reads it from any style.
	 */
	private enum MeProperty {
		BACKGROUND_COLOR(MiWidgetStyle::getBackgroundColor),
		FOREGROUND_COLOR(MiWidgetStyle::getForegroundColor),
		FONT_NAME(MiWidgetStyle::getFontName),
		FONT_HEIGHT(MiWidgetStyle::getFontHeight),
		BOLD(MiWidgetStyle::isBold),
		ITALIC(MiWidgetStyle::isItalic),
		UNDERLINE(MiWidgetStyle::isUnderline),
		JUSTIFY(MiWidgetStyle::getJustify),
		MULTILINE_ROW_HEIGHT(MiWidgetStyle::getMultilineRowHeight),
		READ_ONLY(MiWidgetStyle::isReadOnly),
		HAS_BORDER(MiWidgetStyle::hasBorder),
		HAS_MARGINS(MiWidgetStyle::hasMargins),
		HAS_BACKGROUND(MiWidgetStyle::hasBackground),
		CAN_BE_SHORTENED(MiWidgetStyle::canBeShortened),
		BACKGROUND_IMAGE(MiWidgetStyle::getBackgroundImage),
		LINK_FOREGROUND_COLOR(MiWidgetStyle::getLinkForegroundColor),
		LINK_HOVER_FOREGROUND_COLOR(MiWidgetStyle::getLinkHoverForegroundColor),
		LINK_UNDERLINE(MiWidgetStyle::isLinkUnderline),
		LINK_HOVER_UNDERLINE(MiWidgetStyle::isLinkHoverUnderline),
		ZERO_SUPPRESSION(MiWidgetStyle::isZeroSuppression),
		NEGATIVE_NUMBER_FORMAT(MiWidgetStyle::getNegativeNumberFormat),
		SPELLING(MiWidgetStyle::getSpelling),
		PALETTE(MiWidgetStyle::getPalette),
		/**
		 * Chart properties are read through getChartStyle(), so apply() copies them from any
		 * style. This relies on getChartStyle() never returning null.
		 */
		SHOW_LABELS(style -> style.getChartStyle().getShowLabels()),
		SHOW_LEGEND(style -> style.getChartStyle().getShowLegend()),
		GRID_LINES_COLOR(style -> style.getChartStyle().getGridLinesColor()),
		CHART_ORIENTATION(style -> style.getChartStyle().getChartOrientation()),
		TEXT_ORIENTATION(style -> style.getChartStyle().getTextOrientation()),
		SHOW_GRID_LINES(style -> style.getChartStyle().getShowGridLines());

		/**
		 * apply() calls this to read the property from an arbitrary MiWidgetStyle. The result must
		 * be a non-null option.
		 */
		private final Function<MiWidgetStyle, MiOpt<?>> reader;

		private MeProperty(final Function<MiWidgetStyle, MiOpt<?>> reader) {
			this.reader = reader;
		}
	}

	/**
	 * Holds only non-null values. set() skips nulls, and apply() stores a value only when its
	 * option is defined. Because of this, containsKey means the property is defined. Nothing
	 * mutates the map after construction.
	 */
	private final Map<MeProperty, Object> values;

	/**
	 * A view over the same values map, not separate storage. Chart properties set on the builder
	 * therefore show up here.
	 */
	private final MiChartStyle chartStyle = new MiChartStyle() {

		@Override
		public MiOpt<Boolean> getShowLegend() {
			return value(MeProperty.SHOW_LEGEND);
		}

		@Override
		public MiOpt<Boolean> getShowLabels() {
			return value(MeProperty.SHOW_LABELS);
		}

		@Override
		public MiOpt<Boolean> getShowGridLines() {
			return value(MeProperty.SHOW_GRID_LINES);
		}

		@Override
		public MiOpt<McColor> getGridLinesColor() {
			return value(MeProperty.GRID_LINES_COLOR);
		}

		@Override
		public MiOpt<MeOrientation> getChartOrientation() {
			return value(MeProperty.CHART_ORIENTATION);
		}

		@Override
		public MiOpt<Double> getTextOrientation() {
			return value(MeProperty.TEXT_ORIENTATION);
		}
	};

	private McWidgetStyle(final Map<MeProperty, Object> values) {
		this.values = values;
	}

	/** The shared style with every property undefined. */
	public static MiWidgetStyle emptyWidgetStyle() {
		return EMPTY;
	}

	/**
	 * The current display's system font, or a platform default when the calling thread has no
	 * display.
	 */
	private static FontData systemFontData() {
		final Display display = Display.getCurrent();
		if (display != null) {
			return display.getSystemFont().getFontData()[0];
		}
		if (McOSToolbox.getOS() == MeOS.WINDOWS) {
			return new FontData("Segoe UI", 9, SWT.NORMAL);
		}
		if (McOSToolbox.getOS() == MeOS.MACOS) {
			return new FontData(".AppleSystemUIFont", 13, SWT.NORMAL);
		}
		return new FontData("Sans", 9, SWT.NORMAL);
	}

	/**
	 * A missing key yields null, which McOpt.opt turns into none. The unchecked cast relies on
	 * each key being stored with the type its getter declares. The builder setters' parameter
	 * types are what keep that true.
	 */
	@SuppressWarnings("unchecked")
	private <T> MiOpt<T> value(final MeProperty property) {
		return McOpt.opt((T) values.get(property));
	}

	@Override
	public MiOpt<McColor> getBackgroundColor() {
		return value(MeProperty.BACKGROUND_COLOR);
	}

	@Override
	public MiOpt<McColor> getForegroundColor() {
		return value(MeProperty.FOREGROUND_COLOR);
	}

	@Override
	public MiOpt<String> getFontName() {
		return value(MeProperty.FONT_NAME);
	}

	@Override
	public MiOpt<Integer> getFontHeight() {
		return value(MeProperty.FONT_HEIGHT);
	}

	@Override
	public MiOpt<Boolean> isBold() {
		return value(MeProperty.BOLD);
	}

	@Override
	public MiOpt<Boolean> isItalic() {
		return value(MeProperty.ITALIC);
	}

	@Override
	public MiOpt<Boolean> isUnderline() {
		return value(MeProperty.UNDERLINE);
	}

	@Override
	public MiOpt<MeTextJustification> getJustify() {
		return value(MeProperty.JUSTIFY);
	}

	@Override
	public MiOpt<Integer> getMultilineRowHeight() {
		return value(MeProperty.MULTILINE_ROW_HEIGHT);
	}

	/**
	 * Presence of the key alone decides this, so it matches getMultilineRowHeight().isDefined().
	 */
	@Override
	public boolean isMultiline() {
		return values.containsKey(MeProperty.MULTILINE_ROW_HEIGHT);
	}

	@Override
	public MiOpt<Boolean> isReadOnly() {
		return value(MeProperty.READ_ONLY);
	}

	@Override
	public MiOpt<Boolean> hasBorder() {
		return value(MeProperty.HAS_BORDER);
	}

	@Override
	public MiOpt<Boolean> hasMargins() {
		return value(MeProperty.HAS_MARGINS);
	}

	@Override
	public MiOpt<Boolean> hasBackground() {
		return value(MeProperty.HAS_BACKGROUND);
	}

	@Override
	public MiOpt<Boolean> canBeShortened() {
		return value(MeProperty.CAN_BE_SHORTENED);
	}

	@Override
	public MiOpt<Image> getBackgroundImage() {
		return value(MeProperty.BACKGROUND_IMAGE);
	}

	@Override
	public MiOpt<McColor> getLinkForegroundColor() {
		return value(MeProperty.LINK_FOREGROUND_COLOR);
	}

	@Override
	public MiOpt<McColor> getLinkHoverForegroundColor() {
		return value(MeProperty.LINK_HOVER_FOREGROUND_COLOR);
	}

	@Override
	public MiOpt<Boolean> isLinkUnderline() {
		return value(MeProperty.LINK_UNDERLINE);
	}

	@Override
	public MiOpt<Boolean> isLinkHoverUnderline() {
		return value(MeProperty.LINK_HOVER_UNDERLINE);
	}

	@Override
	public MiOpt<Boolean> isZeroSuppression() {
		return value(MeProperty.ZERO_SUPPRESSION);
	}

	@Override
	public MiOpt<MeNegativeNumberFormat> getNegativeNumberFormat() {
		return value(MeProperty.NEGATIVE_NUMBER_FORMAT);
	}

	@Override
	public MiOpt<MiSpellingStyle> getSpelling() {
		return value(MeProperty.SPELLING);
	}

	/** The builder sets no standard-spelling marker, so the style's and theme's spelling apply. */
	@Override
	public boolean isStandardSpelling() {
		return false;
	}

	@Override
	public MiOpt<MiWidgetStylePalette> getPalette() {
		return value(MeProperty.PALETTE);
	}

	@Override
	public MiChartStyle getChartStyle() {
		return chartStyle;
	}

	/**
	 * Only name, height, bold and italic are considered; underline does not affect the font.
	 */
	@Override
	public Font getFont(final Font base) {
		final MiOpt<Boolean> bold = isBold();
		final MiOpt<Boolean> italic = isItalic();
		// With none of the four defined, the base font object itself is returned and no descriptor
		// is built.
		if (getFontName().isNone() && getFontHeight().isNone() && bold.isNone() && italic.isNone()) {
			return base;
		}
		// The base descriptor supplies the name, height and style bits for whatever this style
		// leaves undefined.
		final McFontDescriptor baseFont = new McFontDescriptor(base);
		int style = baseFont.getStyle();
		if (bold.isDefined()) {
			// Only the defined flags change their bit. Example: base style BOLD|ITALIC, bold=false
			// and italic undefined gives ITALIC.
			style = bold.get() ? style | SWT.BOLD : style & ~SWT.BOLD;
		}
		if (italic.isDefined()) {
			style = italic.get() ? style | SWT.ITALIC : style & ~SWT.ITALIC;
		}
		return new McFontDescriptor(getFontName().getElse(baseFont.getName()),
				getFontHeight().getElse(baseFont.getHeight()), style).getFont();
	}

	/**
	 * A mutable collector of style properties; a null argument changes nothing. build()
	 * takes an immutable snapshot and may be called more than once.
	 */
	public static class McBuilder {

		/**
		 * Mutable and owned by this builder. It can only grow or be overwritten, because set()
		 * ignores null and nothing removes a key, so a property once defined here cannot be made
		 * undefined again.
		 */
		private final Map<MeProperty, Object> values = new EnumMap<MeProperty, Object>(MeProperty.class);

		private McBuilder() {
		}

		/** A builder with every property undefined. */
		public static McBuilder newInstance() {
			return new McBuilder();
		}

		/** A builder holding every defined property of base. */
		public static McBuilder of(final MiWidgetStyle base) {
			// The result starts with exactly the properties that base defines.
			return newInstance().apply(base);
		}

		/** Copies the defined properties of style over this builder's values. */
		public McBuilder apply(final MiWidgetStyle style) {
			// Later calls win for the properties they define. Properties undefined in style keep
			// the builder's current value. Example: of(a).apply(b) takes bold from b if b defines
			// it, otherwise from a.
			for (final MeProperty property : MeProperty.values()) {
				final MiOpt<?> value = property.reader.apply(style);
				if (value.isDefined()) {
					values.put(property, value.get());
				}
			}
			return this;
		}

		public MiWidgetStyle build() {
			// The map is copied, so setters called after build() do not change styles that were
			// already built.
			return new McWidgetStyle(new EnumMap<MeProperty, Object>(values));
		}

		private McBuilder set(final MeProperty property, final Object value) {
			// Skipping null keeps the rule that a key present in the map always holds a defined
			// value.
			if (value != null) {
				values.put(property, value);
			}
			return this;
		}

		public McBuilder backgroundColor(final McColor color) {
			return set(MeProperty.BACKGROUND_COLOR, color);
		}

		public McBuilder foregroundColor(final McColor color) {
			return set(MeProperty.FOREGROUND_COLOR, color);
		}

		public McBuilder linkForegroundColor(final McColor color) {
			return set(MeProperty.LINK_FOREGROUND_COLOR, color);
		}

		public McBuilder linkHoverForegroundColor(final McColor color) {
			return set(MeProperty.LINK_HOVER_FOREGROUND_COLOR, color);
		}

		public McBuilder fontName(final String fontName) {
			return set(MeProperty.FONT_NAME, fontName);
		}

		/** Height in points. */
		public McBuilder fontHeight(final Integer fontHeight) {
			return set(MeProperty.FONT_HEIGHT, fontHeight);
		}

		public McBuilder backgroundImage(final Image image) {
			return set(MeProperty.BACKGROUND_IMAGE, image);
		}

		public McBuilder setBold(final Boolean bold) {
			return set(MeProperty.BOLD, bold);
		}

		public McBuilder setItalic(final Boolean italic) {
			return set(MeProperty.ITALIC, italic);
		}

		public McBuilder setUnderline(final Boolean underline) {
			return set(MeProperty.UNDERLINE, underline);
		}

		public McBuilder setLinkUnderline(final Boolean underline) {
			return set(MeProperty.LINK_UNDERLINE, underline);
		}

		public McBuilder setLinkHoverUnderline(final Boolean underline) {
			return set(MeProperty.LINK_HOVER_UNDERLINE, underline);
		}

		public McBuilder setHasBorder(final Boolean hasBorder) {
			return set(MeProperty.HAS_BORDER, hasBorder);
		}

		public McBuilder setHasMargins(final Boolean hasMargins) {
			return set(MeProperty.HAS_MARGINS, hasMargins);
		}

		public McBuilder setHasBackground(final Boolean hasBackground) {
			return set(MeProperty.HAS_BACKGROUND, hasBackground);
		}

		public McBuilder setCanBeShortened(final Boolean canBeShortened) {
			return set(MeProperty.CAN_BE_SHORTENED, canBeShortened);
		}

		public McBuilder setReadOnly(final Boolean readOnly) {
			return set(MeProperty.READ_ONLY, readOnly);
		}

		public McBuilder setZeroSuppression(final Boolean zeroSuppression) {
			return set(MeProperty.ZERO_SUPPRESSION, zeroSuppression);
		}

		public McBuilder setNegativeNumberFormat(final MeNegativeNumberFormat format) {
			return set(MeProperty.NEGATIVE_NUMBER_FORMAT, format);
		}

		public McBuilder setSpelling(final MiSpellingStyle spelling) {
			return set(MeProperty.SPELLING, spelling);
		}

		/** The number of visible text rows; makes the style multi-line. */
		public McBuilder setMultilineRowHeight(final Integer rows) {
			// Any non-null value, including 0, makes isMultiline() true on the built style.
			return set(MeProperty.MULTILINE_ROW_HEIGHT, rows);
		}

		public McBuilder setJustify(final MeTextJustification justify) {
			return set(MeProperty.JUSTIFY, justify);
		}

		public McBuilder setPalette(final MiWidgetStylePalette palette) {
			return set(MeProperty.PALETTE, palette);
		}

		public McBuilder setGridLinesColor(final McColor color) {
			return set(MeProperty.GRID_LINES_COLOR, color);
		}

		public McBuilder setChartOrientation(final MeOrientation orientation) {
			return set(MeProperty.CHART_ORIENTATION, orientation);
		}

		/** Chart text angle in degrees; 0.0 is horizontal. */
		public McBuilder setTextOrientation(final Double degrees) {
			return set(MeProperty.TEXT_ORIENTATION, degrees);
		}

		public McBuilder setShowLabels(final Boolean showLabels) {
			return set(MeProperty.SHOW_LABELS, showLabels);
		}

		public McBuilder setShowLegend(final Boolean showLegend) {
			return set(MeProperty.SHOW_LEGEND, showLegend);
		}

		public McBuilder setShowGridLines(final Boolean showGridLines) {
			return set(MeProperty.SHOW_GRID_LINES, showGridLines);
		}
	}
}
