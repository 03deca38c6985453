/*
 * Shows a popup list of PDropDownMenuItem rows beside a control. Items join through createItem,
 * and each open builds a new child shell of the control's shell with one ItemRenderer per item
 * that has text or an image. The shell is sized to the widest row and the summed row heights, then
 * moved back when it would run past the display edge. Hovering a row swaps in the list selection
 * colours, and releasing the mouse on an enabled row fires SWT.Selection on its item and closes
 * the menu. Several shell and display events also call close, which detaches those listeners and
 * drops the shell.
 */
package com.zalralix.widgets.tabs.dropdown;

import com.zalralix.widgets.tabs.lightweight.LightweightContainer;
import com.zalralix.widgets.tabs.lightweight.LightweightControl;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public final class PDropDownMenu {
	/**
	 * Items in creation order; open lays out rows in this order and getItems returns them in the
	 * same order.
	 */
	private final List items = new LinkedList();

	private final Control control;

	/**
	 * Popup of the current open, null while closed, which isOpen and close both rely on.
	 * ItemRenderer reads its display and font, so renderers can only be built after open assigns
	 * it.
	 */
	private Shell shell;

	// Listener to detect when to close
	private final Listener closeListener = new Listener() {
		@Override
		public void handleEvent(Event e) {
			close();
		}
	};

	/**
	 * Resources that close disposes, if not already disposed, and then empties.
	 */
	private final List resources = new LinkedList();

	// Constants for the layout of the dropdown control
	private static final int LEFT_MARGIN = 2;

	private static final int HORIZONTAL_GAP = 10;

	private static final int RIGHT_MARGIN = 10;

	private static final int VERTICAL_MARGIN = 2;

	/**
	 * Width and height of the image column; every row reserves the width even without an image, so
	 * all texts start at the same x.
	 */
	private static final int IMAGE_SIZE = 16;

	/**
	 * Creates an image of the standard checkbox image needed for the dropdown menu
	 */
	private static Image createCheckBoxImage() {
		// One alpha byte per pixel of the 16 x 16 image, row by row; only the listed entries are
		// set, the rest keep Java's default.
		byte[] alpha = new byte[256];
		alpha[75] = -1;
		alpha[90] = -1;
		alpha[91] = -1;
		alpha[101] = -1;
		alpha[105] = -1;
		alpha[106] = -1;
		alpha[107] = -1;
		alpha[117] = -1;
		alpha[118] = -1;
		alpha[120] = -1;
		alpha[121] = -1;
		alpha[122] = -1;
		alpha[133] = -1;
		alpha[134] = -1;
		alpha[135] = -1;
		alpha[136] = -1;
		alpha[137] = -1;
		alpha[150] = -1;
		alpha[151] = -1;
		alpha[152] = -1;
		alpha[167] = -1;

		// 16 x 16 pixels, one row per line
		int[] image = new int[] {
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 255, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 255, 255, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 255, 24641536, 24641536,
				24641536, 255, 255, 255, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 255, 255, 24641536,
				255, 255, 255, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 255, 255, 255,
				255, 255, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 255, 255,
				255, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 255,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536,
				24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536, 24641536
		};
		// 32 bits per pixel with a direct palette; the three masks tell ImageData which bits of
		// each int in the table hold each colour channel.
		ImageData data = new ImageData(16, 16, 32, new PaletteData(65280, 16711680, -16777216));
		data.alphaData = alpha;
		for (int y = 0; y < data.height; ++y) {
			for (int x = 0; x < data.width; ++x) {
				// Index width * y + x walks the table row by row, e.g. pixel (3, 2) reads entry
				// 35.
				data.setPixel(x, y, image[data.width * y + x]);
			}
		}
		// Display.getCurrent() only yields a display on the UI thread, so a menu has to be created
		// there.
		return new Image(Display.getCurrent(), data);
	}

	// Unique checkbox image
	private final Image checkboxImage = createCheckBoxImage();

	// Colors for the current hover status of the items in the dropdown
	private Color itemBackground;

	/**
	 * Saved by mouseEnter from the entered row and written back by mouseExit; one pair serves all
	 * rows, so it holds the colours of whichever row was entered last.
	 */
	private Color itemForeground;

	/**
	 * Ties the shared checkbox image's life to the control: disposing the control disposes the
	 * image.
	 */
	public PDropDownMenu(Control control) {
		this.control = control;
		this.control.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
	}

	/**
	 * One row of the popup: an optional image in a fixed column followed by the text, with its
	 * preferred size worked out once in the constructor.
	 */
	private class ItemRenderer extends LightweightControl {
		private final PDropDownMenuItem item;

		private Image image;

		private Font font;

		/**
		 * Starts LEFT_MARGIN wide and zero high; the constructor adds each part in turn.
		 */
		private final Point preferredSize = new Point(LEFT_MARGIN, 0);

		public ItemRenderer(LightweightContainer parent, PDropDownMenuItem item) {
			super(parent);
			this.item = item;
			this.background = item.getBackground();
			// Disabled items ignore their own foreground and draw in dark gray.
			this.foreground = item.isEnabled() ? item.getForeground() : shell.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
			if (item.getImage() != null || item.isChecked()) {
				// Checked rows show the shared checkbox image instead of the item image. The copy
				// made with IMAGE_COPY or IMAGE_DISABLE belongs to this renderer and is freed in
				// dispose, while the shared original stays alive.
				this.image = new Image(shell.getDisplay(), item.isChecked() ? checkboxImage : item.getImage(), item.isEnabled() ? SWT.IMAGE_COPY : SWT.IMAGE_DISABLE);
				preferredSize.y = Math.max(preferredSize.y, this.image.getBounds().height);
			}
			preferredSize.x += IMAGE_SIZE;
			if (item.isChecked()) {
				// Bold form of the popup shell's first font; left null for unchecked items, which
				// then measure and draw with the default font.
				FontData fontData = shell.getFont().getFontData()[0];
				this.font = new Font(shell.getDisplay(), fontData.getName(), fontData.getHeight(), SWT.BOLD);
			}
			if (item.getText() != null) {
				// Measured with the same font paintControl draws with, so the row is wide enough
				// for the drawn text.
				TextLayout layout = new TextLayout(shell.getDisplay());
				layout.setText(item.getText());
				layout.setFont(this.font);
				preferredSize.x += HORIZONTAL_GAP + layout.getBounds().width;
				preferredSize.y = Math.max(preferredSize.y, layout.getBounds().height);
				layout.dispose();
			}
			// Example: image 16 high, text 50 wide and 15 high gives x = 2 + 16 + 10 + 50 + 10 =
			// 88 and y = max(16, 15) + 2 * 2 = 20.
			preferredSize.x += RIGHT_MARGIN;
			preferredSize.y += 2 * VERTICAL_MARGIN;
			// Only seeds the size; open later places the row with setBounds.
			this.bounds = new Rectangle(0, 0, preferredSize.x, preferredSize.y);
		}

		public Point getPreferredSize() {
			return preferredSize;
		}

		@Override
		public void paintControl(PaintEvent e) {
			// Colours come from the fields, which the hover listeners change just before redraw.
			e.gc.setBackground(this.background);
			e.gc.fillRectangle(this.bounds);
			e.gc.setForeground(this.foreground);
			if (image != null) {
				// The image box is an IMAGE_SIZE square at the top of the row, whatever the row
				// height.
				drawCenteredImage(e.gc, new Rectangle(this.bounds.x + LEFT_MARGIN, this.bounds.y + VERTICAL_MARGIN, IMAGE_SIZE, IMAGE_SIZE));
			}
			if (item.getText() != null) {
				e.gc.setFont(this.font);
				// Text starts past the margin, image column and gap, 28 pixels in, so rows with
				// and without images line up.
				e.gc.drawText(item.getText(), this.bounds.x + LEFT_MARGIN + IMAGE_SIZE + HORIZONTAL_GAP, this.bounds.y + VERTICAL_MARGIN);
			}
		}

		/**
		 * Stretches an image larger than the box to the box size; smaller ones are centred, e.g. a
		 * 12 x 12 image in a 16 box sits 2 pixels in from each edge.
		 */
		private void drawCenteredImage(GC gc, Rectangle rectangle) {
			if (this.image.getBounds().height > rectangle.height || this.image.getBounds().width > rectangle.width) {
				gc.drawImage(this.image, 0, 0, this.image.getBounds().width, this.image.getBounds().height, rectangle.x, rectangle.y, rectangle.width,
						rectangle.height);
			} else {
				gc.drawImage(this.image, rectangle.x + (rectangle.width - this.image.getBounds().width) / 2, rectangle.y
						+ (rectangle.height - this.image.getBounds().height) / 2);
			}
		}

		@Override
		public void dispose() {
			if (this.font != null) {
				this.font.dispose();
			}
			if (this.image != null) {
				this.image.dispose();
			}
		}

		public PDropDownMenuItem getItem() {
			return this.item;
		}
	}

	/**
	 * Builds a fresh shell and renderers on every call, so item changes show at the next open.
	 */
	public void open(int x, int y) {
		shell = new Shell(control.getShell(), SWT.NO_FOCUS | SWT.BORDER);
		shell.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		shell.setLayout(new FillLayout());
		LightweightContainer container = new LightweightContainer(shell, 0);
		List itemRenderers = new LinkedList();
		int maxWidth = 0;
		int totalHeight = 0;
		for (Iterator it = items.iterator(); it.hasNext();) {
			final PDropDownMenuItem menuItem = (PDropDownMenuItem) it.next();
			// Don't include items without content
			if (menuItem.getText() == null && menuItem.getImage() == null) {
				continue;
			}
			// Must follow the shell assignment above, because the renderer's constructor reads the
			// shell's display and font.
			final ItemRenderer renderer = new ItemRenderer(container, menuItem);
			// Later use to calculate the preferred width of the shell
			maxWidth = Math.max(maxWidth, renderer.getPreferredSize().x);
			// Rows stack vertically, so the shell height is the sum of the row heights.
			totalHeight += renderer.getPreferredSize().y;

			// Add listener which changes the background color of a row when hovering over
			renderer.addMouseTrackListener(new MouseTrackAdapter() {
				@Override
				public void mouseExit(MouseEvent e) {
					renderer.setBackground(itemBackground);
					renderer.setForeground(itemForeground);
					renderer.redraw();
				}

				@Override
				public void mouseEnter(MouseEvent e) {
					// Keeps the row's own colours before overwriting them, so mouseExit can
					// restore them.
					itemBackground = renderer.getBackground();
					itemForeground = renderer.getForeground();
					renderer.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
					renderer.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
					renderer.redraw();
				}
			});
			// Add listener which selects a row when clicking on it
			renderer.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					PDropDownMenuItem menuItem = renderer.getItem();
					// Clicks on disabled rows do nothing and leave the menu open.
					if (menuItem.isEnabled()) {
						Event event = new Event();
						// The event carries the item as widget and the mouse position relative to
						// the row.
						event.widget = menuItem;
						event.display = menuItem.getDisplay();
						event.x = e.x;
						event.y = e.y;
						event.doit = true;
						menuItem.notifyListeners(SWT.Selection, event);
						// Runs after the listeners return, so they still find the menu open.
						close();
					}
				}
			});
			itemRenderers.add(renderer);
		}
		// Set the size/bound of all row items
		int shellWidth = maxWidth;
		int currentY = 0;
		for (Iterator it = itemRenderers.iterator(); it.hasNext();) {
			ItemRenderer renderer = (ItemRenderer) it.next();
			int height = renderer.getPreferredSize().y;
			renderer.setBounds(new Rectangle(0, currentY, shellWidth, height));
			currentY += height;
		}
		// Set tha bounds of the shell to preffered width/height and open it
		Rectangle rect = calculateShellBounds(x, y, maxWidth, totalHeight);
		shell.setBounds(rect);
		shell.setVisible(true);
		shell.setActive();
		installCloseListener();
	}

	// Fit the dropdown control inside the displays boundaries
	private Rectangle calculateShellBounds(int x, int y, int maxWidth, int totalHeight) {
		Rectangle bounds = new Rectangle(x, y, maxWidth, totalHeight);
		Rectangle clientArea = shell.getClientArea();
		Point size = shell.getSize();
		// Adds the border trim, outer size minus client area, so the client area holds the rows
		// exactly.
		bounds.width += size.x - clientArea.width;
		bounds.height += size.y - clientArea.height;
		Point displaySize = new Point(shell.getDisplay().getBounds().width, shell.getDisplay().getBounds().height);
		// Example: display 1920 wide, x = 1900, width 90: 1990 > 1920, so the shell opens at x =
		// 1810, left of the point; the same rule flips y upward.
		if (x + bounds.width > displaySize.x) {
			bounds.x -= bounds.width;
		}
		if (y + bounds.height > displaySize.y) {
			bounds.y -= bounds.height;
		}
		return bounds;
	}

	public void open() {
		// Opens at the control's centre in display coordinates, e.g. local point (50, 10) for a
		// 100 x 20 control.
		open(this.control.toDisplay(this.control.getBounds().width / 2, this.control.getBounds().height / 2));
	}

	public boolean isOpen() {
		if (shell != null) {
			return true;
		}
		return false;
	}

	public void open(Point location) {
		open(location.x, location.y);
	}

	private void close() {
		// Returns early when never opened or already closed, so a second trigger from another
		// close listener does nothing.
		if (shell == null || shell.isDisposed()) {
			return;
		}
		// Detached first, while shell is still set, since removeCloseListener reads it.
		removeCloseListener();
		shell.setVisible(false);

		// Dispose all widgets/images
		for (Iterator it = resources.iterator(); it.hasNext();) {
			Resource resource = (Resource) it.next();
			if (!resource.isDisposed()) {
				resource.dispose();
			}
		}
		resources.clear();
		shell.close();
		// Null marks the menu closed for isOpen and lets the next open build a new shell.
		shell = null;
	}

	private void installCloseListener() {
		// Moving or resizing the owner shell, any traverse event on the display, and the popup
		// losing activation or being closed each call close.
		control.getShell().addListener(SWT.Move, closeListener);
		control.getShell().addListener(SWT.Resize, closeListener);
		// A display filter sees traverse events for every widget of the display, not only this
		// shell.
		shell.getDisplay().addFilter(SWT.Traverse, closeListener);
		shell.addListener(SWT.Deactivate, closeListener);
		shell.addListener(SWT.Close, closeListener);
	}

	/**
	 * Mirrors installCloseListener event for event, so no listener outlives the popup.
	 */
	private void removeCloseListener() {
		control.getShell().removeListener(SWT.Move, closeListener);
		control.getShell().removeListener(SWT.Resize, closeListener);
		shell.getDisplay().removeFilter(SWT.Traverse, closeListener);
		shell.removeListener(SWT.Deactivate, closeListener);
		shell.removeListener(SWT.Close, closeListener);
	}

	/**
	 * Called by the PDropDownMenuItem constructor; the item joins the end of the list.
	 */
	void createItem(PDropDownMenuItem item) {
		items.add(item);
	}

	Widget getControl() {
		return this.control;
	}

	private void dispose() {
		// Guarded so that a second call does nothing.
		if (!this.checkboxImage.isDisposed()) {
			this.checkboxImage.dispose();
		}
	}

	public PDropDownMenuItem[] getItems() {
		// Returns a new array, so callers cannot change the menu's list through it.
		return (PDropDownMenuItem[]) this.items.toArray(new PDropDownMenuItem[this.items.size()]);
	}

	void removeItem(PDropDownMenuItem item) {
		// Called from PDropDownMenuItem.dispose; removing an item not in the list leaves it
		// unchanged.
		this.items.remove(item);
	}
}
