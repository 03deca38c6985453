package com.zalralix.api.data.datavalue;

import com.zalralix.api.data.type.MiDataType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A map of data values under the integer keys 0 to n-1, e.g. the dimensions and values of a chart.
 */
public final class McDataMapDataValue extends McDataValue {
	private static final McDataMapDataValue NULL = new McDataMapDataValue(null);
	private static final MiDataType TYPE = new MiDataType() {

		@Override
		public MeType getType() {
			return MeType.DATA_MAP;
		}

		@Override
		public McDataValue getNullValue() {
			return NULL;
		}

		@Override
		public String toString() {
			return "DATA_MAP";
		}
	};
	private final List<McDataValue> values;

	private McDataMapDataValue(final List<McDataValue> values) {
		this.values = values;
	}

	/** A map holding values[i] under key i. */
	public static McDataMapDataValue create(final McDataValue... values) {
		return new McDataMapDataValue(Collections.unmodifiableList(Arrays.asList(values.clone())));
	}

	/** The entry under key index. */
	public McDataValue get(final int index) {
		return this.values.get(index);
	}

	/** The entries in key order. */
	public List<McDataValue> values() {
		return isNull() ? Collections.<McDataValue>emptyList() : this.values;
	}

	@Override
	public boolean isNull() {
		return this.values == null;
	}

	@Override
	public String getAsString() {
		return isNull() ? "" : this.values.toString();
	}

	@Override
	public MiDataType getType() {
		return TYPE;
	}

	@Override
	public <R> R accept(final MiDataValueVisitor<R> visitor) {
		return visitor.visitDataMap(this);
	}
}
