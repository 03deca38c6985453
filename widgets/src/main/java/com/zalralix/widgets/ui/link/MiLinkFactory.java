/*
 * Makes a link for a word at the given offset and length, or returns null.
 */
package com.zalralix.widgets.ui.link;

public interface MiLinkFactory {

	public McLink getLink(final String word, final int start, final int length);

}
