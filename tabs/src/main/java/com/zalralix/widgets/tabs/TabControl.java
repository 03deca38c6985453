/*
 * Models one tab on a double-buffered canvas and supplies its geometry. computeSize builds the
 * preferred size from text extent, icon width, the optional close button, the margins and the
 * left, top and right Side borders. The location methods place the icon, text and close button
 * centered when the client area is wider than that size, and packed from the left otherwise. Mouse
 * track and move listeners keep the hover flags current and compare the pointer with the rectangle
 * from getCloseButtonLocation. Selection, focus, close-hover and Side changes redraw; margin,
 * spacing, text and image setters do not.
 */
package com.zalralix.widgets.tabs;

import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

class TabControl extends Canvas {
  /**
   * Width and visibility of one tab border; being an inner class, each setter calls the owning
   * TabControl's redraw().
   */
  public final class Side {
    private int width = 0;
    private boolean visible = true;

    public Side() {
      this(0, true);
    }

    public Side(final int width, final boolean visible) {
      this.width = width;
      this.visible = visible;
    }

    public int getWidth() {
      return width;
    }

    public boolean isVisible() {
      return visible;
    }

    public void setVisible(final boolean visible) {
      this.visible = visible;
      redraw();
    }

    public void setWidth(final int width) {
      this.width = width;
      redraw();
    }
  }

  /**
   * Close button size used for preferred size, hit testing in the mouse move listener, and
   * offsetting icon and text when the button sits at the beginning.
   */
  protected final static Point CLOSE_BUTTON_SIZE = new Point(13, 12);

  /**
   * Caps on the image bounds applied by getIconLocation and getTextLocation.
   */
  private static final int MAX_ICON_WIDTH = 16;

  private static final int MAX_ICON_HEIGHT = 16;


  private String text = "Label"; //$NON-NLS-1$
  int iconTextSpace = 3;
  int textCloseSpace = 3;

  int leftMargin = 9;
  int rightMargin = 9;

  int topMargin = 5;
  int bottomMargin = 3;

  private Image image;

  private boolean isFocused = false;
  private boolean isSelected = false;
  private boolean isHovered = false;
  private boolean isCloseEnabled;
  private boolean isCloseHovered = false;
  private boolean isBusy;

  private final Side leftSide = new Side(1, true);
  private final Side topSide = new Side(1, true);
  private final Side rightSide = new Side(1, true);

  /**
   * Fixed at construction; when false, setText stores the current theme's transform of the text
   * instead of the raw text.
   */
  private final boolean top;

  /**
   * Theme captured once here and used for the icon, text and close button offsets, while setText
   * looks the theme up again on every call.
   */
  private final MiTabsTheme currentTheme;

  public TabControl(final Composite parent, final int style, final boolean top) {
    // The caller's style is masked to a fixed set of bits before double buffering and no-focus are
    // added, so bits outside the mask are dropped.
    super(parent, (style & 0x18244c9) | SWT.DOUBLE_BUFFERED | SWT.NO_FOCUS);
    this.top = top;
    currentTheme = McTabsThemeManager.getInstance().getCurrentTheme();
    addMouseTrackListener(new MouseTrackAdapter() {
      @Override
      public void mouseEnter(final MouseEvent e) {
        isHovered = true;
        redraw();
      }

      @Override
      public void mouseExit(final MouseEvent e) {
        isHovered = false;
        // Close hover is cleared here too, because no move events arrive once the pointer has left
        // the control.
        isCloseHovered = false;
        redraw();
      }
    });

    addMouseMoveListener(new MouseMoveListener() {

      @Override
      public void mouseMove(final MouseEvent e) {
        // Close hover is tracked only when SWT.CLOSE is set and the tab is not busy;
        // setCloseHovered redraws only when the flag flips, so moves within one region cost no
        // repaint.
        if (isClosable() && !isBusy()) {
          Point closeButtonLocation = getCloseButtonLocation();
          setCloseHovered(new Rectangle(closeButtonLocation.x, closeButtonLocation.y, CLOSE_BUTTON_SIZE.x, CLOSE_BUTTON_SIZE.y).
              contains(e.x, e.y));
        }
      }
    });
  }


  @Override
  public Point computeSize(final int wHint, final int hHint, final boolean changed) {
    GC gc = new GC(TabControl.this);
    Point textExtent = new Point(0, 0);
    // Null text measures as empty; height comes from font metrics, so it does not depend on which
    // characters the text holds.
    textExtent.x = gc.textExtent(getText() == null ? "" : getText()).x; //$NON-NLS-1$
    textExtent.y = gc.getFontMetrics().getHeight();
    gc.dispose();


    int width = 0;
    int height = 0;

    int textWidth = textExtent.x;
    int closeButtonWidth = isClosable() ? CLOSE_BUTTON_SIZE.x : 0;
    int iconWidth = getImage() != null ? image.getBounds().width : 0;

    // Example: left side 1 and visible, margins 9, no icon, text 40, closable gives
    // 1+9+0+0+40+3+13+9+1 = 76.
    width = (getLeftSide().isVisible() ? getLeftSide().getWidth() : 0) + leftMargin + iconWidth + (iconWidth == 0 ? 0 : iconTextSpace) +
        textWidth + (closeButtonWidth == 0 ? 0 : textCloseSpace) + closeButtonWidth + rightMargin +
        (getRightSide().isVisible() ? getRightSide().getWidth() : 0);

    //SWT.VERTICAL
    int textHeight = textExtent.y;
    int closeButtonHeight = isClosable() ? CLOSE_BUTTON_SIZE.y : 0;
    int iconHeight = 0;

    // Top side width is added whether or not it is visible. Example: top 1, text height 15,
    // closable gives 1+5+max(15,12)+3 = 24, or 26 when selected in traditional style.
    height = getTopSide().getWidth() + topMargin + Math.max(textHeight, Math.max(iconHeight, closeButtonHeight)) + bottomMargin +
        (isSelected() && isTraditionalStyle() ? 2 : 0);

    // A vertical tab swaps the measured width and height before hints apply.
    if (getOrientation() == SWT.VERTICAL) {
      int tempWidth = width;
      width = height;
      height = tempWidth;
    }

    // Any non-default hint replaces the computed value outright.
    if (wHint != SWT.DEFAULT) {
      width = wHint;
    }
    if (hHint != SWT.DEFAULT) {
      height = hHint;
    }
    return new Point(width, height);
  }

  private int getClosePosition() {
    // Returns the masked style bits if any are set, else SWT.END; callers compare the result with
    // SWT.BEGINNING and SWT.END.
    return (getStyle() & 0x1000009) != 0 ? getStyle() &
        0x1000009 : SWT.END;
  }

  public Side getLeftSide() {
    return leftSide;
  }

  public Side getRightSide() {
    return rightSide;
  }

  public String getText() {
    return text;
  }

  public Side getTopSide() {
    return topSide;
  }

  public boolean isClosable() {
    // Closability comes only from the SWT.CLOSE style bit.
    if ((getStyle() & SWT.CLOSE) == SWT.CLOSE) {
      return true;
    } else {
      return false;
    }
  }

  protected boolean isHovered() {
    return isHovered;
  }

  protected boolean isCloseHovered() {
    return isCloseHovered;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public boolean isFocused() {
    return isFocused;
  }

  public final boolean isTraditionalStyle() {
    // Any tab without SWT.FLAT counts as traditional style, which adds 2 pixels of height when
    // selected and shifts the text by the theme offset.
    if ((getStyle() & SWT.FLAT) != SWT.FLAT) {
      return true;
    }

    return false;
  }

  protected void setSelection(final boolean isSelected) {
    // The guard avoids redundant redraws; hover is re-read because selection can change while the
    // pointer stays still and no mouse event would update it.
    if (this.isSelected != isSelected) {
      this.isSelected = isSelected;
      updateHoverState();
      redraw();
    }
  }

  private void updateHoverState() {
    isHovered = getDisplay().getCursorControl() == this;
  }

  protected void setFocus(final boolean isFocused) {
    this.isFocused = isFocused;
    redraw();
  }

  public void setText(final String text) {
    if (top) {
      this.text = text;
    } else {
      this.text = McTabsThemeManager.getInstance().getCurrentTheme().transform(text);
    }
  }

  public void setImage(final Image image) {
    this.image = image;
  }

  public Image getImage() {
    return image;
  }

  Point getIconLocation() {
    Rectangle clientArea = getClientArea();

    // icon and text should be centered
    if (clientArea.width > computeSize(SWT.DEFAULT, SWT.DEFAULT).x) {
      GC gc = new GC(TabControl.this);
      int textWidth = gc.stringExtent(getText()).x;
      gc.dispose();
      Rectangle imageBounds = getImage().getBounds();
      // Content width is the clamped icon, plus text and spacing only when the text has width,
      // plus the close button and its spacing if closable.
      int width = Math.min(imageBounds.width, MAX_ICON_WIDTH) + (textWidth > 0 ? textWidth + iconTextSpace : 0);
      if (isClosable()) {
        width += CLOSE_BUTTON_SIZE.x + textCloseSpace;
      }

      // Example: client x 0, width 100, content 60, visible left side 1 puts the icon at x =
      // 0+1+20 = 21.
      return new Point(clientArea.x + (getLeftSide().isVisible() ? getLeftSide().getWidth() : 0) + (clientArea.width - width) / 2,
          clientArea.y + (clientArea.height - imageBounds.height) / 2);
    } else {
      int x = (getLeftSide().isVisible() ? getLeftSide().getWidth() : 0) + leftMargin;

      if (getClosePosition() == SWT.BEGINNING) {
        x += isClosable() ? CLOSE_BUTTON_SIZE.x + textCloseSpace : 0;
      }

      // Icon is centered vertically with ceil rounding and shifted down by a visible top side,
      // then raised by 1 when selected or by the theme offset otherwise.
      int y = clientArea.y + (int) Math.ceil((clientArea.height - Math.min(getImage().getBounds().height, MAX_ICON_HEIGHT)) * 0.5) +
          (getTopSide().isVisible() ? getTopSide().getWidth() : 0) - (isSelected() ? 1 : currentTheme.getIconLocationOffset());
      return new Point(x, y);
    }
  }

  Point getTextLocation() {
    Rectangle clientArea = getClientArea();

    // icon and text should be centered
    if (clientArea.width > computeSize(SWT.DEFAULT, SWT.DEFAULT).x) {
      GC gc = new GC(TabControl.this);
      int textWidth = gc.stringExtent(getText()).x;
      gc.dispose();
      int width = (getImage() != null ? Math.min(getImage().getBounds().width, MAX_ICON_WIDTH) + iconTextSpace : 0) + textWidth;
      if (isClosable()) {
        width += CLOSE_BUTTON_SIZE.x + textCloseSpace;
      }
      // Text x is the start of the centered block plus the image width and spacing; y stays at the
      // top margin in both branches.
      return new Point(clientArea.x + (getLeftSide().isVisible() ? getLeftSide().getWidth() : 0) + (clientArea.width - width) / 2 +
          (getImage() != null ? getImage().getBounds().width + iconTextSpace : 0),
          clientArea.y + topMargin + (isSelected() && isTraditionalStyle() ? currentTheme.getTextLocationOffset() : 0));
    } else {

      int x = (getLeftSide().isVisible() ? getLeftSide().getWidth() : 0) + leftMargin +
          (getImage() != null ? Math.min(getImage().getBounds().width, MAX_ICON_WIDTH) + iconTextSpace : 0);
      if (getClosePosition() == SWT.BEGINNING) {
        x += isClosable() ? CLOSE_BUTTON_SIZE.x + textCloseSpace : 0;
      }
      int y = clientArea.y + topMargin + (isSelected() && isTraditionalStyle() ? currentTheme.getTextLocationOffset() : 0);
      return new Point(x, y);
    }
  }

  Point getCloseButtonLocation() {
    Rectangle clientArea = getClientArea();

    // At SWT.END the button follows the icon and any non-blank text; at SWT.BEGINNING it stays at
    // the left margin, which is why icon and text shift right in that case.
    int x = (getLeftSide().isVisible() ? getLeftSide().getWidth() : 0) + leftMargin;
    if (getClosePosition() == SWT.END) {
      if (getImage() != null) {
        x += getImage().getBounds().width + iconTextSpace;
      }
      if (getText() != null && !getText().trim().isEmpty()) {
        GC gc = new GC(TabControl.this);
        Point textExtent = gc.textExtent(getText());
        x += textExtent.x + textCloseSpace;
        gc.dispose();
      }
    }

    // Example: client y 0, height 24 gives ceil(12*0.5) = 6, then the theme offset and a visible
    // top side are added and the selected offset is subtracted.
    int y = clientArea.y + (int) Math.ceil((clientArea.height - CLOSE_BUTTON_SIZE.y) * 0.5) + currentTheme.getCloseButtonLocationOffset() +
        (getTopSide().isVisible() ? getTopSide().getWidth() : 0) -
        (isSelected() ? currentTheme.getSelectedCloseButtonLocationOffset() : 0);
    return new Point(x, y);
  }

  protected void setCloseHovered(final boolean isCloseHovered) {
    if (this.isCloseHovered != isCloseHovered) {
      this.isCloseHovered = isCloseHovered;
      redraw();
    }
  }

  public int getOrientation() {
    // Vertical whenever SWT.LEFT or SWT.RIGHT is set.
    return (getStyle() & (SWT.LEFT | SWT.RIGHT)) == 0 ? SWT.HORIZONTAL : SWT.VERTICAL;
  }

  @Override
  public String toString() {
    return "TabControl {" + (getText() == null ? "" : getText()) + "}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  /**
   * Margin and spacing setters neither redraw nor relayout, so the caller must trigger both.
   */
  public void setLeftMargin(final int leftMargin) {
    this.leftMargin = leftMargin;

  }

  public void setRightMargin(final int rightMargin) {
    this.rightMargin = rightMargin;
  }

  public void setTopMargin(final int topMargin) {
    this.topMargin = topMargin;
  }

  public void setBottomMargin(final int bottomMargin) {
    this.bottomMargin = bottomMargin;
  }

  public void setIconTextSpace(final int iconTextSpace) {
    this.iconTextSpace = iconTextSpace;
  }

  public void setTextCloseSpace(final int textCloseSpace) {
    this.textCloseSpace = textCloseSpace;
  }

  public int getTextCloseSpace() {
    return textCloseSpace;
  }

  public int getIconTextSpace() {
    return iconTextSpace;
  }

  public void setCloseEnabled(final boolean isEnabled) {
    isCloseEnabled = isEnabled;
  }

  public boolean isCloseEnabled() {
    return isCloseEnabled;
  }

  /**
   * Busy blocks close-hover updates in the move listener; setting it does not redraw.
   */
  public void setBusy(final boolean isBusy) {
    this.isBusy = isBusy;
  }

  public boolean isBusy() {
    return isBusy;
  }
}
