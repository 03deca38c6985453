/*
 * Splits a string into words at whitespace and comma characters and turns each word a link factory
 * recognises into a link placed at that word's offset and length. Separators inside parentheses do
 * not split, so a parenthesised part stays in one word. Unless setLinksFactories has been called,
 * the factories default on first use to a single URL link factory, and the first factory returning
 * a link wins.
 */
package com.zalralix.widgets.ui.link;

import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

public final class McLinkSplitter {

	private enum CurrentState {
		WORD, SPACES;
	}

	private static MiLinkFactory[] linksFactories;

	private McLinkSplitter() {
		// only to hide public constructor
	}

	// Add other split characters here
	private static final char ARRAY_OF_SPLIT_SYMBOLS[] = {' ', '\n', '\r', '\t',','};

	public static MiList<McLink> splitModelString(final String splitString) {
		if (splitString.length() == 0) {
			return McTypeSafe.<McLink> emptyList();
		}
		int startOfWord = 0, endOfWord = 0, parenthesisCount = 0;
		String currentWord = "";
		CurrentState currentState = CurrentState.WORD;
		// The state starts from the first character, so a leading separator does not close an
		// empty word.
		if (isOneOfSymbols(ARRAY_OF_SPLIT_SYMBOLS, splitString.charAt(0), parenthesisCount)) {
			currentState = CurrentState.SPACES;
		}
		else {
			currentState = CurrentState.WORD;
		}
		final MiList<McLink> listOfWords = McTypeSafe.<McLink> createArrayList(0);

		// Runs one step past the end so the last word is closed; e.g. "a b" gives words at (0,1)
		// and (2,1).
		for (int i = 0; i <= splitString.length(); i++) {
			if (i == splitString.length()) { // last word
				if (currentState == CurrentState.WORD) {
					endOfWord = i;
					final McLink link = getLink(currentWord, startOfWord, endOfWord - startOfWord);
					if (link != null) {
						listOfWords.add(link);
					}
					currentWord = "";
				}
			}
			else if (isOneOfSymbols(ARRAY_OF_SPLIT_SYMBOLS, splitString.charAt(i), parenthesisCount)) {
				if (currentState != CurrentState.SPACES) {
					endOfWord = i;
					final McLink link = getLink(currentWord, startOfWord, endOfWord - startOfWord);
					if (link != null) {
						listOfWords.add(link);
					}
					currentWord = "";
				}
				currentState = CurrentState.SPACES;
			}
			else {
				// While the count is above zero, isOneOfSymbols reports no separator, so "f(a, b)"
				// stays one word.
				if (splitString.charAt(i) == '(') { // Increase parenthesisCount
					parenthesisCount++;
				}
				else if (splitString.charAt(i) == ')') { // Decrease parenthesisCount
					parenthesisCount--;
				}
				if (currentState == CurrentState.SPACES) {
					startOfWord = i;
				}
				currentWord += splitString.charAt(i);
				currentState = CurrentState.WORD;
			}
		}
		// An empty result returns the shared empty list rather than the new array list.
		if(listOfWords.isEmpty()){
			return McTypeSafe.emptyList();
		}
		return listOfWords;
	}

	static boolean isOneOfSymbols(final char symbols[], final char s, final int parenthesisCount) {
		if (parenthesisCount > 0) {
			return false;
		}
		for (int i = 0; i < symbols.length; i++) {
			if (symbols[i] == s) {
				return true;
			}
		}
		return false;
	}

	private static McLink getLink(final String substring, final int start, final int length) {
		// Installs the default factory list lazily on first use.
		if (linksFactories == null) {
			linksFactories = new MiLinkFactory[] { new McUrlLinkFactory() };
		}
		for (MiLinkFactory linkFactory : linksFactories) {
			final McLink link = linkFactory.getLink(substring, start, length);
			if (link != null) {
				return link;
			}
		}
		return null;
	}

	public static void setLinksFactories(final MiLinkFactory[] linksFactories) {
		McLinkSplitter.linksFactories = linksFactories;
	}

}
