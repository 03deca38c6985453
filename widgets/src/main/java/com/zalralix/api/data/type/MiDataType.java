package com.zalralix.api.data.type;

import com.zalralix.api.data.datavalue.McDataValue;

/**
 * The type of a data value.
 */
public interface MiDataType {

	enum MeType {
		AMOUNT, BOOLEAN, DATE, INTEGER, REAL, STRING, TIME, POPUP, DATA_MAP
	}

	MeType getType();

	/** The typed null value of this type. */
	McDataValue getNullValue();
}
