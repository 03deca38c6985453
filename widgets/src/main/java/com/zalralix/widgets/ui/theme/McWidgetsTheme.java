/*
 * Stores the colours, blend ratios and one text that widgets draw with, and passes
 * preference-store changes on to registered listeners. An event enters through propertyChange,
 * which checks its property name against the MeColor, MeRatio and MeString enums and sends the new
 * value to setColor, setData or setString. Each of those turns the id into an enum constant and
 * uses a switch to pick one field setter. Widgets then read the stored values through the
 * MiWidgetsTheme getters. Only propertyChange calls the listeners, and only after the fields are
 * written, so a listener that reads the theme inside changed() already sees the new value. Direct
 * calls to setColor, setData, setString or the public setters change values without telling
 * anyone.
 */
package com.zalralix.widgets.ui.theme;

import com.zalralix.ui.style.McColorUtil;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.util.MeWidgetImageFileNameProvider;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.RGB;

/**
 * Holds the colours, blend ratios and the one text that widgets read from the current theme, each
 * keyed by the ids of MeColor, MeRatio and MeString. Values are filled one id at a time, either
 * directly or through propertyChange. Only propertyChange tells listeners about a change.
 */
public class McWidgetsTheme implements MiWidgetsTheme {

	/**
	 * Each listener is held at most once and null is never added; both add and remove keep this
	 * rule.
	 */
	private final MiList<MiChangeListener> listeners = McTypeSafe.createArrayList();
	/**
	 * Every colour stays null until a value for its id is set. The getters return the stored
	 * reference as it is, with no copy made in this class.
	 */
	private RGB highlight;
	private RGB backgroundRw;
	private RGB closed;
	private RGB generalBackground;
	private RGB waitingBackground;
	private RGB shadowText;
	private RGB invalidBorder;
	/**
	 * The border colours come in Top and Bottom pairs, seven pairs in all: active, inactive,
	 * invalid active, invalid inactive, pressed, invalid pressed and closed. Each of the fourteen
	 * fields has its own MeColor id and its own private setter.
	 */
	private RGB borderActiveTop;
	private RGB borderActiveBottom;
	private RGB borderInactiveTop;
	private RGB borderInactiveBottom;
	private RGB borderInvalidActiveTop;
	private RGB borderInvalidActiveBottom;
	private RGB borderInvalidInactiveTop;
	private RGB borderInvalidInactiveBottom;
	private RGB borderPressedTop;
	private RGB borderPressedBottom;
	private RGB borderInvalidPressedTop;
	private RGB borderInvalidPressedBottom;
	private RGB borderClosedTop;
	private RGB borderClosedBottom;
	/**
	 * The button gradients are three sets of four: upper top, upper bottom, lower top and lower
	 * bottom. The first set is plain, the second carries Pressed and the third carries Fetching.
	 * All twelve are written only through setColor.
	 */
	private RGB buttonGradientUpperTop;
	private RGB buttonGradientUpperBottom;
	private RGB buttonGradientLowerTop;
	private RGB buttonGradientLowerBottom;
	private RGB buttonGradientUpperTopPressed;
	private RGB buttonGradientUpperBottomPressed;
	private RGB buttonGradientLowerTopPressed;
	private RGB buttonGradientLowerBottomPressed;
	private RGB buttonGradientUpperTopFetching;
	private RGB buttonGradientUpperBottomFetching;
	private RGB buttonGradientLowerTopFetching;
	private RGB buttonGradientLowerBottomFetching;
	/**
	 * Unlike the gradients, the inner-frame colours are a single mouse-over value plus two Top and
	 * Bottom pairs, one plain pressed and one invalid pressed.
	 */
	private RGB buttonInnerFrameMouseOver;
	private RGB buttonInnerFramePressedTop;
	private RGB buttonInnerFramePressedBottom;
	private RGB buttonInnerFrameInvalidPressedTop;
	private RGB buttonInnerFrameInvalidPressedBottom;
	private RGB buttonInvalidTop;
	private RGB buttonInvalidBottom;
	private RGB buttonInvalidPressedTop;
	private RGB buttonInvalidPressedBottom;
	private RGB buttonArrowOpen;
	private RGB buttonArrowClosed;
	/**
	 * Ratios hold fractions, with a percentage of 60 stored as 0.6. Until their id is set they
	 * keep the default of 0.0.
	 */
	private double closedInBackgroundRo;
	/**
	 * Apart from closedInBackgroundRo, the ratios come in Rw and Ro pairs for the same case, five
	 * pairs in all, and each field has its own getter.
	 */
	private double highlightInCurrentRw;
	private double highlightInCurrentRo;
	private double highlightInHoverRw;
	private double highlightInHoverRo;
	private double highlightInSelectRw;
	private double highlightInSelectRo;
	private double backgroundInSelectCurrentRw;
	private double backgroundInSelectCurrentRo;
	private double backgroundInSelectHoverRw;
	private double backgroundInSelectHoverRo;
	/**
	 * Stays null until TABLE_ROOT_RESTRICTIVE_TEXT is set.
	 */
	private String tableRootRestrictiveText;

	@Override
	public void setColor(final String id, final RGB value) {
		// MeColor.get turns the id string into an enum constant. For an id it does not know, it
		// yields null, and the method returns without changing any field or raising an error. A
		// null value is not rejected; it is stored and puts that colour back in its unset, null
		// state.
		MeColor color = MeColor.get(id);
		if(color == null) {
			return;
		}
		// Each case below calls exactly one setter, and no two cases share a field, so one call
		// writes at most one colour.
		switch(color) {
		case FIELD_HIGHLIGHT:
			setHighlight(value);
			break;
		case FIELD_BACKGROUND_RW:
			setBackgroundRw(value);
			break;
		case FIELD_CLOSED:
			setClosed(value);
			break;
		case GENERAL_BACKGROUND:
			setGeneralBackground(value);
			break;
		case WAITING_BACKGROUND:
			setWaitingBackground(value);
			break;
		case SHADOW_TEXT:
			setShadowText(value);
			break;
		case INVALID_BORDER:
			setInvalidBorder(value);
			break;
		case BORDER_ACTIVE_TOP:
			setBorderActiveTop(value);
			break;
		case BORDER_ACTIVE_BOTTOM:
			setBorderActiveBottom(value);
			break;
		case BORDER_INACTIVE_TOP:
			setBorderInactiveTop(value);
			break;
		case BORDER_INACTIVE_BOTTOM:
			setBorderInactiveBottom(value);
			break;
		case BORDER_INVALID_ACTIVE_TOP:
			setBorderInvalidActiveTop(value);
			break;
		case BORDER_INVALID_ACTIVE_BOTTOM:
			setBorderInvalidActiveBottom(value);
			break;
		case BORDER_INVALID_INACTIVE_TOP:
			setBorderInvalidInactiveTop(value);
			break;
		case BORDER_INVALID_INACTIVE_BOTTOM:
			setBorderInvalidInactiveBottom(value);
			break;
		case BORDER_PRESSED_TOP:
			setBorderPressedTop(value);
			break;
		case BORDER_PRESSED_BOTTOM:
			setBorderPressedBottom(value);
			break;
		case BORDER_INVALID_PRESSED_TOP:
			setBorderInvalidPressedTop(value);
			break;
		case BORDER_INVALID_PRESSED_BOTTOM:
			setBorderInvalidPressedBottom(value);
			break;
		case BORDER_CLOSED_TOP:
			setBorderClosedTop(value);
			break;
		case BORDER_CLOSED_BOTTOM:
			setBorderClosedBottom(value);
			break;
		// The BUTTON_UPPER and BUTTON_LOWER ids map to setters whose names add Gradient. This
		// switch is the only place that links the ids to those fields, so a new id needs a case
		// here to be stored at all.
		case BUTTON_UPPER_TOP:
			setButtonGradientUpperTop(value);
			break;
		case BUTTON_UPPER_BOTTOM:
			setButtonGradientUpperBottom(value);
			break;
		case BUTTON_LOWER_TOP:
			setButtonGradientLowerTop(value);
			break;
		case BUTTON_LOWER_BOTTOM:
			setButtonGradientLowerBottom(value);
			break;
		case BUTTON_UPPER_TOP_PRESSED:
			setButtonGradientUpperTopPressed(value);
			break;
		case BUTTON_UPPER_BOTTOM_PRESSED:
			setButtonGradientUpperBottomPressed(value);
			break;
		case BUTTON_LOWER_TOP_PRESSED:
			setButtonGradientLowerTopPressed(value);
			break;
		case BUTTON_LOWER_BOTTOM_PRESSED:
			setButtonGradientLowerBottomPressed(value);
			break;
		case BUTTON_UPPER_TOP_FETCHING:
			setButtonGradientUpperTopFetching(value);
			break;
		case BUTTON_UPPER_BOTTOM_FETCHING:
			setButtonGradientUpperBottomFetching(value);
			break;
		case BUTTON_LOWER_TOP_FETCHING:
			setButtonGradientLowerTopFetching(value);
			break;
		case BUTTON_LOWER_BOTTOM_FETCHING:
			setButtonGradientLowerBottomFetching(value);
			break;
		case BUTTON_INNER_FRAME_MOUSE_OVER:
			setButtonInnerFrameMouseOver(value);
			break;
		case BUTTON_INNER_FRAME_PRESSED_TOP:
			setButtonInnerFramePressedTop(value);
			break;
		case BUTTON_INNER_FRAME_PRESSED_BOTTOM:
			setButtonInnerFramePressedBottom(value);
			break;
		case BUTTON_INNER_FRAME_INVALID_PRESSED_TOP:
			setButtonInnerFrameInvalidPressedTop(value);
			break;
		case BUTTON_INNER_FRAME_INVALID_PRESSED_BOTTOM:
			setButtonInnerFrameInvalidPressedBottom(value);
			break;
		case BUTTON_INVALID_TOP:
			setButtonInvalidTop(value);
			break;
		case BUTTON_INVALID_BOTTOM:
			setButtonInvalidBottom(value);
			break;
		case BUTTON_INVALID_PRESSED_TOP:
			setButtonInvalidPressedTop(value);
			break;
		case BUTTON_INVALID_PRESSED_BOTTOM:
			setButtonInvalidPressedBottom(value);
			break;
		case BUTTON_BUTTON_ARROW_OPEN:
			setButtonArrowOpen(value);
			break;
		case BUTTON_BUTTON_ARROW_CLOSED:
			setButtonArrowClosed(value);
			break;
		// A MeColor constant with no case here passes the null check but changes nothing.
		default:
			break;
		}
	}

	@Override
	public void setData(final String id, final double value) {
		// Uses the same lookup as setColor, written as a nested if rather than an early return, so
		// an unknown id leaves every ratio as it was. The value is stored exactly as given: a
		// caller that passes 60 directly, rather than through propertyChange, stores 60.0 and not
		// 0.6.
		MeRatio ratio = MeRatio.get(id);
		if(ratio != null) {
			switch(ratio) {
			case CLOSED_IN_BACKGROUND_RO:
				setClosedInBackgroundRo(value);
				break;
			case HIGHLIGHT_IN_CURRENT_RW:
				setHighlightInCurrentRw(value);
				break;
			case HIGHLIGHT_IN_CURRENT_RO:
				setHighlightInCurrentRo(value);
				break;
			case HIGHLIGHT_IN_HOVER_RW:
				setHighlightInHoverRw(value);
				break;
			case HIGHLIGHT_IN_HOVER_RO:
				setHighlightInHoverRo(value);
				break;
			// The HIGHLIGHT_IN_SELECTED ids fill fields and getters spelled with Select, and the
			// BACKGROUND_IN_SELECTED ids do the same.
			case HIGHLIGHT_IN_SELECTED_RW:
				setHighlightInSelectRw(value);
				break;
			case HIGHLIGHT_IN_SELECTED_RO:
				setHighlightInSelectRo(value);
				break;
			case BACKGROUND_IN_SELECTED_CURRENT_RW:
				setBackgroundInSelectCurrentRw(value);
				break;
			case BACKGROUND_IN_SELECTED_CURRENT_RO:
				setBackgroundInSelectCurrentRo(value);
				break;
			case BACKGROUND_IN_SELECTED_HOVER_RW:
				setBackgroundInSelectHoverRw(value);
				break;
			case BACKGROUND_IN_SELECTED_HOVER_RO:
				setBackgroundInSelectHoverRo(value);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void setString(final String id, final String value) {
		// MeString is checked the same way. TABLE_ROOT_RESTRICTIVE_TEXT is the only case, so any
		// other constant that get returns is dropped.
		MeString string = MeString.get(id);
		if(string == null) {
			return;
		}
		switch(string) {
		case TABLE_ROOT_RESTRICTIVE_TEXT:
			// A null value is stored as is, and getRootRestrictiveText then returns null again.
			setRootRestrictiveText(value);
			break;
		default:
			break;
		}

	}

	/**
	 * Public, unlike most colour setters, so it can be called without an id. It does not notify
	 * listeners.
	 */
	public void setBackgroundRw(final RGB value) {
		// Stores the caller's RGB object itself. SWT's RGB has public, writable red, green and
		// blue fields, so later changes to that object show through getBackgroundRw.
		this.backgroundRw = value;
	}

	/**
	 * Public and does not notify listeners.
	 */
	public void setHighlight(final RGB highlight) {
		this.highlight = highlight;
	}

	/**
	 * Public and does not notify listeners.
	 */
	public void setClosed(final RGB closed) {
		this.closed = closed;
	}

	/**
	 * Returns null until FIELD_HIGHLIGHT has been set or setHighlight has been called.
	 */
	@Override
	public RGB getHighlight() {
		return this.highlight;
	}

	@Override
	public RGB getBackgroundRw() {
		return this.backgroundRw;
	}

	@Override
	public RGB getClosed() {
		return this.closed;
	}

	@Override
	public RGB getGeneralBackground() {
		// Two other getters also return this field: getCompactFilterWidgetBackground and
		// getTableToolbarBackgroundColor. A single GENERAL_BACKGROUND change therefore moves all
		// three.
		return this.generalBackground;
	}

	@Override
	public RGB getWaitingBackground() {
		return this.waitingBackground;
	}

	@Override
	public RGB getShadowText() {
		return this.shadowText;
	}

	@Override
	public RGB getInvalidBorder() {
		return this.invalidBorder;
	}

	/**
	 * Like the other private colour setters, this one is called only from setColor, so the field
	 * changes only when a matching id arrives.
	 */
	private void setGeneralBackground(final RGB generalBackground) {
		this.generalBackground = generalBackground;
	}

	private void setWaitingBackground(final RGB waitingBackground) {
		this.waitingBackground = waitingBackground;
	}

	private void setShadowText(final RGB shadowText) {
		this.shadowText = shadowText;
	}

	private void setInvalidBorder(final RGB invalidBorder) {
		this.invalidBorder = invalidBorder;
	}

	/**
	 * The double setters are public and store the value unchecked, with no range test. They do not
	 * notify listeners either.
	 */
	public void setClosedInBackgroundRo(final double value) {
		this.closedInBackgroundRo = value;
	}

	public void setHighlightInCurrentRw(final double value) {
		this.highlightInCurrentRw = value;
	}

	public void setHighlightInCurrentRo(final double value) {
		this.highlightInCurrentRo = value;
	}

	public void setHighlightInHoverRw(final double value) {
		this.highlightInHoverRw = value;
	}

	public void setHighlightInHoverRo(final double value) {
		this.highlightInHoverRo = value;
	}

	public void setHighlightInSelectRw(final double value) {
		this.highlightInSelectRw = value;
	}

	public void setHighlightInSelectRo(final double value) {
		this.highlightInSelectRo = value;
	}

	public void setBackgroundInSelectCurrentRw(final double value) {
		this.backgroundInSelectCurrentRw = value;
	}

	public void setBackgroundInSelectCurrentRo(final double value) {
		this.backgroundInSelectCurrentRo = value;
	}

	public void setBackgroundInSelectHoverRw(final double value) {
		this.backgroundInSelectHoverRw = value;
	}

	public void setBackgroundInSelectHoverRo(final double value) {
		this.backgroundInSelectHoverRo = value;
	}

	/**
	 * Returns 0.0 until CLOSED_IN_BACKGROUND_RO is set, and a reader cannot tell that apart from a
	 * ratio that was set to 0 on purpose.
	 */
	@Override
	public double getClosedInBackgroundRo() {
		return this.closedInBackgroundRo;
	}

	@Override
	public double getHighlightInCurrentRw() {
		return this.highlightInCurrentRw;
	}

	@Override
	public double getHighlightInCurrentRo() {
		return this.highlightInCurrentRo;
	}

	@Override
	public double getHighlightInHoverRw() {
		return this.highlightInHoverRw;
	}

	@Override
	public double getHighlightInHoverRo() {
		return this.highlightInHoverRo;
	}

	@Override
	public double getHighlightInSelectRw() {
		return this.highlightInSelectRw;
	}

	@Override
	public double getHighlightInSelectRo() {
		return this.highlightInSelectRo;
	}

	@Override
	public double getBackgroundInSelectCurrentRw() {
		return this.backgroundInSelectCurrentRw;
	}

	@Override
	public double getBackgroundInSelectCurrentRo() {
		return this.backgroundInSelectCurrentRo;
	}

	@Override
	public double getBackgroundInSelectHoverRw() {
		return this.backgroundInSelectHoverRw;
	}

	@Override
	public double getBackgroundInSelectHoverRo() {
		return this.backgroundInSelectHoverRo;
	}

	/**
	 * Each border getter returns null until its MeColor id has been set through setColor or
	 * propertyChange.
	 */
	@Override
	public RGB getBorderActiveTop() {
		return this.borderActiveTop;
	}

	private void setBorderActiveTop(final RGB borderActiveTop) {
		this.borderActiveTop = borderActiveTop;
	}

	@Override
	public RGB getBorderActiveBottom() {
		return this.borderActiveBottom;
	}

	private void setBorderActiveBottom(final RGB borderActiveBottom) {
		this.borderActiveBottom = borderActiveBottom;
	}

	@Override
	public RGB getBorderInactiveTop() {
		return this.borderInactiveTop;
	}

	private void setBorderInactiveTop(final RGB borderInactiveTop) {
		this.borderInactiveTop = borderInactiveTop;
	}

	@Override
	public RGB getBorderInactiveBottom() {
		return this.borderInactiveBottom;
	}

	private void setBorderInactiveBottom(final RGB borderInactiveBottom) {
		this.borderInactiveBottom = borderInactiveBottom;
	}

	@Override
	public RGB getBorderInvalidActiveTop() {
		return this.borderInvalidActiveTop;
	}

	private void setBorderInvalidActiveTop(final RGB borderInvalidActiveTop) {
		this.borderInvalidActiveTop = borderInvalidActiveTop;
	}

	@Override
	public RGB getBorderInvalidActiveBottom() {
		return this.borderInvalidActiveBottom;
	}

	private void setBorderInvalidActiveBottom(final RGB borderInvalidActiveBottom) {
		this.borderInvalidActiveBottom = borderInvalidActiveBottom;
	}

	@Override
	public RGB getBorderInvalidInactiveTop() {
		return this.borderInvalidInactiveTop;
	}

	private void setBorderInvalidInactiveTop(final RGB borderInvalidInactiveTop) {
		this.borderInvalidInactiveTop = borderInvalidInactiveTop;
	}

	@Override
	public RGB getBorderInvalidInactiveBottom() {
		return this.borderInvalidInactiveBottom;
	}

	private void setBorderInvalidInactiveBottom(final RGB borderInvalidInactiveBottom) {
		this.borderInvalidInactiveBottom = borderInvalidInactiveBottom;
	}

	@Override
	public RGB getBorderPressedTop() {
		return this.borderPressedTop;
	}

	private void setBorderPressedTop(final RGB borderPressedTop) {
		this.borderPressedTop = borderPressedTop;
	}

	@Override
	public RGB getBorderPressedBottom() {
		return this.borderPressedBottom;
	}

	private void setBorderPressedBottom(final RGB borderPressedBottom) {
		this.borderPressedBottom = borderPressedBottom;
	}

	@Override
	public RGB getBorderInvalidPressedTop() {
		return this.borderInvalidPressedTop;
	}

	private void setBorderInvalidPressedTop(final RGB borderInvalidPressedTop) {
		this.borderInvalidPressedTop = borderInvalidPressedTop;
	}

	@Override
	public RGB getBorderInvalidPressedBottom() {
		return this.borderInvalidPressedBottom;
	}

	private void setBorderInvalidPressedBottom(final RGB borderInvalidPressedBottom) {
		this.borderInvalidPressedBottom = borderInvalidPressedBottom;
	}

	@Override
	public RGB getBorderClosedTop() {
		return this.borderClosedTop;
	}

	private void setBorderClosedTop(final RGB borderClosedTop) {
		this.borderClosedTop = borderClosedTop;
	}

	@Override
	public RGB getBorderClosedBottom() {
		return this.borderClosedBottom;
	}

	private void setBorderClosedBottom(final RGB borderClosedBottom) {
		this.borderClosedBottom = borderClosedBottom;
	}

	/**
	 * The button getters read fields that only the private setters further down write, and only
	 * setColor calls those setters. Each getter returns null until its id is set.
	 */
	@Override
	public RGB getButtonGradientUpperTop() {
		return this.buttonGradientUpperTop;
	}

	@Override
	public RGB getButtonGradientUpperBottom() {
		return this.buttonGradientUpperBottom;
	}

	@Override
	public RGB getButtonGradientLowerTop() {
		return this.buttonGradientLowerTop;
	}

	@Override
	public RGB getButtonGradientLowerBottom() {
		return this.buttonGradientLowerBottom;
	}

	@Override
	public RGB getButtonGradientUpperTopPressed() {
		return this.buttonGradientUpperTopPressed;
	}

	@Override
	public RGB getButtonGradientUpperBottomPressed() {
		return this.buttonGradientUpperBottomPressed;
	}

	@Override
	public RGB getButtonGradientLowerTopPressed() {
		return this.buttonGradientLowerTopPressed;
	}

	@Override
	public RGB getButtonGradientLowerBottomPressed() {
		return this.buttonGradientLowerBottomPressed;
	}

	@Override
	public RGB getButtonGradientUpperTopFetching() {
		return this.buttonGradientUpperTopFetching;
	}

	@Override
	public RGB getButtonGradientUpperBottomFetching() {
		return this.buttonGradientUpperBottomFetching;
	}

	@Override
	public RGB getButtonGradientLowerTopFetching() {
		return this.buttonGradientLowerTopFetching;
	}

	@Override
	public RGB getButtonGradientLowerBottomFetching() {
		return this.buttonGradientLowerBottomFetching;
	}

	@Override
	public RGB getButtonInnerFrameMouseOver() {
		return this.buttonInnerFrameMouseOver;
	}

	@Override
	public RGB getButtonInnerFramePressedTop() {
		return this.buttonInnerFramePressedTop;
	}

	@Override
	public RGB getButtonInnerFramePressedBottom() {
		return this.buttonInnerFramePressedBottom;
	}

	@Override
	public RGB getButtonInnerFrameInvalidPressedTop() {
		return this.buttonInnerFrameInvalidPressedTop;
	}

	@Override
	public RGB getButtonInnerFrameInvalidPressedBottom() {
		return this.buttonInnerFrameInvalidPressedBottom;
	}

	@Override
	public RGB getButtonInvalidTop() {
		return this.buttonInvalidTop;
	}

	@Override
	public RGB getButtonInvalidBottom() {
		return this.buttonInvalidBottom;
	}

	@Override
	public RGB getButtonInvalidPressedTop() {
		return this.buttonInvalidPressedTop;
	}

	@Override
	public RGB getButtonInvalidPressedBottom() {
		return this.buttonInvalidPressedBottom;
	}

	/**
	 * BUTTON_BUTTON_ARROW_OPEN and BUTTON_BUTTON_ARROW_CLOSED fill the two arrow colours.
	 */
	@Override
	public RGB getButtonArrowOpen() {
		return this.buttonArrowOpen;
	}

	@Override
	public RGB getButtonArrowClosed() {
		return this.buttonArrowClosed;
	}

	/**
	 * These setters store the reference they are given with no null check, the same as the border
	 * setters.
	 */
	private void setButtonGradientUpperTop(final RGB buttonGradientUpperTop) {
		this.buttonGradientUpperTop = buttonGradientUpperTop;
	}

	private void setButtonGradientUpperBottom(final RGB buttonGradientUpperBottom) {
		this.buttonGradientUpperBottom = buttonGradientUpperBottom;
	}

	private void setButtonGradientLowerTop(final RGB buttonGradientLowerTop) {
		this.buttonGradientLowerTop = buttonGradientLowerTop;
	}

	private void setButtonGradientLowerBottom(final RGB buttonGradientLowerBottom) {
		this.buttonGradientLowerBottom = buttonGradientLowerBottom;
	}

	private void setButtonGradientUpperTopPressed(final RGB buttonGradientUpperTopPressed) {
		this.buttonGradientUpperTopPressed = buttonGradientUpperTopPressed;
	}

	private void setButtonGradientUpperBottomPressed(final RGB buttonGradientUpperBottomPressed) {
		this.buttonGradientUpperBottomPressed = buttonGradientUpperBottomPressed;
	}

	private void setButtonGradientLowerTopPressed(final RGB buttonGradientLowerTopPressed) {
		this.buttonGradientLowerTopPressed = buttonGradientLowerTopPressed;
	}

	private void setButtonGradientLowerBottomPressed(final RGB buttonGradientLowerBottomPressed) {
		this.buttonGradientLowerBottomPressed = buttonGradientLowerBottomPressed;
	}

	private void setButtonGradientUpperTopFetching(final RGB buttonGradientUpperTopFetching) {
		this.buttonGradientUpperTopFetching = buttonGradientUpperTopFetching;
	}

	private void setButtonGradientUpperBottomFetching(final RGB buttonGradientUpperBottomFetching) {
		this.buttonGradientUpperBottomFetching = buttonGradientUpperBottomFetching;
	}

	private void setButtonGradientLowerTopFetching(final RGB buttonGradientLowerTopFetching) {
		this.buttonGradientLowerTopFetching = buttonGradientLowerTopFetching;
	}

	private void setButtonGradientLowerBottomFetching(final RGB buttonGradientLowerBottomFetching) {
		this.buttonGradientLowerBottomFetching = buttonGradientLowerBottomFetching;
	}

	private void setButtonInnerFrameMouseOver(final RGB buttonInnerFrameMouseOver) {
		this.buttonInnerFrameMouseOver = buttonInnerFrameMouseOver;
	}

	private void setButtonInnerFramePressedTop(final RGB buttonInnerFramePressedTop) {
		this.buttonInnerFramePressedTop = buttonInnerFramePressedTop;
	}

	private void setButtonInnerFramePressedBottom(final RGB buttonInnerFramePressedBottom) {
		this.buttonInnerFramePressedBottom = buttonInnerFramePressedBottom;
	}

	private void setButtonInnerFrameInvalidPressedTop(final RGB buttonInnerFrameInvalidPressedTop) {
		this.buttonInnerFrameInvalidPressedTop = buttonInnerFrameInvalidPressedTop;
	}

	private void setButtonInnerFrameInvalidPressedBottom(final RGB buttonInnerFrameInvalidPressedBottom) {
		this.buttonInnerFrameInvalidPressedBottom = buttonInnerFrameInvalidPressedBottom;
	}

	private void setButtonInvalidTop(final RGB buttonInvalidTop) {
		this.buttonInvalidTop = buttonInvalidTop;
	}

	private void setButtonInvalidBottom(final RGB buttonInvalidBottom) {
		this.buttonInvalidBottom = buttonInvalidBottom;
	}

	private void setButtonInvalidPressedTop(final RGB buttonInvalidPressedTop) {
		this.buttonInvalidPressedTop = buttonInvalidPressedTop;
	}

	private void setButtonInvalidPressedBottom(final RGB buttonInvalidPressedBottom) {
		this.buttonInvalidPressedBottom = buttonInvalidPressedBottom;
	}

	private void setButtonArrowOpen(final RGB buttonArrowOpen) {
		this.buttonArrowOpen = buttonArrowOpen;
	}

	private void setButtonArrowClosed(final RGB buttonArrowClosed) {
		this.buttonArrowClosed = buttonArrowClosed;
	}

	/**
	 * Returns null until TABLE_ROOT_RESTRICTIVE_TEXT has been set.
	 */
	@Override
	public String getRootRestrictiveText() {
		return this.tableRootRestrictiveText;
	}

	private void setRootRestrictiveText(final String value) {
		this.tableRootRestrictiveText = value;
	}

	/**
	 * The compact filter and the table toolbar have no ids of their own; they sit on the general
	 * background.
	 */
	@Override
	public RGB getCompactFilterWidgetBackground() {
		return this.generalBackground;
	}

	@Override
	public RGB getTableToolbarBackgroundColor() {
		return this.generalBackground;
	}

	@Override
	public MiKey getCompactFilterPreviousRecordIcon() {
		// The icon keys come from MeWidgetImageFileNameProvider constants, not from fields of this
		// theme, so no id and no propertyChange event can change them.
		return MeWidgetImageFileNameProvider.FILTER_COMPACT_MODE_PREVIOUS_RECORD.get();
	}

	@Override
	public MiKey getCompactFilterNextRecordIcon() {
		// Each call asks the provider constant for its key again; this class keeps no copy of it.
		return MeWidgetImageFileNameProvider.FILTER_COMPACT_MODE_NEXT_RECORD.get();
	}

	/**
	 * This theme draws the classic look: gradient headers rather than flat white ones.
	 */
	@Override
	public boolean isModern() {
		return false;
	}

	@Override
	public int getCompactFilterFontSizeIncrement() {
		// The increment is a fixed 2. No id sets it, so it is the same for every instance and is
		// unaffected by propertyChange.
		return 2;
	}

	@Override
	public void addChangeListener(final MiChangeListener changeListener) {
		// Because a null listener is ignored, the loop in propertyChange never meets a null entry.
		// Because of the containsTS check, a listener added twice still gets only one changed()
		// call per event.
		if(changeListener != null) {
			if(!this.listeners.containsTS(changeListener)) {
				this.listeners.add(changeListener);
			}
		}
	}

	@Override
	public void removeChangeListener(final MiChangeListener changeListener) {
		// Removing a null or an unregistered listener does nothing. Since add refuses duplicates,
		// one removeTS call takes a listener out completely.
		if(changeListener != null) {
			if(this.listeners.containsTS(changeListener)) {
				this.listeners.removeTS(changeListener);
			}
		}
	}

	/**
	 * Applies one preference-store change to this theme and then calls changed() on every
	 * registered listener. Listeners are called after every event, even when the property name
	 * matches none of MeColor, MeRatio or MeString and nothing was stored. The three checks are
	 * independent, so a name known to more than one enum is applied once per match.
	 */
	public void propertyChange(final PropertyChangeEvent event) {
		// The property name serves both as the lookup key and as the id passed on. A preference
		// key is therefore applied only if it equals an id that MeColor, MeRatio or MeString
		// knows.
		String property = event.getProperty();
		Object newValue = event.getNewValue();
		// This lookup only decides whether to call setColor, which repeats it. McColorUtil.asRGB
		// converts the raw new value before setColor stores it.
		if(MiWidgetsTheme.MeColor.get(property) != null) {
			setColor(property, McColorUtil.asRGB(newValue));
		}
		// The conversion has no clamp. For example, an event with the id of HIGHLIGHT_IN_HOVER_RW
		// and the Integer 40 stores 0.4 in highlightInHoverRw, while 150 would store 1.5 and -10
		// would store -0.1.
		if(MiWidgetsTheme.MeRatio.get(property) != null) {
			// Ratios arrive as whole percentages and are stored as fractions. For example, 75
			// becomes 0.75 and 100 becomes 1.0. Dividing by 100.0 keeps this in floating point; an
			// int division 75 / 100 would give 0. The new value must be an Integer, because any
			// other type fails the cast with a ClassCastException.
			setData(property, (((Integer)newValue).intValue() / 100.0));
		}
		// Only the one string id has a case in setString, so any other MeString match reaches
		// setString and is dropped there.
		if(MiWidgetsTheme.MeString.get(property) != null) {
			// The new value must not be null here, because toString() is called on it directly.
			setString(property, newValue.toString());
		}

		// Listeners are called in the order they were added, and each is called once, since
		// addChangeListener refuses duplicates.
		for(MiChangeListener listener : this.listeners) {
			// changed() takes no arguments, so a listener learns only that some value changed and
			// must read back through the getters whatever it needs.
			listener.changed();
		}
	}
}
