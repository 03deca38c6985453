package com.zalralix.widgets.values;

import com.zalralix.util.MiEquals;
import com.zalralix.util.MiEqualsTS;
import com.zalralix.util.MiText;

/**
 * Interface for values specific to the gui part of application. In principle a cell is in general either
 * 1) it is valid, where it is its a value of specific type
 * 2) before any edit, it has a validation message
 * 3) during/after an edit, it can have a value in the editor but not (yet) a valid value.
 */
public interface MiGuiValue<T> extends Comparable<MiGuiValue<T>>, MiEquals, MiEqualsTS<MiGuiValue<T>> {

	/**
	 * A value is empty if the valid value is empty (null or empty) and same for editor value
	 */
	boolean isEmpty();

	/**
	 * Either valid value - editor value = null or valid value = null, state is valid else invalid
	 */
	boolean isValid();

	boolean isRestriction();

	/**
	 * Complex values are left as they are by string truncation.
	 */
	boolean isComplex();

	MiText getValidationMessage();

	/**
	 * Null for invalid values built by the createInvalid factories, and for empty ones.
	 */
	T getValidValue();

	/**
	 * The raw editor content, which may differ from the valid value or exist without one.
	 */
	Object getEditorValue();

	<R> R accept(MiGuiValueVisitor<R> visitor);
}
