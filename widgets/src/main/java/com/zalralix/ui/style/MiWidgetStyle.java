package com.zalralix.ui.style;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import com.zalralix.util.MiOpt;

/**
 * An immutable widget style. Every MiOpt getter returns a non-null option; none means the property
 * is not set here and is inherited from the theme default.
 */
public interface MiWidgetStyle {

	MiOpt<McColor> getBackgroundColor();

	MiOpt<McColor> getForegroundColor();

	MiOpt<String> getFontName();

	/** Font height in points. */
	MiOpt<Integer> getFontHeight();

	MiOpt<Boolean> isBold();

	MiOpt<Boolean> isItalic();

	MiOpt<Boolean> isUnderline();

	MiOpt<MeTextJustification> getJustify();

	/** The number of visible text rows; defined only for multi-line widgets. */
	MiOpt<Integer> getMultilineRowHeight();

	/** True when the multiline row height is defined. */
	boolean isMultiline();

	MiOpt<Boolean> isReadOnly();

	MiOpt<Boolean> hasBorder();

	MiOpt<Boolean> hasMargins();

	/** False means transparent: the parent's background shows through. */
	MiOpt<Boolean> hasBackground();

	MiOpt<Boolean> canBeShortened();

	MiOpt<Image> getBackgroundImage();

	MiOpt<McColor> getLinkForegroundColor();

	MiOpt<McColor> getLinkHoverForegroundColor();

	MiOpt<Boolean> isLinkUnderline();

	MiOpt<Boolean> isLinkHoverUnderline();

	/** A zero amount is shown blank. */
	MiOpt<Boolean> isZeroSuppression();

	MiOpt<MeNegativeNumberFormat> getNegativeNumberFormat();

	MiOpt<MiSpellingStyle> getSpelling();

	/** True means the standard spelling rule applies and the style's spelling is skipped. */
	boolean isStandardSpelling();

	/** The series colours of a chart. */
	MiOpt<MiWidgetStylePalette> getPalette();

	/** Never null; values not set are undefined. */
	MiChartStyle getChartStyle();

	/**
	 * base with the font name, height, bold and italic replaced where this style defines them. The
	 * font is shared and must not be disposed.
	 */
	Font getFont(Font base);
}
