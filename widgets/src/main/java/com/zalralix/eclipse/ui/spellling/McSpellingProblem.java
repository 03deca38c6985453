/*
 * Adds nothing to the shared range and proposals except accept, which dispatches to the visitor's
 * spelling case.
 */
package com.zalralix.eclipse.ui.spellling;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * A misspelt word; the proposals are its replacements.
 */
public class McSpellingProblem extends McAbstractSpellingProblem {

	public McSpellingProblem(final int offset, final int length, final ICompletionProposal[] proposals) {
		super(offset, length, proposals);
	}

	@Override
	public void accept(final MiVisitor visitor) {
		visitor.spellingProblem(this);
	}
}
