package com.zalralix.util.fonts;

/**
 * Identifies a font.
 */
public interface MiFontIdentifier {
}
