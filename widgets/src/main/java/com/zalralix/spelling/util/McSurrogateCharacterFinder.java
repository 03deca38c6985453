/*
 * Finds each character outside the Basic Multilingual Plane, and each unpaired surrogate,
 * reporting it with its UTF-16 offset and length.
 */
package com.zalralix.spelling.util;

import com.zalralix.eclipse.ui.spellling.McSurrogateCharacterProblem;
import com.zalralix.eclipse.ui.spellling.MiSpellingProblem;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

public final class McSurrogateCharacterFinder {

	private McSurrogateCharacterFinder() {
	}

	/** One problem per surrogate pair (length 2) or lone surrogate (length 1) in text. */
	public static MiList<MiSpellingProblem> getSurrogateProblems(final String text) {
		final MiList<MiSpellingProblem> problems = McTypeSafe.createArrayList();
		int i = 0;
		while (i < text.length()) {
			final int codePoint = text.codePointAt(i);
			final int length = Character.charCount(codePoint);
			if (length == 2 || Character.isSurrogate(text.charAt(i))) {
				problems.add(new McSurrogateCharacterProblem(i, length,
						String.format("The character U+%04X is not supported.", Integer.valueOf(codePoint))));
			}
			i += length;
		}
		return problems;
	}
}
