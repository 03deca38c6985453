/*
 * Contract for a popup entry with a type key, ordinal, literal name, display title and optional
 * type version; entries are comparable and can be tested for emptiness.
 */
package com.zalralix.widgets.values;

import com.zalralix.api.data.datavalue.MiLiteralName;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

public interface MiPopupValue extends Comparable<MiPopupValue> {

	MiKey getType();

	Integer getOrdinal();

	MiLiteralName getLiteralName();

	MiText getTitle();

	MiOpt<Integer> getTypeVersion();

	boolean isEmpty();
}
