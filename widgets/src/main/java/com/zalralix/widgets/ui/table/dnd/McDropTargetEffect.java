package com.zalralix.widgets.ui.table.dnd;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEffect;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Widget;

/**
 * A DropTargetEffect that handles scrolling and sets the insert mark on a Grid.
 *
 */
public class McDropTargetEffect extends DropTargetEffect {
	private final Grid grid;

	private static final int SCROLL_HYSTERESIS = 200; // milli seconds

	private long scrollBeginTime;
	private GridItem scrollItem;
	private GridItem insertItem;
	private boolean insertBefore;

	public McDropTargetEffect(Grid grid)
	{
		super(grid);
		this.grid = grid;
	}

	/**
	 * Returns the item at the specified display relative coordinates.
	 */

	public Widget getItem(int x, int y)
	{
		Point coordinates = new Point(x, y);
		coordinates = grid.toControl(coordinates);
		return grid.getItem(coordinates);
	}

	@Override
	public void dragEnter(DropTargetEvent event)
	{
		// Starts with no drop operation and clears any scroll or insert-mark state left from an
		// earlier drag.
		event.detail = DND.DROP_NONE;
		scrollBeginTime = 0;
		scrollItem = null;
		insertItem = null;
	}

	@Override
	public void dragLeave(DropTargetEvent event)
	{
		grid.setInsertMark(null, false);
		scrollBeginTime = 0;
		scrollItem = null;
		insertItem = null;
	}

	@Override
	public void dragOver(DropTargetEvent event)
	{
		int effect = checkEffect(event.feedback);
		Point coordinates = new Point(event.x, event.y);
		coordinates = grid.toControl(coordinates);
		GridItem hoverItem = grid.getItem(coordinates);

		handleScrolling(effect, coordinates, hoverItem);

		handleInsertMark(effect, hoverItem);
	}

	// Selection feedback excludes insert marks; 'before' takes precedence over 'after'.
	private int checkEffect(int effects)
	{
		int effect = effects;
		if((effect & DND.FEEDBACK_SELECT) != 0) {
			effect = effect & ~DND.FEEDBACK_INSERT_AFTER & ~DND.FEEDBACK_INSERT_BEFORE;
		}
		if((effect & DND.FEEDBACK_INSERT_BEFORE) != 0) {
			effect = effect & ~DND.FEEDBACK_INSERT_AFTER;
		}
		return effect;
	}

	/**
	 * Scroll the Grid at the appropriate time.
	 */
	private void handleScrolling(int effect, Point coordinates, GridItem hoverItem)
	{
		if((effect & DND.FEEDBACK_SCROLL) != 0) {
			// The pointer must stay on the same item for SCROLL_HYSTERESIS (200 ms) before a
			// scroll step. Moving to another item, or off all items, restarts the wait.
			if(hoverItem == null || scrollItem != hoverItem || scrollBeginTime == 0) {
				scrollBeginTime = System.currentTimeMillis() + SCROLL_HYSTERESIS;
				scrollItem = hoverItem;
			} else {
				if(System.currentTimeMillis() >= scrollBeginTime) {
					GridItem topItem = grid.getItem(grid.getTopIndex());
					GridItem nextItem;
					// Hovering the top item scrolls up one row, and any other item scrolls down.
					// Scrolling happens only inside the grid's drag scroll area and only if such a
					// row exists.
					if(hoverItem == topItem) {
						nextItem = grid.getPreviousVisibleItem(hoverItem);
					} else {
						nextItem = grid.getNextVisibleItem(hoverItem);
					}
					boolean scroll = nextItem != null && grid.isInDragScrollArea(coordinates);
					if(scroll) {
						grid.showItem(nextItem);
					}
					// Cleared after every step, so each further row needs another full wait.
					scrollBeginTime = 0;
					scrollItem = null;
				}
			}
		} else {
			scrollBeginTime = 0;
			scrollItem = null;
		}
	}

	private void handleInsertMark(int effect, GridItem hoverItem)
	{
		if(((effect & DND.FEEDBACK_INSERT_BEFORE) != 0 || (effect & DND.FEEDBACK_INSERT_AFTER) != 0) && hoverItem != null) {

			// The mark is set only when the hover item or the before/after direction differs from
			// the one recorded before. The first item hovered after dragEnter is marked as well.
			boolean before = (effect & DND.FEEDBACK_INSERT_BEFORE) != 0;
			if(!hoverItem.equals(insertItem) || before != insertBefore) {
				grid.setInsertMark(hoverItem, before);
			}
			insertItem = hoverItem;
			insertBefore = before;
		}
	}

}
