/*
 * An ArrayList of MiListener that serves as the MiListenerList type.
 */
package com.zalralix.util.listener;

import java.util.ArrayList;

/**
 * A list of listeners.
 */
public class McListenerList extends ArrayList<MiListener> implements MiListenerList {
	private static final long serialVersionUID = 1L;
}
