/*
 * Minimal view of one filter: a display title and a key name.
 */
package com.zalralix.widgets.models.filterpane;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

public interface MiFilterWidgetModel {

	MiText getTitle();

	MiKey getName();

}
