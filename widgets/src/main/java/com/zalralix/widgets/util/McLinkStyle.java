/*
 * Resolves how links are drawn in a widget into SWT colors and underline flags. McBuilder collects
 * optional values, and the first defined value for each property wins. build(Device) fills any
 * gaps with defaults read from the device's system colors. The resulting McLinkStyle is immutable
 * and exposes only getters.
 */
package com.zalralix.widgets.util;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.McColor;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;

final class McLinkStyle {

	private final boolean textUnderlined;
	private final boolean linkUnderlined;
	private final boolean linkUnderlinedOnHover;
	private final Color linkForeground;
	private final Color linkDisabledForeground;
	private final Color linkForegroundOnHover;

	private McLinkStyle(boolean textUnderlined, boolean linkUnderlined, boolean linkUnderlinedOnHover, Color linkForeground, Color linkDisabledForeground,
			Color linkForegroundOnHover) {
		this.textUnderlined = textUnderlined;
		this.linkUnderlined = linkUnderlined;
		this.linkUnderlinedOnHover = linkUnderlinedOnHover;
		this.linkForeground = linkForeground;
		this.linkDisabledForeground = linkDisabledForeground;
		this.linkForegroundOnHover = linkForegroundOnHover;
	}

	public boolean isTextUnderlined() {
		return textUnderlined;
	}

	public boolean isLinkUnderlined() {
		return linkUnderlined;
	}

	public boolean isLinkUnderlinedOnHover() {
		return linkUnderlinedOnHover;
	}

	public Color getLinkForeground() {
		return linkForeground;
	}

	public Color getLinkForegroundOnHover() {
		return linkForegroundOnHover;
	}

	public Color getLinkDisabledForeground() {
		return linkDisabledForeground;
	}

	public final static class McBuilder {
		/**
		 * Each setter below assigns only while its property is still undefined, so earlier calls
		 * take precedence: linkUnderlined with a defined true followed by one with false leaves
		 * true. Passing an empty option keeps the property open for a later call.
		 */
		private MiOpt<Boolean> textUnderlined = McOpt.none();
		private MiOpt<Boolean> linkUnderlined = McOpt.none();
		private MiOpt<Boolean> linkUnderlinedOnHover = McOpt.none();
		private MiOpt<Color> linkForeground = McOpt.none();
		/**
		 * No builder method sets this, so build always uses the device's normal-shadow system
		 * color for disabled links.
		 */
		private final MiOpt<Color> linkDisabledForeground = McOpt.none();
		private MiOpt<Color> linkForegroundOnHover = McOpt.none();

		public McBuilder textUnderlined(MiOpt<Boolean> _textUnderlined) {
			if (!this.textUnderlined.isDefined()) {
				this.textUnderlined = _textUnderlined;
			}
			return this;
		}

		public McBuilder linkUnderlined(MiOpt<Boolean> _linkUnderlined) {
			if (!this.linkUnderlined.isDefined()) {
				this.linkUnderlined = _linkUnderlined;
			}
			return this;
		}

		public McBuilder linkUnderlinedOnHover(MiOpt<Boolean> _linkUnderlinedOnHover) {
			if (!this.linkUnderlinedOnHover.isDefined()) {
				this.linkUnderlinedOnHover = _linkUnderlinedOnHover;
			}
			return this;
		}

		/**
		 * Wraps the SWT color as given; unlike linkForegroundPtr, it needs no resource lookup.
		 */
		public McBuilder linkForeground(Color _linkForegroundPtr) {
			if (!this.linkForeground.isDefined()) {
				this.linkForeground = McOpt.opt(_linkForegroundPtr);
			}
			return this;
		}

		public McBuilder linkForegroundOnHover(Color _linkForegroundOnHoverPtr) {
			if (!this.linkForegroundOnHover.isDefined()) {
				this.linkForegroundOnHover = McOpt.opt(_linkForegroundOnHoverPtr);
			}
			return this;
		}

		public McBuilder linkForegroundPtr(MiOpt<McColor> linkForegroundPtr) {
			// Converts the McColor to an SWT Color through the shared McResourceManager, and only
			// when no foreground is set yet and the option holds a value; otherwise no lookup
			// happens.
			if (!this.linkForeground.isDefined() && linkForegroundPtr.isDefined()) {
				McColor color = linkForegroundPtr.get();
				Color newLinkForeground = McResourceManager.getInstance().getColor(color.asRGB());
				this.linkForeground = McOpt.opt(newLinkForeground);
			}
			return this;
		}

		public McBuilder linkForegroundOnHoverPtr(MiOpt<McColor> linkForegroundOnHoverPtr) {
			if (!this.linkForegroundOnHover.isDefined() && linkForegroundOnHoverPtr.isDefined()) {
				McColor color = linkForegroundOnHoverPtr.get();
				Color newLinkForegroundOnHover = McResourceManager.getInstance().getColor(color.asRGB());
				this.linkForegroundOnHover = McOpt.opt(newLinkForegroundOnHover);
			}
			return this;
		}

		public McLinkStyle build(Device device) {
			// Defaults when unset: text and links are not underlined, links are underlined on
			// hover, and both the normal and hover link colors are the device's system blue. The
			// device must be non-null, because its system colors are read before any property is
			// checked.
			Color defaultLinkColor = device.getSystemColor(SWT.COLOR_BLUE);
			Color defaultDisabledColor = device.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
			return new McLinkStyle(this.textUnderlined.getElse(false), this.linkUnderlined.getElse(false), this.linkUnderlinedOnHover.getElse(true),
					this.linkForeground.getElse(defaultLinkColor), this.linkDisabledForeground.getElse(defaultDisabledColor),
					this.linkForegroundOnHover.getElse(defaultLinkColor));
		}
	}

}
