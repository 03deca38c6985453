/*
 * Holds chart data as one list of title labels per dimension, plus one flat Double array sized by
 * the product of the dimension sizes. The builder needs its calls in order: addDimension for each
 * dimension, then finishDimensions to allocate the array, then addValue to fill cells. build
 * passes its lists and array straight into the instance. Reads and writes both use convertIndex to
 * map an index tuple to an array slot.
 */
package com.zalralix.widgets.models.chart;

import com.zalralix.api.data.type.MiDataType.MeType;
import com.zalralix.util.McText;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

public final class McChartData implements Comparable<McChartData> {

	public final static int DIMENSION_SERIES = 0;
	public final static int DIMENSION_CATEGORIES = 1;

	/**
	 * With no dimensions the value count is 1, so EMPTY holds a single null value and isEmpty
	 * returns true.
	 */
	public final static McChartData EMPTY = McChartData.builder().finishDimensions().build();

	private final MiList<MiList<MiText>> titleSets;
	private final Double[] values;
	private final MeType valuesType;

	private McChartData(final MiList<MiList<MiText>> titleSets, final Double[] values, final MeType valuesType) {
		this.titleSets = titleSets;
		this.values = values;
		this.valuesType = valuesType;
	}

	public static McBuilder builder() {
		return new McBuilder();
	}

	public boolean isEmpty() {
		return titleSets.isEmpty();
	}

	public MiList<MiText> getLabels(final int dimension) {
		return titleSets.get(dimension);
	}

	public int getDimensionSize(final int dimension) {
		return titleSets.get(dimension).size();
	}

	public Double getValue(final Integer ... index) {
		// A single null value, as in EMPTY or an unfilled one-cell chart, reads as 0.0 without
		// checking the index.
		if(values.length == 1 && values[0] == null) {
			return 0.0;
		}
		McAssert.assertEquals(titleSets.size(), index.length, "Wrong number of dimensions requested");
		final int i = convertIndex(index, titleSets);
		return values[i];
	}

	public MeType getType() {
		return valuesType;
	}

	// Maps a multi-dimensional index onto the flat values array (first dimension varies fastest)
	private static int convertIndex(final Integer[] indices, final MiList<MiList<MiText>> titleSets) {
		// Example with dimension sizes 3 and 4: index (2, 1) maps to 2*1 + 1*3 = 5, out of 12
		// slots.
		int i = 0;
		int multiplier = 1;
		for(int dim = 0; dim < titleSets.size(); dim++) {
			final int position = indices[dim];
			i += position * multiplier;
			multiplier *= titleSets.get(dim).size();
		}
		return i;
	}

	@Override
	public int compareTo(final McChartData o) {
		throw McError.createNotSupported();
	}

	public static final class McBuilder {
		private final MiList<MiList<MiText>> titleSets = McTypeSafe.createArrayList();
		private Double[] values;
		private MeType valuesType = MeType.REAL;

		private McBuilder() {}

		public McBuilder addDimension(final MiList<MiText> titleSet) {
			titleSets.add(titleSet);
			return this;
		}

		/**
		 * Dimensions added after this call do not resize the array.
		 */
		public McBuilder finishDimensions() {
			final int count = getValueCount();
			values = new Double[count];
			return this;
		}

		private int getValueCount() {
			int count = 1;
			for(int dim = 0; dim < titleSets.size(); dim++) {
				count *= titleSets.get(dim).size();
			}
			return count;
		}

		/**
		 * Cells that are never set stay null.
		 */
		public McBuilder addValue(final Double value, final Integer ... indices) {
			McAssert.assertNotNull(values, "Call finishTitleSets() before addind values");
			final int index = convertIndex(indices, titleSets);
			values[index] = value;
			return this;
		}

		public McBuilder valuesType(final MeType type) {
			this.valuesType = type;
			return this;
		}

		public McChartData build() {
			return new McChartData(titleSets, values, valuesType);
		}
	}

	/**
	 * Wraps one number as a 1x1 chart whose two dimensions share one list holding an undefined
	 * title; the value lands in slot 0.
	 */
	public static McChartData create(final Number value) {
		final MiList<MiText> titleSet = McTypeSafe.createArrayList();
		titleSet.add(McText.undefined());
		return McChartData.builder()
				.addDimension(titleSet)
				.addDimension(titleSet)
				.finishDimensions()
				.addValue(value.doubleValue(), 0, 0)
				.build();
	}

}
