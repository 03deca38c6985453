// Stand-in for Nebula Grid: the renderer contract the project's renderers and painter use.
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public interface IRenderer {

	void paint(GC gc, Object value);

	Point computeSize(GC gc, int wHint, int hHint, Object value);

	void setBounds(int x, int y, int width, int height);

	void setDisplay(Display display);

	void setHover(boolean hover);

	void setSelected(boolean selected);
}
