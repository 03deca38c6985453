/*
 * Supplies the date chooser theme and week number text color for calendar widgets.
 */
package com.zalralix.widgets.util;

import com.zalralix.widgets.ui.datechooser.DateChooserTheme;

import org.eclipse.swt.graphics.Color;

public interface MiCalendarStyle {

	DateChooserTheme getDateChooserTheme();

	Color getWeekNumberForegroundColor();
}
