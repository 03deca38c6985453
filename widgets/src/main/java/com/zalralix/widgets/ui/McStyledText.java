/*
 * Turns a widget style into the look of an SWT StyledText: margins, background, foreground, fonts,
 * alignment and spell-check state. updateWidgetStyle stores the style as the primary style and
 * then pushes each resolved property into the widget. Left/right margins and alignment are applied
 * through abstract hooks that subclasses implement, reading the values computed here through
 * getInitLeftMargin and getInitRightMargin. A separately set secondary field style overrides
 * single font, colour and underline properties for a second text region. Any property it leaves
 * undefined falls back to the primary style stored by the last updateWidgetStyle call.
 */
package com.zalralix.widgets.ui;

import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiSpellingStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.MiZalralixWidget;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McUtils;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * StyledText that applies a Zalralix widget style. Each property is resolved from the style given
 * to updateWidgetStyle, then from the default style fixed at construction, then from a system
 * fallback.
 */
@SuppressWarnings("restriction")
public abstract class McStyledText extends StyledText implements MiZalralixWidget {

	/**
	 * Base padding in pixels on each side. When margins are enabled, BORDER_WIDTH is added to
	 * every side, so left becomes 2 + 1 = 3 and top becomes 1 + 1 = 2.
	 */
	public static final int TOP_MARGIN = 1;
	public static final int BOTTOM_MARGIN = 1;
	public static final int LEFT_MARGIN = 2;
	public static final int RIGHT_MARGIN = 2;
	public static final int BORDER_WIDTH = 1;
	/**
	 * Set by updateMargins before it calls the abstract margin hooks, so subclasses can read them
	 * from within those hooks; both stay 0 until the first updateMargins call.
	 */
	private int initLeftMargin, initRightMargin;
	/**
	 * Last cursor accepted by setCursor. getCursor returns this field rather than the superclass
	 * value, so it is null until a cursor is set.
	 */
	private Cursor cursor;
	private final MiWidgetStyle defaultStyle;
	/**
	 * Starts empty so the secondary getters resolve through the default style even before
	 * updateWidgetStyle has been called.
	 */
	private MiWidgetStyle primaryStyle = McWidgetStyle.emptyWidgetStyle();
	/**
	 * Overrides for the secondary region; while this is empty, every secondary getter yields the
	 * primary-style result.
	 */
	private MiWidgetStyle secondaryFieldStyle = McWidgetStyle.emptyWidgetStyle();
	/**
	 * Built lazily from the widget's current font by getFontDescriptor, so the first comparison in
	 * setFontDescriptor has something to compare against.
	 */
	private McFontDescriptor fontDescriptor;
	private McFontDescriptor backgroundTextFont;
	private MiOpt<Locale> spellingLocale = McOpt.none();
	private boolean spellingEnabled = false;

	/**
	 * SWT.BORDER is cleared from the style bits given to StyledText; updateMargins instead adds
	 * BORDER_WIDTH of spacing when margins are enabled.
	 */
	McStyledText(final Composite parent, final int style, final MiWidgetStyle defaultStyle) {
		super(parent, style & ~SWT.BORDER);
		this.defaultStyle = defaultStyle;
	}

	/**
	 * The font is replaced only when the descriptor differs by equals, so reapplying the same
	 * style does not call setFont again.
	 */
	private void setFontDescriptor(final McFontDescriptor fd) {
		if(!getFontDescriptor().equals(fd)) {
			fontDescriptor = fd;
			super.setFont(fontDescriptor.getFont());
		}
	}

	private McFontDescriptor getFontDescriptor() {
		if(fontDescriptor != null) {
			return fontDescriptor;
		}
		fontDescriptor = new McFontDescriptor(getFont());
		return fontDescriptor;
	}

	McFontDescriptor getBackgroundTextFont() {
		return backgroundTextFont;
	}
	
	/**
	 * Only stored for subclasses to read through getBackgroundTextFont; it is never applied to the
	 * widget itself.
	 */
	private void setBackgroundTextFont(McFontDescriptor fd) {
		backgroundTextFont = fd; 
	}

	MiWidgetStyle getDefaultStyle() {
		return defaultStyle;
	}

	void setSecondaryFieldStyle(final MiWidgetStyle style) {
		secondaryFieldStyle = style;
	}

	/**
	 * primaryStyle is stored first so that getPrimaryStyle and the secondary fallbacks agree with
	 * the properties applied below.
	 */
	public void updateWidgetStyle(final MiWidgetStyle style) {
		primaryStyle = style;
		updateMargins(style);
		updateBackground(style);
		updateForeground(style);
		updateFont(style);
		updateAlignment(style);
		updateSpelling(style);
	}

	/**
	 * Resolution order: the style's spelling, then the default style's, then no locale with
	 * checking on only for multi-line widgets. For example, a single-line widget with no spelling
	 * in either style ends up disabled.
	 */
	private void updateSpelling(final MiWidgetStyle style) {
		if(style.isStandardSpelling()) {
			// optimization so it doesn't have to go through all styles every time
			spellingLocale = McOpt.none();
			spellingEnabled = this.isMultiline();
		} else {			
			final MiOpt<MiSpellingStyle> spellingStyle = style.getSpelling();
			if(spellingStyle.isDefined()) {
				spellingEnabled = spellingStyle.get().isEnabled();
				spellingLocale = spellingStyle.get().getLocale();
			} else {
				final MiOpt<MiSpellingStyle> defaultSpellingStyle = getDefaultStyle().getSpelling();
				if(defaultSpellingStyle.isDefined()) {
					spellingEnabled = defaultSpellingStyle.get().isEnabled();
					spellingLocale = defaultSpellingStyle.get().getLocale();
				} else {
					spellingLocale = McOpt.none();
					spellingEnabled = this.isMultiline();
				}
			} 
		}
	}

	protected MiOpt<Locale> getSpellingLocale() {
		return spellingLocale;
	}

	protected boolean isSpellingEnabled() {
		return spellingEnabled;
	}

	/**
	 * Reads the SWT.MULTI bit of the creation style, which the constructor passes through
	 * unchanged.
	 */
	private boolean isMultiline() {
		if((getStyle() & SWT.MULTI) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * A defined hasMargins in the given style decides alone, so an explicit false suppresses the
	 * border even when the default style says true. Only when it is undefined does the default's
	 * true apply. Example: undefined in the style and true in the default gives left/right 3 and
	 * top/bottom 2.
	 */
	public void updateMargins(final MiWidgetStyle style) {
		int borderMargin = 0;
		if(style.hasMargins().isDefined()) {
			if(style.hasMargins().get()) {
				borderMargin = McStyledText.BORDER_WIDTH;
			}
		} else if(defaultStyle.hasMargins().isDefined() && defaultStyle.hasMargins().get()) {
			borderMargin = McStyledText.BORDER_WIDTH;
		} // if not defined keep default margins and no border

		initLeftMargin = McStyledText.LEFT_MARGIN + borderMargin;
		initRightMargin = McStyledText.RIGHT_MARGIN + borderMargin;
		final int topMargin = McStyledText.TOP_MARGIN + borderMargin;
		final int bottomMargin = McStyledText.BOTTOM_MARGIN + borderMargin;

		// Left and right go through subclass hooks so they can adjust the init values; top and
		// bottom are set directly.
		updateLeftMargin();
		updateRightMargin();
		setTopMargin(topMargin);
		setBottomMargin(bottomMargin);
	}

	abstract void updateLeftMargin();

	abstract void updateRightMargin();

	int getInitLeftMargin() {
		return initLeftMargin;
	}

	int getInitRightMargin() {
		return initRightMargin;
	}

	private void updateForeground(final MiWidgetStyle style) {
		// The resolved RGB is turned into a Color through McResourceManager before it is applied.
		setForeground(McResourceManager.getInstance().getColor(getPrimaryWidgetStyleForeground(style)));
	}

	/**
	 * Resolution order: the style's foreground, then the default style's, then the system widget
	 * foreground.
	 */
	private RGB getPrimaryWidgetStyleForeground(final MiWidgetStyle style) {
		if(style.getForegroundColor().isDefined()) {
			return style.getForegroundColor().get().asRGB();
		}
		if(getDefaultStyle().getForegroundColor().isDefined()) {
			return getDefaultStyle().getForegroundColor().get().asRGB();
		}
		return getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND).getRGB();
	}

	void updateBackground(final MiWidgetStyle widgetStyle) {
		final RGB primaryWidgetStyleBackground = getPrimaryWidgetStyleBackground(widgetStyle);
		final Color color = McResourceManager.getInstance().getColor(primaryWidgetStyleBackground);
		setBackground(color);
	}

	/**
	 * A disabled background makes the widget take the parent's background colour. Otherwise the
	 * style's colour is used, falling back to the theme's background (or the system list
	 * background when there is no theme). blend is false, so the style's colour is used unchanged.
	 */
	RGB getPrimaryWidgetStyleBackground(final MiWidgetStyle style) {
		if(noBackgroudDefined(style)) {
			return getParent().getBackground().getRGB();
		}
		final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
		RGB defaultBackgroundRw = McResourceManager.getInstance().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB();
		if(currentTheme != null) {
			defaultBackgroundRw = currentTheme.getBackgroundRw();
		}
		return getBackgroundColorOrFallback(style, defaultBackgroundRw, false);
	}

	/**
	 * Returns true only when the style says false explicitly, or when the style is undefined and
	 * the default style says false. For example, style true and default false gives false, and the
	 * background is drawn.
	 */
	boolean noBackgroudDefined(final MiWidgetStyle style) {
		if(style.hasBackground().isDefined()){
			if(!style.hasBackground().get()) {
				return true;
			}
		} else if (defaultStyle.hasBackground().isDefined() && !defaultStyle.hasBackground().get()) {
			return true;
		}
		return false;
	}

	/**
	 * When the style has no background colour, defaultColor is returned whatever blend is;
	 * blending applies only to a defined style colour.
	 */
	RGB getBackgroundColorOrFallback(final MiWidgetStyle widgetStyle, final RGB defaultColor, final boolean blend) {
		RGB rgb;
		if(widgetStyle.getBackgroundColor().isDefined()) {
			rgb = widgetStyle.getBackgroundColor().get().asRGB();
			if(blend) {
				rgb = McStyleManager.getInstance().blendColors(defaultColor, rgb);
			}
		} else {
			rgb = defaultColor;
		}
		return rgb;
	}

	private void updateFont(final MiWidgetStyle style) {
		setFontDescriptor(getPrimaryWidgetStyleFont(style));
		setBackgroundTextFont(getBackgroundTextFont(style));
	}

	/**
	 * Flags are OR-ed together, so bold plus italic gives SWT.BOLD | SWT.ITALIC, and neither gives
	 * SWT.NORMAL.
	 */
	private McFontDescriptor getPrimaryWidgetStyleFont(final MiWidgetStyle widgetStyle) {
		int fontStyle = SWT.NORMAL;
		if(getWidgetStyleFontStyleBold(widgetStyle)) {
			fontStyle |= SWT.BOLD;
		}

		if(getWidgetStyleFontStyleItalic(widgetStyle)) {
			fontStyle |= SWT.ITALIC;
		}

		return new McFontDescriptor(
			getWidgetStyleFontName(widgetStyle),
			getWidgetStyleFontHeight(widgetStyle),
			fontStyle);
	}
	
	/**
	 * Font to be used when displaying background text, always italic.
	 * 
	 * @param style the style providing font name and height
	 * @return fontDescriptor
	 */
	private McFontDescriptor getBackgroundTextFont(MiWidgetStyle style) {
		// Name and height follow the normal resolution, but the style is forced to SWT.ITALIC
		// regardless of any bold or italic settings.
		return new McFontDescriptor(
				getWidgetStyleFontName(style),
				getWidgetStyleFontHeight(style),
				SWT.ITALIC);
	}

	/**
	 * Each of name, height, bold and italic is taken independently from the secondary style if
	 * defined, otherwise resolved from primaryStyle. Example: a secondary style with only
	 * italic=false over a bold primary gives SWT.BOLD.
	 */
	McFontDescriptor getSecondaryWidgetStyleFont() {
		final String fontName;
		if(secondaryFieldStyle.getFontName().isDefined()) {
			fontName = secondaryFieldStyle.getFontName().get();
		} else {
			fontName = getWidgetStyleFontName(primaryStyle);
		}

		final int fontHeight;
		if(secondaryFieldStyle.getFontHeight().isDefined()) {
			fontHeight = secondaryFieldStyle.getFontHeight().get();
		} else {
			fontHeight = getWidgetStyleFontHeight(primaryStyle);
		}

		int fontStyle = SWT.NORMAL;
		if(secondaryFieldStyle.isBold().isDefined()) {
			if(secondaryFieldStyle.isBold().get()) {
				fontStyle |= SWT.BOLD;
			}
		} else {
			if(getWidgetStyleFontStyleBold(primaryStyle)) {
				fontStyle |= SWT.BOLD;
			}
		}

		if(secondaryFieldStyle.isItalic().isDefined()) {
			if(secondaryFieldStyle.isItalic().get()) {
				fontStyle |= SWT.ITALIC;
			}
		} else {
			if(getWidgetStyleFontStyleItalic(primaryStyle)) {
				fontStyle |= SWT.ITALIC;
			}
		}

		return new McFontDescriptor(fontName, fontHeight, fontStyle);
	}

	private boolean getWidgetStyleFontStyleBold(final MiWidgetStyle widgetStyle) {
		if(widgetStyle.isBold().isDefined()) {
			return widgetStyle.isBold().get();
		}
		if(getDefaultStyle().isBold().isDefined()) {
			return getDefaultStyle().isBold().get();
		}
		return false;
	}

	private boolean getWidgetStyleFontStyleItalic(final MiWidgetStyle widgetStyle) {
		if(widgetStyle.isItalic().isDefined()) {
			return widgetStyle.isItalic().get();
		}
		if(getDefaultStyle().isItalic().isDefined()) {
			return getDefaultStyle().isItalic().get();
		}
		return false;
	}

	private String getWidgetStyleFontName(final MiWidgetStyle widgetStyle) {
		if(widgetStyle.getFontName().isDefined()) {
			return widgetStyle.getFontName().get();
		}
		if(getDefaultStyle().getFontName().isDefined()) {
			return getDefaultStyle().getFontName().get();
		}
		// Last resort when neither style names a font; height falls back to SYSTEM_FONT_HEIGHT the
		// same way.
		return McWidgetStyle.SYSTEM_FONT_NAME;
	}

	private int getWidgetStyleFontHeight(final MiWidgetStyle widgetStyle) {
		if(widgetStyle.getFontHeight().isDefined()) {
			return widgetStyle.getFontHeight().get();
		}
		if(getDefaultStyle().getFontHeight().isDefined()) {
			return getDefaultStyle().getFontHeight().get();
		}
		return McWidgetStyle.SYSTEM_FONT_HEIGHT;
	}

	/**
	 * An undefined underline in the default style maps to null, which is not TRUE, so the result
	 * is false.
	 */
	private boolean getPrimaryWidgetStyleUnderline(final MiWidgetStyle widgetStyle) {
		if(widgetStyle.isUnderline().isDefined()) {
			return widgetStyle.isUnderline().get();
		}
		return Boolean.TRUE.equals(getDefaultStyle().isUnderline().getElse(null));
	}


	boolean getSecondaryWidgetStyleUnderline() {
		if(secondaryFieldStyle.isUnderline().isDefined()) {
			return secondaryFieldStyle.isUnderline().get();
		}
		return getPrimaryWidgetStyleUnderline(primaryStyle);
	}

	RGB getSecondaryWidgetStyleForeground() {
		if(secondaryFieldStyle.getForegroundColor().isDefined()) {
			return secondaryFieldStyle.getForegroundColor().get().asRGB();
		}
		return getPrimaryWidgetStyleForeground(primaryStyle);
	}

	/**
	 * Without a secondary colour, this repeats the primary background resolution, which may return
	 * the parent's background.
	 */
	RGB getSecondaryWidgetStyleBackground() {
		final RGB rgb;
		if(secondaryFieldStyle.getBackgroundColor().isDefined()) {
			rgb = secondaryFieldStyle.getBackgroundColor().get().asRGB();
		} else {
			rgb = getPrimaryWidgetStyleBackground(primaryStyle);
		}
		return rgb;
	}

	abstract void updateAlignment(MiWidgetStyle widgetStyle);

	/**
	 * Negative margins are clamped to 0; the vertical scrollbar width is added only when the
	 * widget has one.
	 */
	@Override
	public int getNonTextWidth() {
		final int leftMargin = Math.max(0, getLeftMargin());
		final int rightMargin = Math.max(0, getRightMargin());
		return leftMargin + rightMargin + (getVerticalBar() != null ? getVerticalBar().getSize().x : 0);
	}

	@Override
	public int getNonTextHeight() {
		return getTopMargin() + getBottomMargin();
	}

	/**
	 * The change is skipped when McUtils.shouldUpdateCursor rejects it for the cached cursor, and
	 * the cache is updated only together with the real cursor.
	 */
	@Override
	public void setCursor(final Cursor cursor) {
		if(McUtils.shouldUpdateCursor(getCursor(), cursor)) {
			this.cursor = cursor;
			super.setCursor(cursor);
		}
	}

	public Cursor getCursor() {
		return cursor;
	}

	MiWidgetStyle getPrimaryStyle() {
		return primaryStyle;
	}
}
