/*
 * Lays out its non-sash children one after another along a single axis. In liquid mode it sizes
 * them by relative float weights and puts a draggable McSash between neighbours; once frozen it
 * uses fixed pixel sizes, one child fills the remainder and there are no sashes. Each layout pass
 * first makes the sash count fit the mode, then calls the beforeLayout hook and adjusts undersized
 * weights, and finally computes every child's bounds into a map and applies them. Dragging a sash
 * resizes only its two neighbours, rewrites the weights from the resulting pixel sizes so that
 * later layouts keep the split, and then calls dragComplete.
 */
package com.zalralix.widgets.sashform;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * McSashForm leaves the first control flush with the top (or left) and
 * the last control flush with the bottom (or right).
 *
 */

public class McSashForm extends Composite {
	private int sashWidth = 12;      // DEFAULT SASH WIDTH FOR DEFAULT VERTICAL SASH FORM
	private final static int VERTICAL_SASH_WIDTH_DEFAULT = 12;
	private final static int HORIZONTAL_SASH_WIDTH_DEFAULT = 2;
	/**
	 * Smallest extent that drags and the weight adjustment leave a control; at zero a neighbour
	 * can shrink to nothing.
	 */
	private final static int MINIMAL_CONTROL_WIDTH = 0;
	private int sashStyle;
	/**
	 * Sash i separates controls i and i+1; both drag and the liquid layout depend on this order.
	 */
	private final MiList<Control> sashes = McTypeSafe.createArrayList();
	/**
	 * Used only when not frozen; the default single entry fits one child, and any other child
	 * count fails the layout assertion.
	 */
	private float[] weights = new float[] {100};
	/**
	 * Used only when frozen: one size per control, with exactly one negative entry marking the
	 * control that takes the leftover space.
	 */
	private int[] sizes;
	private boolean frozen = false;

	public final class McSash extends Canvas {
		private boolean dragging = false;
		private Point dragStart;

		public McSash(Composite parent, int style) {
			super(parent, SWT.NO_BACKGROUND);
			super.setCursor(getDisplay().getSystemCursor((style & SWT.HORIZONTAL) != 0 ? SWT.CURSOR_SIZENS : SWT.CURSOR_SIZEWE));

			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e)
				{
					dragging = false;
				}

				@Override
				public void mouseDown(MouseEvent e)
				{
					if(e.button != 1) {
						return;
					}
					dragStart = new Point(e.x, e.y);
					dragging = true;
				}
			});
			addMouseMoveListener(new MouseMoveListener() {
				@Override
				public void mouseMove(MouseEvent e)
				{
					if(dragging) {
						// Coordinates are relative to the sash, and drag moves the sash along with
						// the pointer, so each delta is the offset from the sash's current
						// position rather than from where the press began.
						Point dragDelta = new Point(e.x - dragStart.x, e.y - dragStart.y);
						drag(McSash.this, dragDelta);
					}
				}
			});

			addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent event)
				{
					GC gc = event.gc;

					Color sashAreaColor = McResourceManager.getInstance().getColor(new RGB(250, 250, 250));
					Color firstLineColor = McResourceManager.getInstance().getColor(new RGB(221, 221, 221));
					Color secondLineColor = McResourceManager.getInstance().getColor(new RGB(255, 255, 255));

					int w = getBounds().width;
					int h = getBounds().height;
					// Width and height serve as line end points, since drawSash passes them to
					// drawLine as x2 and y2; the lines run down columns 0 and 1 for vertical
					// sashes and across rows 0 and 1 otherwise.
					Rectangle firstLine = (style & SWT.VERTICAL) != 0 ? new Rectangle(0, 0, 0, h) : new Rectangle(0, 0, w, 0);
					Rectangle secondLine = (style & SWT.VERTICAL) != 0 ? new Rectangle(1, 0, 1, h) : new Rectangle(0, 1, w, 1);
					Rectangle area = new Rectangle(0, 0, w, h);

					drawSash(gc, firstLineColor, secondLineColor, sashAreaColor, firstLine, secondLine, area);
				}

				private void drawSash(GC gc, Color firstLineColor, Color secondLineColor, Color areaColor, Rectangle firstLine, Rectangle secondLine, Rectangle area)
				{
					Color originalBackground = gc.getBackground();
					gc.setBackground(areaColor);
					gc.fillRectangle(area);
					gc.setForeground(firstLineColor);
					gc.drawLine(firstLine.x, firstLine.y, firstLine.width, firstLine.height);
					gc.setForeground(secondLineColor);
					gc.drawLine(secondLine.x, secondLine.y, secondLine.width, secondLine.height);
					gc.setBackground(originalBackground);
				}
			});
		}

		@Override
		public void setCursor(Cursor cursor)
		{
		}
	}

	/**
	 * Every child, sashes included, must be put before applyLayout runs over all children.
	 */
	private class McSashFormLayoutMap {
		private final MiMap<Control, Rectangle> map = McTypeSafe.createHashMap();

		public void put(Control control, Rectangle bounds)
		{
			map.put(control, bounds);
		}

		public void applyLayout(Control control)
		{
			control.setBounds(map.getTS(control));
		}
	}

	private class McSashFormLayout extends Layout {

		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
		{
			return new Point(wHint, hHint);
		}

		@Override
		protected void layout(Composite composite, boolean flushCache)
		{
			McAssert.assertTrue(composite == McSashForm.this, "Wrong layout for sash form");
			McSashForm sashForm = McSashForm.this;
			// Order matters: sashes are fitted first so that the available size and the sash
			// iteration see the right count, the hook runs before the weights are read, and the
			// weights are adjusted before bounds are derived from them.
			sashForm.adjustSashCount();
			sashForm.beforeLayout();
			sashForm.adjustMinimalControlSize();
			Control[] children = getChildren();
			McSashFormLayoutMap map = sashForm.generateLayoutMap();
			for (Control child : children) {
				map.applyLayout(child);
			}
		}
	}

	public McSashForm(Composite parent, int style) {
		// Only BORDER from the given style reaches the Composite, together with NO_REDRAW_RESIZE;
		// orientation and SMOOTH are kept in sashStyle.
		super(parent, checkStyle(style) | SWT.NO_REDRAW_RESIZE);
		super.setLayout(new McSashFormLayout());
		initializeSashStyle(style);
		setDefaultSashWidth();
	}

	private static int checkStyle(int style)
	{
		int mask = SWT.BORDER;
		return style & mask;
	}

	private void initializeSashStyle(int style)
	{
		// Sashes run across the form, so their orientation is the opposite of the form's
		sashStyle = (style & SWT.VERTICAL) != 0 ? SWT.HORIZONTAL : SWT.VERTICAL;
		if((style & SWT.BORDER) != 0) {
			sashStyle |= SWT.BORDER;
		}
		if((style & SWT.SMOOTH) != 0) {
			sashStyle |= SWT.SMOOTH;
		}
	}

	public int getOrientation()
	{
		return (sashStyle & SWT.VERTICAL) != 0 ? SWT.HORIZONTAL : SWT.VERTICAL;
	}

	/**
	 * Switches to liquid mode and keeps the given array itself. No layout is triggered, and the
	 * next layout recreates the sashes if their count no longer fits.
	 */
	public void setWeights(float[] weights)
	{
		this.weights = weights;
		this.frozen = false;
	}

	public boolean isFrozen()
	{
		return frozen;
	}

	public void setPixels(int[] sizes)
	{
		this.sizes = sizes;
		this.frozen = true;
	}

	public float[] getWeights()
	{
		McAssert.assertFalse(frozen, "Attempt to get weights from a frozen sash form");
		return weights;
	}

	/**
	 * Rewrites the weights as the current pixel extents: extents 300 and 500 give {300, 500},
	 * which later layouts scale to the available size in the same 3:5 ratio.
	 */
	private void updateWeights()
	{
		MiList<Control> controls = getControls();
		weights = new float[controls.size()];
		int i = 0;
		for(Control control : controls) {
			weights[i++] = getDirectionSize(control);
		}
	}

	private void adjustSashCount()
	{
		// Liquid mode expects one sash per adjacent pair and frozen mode none; any mismatch
		// rebuilds all of them. With no controls the expected count of -1 never matches, so the
		// rebuild runs on every pass and creates nothing.
		if(sashes.size() != (frozen ? 0 : getControls().size() - 1)) {
			recreateSashes();
		}
	}

	private void recreateSashes()
	{
		for(Control sash : sashes) {
			sash.dispose();
		}
		sashes.clear();
		if(!frozen) {
			MiList<Control> controls = getControls();
			for(int i = 0; i < controls.size() - 1; i++) {
				sashes.add(new McSash(this, sashStyle));
			}
		}
	}

	private MiList<Control> getControls()
	{
		MiList<Control> controls = McTypeSafe.createArrayList();
		for(Control control : getChildren()) {
			if(!(control instanceof McSash)) {
				controls.add(control);
			}
		}
		return controls;
	}

	private McSashFormLayoutMap generateLayoutMap()
	{
		return frozen ? generateFrozenLayoutMap() : generateLiquidLayoutMap();
	}

	/**
	 * Example: a 500-pixel extent with sizes {100, -1, 50} places controls at 0 (100 wide), at 100
	 * (350 wide, the filler) and at 450 (50 wide), with no sash gaps between them.
	 */
	private McSashFormLayoutMap generateFrozenLayoutMap()
	{
		McSashFormLayoutMap layoutMap = new McSashFormLayoutMap();
		MiList<Control> controls = getControls();
		int totalFixedSize = 0;
		int fillingControlIndex = -1;
		McAssert.assertEquals(controls.size(), sizes.length, "Wrong number of sash form fixed sizes");
		for (int i = 0; i < sizes.length; i++) {
			if(sizes[i] >= 0) {
				totalFixedSize += sizes[i];
			} else  {
				McAssert.assertTrue(fillingControlIndex == -1, "Invalid sash form fixed size: more than one negative value");
				fillingControlIndex = i;
			}
		}
		McAssert.assertFalse(fillingControlIndex == -1, "Invalid sash form fixed size: no negative value found");
		int fillingSize = getAvailableControlsSize() - totalFixedSize;
		int currentPos = 0;
		for(int i = 0; i < controls.size(); i++) {
			int extent = i == fillingControlIndex ? fillingSize : sizes[i];
			Rectangle controlBounds = getControlRectangle(currentPos, extent);
			layoutMap.put(controls.get(i), controlBounds);
			currentPos += extent;
		}
		return layoutMap;
	}

	private McSashFormLayoutMap generateLiquidLayoutMap()
	{
		McSashFormLayoutMap layoutMap = new McSashFormLayoutMap();
		MiList<Control> controls = getControls();
		int availableSize = getAvailableControlsSize();
		float totalWeight = 0;
		McAssert.assertEquals(controls.size(), weights.length, "Invalid weights count: weights: " + weights.length
				+ "; controls : " + getControls().size());
		for(int i = 0; i < weights.length; i++) {
			totalWeight += weights[i];
		}
		int currentPos = 0;
		int k = 0;
		Iterator<Control> sashIterator = sashes.iterator();
		for(Control control : controls) {
			// The last control takes the rest of the client extent rather than its share, so
			// truncation from the int casts ends up there. Example: extent 812, weights {1, 3} and
			// sash width 12 give an available size of 800, the first control at 0..200, the sash
			// at 200..212 and the last control 600 wide.
			int extent = k == controls.size() - 1 ? getDirectionSize(this) - currentPos : (int)(availableSize * weights[k] / totalWeight);
			Rectangle controlBounds = getControlRectangle(currentPos, extent);
			layoutMap.put(control, controlBounds);
			currentPos += extent;
			if(k < controls.size() - 1) {
				// Sashes are taken in list order, one after each control but the last, which
				// relies on adjustSashCount having made exactly one fewer sash than controls.
				Control sash = sashIterator.next();
				Rectangle sashBounds = getControlRectangle(currentPos, sashWidth);
				layoutMap.put(sash, sashBounds);
				currentPos += sashWidth;
			}
			k++;
		}
		return layoutMap;
	}

	protected int getAvailableControlsSize()
	{
		int controlsSize = Math.max(getDirectionSize(this) - sashes.size() * sashWidth, 0);
		return controlsSize;
	}

	private int getDirectionSize(Control control)
	{
		Rectangle bounds = control == this ? getClientArea() : control.getBounds();
		return getOrientation() == SWT.HORIZONTAL ? bounds.width : bounds.height;
	}

	private int getDirectionPosition(Control control)
	{
		Rectangle bounds = control.getBounds();
		return getOrientation() == SWT.HORIZONTAL ? bounds.x : bounds.y;
	}

	private Rectangle getControlRectangle(int position, int extent)
	{
		// Only the main-axis position and extent are replaced; the cross axis spans the form's
		// client area.
		Rectangle rectangle = getClientArea();
		if(getOrientation() == SWT.HORIZONTAL) {
			rectangle.x = position;
			rectangle.width = extent;
		} else {
			rectangle.y = position;
			rectangle.height = extent;
		}
		return rectangle;
	}

	private void setDefaultSashWidth()
	{
		setSashWidth((sashStyle & SWT.VERTICAL) != 0 ? VERTICAL_SASH_WIDTH_DEFAULT : HORIZONTAL_SASH_WIDTH_DEFAULT);
	}

	public void setSashWidth(int sashWidth)
	{
		this.sashWidth = sashWidth;
	}

	/**
	 * Example: in a horizontal form with sash width 12, controls at 0..200 and 212..812 and the
	 * sash at 200, a +50 drag puts the sash at 250. The first control becomes 250 wide, the second
	 * starts at 262 and is 550 wide, and the weights become {250, 550}.
	 */
	private void drag(Control sash, Point dragDelta)
	{
		int delta = getOrientation() == SWT.HORIZONTAL ? dragDelta.x : dragDelta.y;
		int index = sashes.indexOfTS(sash);
		MiList<Control> controls = getControls();
		Control controlBefore = controls.get(index);
		Control controlAfter = controls.get(index + 1);
		int beforeBegin = getDirectionPosition(controlBefore);
		int afterEnd = getDirectionPosition(controlAfter) + getDirectionSize(controlAfter);
		int oldSashBegin = getDirectionPosition(sash);
		int sashBegin = oldSashBegin + delta;
		sashBegin = validateMinimalControlWidth(beforeBegin, afterEnd, sashBegin);
		if(sashBegin != oldSashBegin) {
			int sashEnd = sashBegin + sashWidth;
			sash.setBounds(getControlRectangle(sashBegin, sashWidth));
			controlBefore.setBounds(getControlRectangle(beforeBegin, sashBegin - beforeBegin));
			controlAfter.setBounds(getControlRectangle(sashEnd, afterEnd - sashEnd));
			updateWeights();
			dragComplete();
		}
	}

	protected void dragComplete()
	{
	}

	protected void beforeLayout()
	{
	}

	/**
	 * Clamps the sash start so that both neighbours keep MINIMAL_CONTROL_WIDTH; if the span cannot
	 * even hold the sash, the sash is pinned to the span's end. Example with the zero minimum:
	 * span 0..812, width 12 and a proposed start of 805 give 800.
	 */
	private int validateMinimalControlWidth(int beforeBegin, int afterEnd, int sashBegin)
	{
		if((afterEnd - beforeBegin - sashWidth) < 0) {
			return afterEnd - sashWidth;
		} else if(sashBegin < beforeBegin + MINIMAL_CONTROL_WIDTH) {
			return beforeBegin + MINIMAL_CONTROL_WIDTH;
		} else if(sashBegin + sashWidth > afterEnd - MINIMAL_CONTROL_WIDTH) {
			return afterEnd - MINIMAL_CONTROL_WIDTH - sashWidth;
		}
		return sashBegin;
	}

	private boolean adjustMinimalControlSize()
	{
		float totalWeight = 0;
		for(int i = 0; i < weights.length; i++) {
			totalWeight += weights[i];
		}
		int availableSize = getAvailableControlsSize();
		if(availableSize > MINIMAL_CONTROL_WIDTH * weights.length) {
			// minWeight is the weight that maps to exactly MINIMAL_CONTROL_WIDTH pixels at the
			// current scale; with the zero minimum it is 0, so only negative weights are caught,
			// and they become 0.
			float minWeight = (totalWeight * MINIMAL_CONTROL_WIDTH) / availableSize;
			MiList<Integer> shortControls = McTypeSafe.createLinkedList();
			for (int i = 0; i < weights.length; i++) {
				if(weights[i] < minWeight) {
					totalWeight -= weights[i];
					shortControls.add(i);
				}
			}
			if(shortControls.size() > 0) {
				// Solves w·A = m·(T + k·w) for w, where T is the remaining weight, k the number of
				// short controls and A the available size, so each short control gets m pixels
				// once the weights are totalled again; the earlier guard keeps the divisor
				// positive.
				float adjustedWeight = (totalWeight * MINIMAL_CONTROL_WIDTH) / (availableSize - shortControls.size() * MINIMAL_CONTROL_WIDTH);
				for(Integer i : shortControls) {
					weights[i] = adjustedWeight;
				}
				return true;
			}
		}
		return false;
	}
}
