/*
 * Immutable signed duration in whole hours and minutes, where minutes stay below 60 in magnitude
 * and share the sign of hours. Decimal hours are converted in by rounding to the nearest minute
 * and out through getRealHours. Ordering compares those decimal hours, while equality and hashing
 * use the two fields.
 */
package com.zalralix.widgets.values;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class McTimeDuration implements Comparable<McTimeDuration> {

	public static final McTimeDuration ZERO = new McTimeDuration(0, 0);

	private final int hours;
	private final int minutes;

	private static final Double HOURS_IN_MINUTE = (double) 1 / 60;
	private static final int MINUTES_IN_HOUR = 60;

	private static final BigDecimal BIG_DECIMAL_MINUTES_IN_HOUR = new BigDecimal(MINUTES_IN_HOUR);
	private static final BigDecimal BIG_DECIMAL_HOURS_IN_MINUTE = new BigDecimal(HOURS_IN_MINUTE);

	public McTimeDuration(final int hours, final int minutes) {
		assert Math.abs(minutes) < 60;
		assert (hours <= 0 && minutes <= 0) || (hours >= 0 && minutes >= 0);
		this.hours = hours;
		this.minutes = minutes;
	}

	public McTimeDuration(final BigDecimal decimalHours) {
		// Example: 1.51 hours is 90.6 minutes, which rounds to 91, giving 1 hour 31 minutes. -0.5
		// hours gives -30 minutes, so hours 0 and minutes -30, because Java division and remainder
		// keep the sign.
		final int totalMinutes = decimalHours.multiply(BIG_DECIMAL_MINUTES_IN_HOUR).setScale(0, RoundingMode.HALF_UP).intValue();
		hours = totalMinutes / MINUTES_IN_HOUR;
		minutes = totalMinutes % MINUTES_IN_HOUR;
	}

	public BigDecimal getRealHours() {
		// Example: 2 hours and -0 minutes aside, 1 hour 30 minutes gives 30/60 + 1 = 1.5;
		// DECIMAL128 bounds the precision of thirds such as 20 minutes.
		return new BigDecimal(minutes).divide(BIG_DECIMAL_MINUTES_IN_HOUR, MathContext.DECIMAL128).add(new BigDecimal(hours));
	}

	public int getHours() {
		return hours;
	}

	public int getMinutes() {
		return minutes;
	}

	@Override
	public String toString() {
		return toGui();
	}

	public String toGui() {
		// A negative duration under one hour has hours 0, which prints without a sign, so the
		// minus is added by hand: 0 and -5 give "-0:05".
		if(hours == 0 && minutes < 0) {
			return String.format("-%d:%02d", hours, Math.abs(minutes));
		} else {
			return String.format("%d:%02d", hours, Math.abs(minutes));
		}
	}

	@Override
	public int compareTo(final McTimeDuration second) {
		return getRealHours().compareTo(second.getRealHours());
	}

	@Override
	public boolean equals(final Object second) {
		if(second == null || !(second instanceof McTimeDuration)) {
			return false;
		} else {
			final McTimeDuration that = (McTimeDuration)second;
			return this.minutes == that.minutes
					&& this.hours == that.hours;
		}

	}

	@Override
	public int hashCode() {
		final int prime = 19141;
		int result = prime + minutes;
		result = prime * result + hours;
		return result;
	}

}
