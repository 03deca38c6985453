/*
 * Abstracts the source of checkbox images keyed by status for McSnapshotHelper.
 */
package com.zalralix.widgets.util.snapshots;

import com.zalralix.widgets.util.MiWidgetStyleManager;

import java.util.Map;

import org.eclipse.swt.graphics.Image;

public interface MiSnapshotTaker {

	Map<MiWidgetStyleManager.CheckBoxStatuses, Image> getCheckboxImages();

}
