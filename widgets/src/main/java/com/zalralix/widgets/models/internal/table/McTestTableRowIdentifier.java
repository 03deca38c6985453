/*
 * Row identifier holding an int that is picked at random by the no-argument constructor or given
 * by the caller; it orders numerically by that value, while equality stays object identity.
 */
package com.zalralix.widgets.models.internal.table;

import com.zalralix.util.MiBaseIdentifier;
import com.zalralix.util.MiIdentifier;

import java.util.Random;

public class McTestTableRowIdentifier implements MiIdentifier {

	private static final long serialVersionUID = 1L;

	private final int rowId;

	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "FCBL_FIELD_COULD_BE_LOCAL", justification = "We don't care too much about test models")
	private final Random rand = new Random();

	public McTestTableRowIdentifier() {
		rowId = rand.nextInt();
	}

	public McTestTableRowIdentifier(final int val) {
		rowId = val;
	}

	public int getOrderingValue() {
		return rowId;
	}

	@Override
	public boolean isDefined() {
		return true;
	}

	@Override
	public String toString() {
		return ((Integer) rowId).toString();
	}

	/**
	 * Falls back to Object equality, so two identifiers built with 5 compare as 0 yet are not
	 * equal, and equalsTS returns false for them.
	 */
	@Override
	public boolean equals(final Object obj) {
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equalsTS(final MiBaseIdentifier that) {
		return this.equals(that);
	}

	@Override
	public String asString() {
		return String.valueOf(rowId);
	}

	@Override
	public int compareTo(final MiBaseIdentifier o) {
		// Integer.compare gives the sign directly, so values far apart, such as Integer.MIN_VALUE
		// and 1, still order correctly.
		return Integer.compare(this.getOrderingValue(), o.getOrderingValue());
	}

}
