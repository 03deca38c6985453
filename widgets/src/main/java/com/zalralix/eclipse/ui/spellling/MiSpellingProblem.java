package com.zalralix.eclipse.ui.spellling;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * A problem found in a text: the half-open range [offset, offset + length) of UTF-16 indexes.
 */
public interface MiSpellingProblem {

	int getOffset();

	int getLength();

	/** Fixes with absolute offsets into the text; may be empty, never null. */
	ICompletionProposal[] getProposals();

	void accept(MiVisitor visitor);

	interface MiVisitor {

		void spellingProblem(McSpellingProblem problem);

		void grammarProblem(McGrammarProblem problem);

		void surrogateCharacterProblem(McSurrogateCharacterProblem problem);
	}
}
