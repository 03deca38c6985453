package com.zalralix.lib.client.eclipse.core.regionalsettings;

import com.zalralix.api.MiRegionalSettings;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The client's regional settings, taken from the JVM's default format locale. Needs no Display.
 */
public final class McClientRegionalSettingsFactory {
	private static final McClientRegionalSettingsFactory INSTANCE = new McClientRegionalSettingsFactory();
	private final MiRegionalSettings settings = new McLocaleSettings(Locale.getDefault(Locale.Category.FORMAT));

	private McClientRegionalSettingsFactory() {
	}

	public static McClientRegionalSettingsFactory getInstance() {
		return INSTANCE;
	}

	public MiRegionalSettings getRegionalSettings() {
		return this.settings;
	}

	private static final class McLocaleSettings implements MiRegionalSettings {
		private static final int DECIMALS = 2;
		private final Locale locale;
		private final DecimalFormatSymbols numberSymbols;
		private final String shortDateFormat;
		private final String shortTimeFormat;
		private final String[] amPm;

		McLocaleSettings(final Locale locale) {
			this.locale = locale;
			this.numberSymbols = DecimalFormatSymbols.getInstance(locale);
			// A 2-digit year is widened to 4 digits: "M/d/yy" gives "M/d/yyyy".
			this.shortDateFormat = ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, locale)).toPattern()
					.replaceAll("(?<!y)y{1,2}(?!y)", "yyyy");
			// CLDR puts a narrow no-break space before the AM/PM marker (U+202F in "h:mm:ss a"); a plain space keeps
			// formatted times parseable by the time formatter.
			this.shortTimeFormat = ((SimpleDateFormat)DateFormat.getTimeInstance(DateFormat.MEDIUM, locale)).toPattern()
					.replace('\u202F', ' ');
			this.amPm = DateFormatSymbols.getInstance(locale).getAmPmStrings();
		}

		@Override
		public char getDecimalSeparator() {
			return this.numberSymbols.getDecimalSeparator();
		}

		@Override
		public char getThousandSeparator() {
			return this.numberSymbols.getGroupingSeparator();
		}

		@Override
		public String getNegativePrefix() {
			return String.valueOf(this.numberSymbols.getMinusSign());
		}

		@Override
		public int getNumberOfDecimals() {
			return DECIMALS;
		}

		@Override
		public String getShortDateFormat() {
			return this.shortDateFormat;
		}

		@Override
		public String getShortTimeFormat() {
			return this.shortTimeFormat;
		}

		@Override
		public String getAmSymbol() {
			return this.amPm[0];
		}

		@Override
		public String getPmSymbol() {
			return this.amPm[1];
		}

		@Override
		public Locale getLocale() {
			return this.locale;
		}
	}
}
