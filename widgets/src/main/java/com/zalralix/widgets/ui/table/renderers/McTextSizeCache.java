/*
 * Memoizes font-dependent text measurements: text extents, shortened strings and font metrics.
 * Each cache is keyed on the GC's current font, plus the text and, for shortened strings, the
 * width, so equal text in different fonts is cached separately. On a miss, the soft-cache
 * initializer asks the GC or McUtils for the value; hits never touch the GC.
 */
package com.zalralix.widgets.ui.table.renderers;

import com.zalralix.util.MiReference;
import com.zalralix.util.caching.McCacheInitializers;
import com.zalralix.util.caching.McCacheMap;
import com.zalralix.util.caching.MiCacheMap;
import com.zalralix.widgets.util.McUtils;

import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public final class McTextSizeCache {
    private final MiCacheMap<McUtils.McFontStringCacheKey, Point> textSizeCache = McCacheMap.create();
    private final MiCacheMap<McUtils.McFontStringIntCacheKey, String> shortStringCache = McCacheMap.create();
    private final MiCacheMap<McUtils.McFontCacheKey, FontMetrics> fontMetricsCache = McCacheMap.create();

    public Point getTextSize(final GC gc, final String text) {
        McUtils.McFontStringCacheKey key = getFontKey(gc, text);
        return textSizeCache.get(key, McCacheInitializers.<McUtils.McFontStringCacheKey, Point>softCache(new MiReference.MiInitializer<Point>() {
            @Override
            public Point initialize() {
                // Computed only on a cache miss, using the GC and text captured from the first
                // call for that key.
                return gc.stringExtent(text);
            }
        }));
    }

    /**
     * Returns the text unchanged, null included, unless it is wider than availableWidth and longer
     * than one character. Only then is a shortened version computed and cached per font, text and
     * width.
     */
    public String getShortString(final GC gc, final String text, final int availableWidth) {
        if(isEllipsisNeeded(gc, text, availableWidth)) {
            return shortStringCache.get(getFontKey(gc, text, availableWidth),
                                        McCacheInitializers.<McUtils.McFontStringIntCacheKey, String>softCache(new MiReference.MiInitializer<String>() {
                @Override
                public String initialize() {
                    return McUtils.getShortString(gc, text, availableWidth);
                }
            }));
        }

        return text;
    }

    private boolean isEllipsisNeeded(final GC gc, final String text, final int availableWidth) {
        if(text == null) {
            return false;
        }
        int textWidth = getTextSize(gc, text).x;
        // A single character is never shortened, however narrow the width.
        if(textWidth > availableWidth && text.length() > 1) {
            return true;
        }
        return false;
    }

    private McUtils.McFontCacheKey getFontKey(final GC gc) {
        return McUtils.createFontKey(gc.getFont());
    }

    private McUtils.McFontStringCacheKey getFontKey(final GC gc, final String text) {
        return McUtils.createFontKey(gc.getFont(), text);
    }

    private McUtils.McFontStringIntCacheKey getFontKey(final GC gc, final String text, final int width) {
        return McUtils.createFontKey(gc.getFont(), text, width);
    }

    /**
     * Font metrics are cached per font, so repeated calls with the same font skip
     * gc.getFontMetrics().
     */
    public FontMetrics getFontMetrics(final GC gc) {

        return fontMetricsCache.get(getFontKey(gc), McCacheInitializers.<McUtils.McFontCacheKey, FontMetrics>softCache(new MiReference.MiInitializer<FontMetrics>() {
            @Override
            public FontMetrics initialize() {
                return gc.getFontMetrics();
            }
        }));
    }

}
