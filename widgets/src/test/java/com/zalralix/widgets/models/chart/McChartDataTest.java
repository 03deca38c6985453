/*
 * Checks how chart data is built and read. Dimensions are added as label lists, with series first
 * and categories second. The dimensions are closed before any value is added. Values are addressed
 * by one index per dimension. Cells that are never filled read as null. The value type is REAL
 * unless it is set. The EMPTY constant and the single-value factory are checked as well.
 */
package com.zalralix.widgets.models.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.data.type.MiDataType.MeType;
import com.zalralix.util.McText;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.junit.jupiter.api.Test;

/**
 * Chart data built from labelled dimensions.
 */
class McChartDataTest {

	/**
	 * Wraps each string as text, keeping order, so that each label's position is its index in the
	 * dimension.
	 */
	private static MiList<MiText> labels(final String... texts) {
		final MiList<MiText> list = McTypeSafe.createArrayList();
		for(final String text : texts) {
			list.add(McText.text(text));
		}
		return list;
	}

	// One series of three categories holding 1, 2 and 3.
	@Test
	void oneSeriesOfThreeCategories() {
		// addValue takes the value followed by the series index and the category index.
		final McChartData data = McChartData.builder().addDimension(labels("Sales")).addDimension(labels("a", "b", "c")).finishDimensions()
				.addValue(1.0, 0, 0).addValue(2.0, 0, 1).addValue(3.0, 0, 2).valuesType(MeType.INTEGER).build();
		assertFalse(data.isEmpty());
		assertEquals(3, data.getDimensionSize(McChartData.DIMENSION_CATEGORIES));
		assertEquals("b", data.getLabels(McChartData.DIMENSION_CATEGORIES).get(1).asString());
		assertEquals(Double.valueOf(3.0), data.getValue(0, 2));
		// The type set with valuesType is the one reported.
		assertEquals(MeType.INTEGER, data.getType());
	}

	@Test
	void valuesAreFoundByEveryIndexOfEveryDimension() {
		final McChartData.McBuilder builder = McChartData.builder().addDimension(labels("s0", "s1", "s2")).addDimension(labels("c0", "c1"))
				.finishDimensions();
		for(int s = 0; s < 3; s++) {
			for(int c = 0; c < 2; c++) {
				// The value encodes its indices; for example, s=2 and c=1 store 21, so swapped
				// indices would fail the read-back.
				builder.addValue(Double.valueOf(10 * s + c), s, c);
			}
		}
		final McChartData data = builder.build();
		for(int s = 0; s < 3; s++) {
			for(int c = 0; c < 2; c++) {
				assertEquals(Double.valueOf(10 * s + c), data.getValue(s, c), s + "," + c);
			}
		}
		// Without valuesType the data reports REAL.
		assertEquals(MeType.REAL, data.getType());
		// Reading with fewer indices than there are dimensions throws.
		assertThrows(RuntimeException.class, () -> data.getValue(1));
		final McChartData unfilled = McChartData.builder().addDimension(labels("s")).addDimension(labels("a", "b")).finishDimensions()
				.addValue(5.0, 0, 1).build();
		// Only cell (0,1) was set, so cell (0,0) reads null.
		assertNull(unfilled.getValue(0, 0));
		// Adding a value before finishDimensions throws.
		assertThrows(RuntimeException.class, () -> McChartData.builder().addDimension(labels("s")).addValue(1.0, 0));
		assertTrue(McChartData.EMPTY.isEmpty());
		// EMPTY answers 0.0 for a read with no index.
		assertEquals(Double.valueOf(0.0), McChartData.EMPTY.getValue());
		// A single value becomes one series with one category, read back as the Double 7.0.
		final McChartData single = McChartData.create(Integer.valueOf(7));
		assertEquals(Double.valueOf(7.0), single.getValue(0, 0));
		assertEquals(1, single.getDimensionSize(McChartData.DIMENSION_SERIES));
	}
}
