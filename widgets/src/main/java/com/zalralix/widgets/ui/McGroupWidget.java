/*
 * Draws a titled group box: a composite that paints its model's title followed by a horizontal
 * rule, and reserves that strip above its children by shrinking the client area and growing the
 * trim. Colours, font and alignment come from the model's widget style, then from the theme's
 * group style, then from fixed defaults. The widget listens to its model: a title change
 * re-measures the title and resets the margins, and a style change rebuilds colours, font and
 * alignment. The measured titleWidth and titleHeight are shared by painting, getClientArea,
 * computeTrim and getBaseline, so they must be re-measured whenever the font or the title changes.
 */
package com.zalralix.widgets.ui;

import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.widgets.MiTextualWidget;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.models.MiGroupWidgetModel;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McUtils;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class McGroupWidget extends Composite implements MiTextualWidget, MiListener {

	/**
	 * All spacing constants are zero except the one-pixel rule, so with a title the strip above
	 * the children is the title height plus one pixel.
	 */
	private static final int TOP_MARGIN = 0;
	private static final int BOTTOM_MARGIN = 0;
	private static final int LEFT_MARGIN = 0;
	private static final int RIGHT_MARGIN = 0;
	private static final int LINE_SPACING = 0;
	private static final int LINE_WIDTH = 1;

	/**
	 * Source of title and style; this widget registers itself as the model's listener and
	 * unregisters on dispose.
	 */
	private final MiGroupWidgetModel model;
	private MiText title;
	private int topMargin;
	private int bottomMargin;
	private int leftMargin;
	private int rightMargin;
	private int lineSpacing;
	private int lineWidth;
	/**
	 * Pixel extent of the title in the current font; both are zero while the title is empty.
	 */
	private int titleHeight;
	private int titleWidth;
	private Font font;
	private Color backgroundColor;
	private Color foregroundColor;
	/**
	 * Read by the paint listener; the SWT.NONE start value is replaced when the constructor calls
	 * updateGroupStyle.
	 */
	private int alignment = SWT.NONE;

	public McGroupWidget(final Composite parent, final MiGroupWidgetModel model) {
		super(parent, SWT.NONE);
		this.model = model;
		// The title must be set before updateGroupStyle, because setTitleFont reads it to decide
		// whether to re-measure.
		title = model.getTitle();
		// Light grey for the rule, turned into a Color through the resource manager on every
		// paint.
		final RGB lineColorRGB = new RGB(230, 230, 230);
		// Runs before setText so the font is in place when setText measures the title.
		updateGroupStyle();
		// the margins and the rule width, as a title change sets them
		setText(title);

		addPaintListener(new PaintListener() {

			@Override
			public void paintControl(final PaintEvent e) {
				// An empty title paints nothing, neither text nor rule.
				if(!title.isEmpty()) {
					if(font != null) {
						e.gc.setFont(font);
					}
					e.gc.setForeground(foregroundColor);
					int titleOffset = leftMargin;
					if(alignment == SWT.CENTER) {
						// Centres within the margins, e.g. width 200 and titleWidth 60 give offset
						// 70; a title wider than the widget makes the term negative, so Math.max
						// pins it to leftMargin.
						titleOffset = Math.max(titleOffset, titleOffset + (getBounds().width - leftMargin - rightMargin - titleWidth) / 2);
					} else if(alignment == SWT.RIGHT) {
						// Right-aligns, e.g. width 200 and titleWidth 60 give offset 140, again
						// never left of leftMargin.
						titleOffset = Math.max(titleOffset, getBounds().width - titleWidth - rightMargin);
					}
					final int width = McGroupWidget.this.getSize().x - rightMargin - leftMargin;
					// The title is passed through McUtils.getShortString with the width between
					// the margins, so what is drawn is what that helper returns for this width.
					e.gc.drawString(McUtils.getShortString(e.gc, title.asString(), width), titleOffset, topMargin, true);
					// The rule sits just below the title; getBaseline returns this same y.
					final int lineY = topMargin + titleHeight + lineSpacing;
					e.gc.setLineWidth(lineWidth);
					e.gc.setForeground(McResourceManager.getInstance().getColor(lineColorRGB));
					e.gc.drawLine(rightMargin, lineY, width, lineY);
				}
			}
		});

		model.addListener(this);
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				// On dispose the widget stops listening and tells the model it is gone.
				if(model != null) {
					model.removeListener(McGroupWidget.this);
					model.widgetDisposed();
				}
			}
		});
	}

	@Override
	public int getBaseline() {
		// Equals the rule's y in the paint listener.
		return topMargin + titleHeight + lineSpacing;
	}

	@Override
	public int getNonTextWidth() {
		return this.getBounds().width;
	}

	@Override
	public int getNonTextHeight() {
		return this.getBounds().height;
	}

	public String getTitle() {
		return title.asString();
	}

	/**
	 * Re-measures the title with the current font and sets or clears the margins; the redraw shows
	 * the change.
	 */
	private void setText(final MiText groupTitle) {
		title = groupTitle;
		if(!title.isEmpty()) {
			final Point stringExtent = McUtils.getTextSize(font, title.asString());
			titleWidth = stringExtent.x;
			titleHeight = stringExtent.y;
			setTitleMargins();
		} else {
			// With an empty title every margin and extent is zero, so the client area covers the
			// whole widget.
			resetTitleMargins();
		}
		redraw();
	}

	@Override
	public void setBackground(final Color background) {
		// Keeps backgroundColor matching whatever colour a caller sets.
		backgroundColor = background;
		super.setBackground(background);
	}

	/**
	 * Applies the font and, for a non-empty title, re-measures it and lays out the children, since
	 * the client area depends on titleHeight.
	 */
	private final void setTitleFont(final Font titleFont) {
		font = titleFont;
		super.setFont(font);
		if(!title.isEmpty()) {
			final Point stringExtent = McUtils.getTextSize(font, title.asString());
			titleHeight = stringExtent.y;
			titleWidth = stringExtent.x;
			layout();
		}
	}

	@Override
	public Rectangle getClientArea() {
		final Rectangle bounds = this.getBounds();
		bounds.x = leftMargin;
		// Children start below title, spacing and rule, e.g. titleHeight 15 with the current
		// constants gives y 16 and a height 16 smaller.
		bounds.y = topMargin + titleHeight + 2 * lineSpacing + lineWidth;
		bounds.width -= rightMargin + leftMargin;
		bounds.height -= topMargin + titleHeight + 2 * lineSpacing + bottomMargin + lineWidth;
		return bounds;
	}

	@Override
	public Rectangle computeTrim(final int x, final int y, final int width, final int height) {
		final int locX = x;
		final int locY = y;
		// The trim is at least as wide as the title plus margins, so a narrow body never cuts the
		// title.
		final int trimW = Math.max(width + rightMargin + leftMargin, titleWidth + leftMargin + rightMargin);
		// Adds the same vertical sum that getClientArea subtracts, so trim and client area invert
		// each other.
		final int trimH = height + topMargin + titleHeight + 2 * lineSpacing + bottomMargin + lineWidth;
		return new Rectangle(locX, locY, trimW, trimH);
	}

	@Override
	public Control getComponent() {
		return this;
	}

	private void setTitleMargins() {
		topMargin = TOP_MARGIN;
		bottomMargin = BOTTOM_MARGIN;
		leftMargin = LEFT_MARGIN;
		rightMargin = RIGHT_MARGIN;
		lineSpacing = LINE_SPACING;
		lineWidth = LINE_WIDTH;
	}

	private void resetTitleMargins() {
		topMargin = 0;
		bottomMargin = 0;
		leftMargin = 0;
		rightMargin = 0;
		lineSpacing = 0;
		lineWidth = 0;
		titleHeight = 0;
		titleWidth = 0;
	}

	@Override
	public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
		// A title change re-measures and repaints; a style change below may also change the font
		// and thus the measured size.
		if(changes.containsKey(MiGroupWidgetModel.TITLE_CHANGED)) {
			setText((model.getTitle()));
		}
		if(changes.containsKey(MiGroupWidgetModel.STYLE_CHANGED)) {
			updateGroupStyle();
		}
	}

	private void updateGroupStyle() {
		// Each attribute is taken from the model's style if defined, else the theme's group style,
		// else a fixed fallback.
		final MiWidgetStyle currentWidgetStyle = model.getWidgetStyle();
		final MiWidgetStyle defaultWidgetStyle = McStyleManager.getInstance().getTheme().getGroupStyle();
		if(currentWidgetStyle.getBackgroundColor().isDefined()) {
			backgroundColor = McResourceManager.getInstance().getColor(currentWidgetStyle.getBackgroundColor().get().asRGB());
		} else if(defaultWidgetStyle.getBackgroundColor().isDefined()) {
			backgroundColor = McResourceManager.getInstance().getColor(defaultWidgetStyle.getBackgroundColor().get().asRGB());
		} else {
			backgroundColor = getDisplay().getSystemColor(SWT.COLOR_WHITE);
		}
		this.setBackground(backgroundColor);
		if(currentWidgetStyle.getForegroundColor().isDefined()) {
			foregroundColor = McResourceManager.getInstance().getColor(currentWidgetStyle.getForegroundColor().get().asRGB());
		} else if(defaultWidgetStyle.getForegroundColor().isDefined()) {
			foregroundColor = McResourceManager.getInstance().getColor(defaultWidgetStyle.getForegroundColor().get().asRGB());
		} else {
			foregroundColor = getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		}
		String fontName = McWidgetStyle.SYSTEM_FONT_NAME;
		int fontHeight = McWidgetStyle.SYSTEM_FONT_HEIGHT;
		int fontStyle = SWT.NONE;
		if(currentWidgetStyle.getFontName().isDefined()) {
			fontName = currentWidgetStyle.getFontName().get();
		} else if(defaultWidgetStyle.getFontName().isDefined()) {
			fontName = defaultWidgetStyle.getFontName().get();
		}
		if(currentWidgetStyle.getFontHeight().isDefined()) {
			fontHeight = currentWidgetStyle.getFontHeight().get();
		} else if(defaultWidgetStyle.getFontHeight().isDefined()) {
			fontHeight = defaultWidgetStyle.getFontHeight().get();
		}
		if(currentWidgetStyle.isBold().isDefined()) {
			if(currentWidgetStyle.isBold().get()) {
				fontStyle |= SWT.BOLD;
			}
		} else if(defaultWidgetStyle.isBold().isDefined()) {
			if(defaultWidgetStyle.isBold().get()) {
				fontStyle |= SWT.BOLD;
			}
		} else {
			// When neither style says anything about bold, the title is bold.
			fontStyle |= SWT.BOLD;
		}
		if(currentWidgetStyle.isItalic().isDefined()) {
			if(currentWidgetStyle.isItalic().get()) {
				fontStyle |= SWT.ITALIC;
			}
		} else if(defaultWidgetStyle.isItalic().isDefined() && defaultWidgetStyle.isItalic().get()) {
			fontStyle |= SWT.ITALIC;
		}
		final McFontDescriptor fontDescriptor = new McFontDescriptor(fontName, fontHeight, fontStyle);
		// setTitleFont re-measures the title for the new font.
		setTitleFont(McResourceManager.getInstance().getFont(fontDescriptor));
		if(currentWidgetStyle.getJustify().isDefined()) {
			alignment = currentWidgetStyle.getJustify().get().convertToSwtAlignment();
		} else if(defaultWidgetStyle.getJustify().isDefined()) {
			alignment = defaultWidgetStyle.getJustify().get().convertToSwtAlignment();
		} else {
			alignment = SWT.LEFT;
		}
	}

	@Override
	public String getText() {
		return title.asString();
	}

	@Override
	public void addWidgetDisposedListener(final MiWidgetDisposedListener listener) {
	}
}
