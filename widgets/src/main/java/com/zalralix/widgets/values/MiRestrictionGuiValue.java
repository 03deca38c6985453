/*
 * Extends the GUI value contract with restriction parts: optional first and second sub-values, an
 * operator and its default, an empty restriction and a settable complex flag.
 */
package com.zalralix.widgets.values;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.util.MiOpt;

public interface MiRestrictionGuiValue<T> extends MiGuiValue<T> {

	MiOpt<MiGuiValue<T>> getFirstGuiValue();

	MiOpt<MiGuiValue<T>> getSecondGuiValue();

	MeRestrictionOperator getOperator();

	MeRestrictionOperator getDefaultOperator();

	MiRestrictionGuiValue<T> getEmptyRestriction();

	void setComplex(boolean complex);

}
