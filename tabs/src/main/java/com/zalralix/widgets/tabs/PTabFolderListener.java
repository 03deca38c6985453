/*
 * Listener with close, minimize and maximize callbacks that take a PTabFolderEvent, plus int
 * constants 0, 1 and 2 of the same names.
 */
package com.zalralix.widgets.tabs;

import java.util.EventListener;

public interface PTabFolderListener extends EventListener {

	public static final int CLOSE = 0;
	public static final int MINIMIZE = 1;
	public static final int MAXIMIZE = 2;

	public void close(PTabFolderEvent event);

	public void minimize(PTabFolderEvent event);

	public void maximize(PTabFolderEvent event);

}
