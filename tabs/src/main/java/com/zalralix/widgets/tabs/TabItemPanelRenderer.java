/*
 * Paints a tab item panel: a two-band gradient background with edge lines, a direction chevron,
 * and a title built from text segments joined by the panel's splitter, where one marked segment
 * may be bold. The constructor registers a paint listener that draws only the background;
 * drawTitle draws the chevron and title when called with a client area, and it resizes that
 * rectangle by the theme offset. Before drawing, the title is fitted to the space. Left and top
 * panels trim segments from both sides around the marked one, while right and bottom panels trim
 * only from the front. Vertical panels render the text into an image with a transparent background
 * and draw it rotated by 90 degrees.
 */
package com.zalralix.widgets.tabs;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.shapes.McGeneralChevronFactory;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Display;

final class TabItemPanelRenderer {
	
	//
	// Constants
	//
	private static final String TRUNCATING_STRING = "\u2026";
	private static final String SPACE = " ";
	private static final String EMPTY = "";
	/**
	 * Margin used at both ends of the preferred title width: preferred = 10 + chevron width + 4 +
	 * text width + 10, which is compared with the available length when truncating and centering.
	 */
	private static final int H_MARGIN = 10;
	private static final int SPACING = 4;
	
	//
	// Members
	//
	private final PTabItemPanel tabItemPanel;
	/**
	 * Captured once at construction; drawChevron, drawTitle and the truncation helpers use it,
	 * while drawBackground fetches the current theme again on every paint.
	 */
	private final MiTabsTheme currentTheme;
	/**
	 * Size of the NORTH chevron, used for every position; its x is added along the title direction
	 * and its y is used to center the chevron across the panel.
	 */
	private final Point chevronSize;
	
	
	//
	// Constructor
	//
	TabItemPanelRenderer(final PTabItemPanel tabItemPanel) {
		this.tabItemPanel = tabItemPanel;
		currentTheme = McTabsThemeManager.getInstance().getCurrentTheme();
		chevronSize =  McGeneralChevronFactory.create( McGeneralChevronFactory.MeChevron.NORTH, currentTheme.isModernTabStyle() ).getSize();
		
		// Paint item panel
		this.tabItemPanel.addPaintListener( new PaintListener() {
			@Override
			public void paintControl(final PaintEvent e) {
				// The listener paints only the background; title and chevron come from drawTitle.
				drawBackground(e.gc);
			}
		} );
		
	}
	
	
	//
	// Drawing methods
	//
	protected void drawBackground(final GC gc) {		
		// Splits the client area 60/40 along its short axis into two gradient bands, then draws a
		// theme-colored line and a white line along the outer edge.
		final Rectangle clientArea = tabItemPanel.getClientArea();
		final int position = tabItemPanel.getPosition();
		MiTabsTheme currentTheme = McTabsThemeManager.getInstance().getCurrentTheme();
		
		// Draw background
		final RGB topAreaStartColor  = currentTheme.getItemPanelTopAreaStart();
		final RGB topAreaEndColor  = currentTheme.getItemPanelTopAreaEnd();
		final RGB bottomAreaStartColor = currentTheme.getItemPanelBottomAreaStart();
		final RGB bottomAreaEndColor = currentTheme.getItemPanelBottomAreaEnd();
		final RGB topLineColor = currentTheme.getItemPanelTopLine();
		if( position == SWT.TOP || position == SWT.BOTTOM ) {
			// Rounded 60 percent share, e.g. height 30 gives (int)(18 + 0.5) = 18 for the first
			// band and 12 for the second; the TOP bands start at y + 1 and y + 20.
			final int firstFillHeight = (int) ( ( clientArea.height ) * 0.6 + 0.5 );
			final int secondFillHeight = clientArea.height - firstFillHeight;
			
			if( position == SWT.TOP ) {
				gc.setForeground( McResourceManager.getInstance().getColor( topAreaStartColor ) );
				gc.setBackground( McResourceManager.getInstance().getColor( topAreaEndColor ) );		
				gc.fillGradientRectangle( clientArea.x, clientArea.y + 1, clientArea.width, firstFillHeight + 1, true );
				
				gc.setForeground( McResourceManager.getInstance().getColor( bottomAreaStartColor ) );
				gc.setBackground( McResourceManager.getInstance().getColor( bottomAreaEndColor ) );		
				gc.fillGradientRectangle( clientArea.x, clientArea.y + firstFillHeight + 2, clientArea.width, secondFillHeight, true );		    
				
			}
			else if( position == SWT.BOTTOM ) {
				// BOTTOM swaps the start and end colors and places the bands from the bottom edge,
				// so the gradient mirrors the TOP layout.
				gc.setForeground( McResourceManager.getInstance().getColor( topAreaEndColor) );
				gc.setBackground( McResourceManager.getInstance().getColor( topAreaStartColor) );		
				gc.fillGradientRectangle( clientArea.x, clientArea.y + clientArea.height - firstFillHeight - 2, clientArea.width, firstFillHeight, true );
				
				gc.setForeground( McResourceManager.getInstance().getColor( bottomAreaEndColor ) );
				gc.setBackground( McResourceManager.getInstance().getColor( bottomAreaStartColor ) );		
				gc.fillGradientRectangle( clientArea.x, clientArea.y, clientArea.width, secondFillHeight - 2, true );		    
				
			}
			
			// Draw two lines at the outer edge
			if( position == SWT.TOP ) {
				gc.setForeground( McResourceManager.getInstance().getColor( topLineColor ) );
				gc.drawLine( clientArea.x, clientArea.y, clientArea.width - 1, clientArea.y );
				// The white line sits one pixel inside the colored edge line.
				gc.setForeground( Display.getCurrent().getSystemColor( SWT.COLOR_WHITE ) );
				gc.drawLine( clientArea.x, clientArea.y + 1, clientArea.width - 1, clientArea.y + 1 );
			}
			else if( position == SWT.BOTTOM ) {
				gc.setForeground( McResourceManager.getInstance().getColor( topLineColor ) );
				gc.drawLine( clientArea.x, clientArea.y + clientArea.height - 1, clientArea.width - 1, clientArea.y + clientArea.height - 1 );
				
				gc.setForeground( Display.getCurrent().getSystemColor( SWT.COLOR_WHITE ) );
				gc.drawLine( clientArea.x, clientArea.y + clientArea.height - 2, clientArea.width - 1, clientArea.y + clientArea.height - 2 );
			}
		}
		else if( position == SWT.RIGHT || position == SWT.LEFT ) {
			// Same 60/40 rounding as the horizontal case but across the width; the false flag
			// makes the gradient run horizontally.
			final int firstFillWidth = (int) ( ( clientArea.width ) * 0.6 + 0.5 );
			final int secondFillWidth = clientArea.width - firstFillWidth;
			
			// Draw vertical areas
			if( position == SWT.RIGHT ) {
				// Right area
				gc.setForeground( McResourceManager.getInstance().getColor( topAreaEndColor ) );
				gc.setBackground( McResourceManager.getInstance().getColor( topAreaStartColor ) );		
				gc.fillGradientRectangle( clientArea.x + clientArea.width - firstFillWidth - 2, clientArea.y, firstFillWidth, clientArea.height, false );
				
				// Left area
				gc.setForeground( McResourceManager.getInstance().getColor( bottomAreaEndColor ) );
				gc.setBackground( McResourceManager.getInstance().getColor( bottomAreaStartColor ) );		
				gc.fillGradientRectangle( clientArea.x, clientArea.y, secondFillWidth - 2, clientArea.height, false );		    
				
				// Draw two lines at the outer edge
				gc.setForeground( McResourceManager.getInstance().getColor( topLineColor ) );
				gc.drawLine( clientArea.x + clientArea.width - 1, clientArea.y, clientArea.x + clientArea.width - 1, clientArea.y + clientArea.height - 1 );
				gc.setForeground( Display.getCurrent().getSystemColor( SWT.COLOR_WHITE ) );
				gc.drawLine( clientArea.x + clientArea.width - 2, clientArea.y, clientArea.x + clientArea.width - 2, clientArea.y + clientArea.height - 1 );
				
			} 
			else if( position == SWT.LEFT ) {
				// Left area
				gc.setForeground( McResourceManager.getInstance().getColor( topAreaStartColor ) );
				gc.setBackground( McResourceManager.getInstance().getColor( topAreaEndColor ) );		
				gc.fillGradientRectangle( clientArea.x, clientArea.y, firstFillWidth + 2, clientArea.height, false );
				
				// Right area
				gc.setForeground( McResourceManager.getInstance().getColor( bottomAreaStartColor ) );
				gc.setBackground( McResourceManager.getInstance().getColor( bottomAreaEndColor ) );		
				gc.fillGradientRectangle( clientArea.x + firstFillWidth + 2, clientArea.y, secondFillWidth + 1, clientArea.height, false );		    
				
				// Draw two lines at the outer edge
				gc.setForeground( McResourceManager.getInstance().getColor( topLineColor ) );
				gc.drawLine( clientArea.x, clientArea.y, clientArea.x, clientArea.y + clientArea.height - 1 );
				gc.setForeground( Display.getCurrent().getSystemColor( SWT.COLOR_WHITE ) );
				gc.drawLine( clientArea.x + 1, clientArea.y, clientArea.x + 1, clientArea.y + clientArea.height - 1 );
			}
		}
	}
	
	
	private void drawChevron( final int x, final int y, final GC gc, final Color color ) {	
		// Chevron direction follows the panel position; any other position value draws nothing.
		final int position = tabItemPanel.getPosition();
		boolean modernTabStyle = currentTheme.isModernTabStyle();
		if( position == SWT.RIGHT ) {
			McGeneralChevronFactory.create( McGeneralChevronFactory.MeChevron.EAST, modernTabStyle ).paint( gc, x, y, color );
		} else if( position == SWT.BOTTOM ) {
			McGeneralChevronFactory.create( McGeneralChevronFactory.MeChevron.SOUTH, modernTabStyle ).paint( gc, x, y, color );
		} else if( position == SWT.LEFT ) {
			McGeneralChevronFactory.create( McGeneralChevronFactory.MeChevron.WEST, modernTabStyle ).paint( gc, x, y, color );
		} else if( position == SWT.TOP ) {
			McGeneralChevronFactory.create( McGeneralChevronFactory.MeChevron.NORTH, modernTabStyle ).paint( gc, x, y, color );
		}
	}
	
	
	void drawTitle(final Rectangle clientArea, final GC gc) {
		gc.setTextAntialias( SWT.ON );
		
		// Chevron and title are both placed relative to the adjusted client area.
		final int position = tabItemPanel.getPosition();
		
		// Recalculate the drawing area
		repositionDrawingArea(position, clientArea);
		String[] truncatedText = tabItemPanel.getText();
		int markedIndex = tabItemPanel.getMarkedTitleIndex();
		
		// Truncate title if necessary
		if( position == SWT.LEFT || position == SWT.TOP ) {
			// For left and top panels the returned list ends with an Integer holding the shifted
			// marked index whenever a segment is marked, so it is popped off before conversion.
			List l = getTruncatedText(position == SWT.TOP ? clientArea.width : clientArea.height, gc);
			if(markedIndex != -1) {
				markedIndex = ((Integer) l.get(l.size()-1)).intValue();
				l.remove(l.size()-1);
			}
			truncatedText = (String[]) l.toArray(new String [l.size()]);
		} else if( position == SWT.RIGHT || position == SWT.BOTTOM ) {
			// Right and bottom panels only drop items from the front and measure without bold, so
			// markedIndex is shifted by the number of dropped items.
			truncatedText = getTextTruncatedAtStart(position == SWT.BOTTOM ? clientArea.width : clientArea.height, gc);
			if(markedIndex != -1) {
				// Shifts the marked index by the number of dropped front segments, e.g. 5 segments
				// with 2 dropped turns index 3 into 1; a result below 0 matches no segment, so
				// none is bold.
				markedIndex -= tabItemPanel.getText().length - truncatedText.length;
			}
		}
		
		// Measured on the truncated segments with the marked one in bold, so it matches what is
		// drawn below.
		final int titleWidth = getTitleWidth(gc, truncatedText, markedIndex);
		
		// Draw upper chevron
		int x = clientArea.x;
		int y = clientArea.y;
		final RGB foreground = tabItemPanel.isMinimizeRestoreStyle() ? currentTheme.getTabControlMinimizedForeground() : currentTheme.getTabControlForeground();
		final Color color = McResourceManager.getInstance().getColor( foreground );
		gc.setForeground( color );

		if( position == SWT.LEFT || position == SWT.RIGHT ) {
			// x centers the chevron across the width. If the preferred length fits, y centers it,
			// e.g. height 200 and preferred 150 give y = clientArea.y + 10 + 25; otherwise the
			// across-offset x is reused.
			final int prefferedWidth = H_MARGIN + chevronSize.x + SPACING + titleWidth + H_MARGIN;
			x = (clientArea.width - chevronSize.y) / 2;
			y = clientArea.y + H_MARGIN + ( prefferedWidth > clientArea.height ? x : (clientArea.height - prefferedWidth) / 2);

			drawChevron( x, y, gc, McResourceManager.getInstance().getColor( currentTheme.getChevronColor() ) );					

		} else if( position == SWT.TOP || position == SWT.BOTTOM ) {
			final int prefferedWidth = H_MARGIN + chevronSize.x + SPACING + titleWidth + H_MARGIN;
			// Example: x = 0, width 300, preferred 200 gives x = 0 + 10 + 50 = 60; when too long,
			// the offset repeats the original x.
			x += H_MARGIN + ( prefferedWidth > clientArea.width ? x : (clientArea.width - prefferedWidth) / 2);
			y = (clientArea.height - chevronSize.y) / 2;

			drawChevron( x, y, gc, McResourceManager.getInstance().getColor( currentTheme.getChevronColor() ) );
		}
		
		// Draw the text
		String title = getTitle(truncatedText);
		// The chevron is drawn even when the title is empty or blank; only the text is skipped.
		if( title == null || title.trim().isEmpty() ) {
			return;
		}
		final Point textSize = gc.stringExtent(title);
		
		if( position == SWT.LEFT || position == SWT.RIGHT ) {		
			int minimumWidth = titleWidth;
			// Text height taken from the whole joined title in the current font; it becomes the
			// image height because the image is later rotated.
			int minimumHeight = textSize.y; // This is the height, vertical text is drawn

			// Add fail over in case titleWidth and titleHeight are 0
			if (minimumWidth <= 0) {
				// Fallback sizes keep the image dimensions positive when measurement yields zero.
				minimumWidth = 400;
			}
			if (minimumHeight <= 0) {
				minimumHeight = 16;
			}

			final Image tempImage = new Image(Display.getCurrent(), minimumWidth, minimumHeight);
			GC imageGC = new GC(tempImage);
			// Filled with this theme color, which is later mapped to the transparent pixel so the
			// panel gradient shows around the glyphs.
			final RGB backgroundToBacameTransparent = tabItemPanel.isMinimizeRestoreStyle() ? currentTheme.getTabControlMinimizedTopAreaEnd() : currentTheme.getTabControlTopAreaEnd();
			imageGC.setBackground( McResourceManager.getInstance().getColor( backgroundToBacameTransparent ) );
			imageGC.fillRectangle(0, 0, minimumWidth, minimumHeight);
			imageGC.setForeground(McResourceManager.getInstance().getColor( foreground ));
			int x2 = 0;
			final String splitter = SPACE + tabItemPanel.getSplitter() + SPACE;
			final int splitterWidth = imageGC.stringExtent(splitter).x;
			final Font defaultFont = imageGC.getFont();
			final FontData[] fontData = defaultFont.getFontData();
			// Bold variant built from the first FontData entry at the same height; it is created
			// per call and disposed after the loop.
			final Font defautlBoldFont = new Font(imageGC.getDevice(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
			for (int i = 0; i < truncatedText.length; i++) {
				// The font is reset right after each segment, so only the marked segment is bold
				// and splitters always use the default font.
				if (markedIndex != -1 && markedIndex == i) {
					imageGC.setFont(defautlBoldFont);
				}
				imageGC.drawText(truncatedText[i], x2, currentTheme.getItemPanelTextOffset(), true);
				x2 += imageGC.stringExtent(truncatedText[i]).x;
				imageGC.setFont(defaultFont);
				if (i != truncatedText.length - 1) {
					imageGC.drawText(splitter, x2, currentTheme.getItemPanelTextOffset(), true);
					x2 += splitterWidth;
				}
			}
			
			if(defautlBoldFont != null && !defautlBoldFont.isDisposed()) {
				defautlBoldFont.dispose();
			}
			
			// Copies the rendered pixels into new ImageData so transparentPixel can be set to the
			// palette pixel of the fill color.
			final int depth = tempImage.getImageData().depth;
			final PaletteData palette = tempImage.getImageData().palette;
			final int scanlinePad = tempImage.getImageData().scanlinePad;
			final byte [] data = tempImage.getImageData().data;
			
			final ImageData imageData = new ImageData(minimumWidth, minimumHeight,
					depth, palette, scanlinePad, data);
			imageData.transparentPixel = palette.getPixel(backgroundToBacameTransparent);
			
			// The transparent copy is drawn; the temporary image and its GC are disposed right
			// after.
			Image image = new Image(Display.getCurrent(), imageData);

			// Dispose temporary resources
			tempImage.dispose();
			imageGC.dispose();

			// Draw image with rotation
			x = clientArea.x + (clientArea.width - textSize.y) / 2;
			y += chevronSize.x + SPACING;
			// Rotating by 90 degrees turns the image's x axis downward and its height axis
			// leftward, so translating by textSize.y + 2 places the rotated text between x + 2 and
			// x + textSize.y + 2.
			Point center = new Point(x + textSize.y + 2, y + 1);

			Transform transform = new Transform(gc.getDevice());
			transform.translate(center.x, center.y);
			transform.rotate(90);
			gc.setTransform(transform);
			gc.drawImage(image, 0, 0);

			// Dispose resources
			image.dispose();
			transform.dispose();
			// Clearing the transform keeps later drawing on this GC unrotated.
			gc.setTransform(null);
			
		} else if( position == SWT.TOP || position == SWT.BOTTOM ) {
			
			// Horizontal text starts after the chevron plus spacing and is centered vertically.
			x += chevronSize.x + SPACING;
			y = (clientArea.height - textSize.y) / 2;
			
			final String splitter = SPACE + tabItemPanel.getSplitter() + SPACE;
			final int splitterWidth = gc.stringExtent(splitter).x;
			final Font defaultFont = gc.getFont();
			final FontData[] fontData = defaultFont.getFontData();
			final Font defaultBoldFont = new Font(gc.getDevice(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
			for (int i = 0; i < truncatedText.length; i++) {
				if (markedIndex != -1 && markedIndex == i) {
					gc.setFont(defaultBoldFont);
				}
				gc.drawText(truncatedText[i], x, y, true);
				x += gc.stringExtent(truncatedText[i]).x;
				gc.setFont(defaultFont);
				if (i != truncatedText.length - 1) {
					gc.drawText(splitter, x, y, true);
					x += splitterWidth;
				}
			}
			
			if(defaultBoldFont != null && !defaultBoldFont.isDisposed()) {
				defaultBoldFont.dispose();
			}
		}
	}
	
	
	/**
	 * Shrinks the width for LEFT and RIGHT, shrinks the height for TOP and grows it for BOTTOM by
	 * the theme offset, returning the new value; other positions leave the rectangle unchanged and
	 * return 0.
	 */
	private int repositionDrawingArea(final int position, final Rectangle clientArea) {
		switch (position) {
		case SWT.LEFT:
			return clientArea.width -= currentTheme.getTabItemPanelOffset();
			
		case SWT.RIGHT:
			return clientArea.width -= currentTheme.getTabItemPanelOffset();
			
		case SWT.TOP:
			return clientArea.height -= currentTheme.getTabItemPanelOffset();
			
		case SWT.BOTTOM:
			return clientArea.height += currentTheme.getTabItemPanelOffset();
			
		default:
			return 0;
		}
	}
	
	
	public String getTitle(final String[] text) {
		// Joins segments with space, splitter, space; an empty array gives an empty string.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < text.length; i++) {
			buffer.append(text[i] + (i != text.length - 1 ? SPACE + tabItemPanel.getSplitter() + SPACE : EMPTY));
		}
		return buffer.toString();
	}
	
	
	private int getTitleWidth(final GC gc, final String[] titleChain, final int markedIndex) {
		// Sums the segment widths plus one splitter width between neighbors, measuring the marked
		// segment in bold, e.g. widths 40 and 50 with a splitter of 12 give 102; the GC font is
		// restored afterwards.
		int width = 0;
		final int splitterWidth = gc.stringExtent(SPACE + tabItemPanel.getSplitter() + SPACE).x;
		final Font defaultFont = gc.getFont();
		final FontData[] fontData = defaultFont.getFontData();
		final Font defaultBoldFont = new Font(gc.getDevice(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
		for (int i = 0; i < titleChain.length; i++) {
			final String linkOfChain = titleChain[i];
			if (markedIndex != -1 && i == markedIndex) {
				gc.setFont(defaultBoldFont);
			}
			width += gc.stringExtent(linkOfChain).x + (i != titleChain.length - 1 ? splitterWidth : 0);
			gc.setFont(defaultFont);
		}
		
		if(defaultBoldFont != null && !defaultBoldFont.isDisposed()) {
			defaultBoldFont.dispose();
		}
		
		return width;
	}
	
	
	private List getTruncatedText(final int width, final GC gc) {
		// Removes segments until the preferred length fits or one segment remains, keeping the
		// marked segment, or the middle one when none is marked, near the center.
		final int markedTitleIndex = tabItemPanel.getMarkedTitleIndex();
		int titleWidth = H_MARGIN + chevronSize.x + SPACING + getTitleWidth(gc, tabItemPanel.getText(),
				markedTitleIndex) + H_MARGIN;
		
		final List text = new LinkedList(Arrays.asList(tabItemPanel.getText()));
		// With no marked segment the pivot is the middle, e.g. 5 segments give index 2.
		int truncatedMarkedTitleIndex = markedTitleIndex == -1 ? text.size() / 2 : markedTitleIndex;
		
		int leftItemsCount = truncatedMarkedTitleIndex;
		int rightItemsCount = text.size() - truncatedMarkedTitleIndex - 1;
		
		while (titleWidth > width && text.size() > 1) {
			// Drops from the side holding more segments, with ties dropping from the front, and
			// puts an ellipsis on the new edge segment. Example: 5 segments marked at 1 give left
			// 1 and right 3, so the last segment goes first.
			if (leftItemsCount >= rightItemsCount) {
				leftItemsCount--;
				// Removing the front segment moves the pivot one index left.
				truncatedMarkedTitleIndex--;
				text.remove(0);
				text.set(0, TRUNCATING_STRING + SPACE + text.get(0));
			} else if (leftItemsCount < rightItemsCount) {
				rightItemsCount--;
				text.remove(text.size() - 1);
				text.set(text.size() - 1, text.get(text.size() - 1) + SPACE + TRUNCATING_STRING);
			}
			titleWidth = H_MARGIN + chevronSize.x + SPACING + getTitleWidth(gc,
					(String[]) text.toArray(new String[text.size()]), markedTitleIndex == -1 ? -1 : truncatedMarkedTitleIndex) + H_MARGIN;
		}
		// The shifted marked index is appended as an Integer for drawTitle to pop; nothing is
		// appended when no segment is marked.
		if (markedTitleIndex != -1) {
			text.add(new Integer(truncatedMarkedTitleIndex)); // add truncated
			// marked index at
			// the end of text
		}
		return text;
	}
	
	
	private String[] getTextTruncatedAtStart(final int width, final GC gc) {
		// Drops segments only from the front, measured without bold, and prefixes an ellipsis to
		// the new first segment; at least one segment always remains.
		int titleWidth = H_MARGIN + chevronSize.x + SPACING + getTitleWidth(gc,
				tabItemPanel.getText(), -1) + H_MARGIN;
		
		final List text = new LinkedList( Arrays.asList(tabItemPanel.getText()) );
		
		while(titleWidth > width && text.size() > 1) {
			text.remove(0);
			text.set(0,  TRUNCATING_STRING + SPACE + text.get(0));
			titleWidth = H_MARGIN + chevronSize.x + SPACING + getTitleWidth(gc,
					(String[]) text.toArray(new String[text.size()]), -1) + H_MARGIN;
		}
		return (String[]) text.toArray(new String[text.size()]);
	}	
}
