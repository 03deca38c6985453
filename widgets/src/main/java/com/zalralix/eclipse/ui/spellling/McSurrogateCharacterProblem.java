package com.zalralix.eclipse.ui.spellling;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * A character outside the Basic Multilingual Plane (a surrogate pair) or a lone surrogate, which
 * the server does not support.
 */
public class McSurrogateCharacterProblem extends McAbstractSpellingProblem {
	private final String message;

	public McSurrogateCharacterProblem(final int offset, final int length, final String message) {
		super(offset, length, new ICompletionProposal[0]);
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}

	@Override
	public void accept(final MiVisitor visitor) {
		visitor.surrogateCharacterProblem(this);
	}
}
