package com.zalralix.logging.markers;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Log markers shared by the client. The performance markers nest: CLIENT_WIDGET_TABLE_PERFORMANCE
 * is a CLIENT_WIDGET_PERFORMANCE, which is a CLIENT_PERFORMANCE, which is a PERFORMANCE.
 */
public final class McStandardMarkers {
	public static final Marker FOCUS = MarkerFactory.getMarker("FOCUS");
	public static final Marker DEBUG_TABLE = MarkerFactory.getMarker("DEBUG_TABLE");
	public static final Marker PERFORMANCE = MarkerFactory.getMarker("PERFORMANCE");
	public static final Marker CLIENT_PERFORMANCE = child("CLIENT_PERFORMANCE", PERFORMANCE);
	public static final Marker CLIENT_WIDGET_PERFORMANCE = child("CLIENT_WIDGET_PERFORMANCE", CLIENT_PERFORMANCE);
	public static final Marker CLIENT_WIDGET_TABLE_PERFORMANCE = child("CLIENT_WIDGET_TABLE_PERFORMANCE", CLIENT_WIDGET_PERFORMANCE);

	private McStandardMarkers() {
	}

	private static Marker child(final String name, final Marker parent) {
		final Marker marker = MarkerFactory.getMarker(name);
		marker.add(parent);
		return marker;
	}
}
