/*
 * Boolean GUI value with exactly three shared instances, since the only constructor is private.
 */
package com.zalralix.widgets.values;

public final class McBooleanGuiValue extends McAbstractGuiValue<Boolean> {
	public final static McBooleanGuiValue TRUE = new McBooleanGuiValue(Boolean.TRUE);
	public final static McBooleanGuiValue FALSE = new McBooleanGuiValue(Boolean.FALSE);
	public final static McBooleanGuiValue EMPTY = new McBooleanGuiValue(null);

	private McBooleanGuiValue(Boolean value) {
		super(value);
	}

	@Override
	public <R> R accept(MiGuiValueVisitor<R> visitor) {
		return visitor.visitBoolean(this);
	}

	/**
	 * Maps a primitive to the shared TRUE or FALSE instance; EMPTY is never returned.
	 */
	public static McBooleanGuiValue valueFromBoolean(boolean value) {
		return value ? TRUE : FALSE;
	}

}
