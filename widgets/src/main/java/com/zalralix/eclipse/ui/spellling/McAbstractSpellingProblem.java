/*
 * Stores the text range and the fix proposals that every problem kind shares, and leaves accept to
 * the subclasses. getProposals returns a copy of the array, so callers cannot reorder or replace
 * the entries held here.
 */
package com.zalralix.eclipse.ui.spellling;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

abstract class McAbstractSpellingProblem implements MiSpellingProblem {
	private final int offset;
	private final int length;
	private final ICompletionProposal[] proposals;

	McAbstractSpellingProblem(final int offset, final int length, final ICompletionProposal[] proposals) {
		this.offset = offset;
		this.length = length;
		this.proposals = proposals;
	}

	@Override
	public int getOffset() {
		return this.offset;
	}

	@Override
	public int getLength() {
		return this.length;
	}

	@Override
	public ICompletionProposal[] getProposals() {
		return this.proposals.clone();
	}
}
