/*
 * Shows a popup menu of drop-down PToolItems when pressed with the left button and otherwise acts
 * as a compactible tool item. The menu is rebuilt from the stored dropDownItems list on every
 * press, and choosing an entry forwards a Selection event to the matching PToolItem. The preferred
 * size adds room for the drop-down arrow that GroupToolItemControlRenderer paints at the right
 * edge. Compacting also needs the collapsible flag, which callers set separately from the
 * compactible flag passed to the constructor.
 */
package com.zalralix.widgets.tabs.toolbar;

import com.zalralix.widgets.tabs.PToolItem;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public final class GroupToolItemControl extends ToolItemControl {

	/**
	 * Pixel width of the drop-down arrow; the renderer uses it to place the arrow against the
	 * right edge.
	 */
	protected final static int ARROW_DOWN_WIDTH = 5;

	private final List<PToolItem> dropDownItems = new LinkedList<PToolItem>();
	/**
	 * Constant false, so isMenu always reports false.
	 */
	private final boolean isMenu                = false;
	/**
	 * Created after the superclass constructor has run, with this control as parent, and reused
	 * for every drop-down; the dispose listener below disposes it.
	 */
	private final Menu popupMenu                = new Menu(this);

	protected final int vIndent = 3;

	private boolean isCollapsed;
	private boolean isCollapsible;

	public GroupToolItemControl(final Composite parent, boolean isCompactable) {
		super(parent, isCompactable);

		// These handlers run in addition to the mouse handlers the base class registers for the
		// same events.
		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(final MouseEvent e) {
				if(e.button != 1)
				{
					//we are only interested in the left mouse button
					return;
				}

				if(!isEnabled() && dropDownItems.isEmpty())
				{
					return;
				}

				// Only an enabled control marks itself pressed, clears its hover flag and opens
				// the menu; a disabled one stops here.
				if(isEnabled())
				{
					isPressed = true;
					isHovered = false;
					showDropDownMenu();
				}

			}

			@Override
			public void mouseUp(MouseEvent e) {
				if(e.button != 1){
					//we are only interested in the left mouse button
					return;
				}

				isPressed = false;
				redraw();
				if(isEnabled()){
					notifySelectionListeners();
				}
			}
		});

		addDisposeListener(new DisposeListener(){
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Hides the menu first if it is still showing, then disposes it.
				if(!popupMenu.isDisposed()){
					if(popupMenu.getVisible()){
						popupMenu.setVisible(false);
					}
					popupMenu.dispose();
				}
			}
		});
	}

	/**
	 * Width sums the image width, a gap when a non-zero-width image and non-blank text are both
	 * present, the text extent, 11 pixels for the arrow and 6 of padding; height is the taller of
	 * image and text, at least 16, plus 6. For a 16x16 image and no text: width 16+11+6 = 33,
	 * height 16+6 = 22. Hints are ignored.
	 */
	@Override
	public Point computeSize (int wHint, int hHint, boolean changed) {
		int width = 0;
		int height = 0;

		if (image != null) {
			width += image.getBounds().width;
			height = Math.max(height, image.getBounds().height);
		}

		if ((getText() != null) && !getText().trim().isEmpty()) {
			if (image != null) {
				if (image.getBounds().width > 0) width += this.gap;
			}
			// A temporary GC measures the text with the control's font and is disposed right
			// after.
			GC gc = new GC(this);
			Point textSize = gc.stringExtent(getText());
			width += textSize.x;
			height = Math.max(height, textSize.y);
			gc.dispose();
		}

		//Leave room for the drop-down arrow on the right.
		width += 11;

		height = Math.max(16, height) + 6;
		return new Point (width + 6, height);

	}

	/**
	 * Copies the elements, so later changes to the caller's list do not reach the menu until this
	 * is called again.
	 */
	public void setDropDownItems(List<PToolItem> drownDownItems) {
		this.dropDownItems.clear();
		this.dropDownItems.addAll(drownDownItems);
	}

	private void showDropDownMenu(){

		// Old entries are disposed first, which fires their dispose listeners and detaches the
		// listeners they added to their tool items.
		final MenuItem[] items = popupMenu.getItems();
		for(MenuItem item : items){
			item.dispose();
		}

		// With no drop-down items the menu is left empty and is not shown.
		if(dropDownItems.size() < 1){ return; }

		for(final PToolItem toolItem : dropDownItems){
			final MenuItem menuItem = new MenuItem(popupMenu, SWT.NONE);
			// The label falls back from the item text to its tooltip text.
			menuItem.setText(toolItem.getText().isEmpty() ? 
					(toolItem.getTooltipText().isEmpty() ? "" :  toolItem.getTooltipText()) : toolItem.getText());
			menuItem.setEnabled(toolItem.isEnabled());
			final Image menuItemImage = toolItem.getImage();

			if(menuItemImage != null)
			{
				menuItem.setImage(menuItemImage);
			}

			menuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Event event = new Event();
					// The event names the PToolItem as its widget, so its listeners see the tool
					// item rather than the menu item.
					event.widget = toolItem;
					toolItem.notifyListeners(SWT.Selection, event);
				}
			});

			// Hides the open menu if a drop-down item is disposed while it shows. The listener is
			// removed again when its menu item is disposed.
			final DisposeListener toolItemDisposeListener = new DisposeListener(){

				@Override
				public void widgetDisposed(DisposeEvent e) {
					if(!popupMenu.isDisposed()){
						popupMenu.setVisible(false);
					}
				}

			};
			toolItem.addDisposeListener(toolItemDisposeListener);
			menuItem.addDisposeListener(new DisposeListener(){

				@Override
				public void widgetDisposed(DisposeEvent e) {
					if(!toolItem.isDisposed()){
						toolItem.removeDisposeListener(toolItemDisposeListener);
					}
				}

			});
		}

		// Opens just below the control, aligned with its left edge, in display coordinates.
		popupMenu.setLocation(toDisplay(getClientArea().x,getClientArea().y + getClientArea().height));
		popupMenu.setVisible(true);
	}

	public boolean isMenu() {
		return isMenu;
	}

	public boolean isCollapsed() {
		return isCollapsed;
	}

	public void setCollapsed(boolean isCollapsed) {
		this.isCollapsed = isCollapsed;
	}

	public void setCollapsible(boolean isCollapsible) {
		this.isCollapsible = isCollapsible;
	}

	public boolean isCollapsible() {
		return isCollapsible;
	}
	
	@Override
	public void compact() {
		// Compacts once, and only when the item is both collapsible and compactible.
		if(isCollapsible() && isCompactible() && !isCompacted){
			isCompacted = true;
			redraw();
		}
	}
	
	@Override
	public void restore() {
		// A non-compactible item keeps its state but is still redrawn.
		if(isCompactible()){
			isCompacted = false;
		}
		redraw();
	}

}
