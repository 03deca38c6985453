/*
 * A styled text range, an SWT StyleRange with no foreground or background colour, that also
 * carries its text and an optional text widget model. Callers use activateLink, which checks
 * isEnabled and only then runs the subclass's doActivateLink. With no model the link counts as
 * enabled. similarTo and hashCode add the model and text to what StyleRange already compares.
 */
package com.zalralix.widgets.ui.link;

import com.zalralix.widgets.models.MiTextWidgetModel;

import org.eclipse.swt.custom.StyleRange;

public abstract class McLink extends StyleRange {

	private final String text;
	private MiTextWidgetModel model;

	public McLink(MiTextWidgetModel model, int start, int length, String text) {
		super(start, length, null, null);
		this.text = text;
		this.model = model;
	}

	protected McLink(int start, int length, String text) {
		this(null, start, length, text);
	}

	public void activateLink() {
		if (isEnabled()) {
			doActivateLink();
		}
	}

	public boolean isEnabled(){
		if(model != null){
			return this.model.isLinkEnabled();
		} else {
			return true;
		}
	}

	protected abstract void doActivateLink();

	public String getText() {
		return this.text;
	}

	protected MiTextWidgetModel getModel() {
		return this.model;
	}

	public void setModel(MiTextWidgetModel model) {
		this.model = model;
	}

	@Override
	public boolean similarTo(StyleRange style) {
		if (!(style instanceof McLink)) {
			return false;
		}
		final McLink that = (McLink) style;
		if (this.model == null) {
			if (that.model != null) {
				return false;
			}
		}
		else if (!this.model.equals(that.model)) {
			return false;
		}
		if (this.text == null) {
			if (that.text != null) {
				return false;
			}
		}
		else if (!this.text.equals(that.text)) {
			return false;
		}
		// Model and text both match, so the result falls to StyleRange's own style comparison.
		return super.similarTo(style);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Folds the model and text into the inherited hash with the usual 31 multiplier, a null
		// counting as 0.
		result = prime * result + (this.model == null ? 0 : this.model.hashCode());
		result = prime * result + (this.text == null ? 0 : this.text.hashCode());
		return result;
	}
}
