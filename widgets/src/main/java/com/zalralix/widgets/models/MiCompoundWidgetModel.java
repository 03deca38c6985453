/*
 * Pairs one primary widget model with a list of secondary ones.
 */
package com.zalralix.widgets.models;

import com.zalralix.util.typesafe.MiList;

public interface MiCompoundWidgetModel {
	MiBasicWidgetModel getPrimaryField();
	MiList<MiBasicWidgetModel> getSecondaryFields();
}
