/*
 * A BIRT palette whose fills can be appended one at a time with add.
 */
package com.zalralix.widgets.ui.chart;

import org.eclipse.birt.chart.model.attribute.Fill;
import org.eclipse.birt.chart.model.attribute.impl.PaletteImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;

public class McChartPalette extends PaletteImpl {

	public McChartPalette() {
		// Replaces the entries with an empty containment list owned by this palette, so each added
		// fill belongs to it.
		this.entries = new EObjectContainmentEList<Fill>(Fill.class, this, 1);
	}

	public void add(final Fill fill) {
		this.entries.add(fill);
	}
}
