package com.zalralix.widgets.util;

import com.zalralix.ui.resources.MiIcon;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.ui.table.style.MiTableStyle;
import com.zalralix.widgets.ui.table.viewer.McGridTableViewer;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;

import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * Single access point for widget styling: colours, icons, cursors, sizes and themes.
 */
public interface MiWidgetStyleManager {

	public RGB getBackgroundColor(final MiBasicWidgetModel model);

	MiIcon getValuePickerAdvancedSearchIcon();

	MiIcon getValuePickerAdvancedSearchHoveredIcon();

	MiIcon getSearchButtonIcon();

	void applySettings(McGridTableViewer treeViewer);

	/** Use <code>CheckBoxStatuses.getStatus()</code> to get wanted icon/image */
	Image getCheckboxImage(final CheckBoxStatuses status);

	Cursor getLinkCursor();

	Cursor getDefaultCursor();

	Cursor getBusyCursor();

	void setLinkCursor(final Cursor cursor);

	void setDefaultCursor(final Cursor cursor);

	void setBusyCursor(final Cursor cursor);

	MiTableStyle getTableStyle();

	MiValuePickerGridStyle getValuePickerGridStyle();

	/** Get the always active validation delay in [ms] */
	int getValidationDelay();

	/** Initiate the always on validation delay in [ms] */
	void setValidationDelay(final int delay);

	MiCalendarStyle getCalendarStyle();

	MiWidgetTheme getTheme();

	/**
	 * MiWidgetTheme here is a different type from the MiWidgetsTheme used by setCurrentTheme; the
	 * two are set independently.
	 */
	void setTheme(final MiWidgetTheme theme);

	/**
	 * Blends color1 with color2. This is used to compute the background color of secondary fields(inactive fields).
	 * Generally, we assume color1 is the background color who's brightness should be reduced and color2 is the field background color.
	 * If the brightness of color2 is greater than color1, the resulting color will be brighter than the original, otherwise darker.
	 */
	RGB blendColors(RGB color1, RGB color2);

	/**
	 * Determines how secondary fields are displayed. Generally they have a muted background. Default should be something in
	 * the range from 30-255
	 */
	int getSecondaryFieldRatio();

	int getValuePickerGroupVisibleSize();

	void setValuePickerGroupVisibleSize(final int visibleSize);

	void setPopupPickerVisibleSize(final int visibleSize);

	int getPopupPickerVisibleSize();

	void setCheckboxVisibleSize(final int size);

	int getCheckboxVisibleSize();

	void setCurrentTheme(final MiWidgetsTheme theme);

	MiWidgetsTheme getCurrentTheme();

	/**
	 * The four values cover every combination of the checked and closed flags.
	 */
	public enum CheckBoxStatuses {
		CHECKED_OPEN,
		CHECKED_CLOSED,
		UNCHECKED_OPEN,
		UNCHECKED_CLOSED;

		/**
		 * isClosed comes first, the reverse of the word order in the constant names. For example,
		 * (isClosed=true, isChecked=false) gives UNCHECKED_CLOSED.
		 */
		public static CheckBoxStatuses getStatus(final boolean isClosed, final boolean isChecked) {
			CheckBoxStatuses result;
			if( isChecked ) {
				if( isClosed ) {
					result = CHECKED_CLOSED;
				} else {
					result = CHECKED_OPEN;
				}
			} else {
				if( isClosed ) {
					result = UNCHECKED_CLOSED;
				} else {
					result = UNCHECKED_OPEN;
				}
			}
			return result;
		}

	}

	public enum PickerStatuses {
		CLOSED,
		OPEN;

		/**
		 * Delegates to the boolean overload with model.isClosed(), so a null model throws
		 * NullPointerException.
		 */
		public static PickerStatuses getStatus(final MiTextWidgetModel model) {
			return getStatus(model.isClosed());
		}

		public static PickerStatuses getStatus(final boolean isClosed) {
			if( isClosed ) {
				return CLOSED;
			} else {
				return OPEN;
			}
		}
	}
}
