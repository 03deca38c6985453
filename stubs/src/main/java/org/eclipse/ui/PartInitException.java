/*
 * Stand-in for the Eclipse workbench (org.eclipse.ui.PartInitException): declared by the browser
 * support.
 */
package org.eclipse.ui;

public class PartInitException extends Exception {

	private static final long serialVersionUID = 1L;
}
