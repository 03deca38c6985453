/*
 * An SWT styled-text field bound to a text widget model: it shows the model's GUI value, writes
 * user edits back, and reacts to the model's change events through changed(). Text is shown
 * formatted or raw, and full or shortened, depending on focus, closed state and style.
 * ignoreModification marks programmatic setText calls so the modify listener does not push them
 * back into the model. Spelling and surrogate-character problems, link ranges, shadow text, a
 * mandatory marker and a border are layered on through style ranges and paint listeners. Outside
 * key, focus, selection, wheel, verify-key and line-background listeners are kept in private lists
 * and fed from one listener of each kind installed on the superclass, while validation runs later
 * on the UI thread through one shared runnable.
 */
package com.zalralix.widgets.ui;

import com.zalralix.eclipse.ui.spellling.McGrammarProblem;
import com.zalralix.eclipse.ui.spellling.McSpellingProblem;
import com.zalralix.eclipse.ui.spellling.McSurrogateCharacterProblem;
import com.zalralix.eclipse.ui.spellling.MiSpellingProblem;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.spelling.McSpellingHandlerForClient;
import com.zalralix.spelling.MiSpellingHandlerForClient;
import com.zalralix.spelling.util.McSurrogateCharacterFinder;
import com.zalralix.ui.formats.McClientFormatsManager;
import com.zalralix.ui.formats.MiClientFormats;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.selection.MiSelectableControl;
import com.zalralix.ui.style.McSpellingStyle;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.McMenuItem;
import com.zalralix.widgets.MiMenuContributingWidget;
import com.zalralix.widgets.MiMultilineZalralixWidget;
import com.zalralix.widgets.events.MiModifiableWidget;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.tooltip.McDefaultToolTip;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.util.McDisplayEventScanner;
import com.zalralix.widgets.util.McModifierKeyStatus;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McUtils;
import com.zalralix.widgets.util.MiCellEditor;
import com.zalralix.widgets.util.MiModifierKeyListener;
import com.zalralix.widgets.util.MiWidgetTheme;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.LineBackgroundEvent;
import org.eclipse.swt.custom.LineBackgroundListener;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("javadoc")
public class McTextWidget<T extends MiTextWidgetModel> extends McCompoundWidget implements MiListener, MiModifierKeyListener, MiModifiableWidget, MiMultilineZalralixWidget, MiCellEditor<T>, MiSelectableControl, MiMenuContributingWidget {

	private static final Logger logger = LoggerFactory.getLogger(McTextWidget.class);

	/**
	 * Dead-key characters that setText drops from the end of the current text on macOS before
	 * comparing it with the new text.
	 */
	private static final String DIAERESIS = Character.toString('\250');
	private static final String ACUTE = Character.toString('\264');

	/**
	 * Read-only wrapping label with a vertical scroll bar, using the theme's multiline label
	 * style.
	 */
	public static <X extends MiTextWidgetModel> McTextWidget<X> createMultilineLabel(Composite parent, X model) {
		return new McTextWidget<>(parent, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY, model, (McStyleManager.getInstance().getTheme().getMultilineLabelStyle()));
	}

	/**
	 * Single-line read-only label using the theme's label style.
	 */
	public static McTextWidget createLabel(Composite parent, MiTextWidgetModel model) {
		return createLabel(parent, model, McStyleManager.getInstance().getTheme().getLabelStyle());
	}

	public static <X extends MiTextWidgetModel> McTextWidget<X> createLabel(Composite parent, X model, MiWidgetStyle style) {
		return new McTextWidget<>(parent, SWT.SINGLE | SWT.READ_ONLY, model, style);
	}

	/**
	 * Passes the style before the model, so this call binds directly to the private constructor
	 * and, unlike the other factories, does not OR in BASIC_TEXT_STYLE.
	 */
	public static <X extends MiTextWidgetModel> McTextWidget<X> createTextField(Composite parent, X model) {
		return new McTextWidget<>(parent, SWT.NONE, McStyleManager.getInstance().getTheme().getTextBasedFieldStyle(), model);
	}

	/**
	 * Goes through the protected constructor, so BASIC_TEXT_STYLE is added to SWT.NONE.
	 */
	public static <X extends MiTextWidgetModel> McTextWidget<X> createTextField(Composite parent, X model, MiWidgetStyle style) {
		return new McTextWidget<>(parent, SWT.NONE, model, style);
	}

	/**
	 * Bordered, wrapping, vertically scrolling field. When isMultilineDataType is false, the
	 * theme's multiline style is copied with spell checking turned off.
	 */
	public static <X extends MiTextWidgetModel> McTextWidget<X> createMultilineWidget(Composite parent, X model, boolean isMultilineDataType) {
		MiWidgetTheme theme = McStyleManager.getInstance().getTheme();
		final MiWidgetStyle defaultStyle;
		MiWidgetStyle defaultMultilineStyle = theme.getMultilineTextFieldStyle();
		if (isMultilineDataType) {
			defaultStyle = defaultMultilineStyle;
		} else {
			defaultStyle = McWidgetStyle.McBuilder.of(defaultMultilineStyle).setSpelling(McSpellingStyle.noSpellCheck()).build();
		}
		int flags = SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP;
		return new McTextWidget<>(parent, flags, model, defaultStyle);
	}

	private final MiList<MiWidgetDisposedListener> disposedListeners = McTypeSafe.createArrayList();
	/**
	 * True while the value is shown in edit mode; it is passed to model.getLinks and getGuiValue,
	 * so links and text follow the same mode.
	 */
	private boolean editModeFlag = false;
	/**
	 * Becomes false after user edits or raw value changes, so text and links come from the
	 * unformatted value until the next formatted refresh.
	 */
	private boolean useFormattingFlag = true;
	/**
	 * Link under the mouse when the hover effect applies; the mouseUp handler activates it.
	 */
	private MiOpt<McLink> hoveredLink = McOpt.none();
	/**
	 * Set by the mouse track listener. Link lookup, problem tooltips and hover styling happen only
	 * while it is true.
	 */
	private boolean mouseOverWidget = false;
	/**
	 * Last result of model.isValueValid(), read by the border painter.
	 */
	private boolean validValue = true;
	/**
	 * When true, focus gain selects all text at once and again from the post-focus runnable; when
	 * false, the runnable puts the caret at the end instead.
	 */
	private boolean sendLateSelectAll = true;

	public static final int BASIC_TEXT_STYLE = 0x22000000;
	/**
	 * SWT style bit sets; the constructor adds MULTILINE_TEXT_STYLE for multiline default styles.
	 */
	public static final int DESCRIPTION_STYLE = SWT.WRAP | SWT.MULTI | SWT.READ_ONLY;
	public static final int MULTILINE_TEXT_STYLE = SWT.MULTI | SWT.WRAP | SWT.V_SCROLL;

	/**
	 * Pixels kept between the caret line and the edge of a ScrolledComposite viewport in
	 * showStyledTextIn.
	 */
	private static final int VISIBILITY_MARGIN = 4;

	/**
	 * Underline color for spelling problems; the next two colors are for grammar problems and
	 * surrogate-character problems.
	 */
	private static final RGB SPELLING_ERROR_RGB = new RGB(252, 76, 63);

	private static final RGB GRAMMAR_ERROR_RGB = new RGB(89, 176, 99);

	private static final RGB ILLEGAL_ERROR_RGB = new RGB(255, 140, 0);

	/**
	 * Set around programmatic setText calls so the modify listener re-checks spelling instead of
	 * writing the text into the model.
	 */
	private boolean ignoreModification;
	private T model;
	private final MiList<SelectionListener> selectionListeners = McTypeSafe.createArrayList();
	private final MiList<KeyListener> keyListeners = McTypeSafe.createArrayList();
	private final MiList<FocusListener> focusListeners = McTypeSafe.createArrayList();
	private final MiList<MouseWheelListener> mouseWheelListeners = McTypeSafe.createArrayList();
	private final MiList<VerifyKeyListener> verifyKeyListeners = McTypeSafe.createArrayList();
	private final MiList<LineBackgroundListener> lineBackgroundListeners = McTypeSafe.createArrayList();
	/**
	 * Swallows Enter unless Alt is held; it sits in verifyKeyListeners only while the applied
	 * style is multiline.
	 */
	private final VerifyKeyListener blockingVerifyListener;
	private final MouseListener linkMouseListener;
	private final MouseMoveListener linkMouseMoveListener;
	/**
	 * Shared by the control listener and by direct calls with a null event after value or style
	 * changes.
	 */
	private final ControlListener resizeHandler = new McTextWidgetResizeHandler();
	private final TraverseListener blockingTraverseListener;
	/**
	 * One shared runnable for border refresh, spell check and invalid-state notification,
	 * scheduled by processUpdateInvalidState.
	 */
	final McDelayedUpdateAction delayedUpdate;
	/**
	 * Validation delay from the style manager, used as the timerExec delay after edits.
	 */
	private final int delay = McStyleManager.getInstance().getValidationDelay();
	/**
	 * Cleared by SET_FOCUS_WO_SELECTION_EVENT to skip one late select-all; the post-focus runnable
	 * sets it back to true.
	 */
	private boolean selectAllNextFocusGain = true;
	/**
	 * Current modifier mask from the display event scanner. Links in editable fields react to
	 * hover only when it equals SWT.MOD1 exactly.
	 */
	private int keyModifiersStateMask = 0;
	private IPropertyChangeListener clientFormatsListener;
	private final MiList<MiInvalidStateChangeListener> invalidStateListeners = McTypeSafe.createArrayList();

	/**
	 * Set by setModel; the next post-focus run untouches the new model and then clears the flag.
	 */
	private boolean modelReplacedBeforeFocus = false;
	/**
	 * Shadow title that is painted while the text is empty.
	 */
	private MiText backgroundText = McText.undefined();
	private final McDefaultToolTip tooltip;
	/**
	 * Rebuilt on each checkSpelling call: spellingProblems only when spell checking applies,
	 * illegalCharacterProblems on every call.
	 */
	private final MiList<MiSpellingProblem> spellingProblems = McTypeSafe.createArrayList();
	private final MiList<MiSpellingProblem> illegalCharacterProblems = McTypeSafe.createArrayList();

	protected McTextWidget(Composite parent, int style, T widgetModel, MiWidgetStyle defaultStyle) {
		// ORs in BASIC_TEXT_STYLE. The swapped argument order is what separates
		// this overload from the private one.
		this(parent, style | BASIC_TEXT_STYLE, defaultStyle, widgetModel);
	}

	private McTextWidget(Composite parent, int style, MiWidgetStyle defaultStyle, T widgetModel) {
		// Multiline default styles add MULTILINE_TEXT_STYLE and all others add SWT.SINGLE.
		// READ_ONLY is added only when the style defines read-only as true.
		super(parent, style |
				(defaultStyle.isMultiline() ? MULTILINE_TEXT_STYLE : SWT.SINGLE) |
				(defaultStyle.isReadOnly().isDefined() && defaultStyle.isReadOnly().get() ? SWT.READ_ONLY : 0),
				defaultStyle);
		McAssert.assertNotNull(widgetModel, "Widget model must be non-null");
		// Created before setModel, which can schedule it through processUpdateInvalidState.
		this.delayedUpdate = new McDelayedUpdateAction();
		this.blockingVerifyListener = new VerifyKeyListener() {
			@Override
			public void verifyKey(VerifyEvent event) {
				// Both Enter keys are vetoed, so plain Enter inserts no line break; Alt+Enter
				// passes through.
				if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
					if ((event.stateMask & SWT.ALT) == 0) { // not ALT+CR
						event.doit = false;
					}
				}
			}
		};
		// Clears the native tooltip, since tooltips are shown by the McDefaultToolTip. It starts
		// inactive until processUpdateTooltip or a problem message activates it.
		setToolTipText(null);
		tooltip = new McDefaultToolTip(this);
		tooltip.setHideOnMouseDown(true);
		tooltip.setShift(new org.eclipse.swt.graphics.Point(10, 10));
		tooltip.deactivate();

		// Runs after the tooltip and delayed action exist, because it refreshes text, tooltip and
		// validation. The modify and focus listeners are not installed yet, so this first value is
		// not written back to the model.
		setModel(widgetModel);

		McMouseUpFixer.fix(this);

		// Mouse moves restyle links and show problem tooltips only after mouseEnter has set
		// mouseOverWidget.
		linkMouseMoveListener = new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				if (mouseOverWidget) {
					final org.eclipse.swt.graphics.Point cursorLocation = new org.eclipse.swt.graphics.Point(e.x, e.y);
					updateLinksStyles(cursorLocation);
					updateSpellCheckingTooltip(cursorLocation);
				}
			}
		};
		// Only a left-button release over a hovered link activates it.
		linkMouseListener = new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (hoveredLink.isDefined() && e.button == 1) {
					hoveredLink.get().activateLink();
				}
			}
		};
		// Enter and exit toggle the hover state used for the border highlight; exit also clears
		// link hover styling.
		final MouseTrackAdapter mouseTrackListener = new MouseTrackAdapter() {
			@Override
			public void mouseEnter(org.eclipse.swt.events.MouseEvent e) {
				mouseOverWidget = true;
				updateBorder();
			}

			@Override
			public void mouseExit(org.eclipse.swt.events.MouseEvent e) {
				mouseOverWidget = false;
				updateBorder();
				updateLinksStyles();
			}
		};
		addMouseTrackListener(mouseTrackListener);

		// Any change in client formats re-renders the value with formatting.
		clientFormatsListener = event -> updateValueFromModel(true);

		MiOpt<MiClientFormats> clientFormats = McClientFormatsManager.getInstance().getClientFormats();
		if (clientFormats.isDefined()) {
			clientFormats.get().addPropertyChangeListener(clientFormatsListener);
		}

		// Applying the model style also installs or removes the Enter-blocking listener, through
		// the updateWidgetStyle override.
		updateWidgetStyle(model.getWidgetStyle());

		updateValueFromModel(true);

		// Undoes each outside registration made by this widget (model listener, traverse blocker,
		// modifier key listener and client formats listener), then informs widget-disposed
		// listeners.
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(org.eclipse.swt.events.DisposeEvent e) {
				if (model != null) {
					model.removeListener(McTextWidget.this);
				}
				releaseTraverse();
				McDisplayEventScanner.getInstance().removeModifierKeyListener(McTextWidget.this);
				MiOpt<MiClientFormats> clientFormats = McClientFormatsManager.getInstance().getClientFormats();
				if (clientFormats.isDefined()) {
					clientFormats.get().removePropertyChangeListener(clientFormatsListener);
				}
				notifyDisposeListeners();
			}
		});

		// Routes SWT events into the private listener lists. This must follow setModel, as noted
		// above.
		installAllListeners();
		// Paints the shadow text first, then the border. The border highlight depends on hover or
		// focus, and its state colors depend on closed/waiting and the last validation result.
		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				drawBackgroundText(e.gc);
				if (hasBorderStyle()) {
					org.eclipse.swt.graphics.Point clientSize = new org.eclipse.swt.graphics.Point(getClientArea().width, getClientArea().height);
					McControlRenderer.drawWidgetBorder(e.gc, clientSize, mouseOverWidget || isFocused(), model.isClosed() || model.isWaiting(), validValue);
				}
			}
		});

		// Only Escape and Return may traverse out of the field, and every other traversal such as
		// Tab is cancelled. For multiline styles, Tab traversal is cancelled explicitly as well.
		blockingTraverseListener = new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				e.doit = e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN;
				if (getDefaultStyle().isMultiline() && (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS)) {
					e.doit = false;
				}
			}
		};
		addTraverseListener(blockingTraverseListener);
	}

	/**
	 * Recomputes both problem lists from the current text, then reapplies styles. Native spelling
	 * and grammar problems are collected only when the field is editable and spelling is enabled;
	 * surrogate-character problems are collected in every case.
	 */
	private void checkSpelling() {
		spellingProblems.clear();
		illegalCharacterProblems.clear();

		if (shouldCheckSpelling()) {
			MiSpellingHandlerForClient spellingHandlerForClient = McSpellingHandlerForClient.getHandler();
			MiOpt<Locale> spellingLocale = this.getSpellingLocale();
			MiList<MiSpellingProblem> nativeSpellingProblems = spellingHandlerForClient.checkSpelling(this.getText(), spellingLocale);
			spellingProblems.addAll(nativeSpellingProblems);
		}

		MiList<MiSpellingProblem> surrogateProblems = McSurrogateCharacterFinder.getSurrogateProblems(getText());
		illegalCharacterProblems.addAll(surrogateProblems);

		updateSpellingStyle();
	}

	/**
	 * Spelling-list problems take precedence over illegal characters. Grammar and surrogate
	 * problems replace the tooltip with their message, and a plain spelling problem leaves the
	 * tooltip as it is. With no problem, the normal tooltip is restored through
	 * processUpdateTooltip.
	 */
	private void updateSpellCheckingTooltip(org.eclipse.swt.graphics.Point cursor) {
		MiOpt<MiSpellingProblem> spellingProblem = getSpellingProblemUnderCursor(cursor);
		MiOpt<MiSpellingProblem> problem;
		if (spellingProblem.isDefined()) {
			problem = spellingProblem;
		} else {
			problem = getIllegalCharacterProblemUnderCoursor(cursor);
		}
		if (problem.isDefined()) {
			problem.get().accept(new MiSpellingProblem.MiVisitor() {
				@Override
				public void spellingProblem(McSpellingProblem problem) {}

				@Override
				public void grammarProblem(McGrammarProblem problem) {
					setModelTooltip(McText.text(problem.getMessage()));
				}

				@Override
				public void surrogateCharacterProblem(McSurrogateCharacterProblem problem) {
					setModelTooltip(McText.text(problem.getMessage()));
				}
			});
		} else {
			processUpdateTooltip();
		}
	}

	/**
	 * Spelling problems are looked up only while hovered and while spell checking applies.
	 */
	private MiOpt<MiSpellingProblem> getSpellingProblemUnderCursor(org.eclipse.swt.graphics.Point cursorLocation) {
		boolean isSpellingProblemExpected = mouseOverWidget && shouldCheckSpelling();
		return getProblemUnderCoursor(isSpellingProblemExpected, cursorLocation, spellingProblems);
	}

	/**
	 * Illegal characters are looked up while hovered and editable, whatever the spelling setting.
	 */
	private MiOpt<MiSpellingProblem> getIllegalCharacterProblemUnderCoursor(org.eclipse.swt.graphics.Point cursorLocation) {
		boolean isIllegalCharacterExpected = mouseOverWidget && this.getEditable();
		return getProblemUnderCoursor(isIllegalCharacterExpected, cursorLocation, illegalCharacterProblems);
	}

	/**
	 * Returns the first problem whose half-open range [offset, offset + length) holds the
	 * character offset under the point: for offset 5 and length 3, offsets 5 to 7 match and 8 does
	 * not. getOffsetAtLocation throws IllegalArgumentException when the point is not over a
	 * character, and that case yields none.
	 */
	private MiOpt<MiSpellingProblem> getProblemUnderCoursor(boolean isProblemExpected, org.eclipse.swt.graphics.Point cursorLocation, MiList<MiSpellingProblem> problems) {
		if (isProblemExpected) {
			int offsetAtLocation = -1;
			try {
				offsetAtLocation = getOffsetAtLocation(cursorLocation);
				for (MiSpellingProblem problem : problems) {
					if (problem.getOffset() <= offsetAtLocation && offsetAtLocation < problem.getOffset() + problem.getLength()) {
						return McOpt.opt(problem);
					}
				}
			} catch (IllegalArgumentException e) {}
		}
		return McOpt.none();
	}

	private boolean shouldCheckSpelling() {
		if (getEditable() && isSpellingEnabled()) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a range over [offset, offset + length) from a widget style. Bold, italic and
	 * underline apply only when defined as true, and colors only when defined.
	 */
	private StyleRange widgetStyleToStyleRange(MiWidgetStyle widgetStyle, int offset, int length) {
		StyleRange styleRange = new StyleRange();
		styleRange.start = offset;
		styleRange.length = length;
		styleRange.font = widgetStyle.getFont(getFont());
		if (widgetStyle.isBold().getElse(false)) {
			styleRange.fontStyle |= SWT.BOLD;
		}
		if (widgetStyle.isItalic().getElse(false)) {
			styleRange.fontStyle |= SWT.ITALIC;
		}
		if (widgetStyle.getBackgroundColor().isDefined()) {
			styleRange.background = McResourceManager.getInstance().getColor(widgetStyle.getBackgroundColor().get().asRGB());
		}
		if (widgetStyle.getForegroundColor().isDefined()) {
			styleRange.foreground = McResourceManager.getInstance().getColor(widgetStyle.getForegroundColor().get().asRGB());
		}
		if (widgetStyle.isUnderline().getElse(false)) {
			styleRange.underline = true;
		}
		return styleRange;
	}

	/**
	 * Clears earlier style ranges by applying one plain range over the whole text, then underlines
	 * each problem in its category color. Link styles are applied last so they sit on top; an
	 * empty text stops right after the reset.
	 */
	private void updateSpellingStyle() {
		StyleRange defaultStyleRange = new StyleRange();
		defaultStyleRange.start = 0;
		defaultStyleRange.length = getCharCount();
		setStyleRange(defaultStyleRange);
		if (defaultStyleRange.length == 0) {
			return;
		}

		MiWidgetStyle spellingProblemStyle = getSpellingProblemStyle();
		MiList<MiSpellingProblem> problems = McTypeSafe.arrayList().appendAll(spellingProblems).appendAll(illegalCharacterProblems);
		for (final MiSpellingProblem spellingProblem : problems) {
			final StyleRange styleRange = widgetStyleToStyleRange(spellingProblemStyle, spellingProblem.getOffset(), Math.min(spellingProblem.getLength(), defaultStyleRange.length));

			spellingProblem.accept(new MiSpellingProblem.MiVisitor() {

				@Override
				public void spellingProblem(McSpellingProblem problem) {
					styleRange.underlineColor = McResourceManager.getInstance().getColor(SPELLING_ERROR_RGB);

				}

				@Override
				public void grammarProblem(McGrammarProblem problem) {
					styleRange.underlineColor = McResourceManager.getInstance().getColor(GRAMMAR_ERROR_RGB);
				}

				@Override
				public void surrogateCharacterProblem(McSurrogateCharacterProblem problem) {
					styleRange.underlineColor = McResourceManager.getInstance().getColor(ILLEGAL_ERROR_RGB);
				}
			});

			styleRange.underlineStyle = SWT.UNDERLINE_ERROR;
			setStyleRange(styleRange);
		}

		updateLinksStyles();
	}

	/**
	 * Primary style with underline forced on, so every problem range is underlined.
	 */
	private MiWidgetStyle getSpellingProblemStyle() {
		return McWidgetStyle.McBuilder.of(getPrimaryStyle()).setUnderline(true).build();
	}

	/**
	 * Paints the shadow title on the first line only when the text is empty, shortened to the
	 * width left after margins. Nothing is drawn when shortening leaves an empty string.
	 */
	private void drawBackgroundText(GC gc) {
		if (backgroundText.isDefined() && getText().isEmpty()) {
			final int textOffset = getInitLeftMargin();
			String shadowTitle = McUtils.getShortString(gc, backgroundText.asString(), getClientArea().width - getNonTextWidth());
			if ((shadowTitle != null) && !(shadowTitle.isEmpty())) {
				gc.setForeground(McResourceManager.getInstance().getColor(McStyleManager.getInstance().getCurrentTheme().getShadowText()));
				gc.setFont(McResourceManager.getInstance().getFont(getBackgroundTextFont()));
				gc.drawText(shadowTitle, textOffset, getLinePixel(0), true);
			}
		}
		setAlwaysShowScrollBars(false);
	}

	private void setBackgroundText(MiText backgroundText) {
		this.backgroundText = backgroundText;
	}

	/**
	 * Removes the traverse blocker so keys traverse normally again; the dispose listener calls it
	 * as well.
	 */
	public void releaseTraverse() {
		if (blockingTraverseListener != null) {
			removeTraverseListener(blockingTraverseListener);
		}
	}

	@Override
	public T getModel() {
		return model;
	}

	/**
	 * Answers the model's GET_CARET_POSITION_EVENT by pushing the current caret offset.
	 */
	private void updateFieldCaretPosition() {
		model.updateCaretPosition(getCaretOffset());
	}

	@Override
	public int getBaseline() {
		return super.getBaseline() + getTopMargin();
	}

	@Override
	public Control getComponent() {
		return this;
	}

	/**
	 * Without a width hint, non-editable widgets grow to fit the whole formatted value plus
	 * margins. Other single-line widgets also reserve a share for the secondary field: with a text
	 * width of 80 and a ratio of 20, (80 * 20 + 1) / (100 - 20) = 20, so the secondary field gets
	 * 20 of 100 pixels, capped at its own extent, plus spacing. Without a height hint, single-line
	 * widgets grow to the secondary field's height.
	 */
	@Override
	public org.eclipse.swt.graphics.Point computeSize(int wHint, int hHint, boolean changed) {
		org.eclipse.swt.graphics.Point size = super.computeSize(wHint, hHint, changed);
		final String guiValue = getModel().getGuiValue(true, false);
		if ((!getEditable() && (wHint == -1))) {
			int stringWidth = McUtils.getTextSize(getFont(), guiValue).x;
			int preferredLabelWidth = stringWidth + getNonTextWidth();
			if (size.x < preferredLabelWidth) {
				size.x = preferredLabelWidth;
			}
		} else if ((getStyle() & SWT.SINGLE) != 0) {
			if (wHint == -1) {
				final int stringWidth = McUtils.getTextSize(getFont(), guiValue).x;
				final int preferredPrimaryWidth = stringWidth + getNonTextWidth();
				int preferredSecondaryWidth = 0;
				if (getSecondaryFieldTextExtent().x > 0) {
					final int persentageBase = 100;
					preferredSecondaryWidth = Math.min(getSecondaryFieldTextExtent().x,
							(stringWidth * McStyleManager.getInstance().getSecondaryFieldRatio() + 1) / (persentageBase - McStyleManager.getInstance().getSecondaryFieldRatio())) +
							McUtils.getCompoundFieldSpacing(getFont());
				}
				final int preferredWidth = preferredPrimaryWidth + preferredSecondaryWidth;
				if (size.x < preferredWidth) {
					size.x = preferredWidth;
				}
			}
			if (hHint == -1) {
				final int secondaryFieldHeight = calculateSecondaryFieldSize().y + getNonTextHeight();
				if (size.y < secondaryFieldHeight) {
					size.y = secondaryFieldHeight;
				}
			}
		}
		return size;
	}

	/**
	 * Picks the tooltip in this order. First the full value, when single-line text or its
	 * secondary field does not fit; then the shadow title, when it is defined and too wide; then
	 * the link hint, when the editable field has links; otherwise the model tooltip. The compound
	 * variants append the model tooltip.
	 */
	private void processUpdateTooltip() {
		if (!isDisposed()) {
			final String fullText = model.getGuiValue(true, false);
			final MiText shadowTitle = model.getShadowTitle();
			int textWidth = McUtils.getTextSize(getFont(), fullText).x;
			int shadowTitleWidth = McUtils.getTextSize(getFont(), shadowTitle.asString()).x;
			MiText modelToolTip = model.getTooltip();
			if (!isMultiline() && (textWidth + getNonTextWidth() > getClientArea().width || getSecondaryFieldTextExtent().x > calculateSecondaryFieldSize().x)) {
				setCompoundToolTip(fullText, modelToolTip);
			} else if (shadowTitle.isDefined() && shadowTitleWidth + getNonTextWidth() >= getClientArea().width) {
				setCompoundToolTip(shadowTitle.asString(), modelToolTip);
			} else if (isLinkTooltipNeeded()) {
				setCompoundLinkTooltip(modelToolTip);
			} else {
				setModelTooltip(modelToolTip);
			}
		}
	}

	/**
	 * The link hint is needed only in editable fields, where a link reacts to hover only while
	 * MOD1 is held (see updateLinksStyles).
	 */
	private boolean isLinkTooltipNeeded() {
		if (getEditable() && !model.getLinks(useFormattingFlag, editModeFlag).isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Joins the text, secondary-field text, link hint and model tooltip with newlines, and strips
	 * mnemonics before activating the tooltip.
	 */
	private void setCompoundToolTip(String text, MiText modelToolTip) {
		StringBuilder compoundTooltip = new StringBuilder(text);

		appendSecondaryFieldTooltip(compoundTooltip);
		appendLinkTooltip(compoundTooltip);
		appendModelTooltip(compoundTooltip, modelToolTip);

		tooltip.setText(McUtils.stripMnemonics(compoundTooltip.toString()));
		tooltip.activate();
	}

	private void appendLinkTooltip(StringBuilder compoundTooltip) {
		if (isLinkTooltipNeeded()) {
			compoundTooltip.append("\n");
			compoundTooltip.append(McUITexts.linkTooltip());
		}
	}

	private void appendModelTooltip(StringBuilder compoundTooltip, MiText modelToolTip) {
		if (modelToolTip.isDefined()) {
			compoundTooltip.append("\n");
			compoundTooltip.append(modelToolTip.asString());
		}
	}

	private void setCompoundLinkTooltip(MiText modelToolTip) {
		StringBuilder compoundTooltip = new StringBuilder(McUITexts.linkTooltip());
		appendModelTooltip(compoundTooltip, modelToolTip);
		tooltip.setText(McUtils.stripMnemonics(compoundTooltip.toString()));
		tooltip.activate();
	}

	/**
	 * Deactivates the tooltip when the model defines none.
	 */
	private void setModelTooltip(MiText modelToolTip) {
		if (modelToolTip.isDefined()) {
			tooltip.setText(modelToolTip.asString());
			tooltip.activate();
		} else {
			tooltip.deactivate();
		}
	}

	/**
	 * Uses the current pointer position, mapped into widget coordinates, for callers that have no
	 * mouse event.
	 */
	private void updateLinksStyles() {
		if (!isDisposed()) {
			org.eclipse.swt.graphics.Point cursorLocation = toControl(getDisplay().getCursorLocation());
			updateLinksStyles(cursorLocation);
		}
	}

	/**
	 * The hover effect applies in every non-editable field, but in editable fields only while the
	 * modifier mask equals SWT.MOD1 exactly, so MOD1 plus Shift does not count. The hovered link
	 * gets the link cursor, and link style ranges are reapplied on every call.
	 */
	private void updateLinksStyles(org.eclipse.swt.graphics.Point cursorLocation) {
		MiList<McLink> links = model.getLinks(useFormattingFlag, editModeFlag);

		final boolean dynamicLinkKeyModifierPressed = SWT.MOD1 == keyModifiersStateMask;
		final boolean hoverEffect = (!getEditable() || dynamicLinkKeyModifierPressed);
		MiOpt<McLink> linkUnderCursor = getLinkUnderCursor(cursorLocation, links);
		Cursor cursor = null;
		if (linkUnderCursor.isDefined() && hoverEffect) {
			hoveredLink = linkUnderCursor;
			cursor = McStyleManager.getInstance().getLinkCursor();
		} else {
			hoveredLink = McOpt.none();
		}

		if (getCursor() != cursor) {
			setCursorForLocation(cursor, cursorLocation);
		}
		for (final StyleRange styleRange : McUtils.getLinksStyleRanges(getDisplay(), model.getWidgetStyle(), getDefaultStyle(), links, hoveredLink, getCharCount())) {
			setStyleRange(styleRange);
		}
	}

	/**
	 * Sets the cursor only when findPartByCoordinates finds no compound part at the point.
	 */
	void setCursorForLocation(Cursor newCursor, org.eclipse.swt.graphics.Point cursorLocation) {
		if (findPartByCoordinates(cursorLocation) == null) {
			setCursor(newCursor);
		}
	}

	/**
	 * Handles each change id present, in this fixed order, so a batch holding both VALUE_CHANGED
	 * and RAW_VALUE_CHANGED ends with the raw value shown. A negative caret position hides the
	 * caret instead of moving it.
	 */
	public void changed(Map<McAbstractChangeId<?>, MiChange> changes) {
		if (changes.containsKey(MiBasicWidgetModel.VALUE_CHANGED)) {
			handleValueChanges();
		}
		if (changes.containsKey(MiBasicWidgetModel.RAW_VALUE_CHANGED)) {
			handleRawValueChanges();
		}
		if (changes.containsKey(MiBasicWidgetModel.CHANGE_CARET_POSITION_EVENT)) {
			int newCaretPosition = model.getFieldCaretPosition();
			if (newCaretPosition < 0) {
				hideCaret();
			} else {
				setSelection(new org.eclipse.swt.graphics.Point(newCaretPosition, newCaretPosition));
			}
		}
		if (changes.containsKey(MiBasicWidgetModel.GET_CARET_POSITION_EVENT)) {
			updateFieldCaretPosition();
		}
		if (changes.containsKey(MiBasicWidgetModel.WIDGET_STYLE_CHANGED)) {
			updateWidgetStyle(model.getWidgetStyle());
			resizeHandler.controlResized(null); // shortening again with the new font
		}
		if (changes.containsKey(MiBasicWidgetModel.CLOSED_STATE_CHANGED)) {
			updateEditableState();
		}
		if (changes.containsKey(MiBasicWidgetModel.WAITING_STATE_CHANGED)) {
			updateEditableState();
		}
		if (changes.containsKey(MiBasicWidgetModel.MANDATORY_STATE_CHANGED)) {
			updateMandatoryState();
		}
		if (changes.containsKey(MiBasicWidgetModel.SHADOW_TITLE_CHANGED)) {
			updateShadowTitle();
		}
		if (changes.containsKey(MiBasicWidgetModel.SET_FOCUS_EVENT) ||
				changes.containsKey(MiBasicWidgetModel.SET_FOCUS_ON_TAB_EVENT) ||
				changes.containsKey(MiBasicWidgetModel.SET_FOCUS_ON_SHIFT_TAB_EVENT)) {
			setFocus();
		}
		// Suppresses one late select-all before focusing.
		if (changes.containsKey(MiBasicWidgetModel.SET_FOCUS_WO_SELECTION_EVENT)) {
			setSelectAllNextFocusGain(false);
			setFocus();
		}
		if (changes.containsKey(MiTextWidgetModel.SELECT_TEXT)) {
			selectAll();
		}
	}

	/**
	 * Formatted refresh: edit mode applies only while focused and open, and style and border
	 * follow the new value.
	 */
	void handleValueChanges() {
		if (!isDisposed()) {
			editModeFlag = isFocusControl() && !model.isClosed();
			useFormattingFlag = true;
			updateValueFromModel(true);
			updateWidgetStyle(model.getWidgetStyle());
			updateBorder();
		}
	}

	/**
	 * Raw refresh keeps the text unformatted and, unlike the formatted refresh, ignores the closed
	 * state for edit mode.
	 */
	void handleRawValueChanges() {
		if (!isDisposed()) {
			editModeFlag = isFocusControl();
			useFormattingFlag = false;
			updateValueFromModel(false);
			updateBorder();
		}
	}

	private void hideCaret() {
		Caret caret = getCaret();
		if (caret != null) {
			caret.setVisible(false);
			redraw();
		}
	}

	/**
	 * Removing before adding keeps exactly one copy of the Enter blocker when a multiline style is
	 * applied again.
	 */
	@Override
	public void updateWidgetStyle(MiWidgetStyle style) {
		super.updateWidgetStyle(style);
		if (style.isMultiline()) {
			removeVerifyKeyListener(blockingVerifyListener);
			addVerifyKeyListener(blockingVerifyListener);
		} else {
			removeVerifyKeyListener(blockingVerifyListener);
		}
	}

	/**
	 * Style justification wins; otherwise the model's default alignment is used.
	 */
	@Override
	void updateAlignment(MiWidgetStyle widgetStyle) {
		if (widgetStyle.getJustify().isDefined()) {
			setAlignment(widgetStyle.getJustify().get().convertToSwtAlignment());
		} else {
			setAlignment(model.getDefaultTextAlignment().convertToSwtAlignment());
		}

	}

	/**
	 * Shows the value in edit mode when focused and open, and refreshes the secondary field's
	 * formatted value if there is one.
	 */
	@SuppressWarnings("javadoc")
	public void updateValueFromModel(boolean useFormatting) {
		boolean editMode = isFocusControl() && !model.isClosed();
		updateValueFromModel(editMode, useFormatting);

		if (model.getSecondaryField().isDefined()) {
			setSecondaryFieldValue(model.getSecondaryField().get().getGuiValue(true, false));
		}
	}

	/**
	 * Skips setText when the text already matches, which leaves caret and selection untouched.
	 * Otherwise the change is flagged as programmatic, the resize handler may shorten again, and
	 * the caret moves to the model text's length.
	 */
	private void updateValueFromModel(boolean editingMode, boolean useFormatting) {
		String modelText = model.getGuiValue(useFormatting, editingMode);
		if (!modelText.equals(getText())) {
			try {
				setIgnoreModifications(true);
				setText(modelText);

				resizeHandler.controlResized(null);
			} finally {
				setIgnoreModifications(false);
			}
			setCaretOffset(modelText.length());
		}

	}

	/**
	 * Each installer hooks one typed listener on the superclass that relays to the matching
	 * private list or handles the event itself.
	 */
	private void installAllListeners() {
		installModifyListeners();
		installSelectionListener();
		installKeyListener();
		installFocusListeners();
		installMouseListener();
		installMouseWheelListener();
		installVerifyKeyListener();
		installLineBackgroundListener();
		installControlListeners();
		installLinkRelatedListeners();
		installPaintListeners();
		installCaretListener();
	}

	/**
	 * Paints the mandatory marker while the model is open. The resize listener redraws mandatory,
	 * open, empty fields so the right-aligned marker follows the width; invoked guards against
	 * re-entry during the redraw.
	 */
	private void installPaintListeners() {
		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				if (!model.isClosed()) {
					paintMandatoryMarker(e.gc);
				}
			}
		});
		addControlListener(new ControlAdapter() {
			boolean invoked = false;

			@Override
			public void controlResized(ControlEvent e) {
				if (!invoked && model.isMandatory() && !model.isClosed() && model.getGuiValue(true, false).isEmpty()) {
					invoked = true;
					try {
						redraw();
					} finally {
						invoked = false;
					}
				}
			}
		});
	}

	/**
	 * The marker is right-aligned inside the right margin and vertically centred: with a 200x24
	 * client area, a 16x16 image and a right margin of 2, it lands at (182, 4).
	 */
	private void paintMandatoryMarker(GC gc) {
		if (model.isMandatory() && getText().isEmpty()) {
			final Image mandatoryMarker = McStyleManager.getInstance().getMandatoryMarker();
			if (!(mandatoryMarker.isDisposed())) {
				Rectangle imageRect = mandatoryMarker.getBounds();
				gc.drawImage(mandatoryMarker, getClientArea().width - imageRect.width - getRightMargin(), (getClientArea().height - imageRect.height) / 2);
			}
		}
	}

	void installControlListeners() {
		addControlListener(resizeHandler);
	}

	/**
	 * Caret moves reach the model only while focused, so caret changes on an unfocused field are
	 * not reported.
	 */
	private void installCaretListener() {
		addCaretListener(new CaretListener() {
			@Override
			public void caretMoved(CaretEvent event) {
				if (isFocusControl()) {
					model.updateCaretPosition(event.caretOffset);
				}
			}

		});
	}

	void installLinkRelatedListeners() {
		addMouseListener(linkMouseListener);
		addMouseMoveListener(linkMouseMoveListener);
		McDisplayEventScanner.getInstance().addModifierKeyListener(this);
	}

	/**
	 * In an editable field, user edits go to the model as the GUI value, switch rendering to
	 * unformatted and schedule delayed validation. Programmatic text changes only re-check
	 * spelling. Tooltips refresh for editable fields, and link styles refresh in every case.
	 */
	private void installModifyListeners() {
		addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (getEditable()) {
					if (!isIgnoreModifications()) {
						model.setGuiValue(getText());
						useFormattingFlag = false;
						processUpdateInvalidState(true);
					} else {
						checkSpelling();
					}
					processUpdateTooltip();
				}
				updateLinksStyles();
			}
		});
	}

	/**
	 * Focus gain shows the formatted edit-mode value, selects all and schedules a follow-up run.
	 * Focus loss cancels that run, shows the display value and validates.
	 */
	private void installFocusListeners() {
		super.addFocusListener(new FocusListener() {

			// Runs once, through timerExec, a millisecond after focus gain. stop only clears
			// running, so a stopped run skips its work but still calls postRun. The selected-text
			// state captured at construction lets the late select-all happen only when that state
			// is unchanged, or undefined both times.
			abstract class McPostFocusRunnable implements Runnable {
				private final MiOpt<Object> oldSelectedTextInFocusedFieldState;
				private boolean running;

				McPostFocusRunnable() {
					this.oldSelectedTextInFocusedFieldState = model.getSelectedTextInFocusedFieldState();
					this.running = false;
				}

				public void start() {
					if (!running) {
						running = true;
						Display.getCurrent().timerExec(1, this);
					}
				}

				public void stop() {
					if (running) {
						running = false;
					}
				}

				@Override
				public void run() {
					if (running) {
						stop();

						if ((!isDisposed()) && isFocusControl()) {
							// Can this object still have focus?
							boolean wasTouched = model.wasTouched();
							if (modelReplacedBeforeFocus) {
								model.untouch();
							}
							if (sendLateSelectAll) {
								if (isSelectAllNextFocusGain()) {
									MiOpt<Object> currentSelectedTextInFocusedFieldState = model.getSelectedTextInFocusedFieldState();
									if (oldSelectedTextInFocusedFieldState.isDefined() &&
											currentSelectedTextInFocusedFieldState.isDefined() &&
											oldSelectedTextInFocusedFieldState.get().equals(currentSelectedTextInFocusedFieldState.get())) {
										selectAll();
									}
									if (!oldSelectedTextInFocusedFieldState.isDefined() &&
											!currentSelectedTextInFocusedFieldState.isDefined()) {
										selectAll();
									}
								} else {
									setSelectAllNextFocusGain(true);
								}
							} else {
								setCaretOffset(model.getGuiValue(true, true).length());
							}

							modelReplacedBeforeFocus = false;

							if (wasTouched) {
								model.touch();
							}
						}
					}
					postRun();
				}

				public abstract void postRun();
			}

			// At most one pending run; a new focus gain stops the previous one first.
			private MiOpt<McPostFocusRunnable> currentPostFocusRunnable = McOpt.none();

			private void startNewPostFocusRunnable() {
				stopCurrentPostFocusRunnable();
				currentPostFocusRunnable = McOpt.opt(new McPostFocusRunnable() {
					@Override
					public void postRun() {
						currentPostFocusRunnable = McOpt.none();
					}
				});
				currentPostFocusRunnable.get().start();
			}

			private void stopCurrentPostFocusRunnable() {
				if (currentPostFocusRunnable.isDefined()) {
					currentPostFocusRunnable.get().stop();
					currentPostFocusRunnable = McOpt.none();
				}
			}

			// The text is replaced with modifications ignored, so showing the edit-mode value is
			// not taken as user input. model.selectionChanged is called inside the same guard.
			@Override
			public void focusGained(FocusEvent e) {
				updateBorder();
				try {
					setIgnoreModifications(true);
					useFormattingFlag = true;
					editModeFlag = !model.isClosed();
					String guiValue = model.getGuiValue(useFormattingFlag, editModeFlag);
					setText(guiValue);
					model.selectionChanged();
				} finally {
					setIgnoreModifications(false);
				}
				if (sendLateSelectAll) {
					selectAll();
				}
				startNewPostFocusRunnable();
				notifyFocusListeners(e, true);
			}

			// Drops any link cursor and re-renders the display value, shortened when allowed,
			// since duringFocusLoss skips the focus check. Validation then runs on the next
			// event-loop turn, and the selection collapses before focus listeners are told.
			@Override
			public void focusLost(FocusEvent e) {
				stopCurrentPostFocusRunnable();
				if (getCursor() != null) {
					setCursor(null);
				}
				try {
					setIgnoreModifications(true);
					useFormattingFlag = true;
					editModeFlag = false;
					updateText(true, true);
				} finally {
					setIgnoreModifications(false);
					processUpdateInvalidState(false);
				}
				deselectAll();
				notifyFocusListeners(e, false);
			}
		});
	}

	private void installMouseListener() {
		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(org.eclipse.swt.events.MouseEvent e) {
				if (McTextWidget.logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					McTextWidget.logger.debug(McStandardMarkers.FOCUS, "User clicked in field {}.", model.getId());
				}

				// If the focus was set by a mouse click we will untouch this field
				model.untouch();
				// Since we are untouched (cleared), we will call focusGained on the model again
				model.focusGained();
			}
		});
	}

	/**
	 * Removes every FocusIn and FocusOut listener on the control. SWT registers typed focus
	 * listeners under those two events, so this includes the handling from installFocusListeners.
	 */
	@SuppressWarnings("deprecation")
	public void removeStyledTextFocusListeners() {
		for (Listener listener : getListeners(SWT.FocusIn)) {
			removeListener(SWT.FocusIn, listener);
		}
		for (Listener listener : getListeners(SWT.FocusOut)) {
			removeListener(SWT.FocusOut, listener);
		}
	}

	/**
	 * Any key other than Tab or Ctrl touches the model unless Alt is held, while Tab and Ctrl
	 * untouch it. The field is scrolled into view first, and outside key listeners are notified as
	 * notifyKeyListenersIf allows.
	 */
	private void installKeyListener() {
		super.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				showControlInParent(e.keyCode);
				if ((e.keyCode != SWT.TAB) && (e.keyCode != SWT.CTRL)) {
					if ((e.stateMask & SWT.ALT) == 0) { // ignore Alt combinations
						model.touch();
					}
				} else {
					model.untouch();
				}
				notifyKeyListenersIf(e, true);
			}

			@Override
			public void keyReleased(KeyEvent e) {
				notifyKeyListenersIf(e, false);
			}
		});
	}

	/**
	 * Scrolls the nearest ScrolledComposite ancestor so the field is visible. Tab, Ctrl, Shift and
	 * Alt do not scroll.
	 */
	@SuppressWarnings("restriction")
	private void showControlInParent(int keyCode) {
		if (!isDisposed()) {
			// we are disabled on tab navigation
			if ((keyCode != SWT.TAB) && (keyCode != SWT.CTRL) && (keyCode != SWT.SHIFT) && (keyCode != SWT.ALT)) {
				Composite parent = getParent();
				while ((parent != null)) {
					if (parent instanceof ScrolledComposite) {
						showIn((ScrolledComposite) parent);
						return;
					}
					parent = parent.getParent();
				}
			}
		}
	}

	/**
	 * When McUtils finds an enclosing widget, that whole control is shown; a standalone field is
	 * scrolled by its own bounds and caret.
	 */
	@SuppressWarnings("restriction")
	private void showIn(ScrolledComposite parent) {
		final org.eclipse.swt.widgets.Control root = (Control) McUtils.getParentZalralixWidget(this).getElse(this);
		if (root == this) {
			showStyledTextIn(parent);
		} else {
			parent.showControl(root);
		}
	}

	/**
	 * Maps the field bounds into the scrolled composite and moves the origin just enough to show
	 * the field. With origin.x 100 and the field at x -30, the origin becomes 70; with a 200-wide
	 * area and the field at x 150 with width 100, the origin grows by 150 + 100 - 200 = 50.
	 */
	@SuppressWarnings("restriction")
	private void showStyledTextIn(ScrolledComposite parent) {
		final Rectangle itemRect = parent.getDisplay().map(getParent(), parent, getBounds());
		final Rectangle area = parent.getClientArea();
		final org.eclipse.swt.graphics.Point origin = parent.getOrigin();
		if (itemRect.x < 0) {
			origin.x = Math.max(0, origin.x + itemRect.x);
		} else if (area.width < itemRect.x + itemRect.width) {
			origin.x = Math.max(0, origin.x + itemRect.x + Math.min(itemRect.width, area.width) - area.width);
		}
		// For a field taller than the viewport, itemRect.y plus the caret's y gives the caret
		// line's viewport position. The origin moves to keep that line VISIBILITY_MARGIN pixels
		// inside the top or bottom edge.
		if (itemRect.height > area.height) {
			final int y = getCaret().getLocation().y;
			if (itemRect.y + y < McTextWidget.VISIBILITY_MARGIN) {
				origin.y = origin.y + itemRect.y + y - McTextWidget.VISIBILITY_MARGIN;
			} else if (itemRect.y + y + getLineHeight() > area.height - McTextWidget.VISIBILITY_MARGIN) {
				origin.y = origin.y + itemRect.y + y + getLineHeight() - area.height + McTextWidget.VISIBILITY_MARGIN;
			}
		} else if (itemRect.y < 0) {
			origin.y = Math.max(0, origin.y + itemRect.y);
		} else if (area.height < itemRect.y + itemRect.height) {
			origin.y = Math.max(0, origin.y + itemRect.y + Math.min(itemRect.height, area.height) - area.height);
		}
		parent.setOrigin(origin);
	}

	private void installMouseWheelListener() {
		super.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseScrolled(MouseEvent e) {
				notifyMouseWheelListeners(e);
			}
		});
	}

	/**
	 * Tab characters never reach the text, and Up/Down are vetoed in single-line fields. Outside
	 * verify listeners, including the Enter blocker, then see the event and may veto it further.
	 */
	private void installVerifyKeyListener() {
		super.addVerifyKeyListener(new VerifyKeyListener() {
			@Override
			public void verifyKey(VerifyEvent event) {
				if (event.character == '\t') {
					event.doit = false;
				}
				if (!(isMultiline())) {
					if (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.ARROW_UP) {
						event.doit = false;
					}
				}
				notifyVerifyKeyListeners(event);
			}
		});
	}

	private void installLineBackgroundListener() {
		super.addLineBackgroundListener(new LineBackgroundListener() {
			@Override
			public void lineGetBackground(LineBackgroundEvent event) {
				notifyLineBackgroundListeners(event);
			}
		});
	}

	/**
	 * Default selection and plain selection are relayed separately to the registered selection
	 * listeners.
	 */
	private void installSelectionListener() {
		super.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				notifySelectionListeners(e, true);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				notifySelectionListeners(e, false);
			}
		});
	}

	/**
	 * The model style decides when it defines a border. Otherwise the default style's flag must be
	 * TRUE, and undefined counts as no border.
	 */
	boolean hasBorderStyle() {
		if (model != null) {
			MiWidgetStyle widgetStyle = model.getWidgetStyle();
			if (widgetStyle != null && widgetStyle.hasBorder().isDefined()) {
				return widgetStyle.hasBorder().get();
			}
		}
		return Boolean.TRUE.equals(getDefaultStyle().hasBorder().getElse(null));
	}

	private void setIgnoreModifications(boolean ignore) {
		ignoreModification = ignore;
	}

	boolean isIgnoreModifications() {
		return ignoreModification;
	}

	@Override
	public void setModel(T newModel) {
		setModel(newModel, false);
	}

	/**
	 * Detaches from the old model and clears its secondary-field text, then untouches and listens
	 * to the new one. Mandatory marker and validation refresh only if the field is editable after
	 * updateEditableState. forceEditingMode shows the formatted edit-mode value even without
	 * focus.
	 */
	public final void setModel(T newModel, boolean forceEditingMode) {
		if (logger.isDebugEnabled(McStandardMarkers.DEBUG_TABLE)) {
			logger.debug(McStandardMarkers.DEBUG_TABLE, "\t {} \n\t instead of {}.", newModel, model);
		}
		if (model != null) {
			model.removeListener(this);
			if (model.getSecondaryField().isDefined()) {
				setSecondaryFieldValue("");
			}
		}
		model = newModel;
		model.untouch();

		model.addListener(this);
		if (model.getSecondaryField().isDefined()) {
			setSecondaryFieldLocation(model.getSecondaryFieldAlignment());
			setSecondaryFieldValue(model.getSecondaryField().get().getGuiValue(true, false));
			setSecondaryFieldStyle(model.getSecondaryField().get().getWidgetStyle());
		}
		updateEditableState();
		if (getEditable()) {
			updateMandatoryState();
			processUpdateInvalidState(false);
		}
		updateShadowTitle();
		if (forceEditingMode) {
			updateValueFromModel(true, true);
		} else {
			updateValueFromModel(false);
		}
		modelReplacedBeforeFocus = true;
		updateWidgetStyle(model.getWidgetStyle());
		checkSpelling();
	}

	/**
	 * An undefined shadow title leaves the previous background text in place.
	 */
	private void updateShadowTitle() {
		if (model.getShadowTitle().isDefined()) {
			setBackgroundText(model.getShadowTitle());
		}
	}

	/**
	 * Widgets created READ_ONLY keep their editable state; others are editable only while the
	 * model is neither closed nor waiting. Style and spelling follow, because spell checking and
	 * problem lookup depend on editability.
	 */
	void updateEditableState() {
		if (!isReadOnly()) {
			setEditable(!this.model.isClosed() && !this.model.isWaiting());
		}
		updateWidgetStyle(model.getWidgetStyle());
		checkSpelling();
	}

	private boolean isReadOnly() {
		if ((getStyle() & SWT.READ_ONLY) != 0) {
			return true;
		}
		return false;
	}

	private void updateMandatoryState() {
		getComponent().redraw();
	}

	/**
	 * Link styles refresh only when the mask really changes and the pointer is over the field.
	 */
	@Override
	public void modifierKeyStatusChanged(McModifierKeyStatus modifierKeyStatus) {
		if (keyModifiersStateMask != modifierKeyStatus.getCurrentStateMask()) {
			keyModifiersStateMask = modifierKeyStatus.getCurrentStateMask();
			if (mouseOverWidget) {
				updateLinksStyles();
			}
		}
	}

	/**
	 * Scans every enabled link and keeps the last one whose [start, start + length) holds the
	 * offset, so with overlapping links the later one wins. Not hovered, or not over a character,
	 * gives none.
	 */
	private MiOpt<McLink> getLinkUnderCursor(org.eclipse.swt.graphics.Point cursorLocation, MiList<McLink> links) {
		MiOpt<McLink> linkUnderCursor = McOpt.<McLink>none();
		if (mouseOverWidget) {
			int offsetAtLocation = -1;
			try {
				offsetAtLocation = getOffsetAtLocation(cursorLocation);
				for (McLink link : links) {
					if (link.isEnabled() && link.start <= offsetAtLocation && offsetAtLocation < link.start + link.length) {
						linkUnderCursor = McOpt.<McLink>opt(link);
					}
				}
			} catch (IllegalArgumentException e) {}
		}
		return linkUnderCursor;
	}

	/**
	 * Deferred validation for live, editable fields: it refreshes the border from model validity,
	 * re-checks spelling and fires invalid-state listeners.
	 */
	private class McDelayedUpdateAction implements Runnable {

		@Override
		public void run() {
			if (!isDisposed() && getEditable()) {
				updateBorder();
				checkSpelling();
				fireInvalidStateChangeListeners();
			}
		}
	}

	/**
	 * Edits use the configured delay, and other callers run on the next event-loop turn.
	 * Display.getCurrent() is non-null only on the UI thread, so callers must be on it.
	 */
	protected void processUpdateInvalidState(boolean withDelay) {
		if (withDelay) {
			Display.getCurrent().timerExec(delay, delayedUpdate);
		} else {
			Display.getCurrent().asyncExec(delayedUpdate);
		}
	}

	/**
	 * On resize, a field that may be shortened re-renders its text, shortened when unfocused, and
	 * restores the caller's ignore flag afterwards. Other fields only re-check whether a tooltip
	 * is needed.
	 */
	private class McTextWidgetResizeHandler extends ControlAdapter {

		@Override
		public void controlResized(ControlEvent e) {
			if (canBeShortened(false)) {
				final boolean oldIgnoreModifications = isIgnoreModifications();
				try {
					setIgnoreModifications(true);
					updateText(!isFocused(), false);
				} finally {
					setIgnoreModifications(oldIgnoreModifications);
				}
			} else {
				processUpdateTooltip();
			}
		}
	}

	public void setAutoSelectAll(boolean selectAll) {
		this.sendLateSelectAll = selectAll;
	}

	public boolean isAutoSelectAll() {
		return this.sendLateSelectAll;
	}

	/**
	 * Caches validity for the border painter and repaints.
	 */
	protected void updateBorder() {
		this.validValue = this.model.isValueValid();
		redraw();
	}

	/**
	 * Uses shortened text only when asked and allowed; otherwise uses the model value with the
	 * current formatting and edit-mode flags. The tooltip is re-evaluated because shortening
	 * changes whether the full value fits.
	 */
	private void updateText(boolean shorten, boolean duringFocusLoss) {
		if (shorten && canBeShortened(duringFocusLoss)) {
			String shortText = getShortenedText();
			setText(shortText);
		} else {
			String modelText = model.getGuiValue(useFormattingFlag, editModeFlag);
			setText(modelText);
		}
		processUpdateTooltip();
	}

	/**
	 * A focused, open field is not shortened, except during focus loss when that check is skipped.
	 * After that, the model style and then the default style decide; when neither defines it,
	 * non-multiline read-only fields are shortened.
	 */
	protected boolean canBeShortened(boolean duringFocusLoss) {
		if (!duringFocusLoss) {
			if (isFocusControl() && !model.isClosed()) {
				return false;
			}
		}
		if (model != null) {
			MiWidgetStyle widgetStyle = model.getWidgetStyle();
			if (widgetStyle != null && widgetStyle.canBeShortened().isDefined()) {
				return widgetStyle.canBeShortened().get();
			}
		}
		return Boolean.TRUE.equals(getDefaultStyle().canBeShortened().getElse((isReadOnly() && !isMultiline())));
	}

	/**
	 * Measures with a temporary GC set to the widget font and disposes it afterwards.
	 */
	private String getShortenedText() {
		GC gc = new GC(getDisplay());
		gc.setFont(getFont());
		String shortText = McUtils.getShortString(gc, model.getGuiValue(true, false), getClientArea().width - getNonTextWidth());
		gc.dispose();
		return shortText;
	}

	public void setSelectAllNextFocusGain(boolean selectAllNextFocusGain) {
		this.selectAllNextFocusGain = selectAllNextFocusGain;
	}

	/**
	 * True only while the flag is set and the model is untouched.
	 */
	private boolean isSelectAllNextFocusGain() {
		if (this.selectAllNextFocusGain == true && true != model.wasTouched()) {
			return true;
		}
		return false;
	}

	/**
	 * Registration goes to a private list, not to SWT; the listener from installSelectionListener
	 * relays events. The other add/remove pairs below work the same way, and their notify methods
	 * iterate over a copy so a listener can remove itself.
	 */
	@Override
	public void addSelectionListener(SelectionListener selectionListener) {
		selectionListeners.add(selectionListener);
	}

	public void removeSelectionListener(SelectionListener selectionListener) {
		selectionListeners.removeTS(selectionListener);
	}

	private void notifySelectionListeners(SelectionEvent event, boolean defaultSelection) {
		for (SelectionListener selecitonListener : McTypeSafe.createArrayList(selectionListeners)) {
			if (defaultSelection) {
				selecitonListener.widgetDefaultSelected(event);
			} else {
				selecitonListener.widgetSelected(event);
			}
		}
	}

	@Override
	public void addKeyListener(KeyListener keyListener) {
		keyListeners.add(keyListener);
	}

	@Override
	public void removeKeyListener(KeyListener keyListener) {
		keyListeners.removeTS(keyListener);
	}

	private void notifyKeyListeners(KeyEvent event, boolean keyPressed) {
		for (KeyListener keyListener : McTypeSafe.createArrayList(keyListeners)) {
			if (keyPressed) {
				keyListener.keyPressed(event);
			} else {
				keyListener.keyReleased(event);
			}
		}
	}

	@Override
	public void addFocusListener(FocusListener focusListener) {
		focusListeners.add(focusListener);
	}

	public void removeFocusListener(FocusListener focusListener) {
		focusListeners.removeTS(focusListener);
	}

	private void notifyFocusListeners(FocusEvent event, boolean focusGained) {
		for (FocusListener focusListener : McTypeSafe.createArrayList(focusListeners)) {
			if (focusGained) {
				focusListener.focusGained(event);
			} else {
				focusListener.focusLost(event);
			}
		}
	}

	@Override
	public void addMouseWheelListener(MouseWheelListener mouseWheelListener) {
		mouseWheelListeners.add(mouseWheelListener);
	}

	public void removeMouseWheelListener(MouseWheelListener mouseWheelListener) {
		mouseWheelListeners.removeTS(mouseWheelListener);
	}

	private void notifyMouseWheelListeners(MouseEvent event) {
		for (MouseWheelListener mouseWheelListener : McTypeSafe.createArrayList(mouseWheelListeners)) {
			mouseWheelListener.mouseScrolled(event);
		}
	}

	@Override
	public void addVerifyKeyListener(VerifyKeyListener verifyKeyListener) {
		verifyKeyListeners.add(verifyKeyListener);
	}

	public void removeVerifyKeyListener(VerifyKeyListener verifyKeyListener) {
		verifyKeyListeners.removeTS(verifyKeyListener);
	}

	private void notifyVerifyKeyListeners(VerifyEvent event) {
		for (VerifyKeyListener verifyKeyListener : McTypeSafe.createArrayList(verifyKeyListeners)) {
			verifyKeyListener.verifyKey(event);
		}
	}

	@Override
	public void addLineBackgroundListener(LineBackgroundListener lineBackgroundListener) {
		lineBackgroundListeners.add(lineBackgroundListener);
	}

	public void removeLineBackgroundListener(LineBackgroundListener lineBackgroundListener) {
		lineBackgroundListeners.removeTS(lineBackgroundListener);
	}

	private void notifyLineBackgroundListeners(LineBackgroundEvent event) {
		for (LineBackgroundListener lineBackgroundListener : McTypeSafe.createArrayList(lineBackgroundListeners)) {
			lineBackgroundListener.lineGetBackground(event);
		}
	}

	/**
	 * Collapses the selection to the caret without moving the caret.
	 */
	public void deselectAll() {
		int caretOffset = getCaretOffset();
		setSelection(caretOffset, caretOffset);
	}

	/**
	 * Calls super.setText only when the text differs, so equal text fires no modify event. On
	 * macOS a trailing dead-key character in the current text is dropped before comparing: old
	 * text "e" plus ACUTE equals new text "e", and nothing is set.
	 */
	@Override
	public void setText(String string) {
		String oldText = getText();
		if ("macosx".equals(Platform.getOS()) && (oldText.endsWith(DIAERESIS) || oldText.endsWith(ACUTE))) {
			// On Mac DeadKey characters are inserted as normal character
			// when the final key is pressed, so we cannot control this event.
			// Workaround is to remove the characters from the text, before setting it.
			oldText = oldText.substring(0, oldText.length() - 1);
		}
		if (!oldText.equals(string)) {
			super.setText(string);
		}
	}

	/**
	 * Matches runs of whitespace, line breaks included, for single-line paste.
	 */
	private static final Pattern ONE_OR_MORE_WHITE_SPACES = Pattern.compile("(\\s+)");

	/**
	 * For single-line fields, the clipboard text is rewritten with each whitespace run replaced by
	 * one space before pasting, so "a\n\tb" pastes as "a b", and the rewritten text stays on the
	 * system clipboard. Multiline fields paste unchanged, and spelling is re-checked afterwards.
	 */
	@Override
	public void paste() {
		if (getEditable()) {
			Clipboard cb = new Clipboard(PlatformUI.getWorkbench().getDisplay());
			TextTransfer textTransfer = TextTransfer.getInstance();
			try {
				String text = (String) cb.getContents(textTransfer);
				if (text != null && !isMultiline()) {
					Matcher m = ONE_OR_MORE_WHITE_SPACES.matcher(text);
					String replace = m.replaceAll(" ");
					if (replace != null && replace.length() > 0) {
						cb.setContents(new String[] { replace },
								new Transfer[] { textTransfer });
					}
				}
				super.paste();
			} finally {
				cb.dispose();
			}
			checkSpelling();
		}
	}

	@Override
	public void cut() {
		if (getEditable()) {
			super.cut();
		}
	}

	/**
	 * Like cut, ignored for non-editable fields; insert also re-checks spelling.
	 */
	@Override
	public void insert(String string) {
		if (getEditable()) {
			super.insert(string);
			checkSpelling();
		}
	}

	/**
	 * Closed takes precedence over waiting. Either one substitutes its theme background only when
	 * noBackgroudDefined is false, and every other case uses the inherited color.
	 */
	@Override
	RGB getPrimaryWidgetStyleBackground(MiWidgetStyle widgetStyle) {
		final RGB rgb;
		boolean noBackgroudDefined = noBackgroudDefined(widgetStyle);
		if (model.isClosed() && !noBackgroudDefined) {
			RGB defaultBackgroundRo = McStyleManager.getInstance().getTableStyle().getDefaultBackgroundRo();
			rgb = getBackgroundColorOrFallback(widgetStyle, defaultBackgroundRo, true);
		} else if (model.isWaiting() && !noBackgroudDefined) {
			RGB waitingBackground = McStyleManager.getInstance().getCurrentTheme().getWaitingBackground();
			rgb = getBackgroundColorOrFallback(widgetStyle, waitingBackground, true);
		} else {
			rgb = super.getPrimaryWidgetStyleBackground(widgetStyle);
		}
		return rgb;
	}

	@Override
	public void addWidgetDisposedListener(MiWidgetDisposedListener listener) {
		disposedListeners.add(listener);
	}

	private void notifyDisposeListeners() {
		for (MiWidgetDisposedListener listener : McTypeSafe.createArrayList(disposedListeners)) {
			listener.widgetDisposed();
		}
	}

	/**
	 * Page Up/Down in multiline fields stay with the text and are not passed on, unless the
	 * modifier mask is exactly Shift.
	 */
	private void notifyKeyListenersIf(KeyEvent e, boolean keyPressed) {
		boolean isPagingInMultiline = (e.keyCode == SWT.PAGE_DOWN || e.keyCode == SWT.PAGE_UP) && isMultiline();
		boolean simpleNavigation = e.stateMask == SWT.SHIFT;
		if (!isPagingInMultiline || simpleNavigation) {
			notifyKeyListeners(e, keyPressed);
		}
	}

	private boolean isMultiline() {
		if ((getStyle() & SWT.MULTI) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isFocused() {
		return this.isFocusControl();
	}

	@Override
	public void addShowHideDropDownListener(MiShowHideDropDownListener listener) {}

	@Override
	public void removeShowHideDropDownListener(MiShowHideDropDownListener listener) {}

	@Override
	public void activate() {
		// Nothing
	}

	@Override
	public void addInvalidStateListener(MiInvalidStateChangeListener listener) {
		invalidStateListeners.add(listener);
	}

	@Override
	public void removeInvalidStateListener(MiInvalidStateChangeListener listener) {
		invalidStateListeners.removeTS(listener);
	}

	private void fireInvalidStateChangeListeners() {
		for (MiInvalidStateChangeListener listener : invalidStateListeners) {
			listener.invalidStateChanged();
		}
	}

	public boolean isCopyAllowed() {
		return true; // readonly/editable is controlled by the isEnabled()
	}

	public boolean isCutAllowed() {
		return true; // readonly/editable is controlled by the isEnabled()
	}

	public boolean isPasteAllowed() {
		return true; // readonly/editable is controlled by the isEnabled()
	}

	/**
	 * Cut needs an enabled, editable, non-read-only field with a selection. Copy needs only a
	 * selection, and paste needs what cut needs minus the selection.
	 */
	public boolean isCutEnabled() {
		boolean result = false;
		boolean enabled = this.isEnabled();
		boolean editable = this.getEditable();
		boolean hasSelection = getSelectionCount() > 0;
		boolean readOnly = this.isReadOnly();
		if (enabled && editable && !readOnly && hasSelection) {
			result = true; // enabled
		}
		return result;
	}

	public boolean isCopyEnabled() {
		boolean result = false;
		if (getSelectionCount() > 0) {
			result = true; // enabled
		}
		return result;
	}

	public boolean isPasteEnabled() {
		boolean result = false;
		boolean enabled = this.isEnabled();
		boolean editable = this.getEditable();
		boolean readOnly = this.isReadOnly();
		if (enabled && editable && !readOnly) {
			result = true; // enabled
		}
		return result;
	}

	/**
	 * Selects the whole text with the end offset passed first, from the end back to offset 0.
	 */
	@Override
	public void selectAll() {
		setSelection(Math.max(getCharCount(), 0), 0);
	}

	/**
	 * Offers one menu item per correction proposal for the spelling-list problem under the point,
	 * which is converted from display to widget coordinates. Each item applies its proposal to a
	 * Document copy of the text, replaces the text, and moves the caret to the proposal's
	 * selection start when one is given. With no problem under the point, the list is empty.
	 */
	@Override
	public Collection<? extends MiMenuContributingWidget.MiMenuItem> getMenuContributions(org.eclipse.swt.graphics.Point point) {
		MiList<McMenuItem> items = McTypeSafe.createArrayList();
		if (isSpellingEnabled() && !isDisposed()) {
			org.eclipse.swt.graphics.Point controlPoint = this.toControl(point);
			MiOpt<MiSpellingProblem> spellingProblem = getSpellingProblemUnderCursor(controlPoint);

			if (spellingProblem.isDefined()) {
				ICompletionProposal[] proposals = spellingProblem.get().getProposals();
				for (final ICompletionProposal proposal : proposals) {
					McMenuItem item = new McMenuItem(McText.text(proposal.getDisplayString()), McOpt.opt(proposal.getImage()), new Runnable() {
						@Override
						public void run() {
							Document document = new Document(getText());
							proposal.apply(document);
							setText(document.get());

							org.eclipse.swt.graphics.Point selection = proposal.getSelection(document);
							if (selection != null) {
								setCaretOffset(selection.x);
							}
						}
					});
					items.add(item);
				}
				return items;
			}
		}
		return items;
	}
}
