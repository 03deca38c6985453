/*
 * Keeps one shared instance, created eagerly when the class loads, that captures checkbox images
 * once through a snapshot taker and serves them by status. Because McSnapshotTaker builds and
 * paints a temporary shell, loading this class already does that UI work.
 */
package com.zalralix.widgets.util.snapshots;

import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.util.MiWidgetStyleManager;

import java.util.Map;

import org.eclipse.swt.graphics.Image;

public class McSnapshotHelper {

	private final Map<MiWidgetStyleManager.CheckBoxStatuses, Image> checkboxIcons;
	private static McSnapshotHelper snapshotHelper = new McSnapshotHelper();

	public McSnapshotHelper() {
		final MiSnapshotTaker snapshotTaker = getSnapshotTaker();
		if( snapshotTaker != null ) {
			checkboxIcons = snapshotTaker.getCheckboxImages();
		} else {
			throw McError.create("Fatal error: This OS is not supported by Mintaka library");
		}
	}

	private MiSnapshotTaker getSnapshotTaker() {
		return new McSnapshotTaker();
	}

	public static McSnapshotHelper getInstance() {
		return snapshotHelper;
	}

	public Map<MiWidgetStyleManager.CheckBoxStatuses, Image> getCheckboxImages() {
		return checkboxIcons;
	}

	public Image getCheckboxImage(final MiWidgetStyleManager.CheckBoxStatuses status) {
		// McSnapshotTaker fills only the two open states, so a closed status returns null from
		// this map lookup.
		return checkboxIcons.get(status);
	}

}
