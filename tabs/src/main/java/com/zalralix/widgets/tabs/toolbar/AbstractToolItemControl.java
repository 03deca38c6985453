package com.zalralix.widgets.tabs.toolbar;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * Base canvas for toolbar items. It tracks hover and press state from mouse events and fires
 * selection listeners on a left click released inside the item.
 */
public abstract class AbstractToolItemControl extends Canvas {

	protected boolean isHovered;
	protected boolean isPressed;
	
	private boolean isCompactible;
	
	//This boolean indicates whether this item is actually compacted
	protected boolean isCompacted;

	private final List<SelectionListener> selectionListeners = new LinkedList<SelectionListener>();
	private boolean isEnabled = true;


	AbstractToolItemControl(final Composite parent, boolean isCompactible){
		// Double buffering avoids flicker on the frequent hover and press redraws. NO_FOCUS keeps
		// the item from taking keyboard focus.
		super(parent, SWT.DOUBLE_BUFFERED | SWT.NO_FOCUS);

		this.isCompactible = isCompactible;

		addMouseTrackListener(new MouseTrackAdapter(){

			@Override
			public void mouseEnter(MouseEvent e) {
				if(isEnabled()){
					isHovered = true;
					redraw();
				}
			}

			@Override
			public void mouseExit(MouseEvent e) {
				// Exit clears both flags even when disabled, so a press dragged outside leaves no
				// pressed look.
				isHovered = false;
				isPressed = false;
				redraw();
			}

		});

		addMouseListener(new MouseAdapter(){

			@Override
			public void mouseDown(MouseEvent e) {
				if(e.button != 1){
					//we are only interested in the left mouse button
					return;
				}

				if(isEnabled()){
					isPressed = true;
					redraw();
				}
			}

			@Override
			public void mouseUp(MouseEvent e) {
				if(e.button != 1){
					//we are only interested in the left mouse button
					return;
				}

				// Only a single click selects. The mouse-up of a double click (count 2) fires
				// nothing.
				isPressed = false;
				redraw();
				if(e.count == 1){

					// A release outside the client area cancels the click, but the press state is
					// still cleared.
					final boolean releasedInside = getClientArea().contains(e.x,e.y);
					if(releasedInside && isEnabled()){
						notifySelectionListeners();
					}
				}

			}

		});

		addTraverseListener(new TraverseListener() {

			@Override
			public void keyTraversed(TraverseEvent e) {
				// Vetoing every traversal keeps Tab and arrow keys from moving through this item.
				e.doit = false;
			}
		});

	}

	protected boolean isHovered(){
		//SWT doesn't fire mouseExit event from a canvas if it is hidden on mouse over.
		//We can't reliably monitor for mouseEnter and mouseExists when this canvas is nested in a composite
		//which hides children to make the group tabs folder fit into the parent composite.
		//In those cases, checking which child is under the mouse seems to be a very reliable way of finding out
		//whether this control is being hovered over.
		return isHovered || Display.getCurrent().getCursorControl() == this;
	}

	protected boolean isPressed(){
		return isPressed;
	}

	/**
	 * Listeners run in the order added, each with its own SelectionEvent built from one shared
	 * Event whose widget is this item. A listener added twice is called twice.
	 */
	protected void notifySelectionListeners() {

		final Event event = new Event();
		event.widget = this;

		for(final SelectionListener selectionListener : selectionListeners){
			selectionListener.widgetSelected(new SelectionEvent(event));
		}
	}

	public void addSelectionListener(SelectionListener selectionListener){
		selectionListeners.add(selectionListener);
	}

	public void removeSelectionListner(SelectionListener selectionListener){
		selectionListeners.remove(selectionListener);
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		// Only the local flag changes here; the control's own SWT enabled state is not set.
		this.isEnabled = isEnabled;

		// Hover is re-derived from the cursor, so an item enabled under a resting mouse shows
		// hover without waiting for a mouseEnter.
		isHovered = (this == getDisplay().getCursorControl());
		redraw();
	}

	public boolean isEnabled(){
		return isEnabled;
	}

	/**
	 * Subclasses decide what compacting means. isCompacted reports the outcome.
	 */
	public abstract void compact();
	
	public abstract void restore();

	public boolean isCompacted(){ return isCompacted; }

	public boolean isCompactible(){
		return isCompactible;
	}

}
