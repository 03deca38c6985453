package com.zalralix.widgets.ui.theme;

import com.zalralix.util.MiKey;

import org.eclipse.swt.graphics.RGB;

/**
 * Theme values shared by the widgets. RGB is a plain SWT value, so each caller makes and owns any
 * Color it builds from these.
 */
public interface MiWidgetsTheme {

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
}
