/*
 * Checks that the preference store's default search operator reaches string search values. The
 * operator is read when a string restriction value is created or parsed from plain text. The
 * formatter omits that operator when printing. The store is a shared singleton, so the test
 * changes the default and restores it in a finally block.
 */
package com.zalralix.widgets.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.util.McOpt;
import com.zalralix.widgets.formatters.McParseException;
import com.zalralix.widgets.formatters.McValueFormatterFactory;
import com.zalralix.widgets.formatters.MiValueFormatter;
import com.zalralix.widgets.values.McStringRestrictionGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import org.junit.jupiter.api.Test;

/**
 * The default search operator that string search values use.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
class McWidgetPreferenceStoreTest {

	// Set to "contains", string search values use it.
	@Test
	void stringSearchValuesUseTheDefaultOperator() throws McParseException {
		// INSTANCE is shared by the whole JVM, so any change is seen by every later value.
		final McWidgetPreferenceStore store = McWidgetPreferenceStore.INSTANCE;
		final MeRestrictionOperator before = store.getDefaultSearchRestriction();
		// The test relies on PREFIX being the default when it starts.
		assertEquals(MeRestrictionOperator.PREFIX, before);
		try {
			store.setDefaultSearchRestriction(MeRestrictionOperator.ALL_MATCHES);
			// A value created after the change takes the new default operator.
			assertEquals(MeRestrictionOperator.ALL_MATCHES, new McStringRestrictionGuiValue("abc").getOperator());
			// The formatter for string restrictions is looked up through the EMPTY value, with no
			// option.
			final MiValueFormatter strings = McValueFormatterFactory.getFormatter(McStringRestrictionGuiValue.EMPTY, McOpt.none());
			// Plain text with no operator marks is parsed with the current default.
			final MiRestrictionGuiValue typed = (MiRestrictionGuiValue)strings.stringToValue("abc");
			assertEquals(MeRestrictionOperator.ALL_MATCHES, typed.getOperator());
			// The default is left out when printed; the former default is now written out.
			assertEquals("abc", strings.valueToString(strings.stringToValue("*abc*")));
			assertEquals("abc *", strings.valueToString(strings.stringToValue("abc*")));
			// Other kinds keep EQUALS.
			assertEquals(MeRestrictionOperator.EQUALS, new com.zalralix.widgets.values.McAmountRestrictionGuiValue(1L).getOperator());
		} finally {
			// Restoring the former default in finally keeps a failed assertion from leaking
			// ALL_MATCHES into other tests.
			store.setDefaultSearchRestriction(before);
		}
		// Values created after the restore take PREFIX again.
		assertEquals(MeRestrictionOperator.PREFIX, new McStringRestrictionGuiValue("abc").getOperator());
	}
}
