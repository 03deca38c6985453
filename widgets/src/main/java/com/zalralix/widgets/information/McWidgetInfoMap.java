/*
 * Caches widget info objects in two maps, one for labels and one for fields. Each map is keyed by
 * widget type, the size-relevant part of a style, and an icon. Each of put, get and contains
 * builds a fresh key from its arguments, so lookups depend only on key equality. dispose releases
 * every cached info and then empties both maps.
 */
package com.zalralix.widgets.information;

import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.models.MeGuiWidgetType;

final class McWidgetInfoMap {

	/**
	 * Composite key; equal size-imposing attributes, an equal icon and the same widget type make
	 * two keys equal.
	 */
	private static final class McMultiKey {

		private final MeGuiWidgetType widgetType;
		private final MiSizeImposingWidgetStyle sizeImposingWidgetStyle;
		private final MiKey icon;

		private McMultiKey(MeGuiWidgetType widgetType, MiWidgetStyle widgetStyle, MiKey icon) {
			super();
			this.widgetType = widgetType;
			// Wrapping the style means only size-affecting attributes decide key equality.
			sizeImposingWidgetStyle = new McSizeImposingWidgetStyle(widgetStyle);
			this.icon = icon;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Null icon and null widget type hash as 0, matching the null handling in equals.
			result = prime * result + ((icon == null) ? 0 : icon.hashCode());
			result = prime * result + ((sizeImposingWidgetStyle == null) ? 0 : sizeImposingWidgetStyle.hashCode());
			result = prime * result + ((widgetType == null) ? 0 : widgetType.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			McMultiKey other = (McMultiKey) obj;
			if (icon == null) {
				if (other.icon != null) {
					return false;
				}
			} else if (!icon.equalsTS(other.icon)) {
				return false;
			}
			if (sizeImposingWidgetStyle == null) {
				if (other.sizeImposingWidgetStyle != null) {
					return false;
				}
			} else if (!sizeImposingWidgetStyle.equals(other.sizeImposingWidgetStyle)) {
				return false;
			}
			// Widget types are compared by identity.
			if (widgetType != other.widgetType) {
				return false;
			}
			return true;
		}
	}

	private final MiMap<McMultiKey, MiWidgetInfo> fields = McTypeSafe.createHashMap();
	private final MiMap<McMultiKey, MiWidgetInfo> labels = McTypeSafe.createHashMap();

	void put(MeGuiWidgetType widgetType, MiWidgetStyle widgetStyle, MiKey icon, boolean isLabel, MiWidgetInfo widgetInfo) {
		McMultiKey key = new McMultiKey(widgetType, widgetStyle, icon);
		if (isLabel) {
			// An equal key replaces the previous entry in the chosen map.
			labels.put(key, widgetInfo);
		} else {
			fields.put(key, widgetInfo);
		}
	}

	MiOpt<MiWidgetInfo> get(MeGuiWidgetType widgetType, MiWidgetStyle widgetStyle, MiKey icon, boolean isLabel) {
		McMultiKey key = new McMultiKey(widgetType, widgetStyle, icon);
		// The result is empty when the chosen map holds no entry for the key.
		return isLabel ? labels.getOptTS(key) : fields.getOptTS(key);
	}

	boolean contains(MeGuiWidgetType widgetType, MiWidgetStyle widgetStyle, MiKey icon, boolean isLabel) {
		McMultiKey key = new McMultiKey(widgetType, widgetStyle, icon);
		return isLabel ? labels.containsKeyTS(key) : fields.containsKeyTS(key);
	}

	/**
	 * Field and label entries are disposed, then removed.
	 */
	void dispose() {
		// Each info is disposed before the map is cleared, because after clearing the infos can no
		// longer be reached.
		for(MiWidgetInfo info : fields.values()) {
			info.dispose();
		}
		fields.clear();
		for(MiWidgetInfo info : labels.values()) {
			info.dispose();
		}
		labels.clear();
	}
}
