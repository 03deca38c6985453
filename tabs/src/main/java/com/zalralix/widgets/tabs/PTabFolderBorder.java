package com.zalralix.widgets.tabs;

/**
 *
 *         Represents the border surrounding a {@link PTabFolder}.
 */
public final class PTabFolderBorder {

    /**
     * No width is ever negative, because every setter clamps values below 0 up to 0. There is no
     * top width.
     */
    private int leftWidth = 0, rightWidth = 0, bottomWidth = 0;

    public PTabFolderBorder(int width) {
        setWidth(Math.max(0, width));
    }

    /**
     * Set border width. Width can be accessed separately.
     *
     * @param width
     *            the new border width
     */
    public void setWidth(int width) {
        // Sets the left, right and bottom widths to the same value. Each setter clamps it
        // separately.
        setLeftWidth(width);
        setRightWidth(width);
        setBottomWidth(width);
    }

    public void setLeftWidth(int width) {
        leftWidth = Math.max(0, width);
    }

    public void setRightWidth(int width) {
        rightWidth = Math.max(0, width);
    }

    public void setBottomWidth(int width) {
        bottomWidth = Math.max(0, width);
    }

    public int getBottomWidth() {
        return bottomWidth;
    }

    public int getLeftWidth() {
        return leftWidth;
    }

    public int getRightWidth() {
        return rightWidth;
    }
}
