/*
 * Widget contract that also reports the height of one text line.
 */
package com.zalralix.widgets;

public interface MiMultilineZalralixWidget extends MiZalralixWidget {

	public int getLineHeight();

}
