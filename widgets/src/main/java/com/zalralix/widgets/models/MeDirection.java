package com.zalralix.widgets.models;

/**
 * Informs the model about the type of direction the focus moved after returning from another
 * widget/view. {@link #NO_DIRECTION} indicates that direction can not be specified (for example if
 * focus was set programmatically).
 */
public enum MeDirection {
	/**
	 * McAbstractTextModel.acquireFocus maps each constant to its own event, so a new constant
	 * needs a branch there or it throws.
	 */
	TAB, SHIFT_TAB, NO_DIRECTION
}
