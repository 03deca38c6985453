/*
 * Stand-in for the Eclipse workbench: the one workbench of a display. Its command and handler
 * services sit on a core.commands CommandManager, its key-binding service on a JFace
 * BindingManager, and its external browser is the one SWT's Program launches.
 */
package org.eclipse.ui;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.commands.contexts.ContextManager;
import org.eclipse.jface.bindings.BindingManager;
import org.eclipse.jface.bindings.Scheme;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.swt.IFocusService;

final class StandInWorkbench implements IWorkbench {

	private static final String SCHEME_ID = "default";

	private final Display display;
	private final List<IWorkbenchListener> listeners = new CopyOnWriteArrayList<>();
	private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

	StandInWorkbench(final Display display) {
		this.display = display;
		final CommandManager commandManager = new CommandManager();
		final BindingManager bindingManager = new BindingManager(new ContextManager(), commandManager);
		final Scheme scheme = bindingManager.getScheme(SCHEME_ID);
		scheme.define(SCHEME_ID, null, null);
		try {
			bindingManager.setActiveScheme(scheme);
		} catch (final NotDefinedException e) {
			throw new IllegalStateException(e);
		}
		this.services.put(ICommandService.class, (ICommandService) commandManager::getCommand);
		// The execution event has no parameters and a null application context, whereas the
		// workbench's handler service fills that context with its current evaluation state.
		this.services.put(IHandlerService.class,
				(IHandlerService) (command, event) -> new ExecutionEvent(command, Collections.emptyMap(), event, null));
		this.services.put(IBindingService.class, new IBindingService() {
			@Override
			public String getBestActiveBindingFormattedFor(final String commandId) {
				return bindingManager.getBestActiveBindingFormattedFor(commandId);
			}

			@Override
			public TriggerSequence[] getActiveBindingsFor(final String commandId) {
				return bindingManager.getActiveBindingsFor(commandId);
			}
		});
		this.services.put(IFocusService.class, new FocusService());
		// Shutdown starts when the display is disposed and ends after its shells are gone.
		display.addListener(SWT.Dispose, e -> this.listeners.forEach(l -> l.preShutdown(this, true)));
		// Every preShutdown call is marked forced and its answer is dropped, so no listener can
		// veto the shutdown as it could in a non-forced workbench shutdown.
		display.disposeExec(() -> this.listeners.forEach(l -> l.postShutdown(this)));
	}

	@Override
	public Display getDisplay() {
		return this.display;
	}

	@Override
	public <T> T getService(final Class<T> api) {
		return api.cast(this.services.get(api));
	}

	@Override
	public IWorkbenchBrowserSupport getBrowserSupport() {
		// The result of Program.launch is not checked and PartInitException is never thrown,
		// whereas the workbench's external browser throws it when the browser cannot open.
		return () -> url -> Program.launch(url.toString());
	}

	@Override
	public void addWorkbenchListener(final IWorkbenchListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * Tracked controls and their ids; a control leaves when it is disposed or removed.
	 */
	private static final class FocusService implements IFocusService {
		private final Map<Control, String> tracked = new ConcurrentHashMap<>();
		private final Listener disposeListener = e -> this.tracked.remove(e.widget);

		@Override
		public void addFocusTracker(final Control control, final String controlId) {
			if (this.tracked.put(control, controlId) == null) {
				control.addListener(SWT.Dispose, this.disposeListener);
			}
		}

		@Override
		public void removeFocusTracker(final Control control) {
			if (this.tracked.remove(control) != null && !control.isDisposed()) {
				control.removeListener(SWT.Dispose, this.disposeListener);
			}
		}
	}
}
