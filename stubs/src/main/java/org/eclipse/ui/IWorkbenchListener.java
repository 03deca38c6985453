/*
 * Stand-in for the Eclipse workbench (org.eclipse.ui.IWorkbenchListener): told when the
 * workbench's display is disposed.
 */
package org.eclipse.ui;

public interface IWorkbenchListener {

	boolean preShutdown(IWorkbench workbench, boolean forced);

	void postShutdown(IWorkbench workbench);
}
