/*
 * Presents a model's text as a label built on a read-only single-line SWT Text, so the value can
 * be focused and selected. The model's GUI value reaches the Text through modelValueChanged and
 * the inner McLabelListener, which shows the full value while the control has focus and otherwise
 * the value fitted to the width, with the full value as tooltip when they differ. Style is taken
 * from the model's widget style with the given default style as fallback. On disposal the widget
 * unregisters from the model and notifies the listeners added with addWidgetDisposedListener.
 */
package com.zalralix.widgets.ui;

import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.MiTextualWidget;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McUtils;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class McPlainLabelWidget implements MiListener, MiTextualWidget {
	// ~ instance fields ========================================================================================================================================== 
	private final MiList<MiWidgetDisposedListener> disposedListeners = McTypeSafe.createArrayList();
	private final Text textControl;
	private final MiWidgetStyle defaultWidgetStyle;
	private final MiTextWidgetModel model;
	private final int nonTextWidth;
	private final int nonTextHeight;
	private final McLabelListener labelListener;

	// ~ constructors ============================================================================================================================================= 

	public McPlainLabelWidget(final Composite parent, final MiTextWidgetModel model) {
		// Uses the theme's label style as the fallback style.
		this(parent, model, McStyleManager.getInstance().getTheme().getLabelStyle());
	}

	public McPlainLabelWidget(final Composite parent, final MiTextWidgetModel model, final MiWidgetStyle defaultWidgetStyle) {
		this.model = model;
		this.defaultWidgetStyle = defaultWidgetStyle;
		// getAlignment reads the model, so the model must be assigned first; the alignment is
		// fixed as a style bit when the Text is created.
		textControl = new Text(parent, SWT.READ_ONLY | SWT.SINGLE | getAlignment());
		// The caret position of the empty Text is taken as the inset on one side and doubled for
		// both, e.g. a caret at (3, 2) gives 6 and 4.
		nonTextWidth = 2 * textControl.getCaretLocation().x;
		nonTextHeight = 2 * textControl.getCaretLocation().y;
        // Must exist before updateWidgetStyle and modelValueChanged, which both call
        // processTextShortening.
        labelListener = new McLabelListener();
		updateWidgetStyle();
		modelValueChanged();
		model.addListener(this);
		textControl.addListener(SWT.FocusIn, labelListener);
		textControl.addListener(SWT.FocusOut, labelListener);
		textControl.addListener(SWT.MouseDown, labelListener);
		textControl.addListener(SWT.Resize, labelListener);
		textControl.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				if(model != null) {
					model.removeListener(McPlainLabelWidget.this);
					notifyDisposeListeners();
				}
			}
		});
	}

	// ~ methods ================================================================================================================================================== 
	@Override
	public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
		// A value change updates the text and then re-applies the style, which fits the text
		// again.
		if(changes.containsKey(MiBasicWidgetModel.VALUE_CHANGED) || changes.containsKey(MiBasicWidgetModel.RAW_VALUE_CHANGED)) {
			modelValueChanged();
			updateWidgetStyle();
		}
		if(changes.containsKey(MiBasicWidgetModel.WIDGET_STYLE_CHANGED)) {
			updateWidgetStyle();
		}
	}

	public MiTextWidgetModel getModel() {
		return model;
	}

	private void updateWidgetStyle() {
		final MiWidgetStyle currentWidgetStyle = getModel().getWidgetStyle();
		// The background copies the parent's at every style update.
		textControl.setBackground(textControl.getParent().getBackground());
		if(currentWidgetStyle.getForegroundColor().isDefined()) {
			textControl.setForeground(McResourceManager.getInstance().getColor(currentWidgetStyle.getForegroundColor().get().asRGB()));
		} else if(defaultWidgetStyle.getForegroundColor().isDefined()) {
			textControl.setForeground(McResourceManager.getInstance().getColor(defaultWidgetStyle.getForegroundColor().get().asRGB()));
		} else {
			// Null resets the Text to its platform default foreground.
			textControl.setForeground(null);
		}
		String fontName = McWidgetStyle.SYSTEM_FONT_NAME;
		int fontHeight = McWidgetStyle.SYSTEM_FONT_HEIGHT;
		int fontStyle = SWT.NONE;
		if(currentWidgetStyle.getFontName().isDefined()) {
			fontName = currentWidgetStyle.getFontName().get();
		} else if(defaultWidgetStyle.getFontName().isDefined()) {
			fontName = defaultWidgetStyle.getFontName().get();
		}
		if(currentWidgetStyle.getFontHeight().isDefined()) {
			fontHeight = currentWidgetStyle.getFontHeight().get();
		} else if(defaultWidgetStyle.getFontHeight().isDefined()) {
			fontHeight = defaultWidgetStyle.getFontHeight().get();
		}
		// Bold is set if either style enables it, so a model style that sets bold to false does
		// not override a bold default; italic follows the same rule.
		if(currentWidgetStyle.isBold().isDefined() && currentWidgetStyle.isBold().get()) {
			fontStyle |= SWT.BOLD;
		} else if(defaultWidgetStyle.isBold().isDefined() && defaultWidgetStyle.isBold().get()) {
			fontStyle |= SWT.BOLD;
		}
		if(currentWidgetStyle.isItalic().isDefined() && currentWidgetStyle.isItalic().get()) {
			fontStyle |= SWT.ITALIC;
		} else if(defaultWidgetStyle.isItalic().isDefined() && defaultWidgetStyle.isItalic().get()) {
			fontStyle |= SWT.ITALIC;
		}
		final McFontDescriptor fontDescriptor = new McFontDescriptor(fontName, fontHeight, fontStyle);
		textControl.setFont(McResourceManager.getInstance().getFont(fontDescriptor));
		// A new font changes text widths, so the shown text is fitted again.
		labelListener.processTextShortening();
	}

	private void modelValueChanged() {
		final String modelValue = getModel().getGuiValue(true, true);
		// Compared with the shown text, which may be the shortened form, so an unchanged value can
		// still trigger a refresh.
		if(!modelValue.equals(getText())) {
			textControl.setText(modelValue);
			labelListener.processTextShortening();
		}
	}

	@Override
	public int getBaseline() {
		// A GC is created for each call and disposed before returning.
		final GC gc = new GC(textControl);
		final FontMetrics fm = gc.getFontMetrics();
		final int baseline = fm.getAscent() + fm.getLeading();
		gc.dispose();
		return baseline;
	}

	@Override
	public Control getComponent() {
		return textControl;
	}

	@Override
	public int getNonTextWidth() {
		return nonTextWidth;
	}

	@Override
	public int getNonTextHeight() {
		return nonTextHeight;
	}

	@Override
	public String getText() {
		return textControl.getText();
	}

	private int getAlignment() {
		if(model.getWidgetStyle().getJustify().isDefined()) {
			return model.getWidgetStyle().getJustify().get().convertToSwtAlignment();
		}
		// Falls back to the model's default text alignment when the model's style sets no
		// justification.
		return model.getDefaultTextAlignment().convertToSwtAlignment();
	}

	private class McLabelListener implements Listener {
		// ~ instance fields ========================================================================================================================================
		/**
		 * The event time of the last focus-in. It is reset to -1 when the focus is lost or when a mouse-down arrives with the same event time.
		 */
		private int focusInTime = -1;
		/**
		 * Decides whether processTextShortening shows the full value or a fitted one.
		 */
		private boolean hasFocus = false;

		// ~ methods ================================================================================================================================================
		@Override
		public void handleEvent(final Event event) {
			switch(event.type) {
			case SWT.FocusIn:
				// Records when focus arrived so a mouse-down with the same event time can be
				// recognised as the click that gave focus.
				focusInTime = event.time;
				hasFocus = true;
				processTextShortening();
				// Focus shows the full value and applies the same selection call that the
				// mouse-down path uses to clear a click's selection.
				textControl.setSelection(textControl.getText().length(), 0);
				break;
			case SWT.FocusOut:
				hasFocus = false;
				textControl.clearSelection();
				processTextShortening();
				focusInTime = -1;
				break;
			case SWT.MouseDown:
				// Matching times mean this press gave the control focus; the reset makes the check
				// fire once per focus.
				if(focusInTime == event.time) {
					focusInTime = -1;
					// Clear the selection made by the click that gave the control focus
					textControl.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							if(textControl != null && !textControl.isDisposed()) {
								textControl.setSelection(textControl.getText().length(), 0);
							}
						}
					});
				}
				break;
			case SWT.Resize:
				processTextShortening();
				break;
			default:
				break;
			}
		}

		void processTextShortening() {
            // Always starts from the model's value, never the shown text, so a shortened text is
            // not shortened again.
            String modelText = model.getGuiValue(true, false);
			if(hasFocus) {
				textControl.setText(modelText);
			} else {
				// Not focused: the value is fitted to the width, with the Text's own font set on a
				// temporary GC.
				GC gc = new GC(textControl.getDisplay());
				gc.setFont(textControl.getFont());
                // Usable width is the control width minus both insets, e.g. 100 minus 6 gives 94
                // pixels.
                int width = textControl.getSize().x - nonTextWidth;
				String shortText = McUtils.getShortString(gc, modelText, width);
				gc.dispose();
				textControl.setText(shortText);
				// The tooltip carries the full value only when the shown text differs from it.
				if(!shortText.equals(modelText)) {
					textControl.setToolTipText(modelText);
				} else {
					textControl.setToolTipText(null);
				}
			}
		}
	}

	@Override
	public void addWidgetDisposedListener(final MiWidgetDisposedListener listener) {
		disposedListeners.add(listener);
	}

	private void notifyDisposeListeners() {
		// Called from the Text's dispose listener; listeners run in the order they were added.
		for(final MiWidgetDisposedListener listener : disposedListeners) {
			listener.widgetDisposed();
		}
	}

}
