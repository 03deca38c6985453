/*
 * A grammar problem over a text range that carries a message next to its replacement proposals.
 * Its accept routes visitors to their grammar case.
 */
package com.zalralix.eclipse.ui.spellling;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class McGrammarProblem extends McAbstractSpellingProblem {
	private final String message;

	public McGrammarProblem(final int offset, final int length, final String message, final ICompletionProposal[] proposals) {
		super(offset, length, proposals);
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}

	@Override
	public void accept(final MiVisitor visitor) {
		visitor.grammarProblem(this);
	}
}
