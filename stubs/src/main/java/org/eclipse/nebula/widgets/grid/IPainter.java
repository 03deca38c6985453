// Stand-in for Nebula Grid: an external painter that draws the whole grid body.
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.events.PaintEvent;

public interface IPainter {

	void paint(PaintEvent e, int visibleRowsCount);
}
