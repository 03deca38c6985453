package com.zalralix.widgets.util;

import com.zalralix.ui.resources.McResourceManager;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Class for holding the global style of the Value Picker Grid
 */
public final class McValuePickerGridStyle implements MiValuePickerGridStyle {
	
	/**
	 * The display the shared instance is bound to. getInstance replaces it when called with
	 * another display.
	 */
	private Display display;
	
	/**
	 * Created on the first getInstance call and then reused for every display.
	 */
	private static McValuePickerGridStyle instance;
	
	/**
	 * The size of the top margin for the column headers. This space is to be left blank, above each
	 * column header.
	 */
	private static final int TOP_HEADER_MARGIN = 13;
	
	/**
	 * The width of the left bit of the header, which is located to the left of each column header.
	 */
	private static final int LEFT_HEADER_WIDTH = 22;
	
	/**
	 * The margin height of the advanced search popup widget. This is the space between this
	 * widget and the advanced search button in the text bar when it appears above the text bar.
	 */
	private static final int ADV_SEARCH_POPUP_WIDGET_MARGIN_HEIGHT = 1;
	
	/**
	 * Colours are looked up by RGB in McResourceManager on each getter call. This class creates
	 * and disposes no Color itself.
	 */
	private static final RGB GROUP_TITLE_BACKGROUND = new RGB(250, 250, 250);
	private static final RGB GROUP_TITLE_FOREGROUND = new RGB(153, 153, 153);
	private static final RGB HEADER_TOP_GRADIENT_BACKGROUND = new RGB(255, 255, 255);
	private static final RGB HEADER_BOTTOM_GRADIENT_BACKGROUND = new RGB(246, 246, 246);
	private static final RGB STROKES = new RGB(222, 222, 222);
	private static final RGB LEFT_HEADER_STROKE = new RGB(218, 218, 218);
	private static final RGB PICKER_BORDER_COLOR = new RGB(76, 104, 137);
	
	private McValuePickerGridStyle(Display displayToUse){
		init(displayToUse);
	}

	private void init(Display displayToUse) {
		display = displayToUse;
	}
	
	/**
	 * Rebinds the single instance when a different display is passed. disposeDisplayResources runs
	 * only while the previous display is still alive.
	 */
	public static MiValuePickerGridStyle getInstance(Display displayToUse) {
		if (instance == null) {
			instance = new McValuePickerGridStyle(displayToUse);
		} else if (instance.display != displayToUse) {
			if (!instance.display.isDisposed()) {
				instance.disposeDisplayResources();
			}
			instance.init(displayToUse);
		}
		return instance;
	}
	
	private void disposeDisplayResources() {

	}

	@Override
	public Color getGroupTitleBackground() {
		return McResourceManager.getInstance().getColor(GROUP_TITLE_BACKGROUND);
	}

	@Override
	public int getLeftHeaderWidth() {
		return LEFT_HEADER_WIDTH;
	}

	@Override
	public int getTopHeaderMargin() {
		return TOP_HEADER_MARGIN;
	}

	@Override
	public Color getBottomGradient() {
		return McResourceManager.getInstance().getColor(HEADER_BOTTOM_GRADIENT_BACKGROUND);
	}

	@Override
	public Color getTopGradient() {
		return McResourceManager.getInstance().getColor(HEADER_TOP_GRADIENT_BACKGROUND);
	}

	@Override
	public Color getStrokeColor() {
		return McResourceManager.getInstance().getColor(STROKES);
	}

	@Override
	public int getAdvancedSearchMarginHeight() {
		return ADV_SEARCH_POPUP_WIDGET_MARGIN_HEIGHT;
	}

	@Override
	public Color getGroupTitleForeground() {
		return McResourceManager.getInstance().getColor(GROUP_TITLE_FOREGROUND);
	}

	@Override
	public Color getLeftHeaderStrokeColor() {
		return McResourceManager.getInstance().getColor(LEFT_HEADER_STROKE);
	}

	@Override
	public Color getBorderColor() {
		return McResourceManager.getInstance().getColor(PICKER_BORDER_COLOR);
	}

}
