/*
 * Converts between editor text and string GUI values. Before input is accepted it is checked three
 * ways: its trimmed byte length in the server charset must not exceed a maximum length, it must
 * contain no surrogate characters, and it must survive a round trip through that charset. The
 * charset is read once, when the class loads, from the environment key "system.charset". Instances
 * are obtained through get, which keeps one formatter per requested maximum length in a concurrent
 * map. Requests without a length share a single formatter.
 */
package com.zalralix.widgets.formatters;

import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McStringUtil;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.util.McFormatParameters;
import com.zalralix.widgets.util.MiFormatParameters;
import com.zalralix.widgets.values.McStringGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McStringValueFormatter implements MiValueFormatter<MiGuiValue<String>, String> {
	private static final Logger logger = LoggerFactory.getLogger(McStringValueFormatter.class);

	/**
	 * Cache of formatters keyed by maximum length, filled lazily by get.
	 */
	private static final MiMap<Integer, McStringValueFormatter> instances = McTypeSafe.createConcurrentHashMap();
	/**
	 * The length the data type reports when no maximum is given; it is also the fallback limit in
	 * the constructor.
	 */
	private static final int UNDEFINED_MAX_LENGTH = McStringDataType.get(McOpt.<Integer>none()).getMaxLength();
	private static final McStringValueFormatter UNDEFINED_MAX_LENGTH_FORMATTER = new McStringValueFormatter(
			McOpt.opt(UNDEFINED_MAX_LENGTH));

	private static MiKey charset = McKey.undefined();
	static {
		// If the key is missing, an error is logged and charset stays undefined. Byte counting
		// then runs with the undefined key, and the round-trip check in validate is skipped.
		final MiOpt<String> charsetPtr = McEnvironmentFacade.lookup(McKey.key("system.charset"), String.class);
		if (charsetPtr.isNone()) {
			if (logger.isErrorEnabled()) {
				logger.error("Unable to determine server's character encoding."); //$NON-NLS-1$
			}
			charset = McKey.undefined();
		} else {
			charset = McKey.key(charsetPtr.get());
		}
	}

	/**
	 * Returns the cached formatter for the given length, creating and storing one on a miss. An
	 * undefined length returns the shared default formatter.
	 */
	public static McStringValueFormatter get(final MiOpt<Integer> maxLength) {
		if (maxLength.isDefined()) {
			final MiOpt<McStringValueFormatter> optionalStringValueFormatter = instances.getOptTS(maxLength.get());
			if (optionalStringValueFormatter.isDefined()) {
				return optionalStringValueFormatter.get();
			} else {
				final McStringValueFormatter stringValueFormatter = new McStringValueFormatter(maxLength);
				instances.put(maxLength.get(), stringValueFormatter);
				return stringValueFormatter;
			}
		} else {
			return UNDEFINED_MAX_LENGTH_FORMATTER;
		}
	}

	public static McStringValueFormatter getUnlimited() {
		return get(McOpt.opt(McStringDataType.MAX_VALUE));
	}

	private final int maxLength;

	private McStringValueFormatter(final MiOpt<Integer> maxLength) {
		if (maxLength.isDefined()) {
			this.maxLength = maxLength.get();
		} else {
			this.maxLength = UNDEFINED_MAX_LENGTH;
		}
	}

	@Override
	public MiGuiValue<String> stringToValue(final String string) throws McParseException {
		// Null or blank text yields the EMPTY value without any validation.
		if (string == null || string.trim().isEmpty()) {
			return McStringGuiValue.EMPTY;
		}
		validate(string);
		// The input is passed as given, untrimmed, for both arguments, even though validation
		// measured the trimmed text.
		return McStringGuiValue.createValidGuiValue(string, string);
	}

	private void validate(final String str) throws McParseException {
		// The length limit applies to the trimmed text, so leading and trailing spaces never
		// count. The surrogate check below uses the untrimmed input.
		final String string = str.trim();
		try {
			// Bytes are counted, not characters. For example, in UTF-8 the string "ééé" counts as
			// 6 against the limit.
			if (McStringUtil.getNumberOfBytes(string, charset) > maxLength) {
				McUITexts.stringExceedsMaxLengthError();
				throw new McParseException(McUITexts.stringExceedsMaxLengthError(), 0);
			}
			if (McStringUtil.containsSurrogateCharacter(str)) {
				throw new McParseException(McUITexts.stringContainsUnsupportedUnicodeCharactersError(), 0);
			}
		} catch (final UnsupportedEncodingException e) {
			throw new McParseException(McUITexts.stringHasUnsupportedEncodingError(), 0);
		}

		if (charset.isDefined() && !checkEncoding(string)) {
			throw new McParseException(McUITexts.stringHasUnsupportedEncodingError(), 0);
		}
	}

	// Checks that the normalized string survives a round trip through the server's charset unchanged.
	private boolean checkEncoding(final String string) {
		// Encoding turns any character the charset cannot represent into something else, so
		// decoding no longer equals the normalized input and the method returns false. I/O
		// failures are rethrown unchecked through McError.
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(McStringUtil.normalizeAndGetBytes(string, charset.asCanonical()));
			out.flush();
			out.close();
			final String encoded = out.toString(charset.asCanonical());
			return McStringUtil.normalize(string).equals(encoded);
		} catch (final IOException ioe) {
			throw McError.create(ioe);
		}
	}

	@Override
	public String valueToString(final MiGuiValue<String> value) {
		return valueToString(value, McFormatParameters.getDefault());
	}

	@Override
	public String valueToString(final MiGuiValue<String> value, final MiFormatParameters formatParameters) {
		// The format parameters are ignored, and a null valid value is shown as an empty string.
		if (value.getValidValue() != null) {
			return value.getValidValue();
		} else {
			return "";
		}
	}

}
