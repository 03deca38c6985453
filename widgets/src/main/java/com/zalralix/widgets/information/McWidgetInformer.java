/*
 * Measures widgets without showing them, and caches the results in one shared instance. Each call
 * builds a prototype widget on the shell from McUtils.getNonIntrusiveShellInstance, lays that
 * shell out and wraps the prototype in a widget-info object. Results are cached under widget type,
 * style, icon and the label flag, so each combination is built once. In label mode, field-like
 * types pair a label measurement with a field measurement. The group info is cached on its own,
 * and the keyed cache is disposed when the workbench shuts down or, without a workbench, when the
 * display is disposed.
 */
package com.zalralix.widgets.information;

import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.MiListener;
import com.zalralix.widgets.MiZalralixWidget;
import com.zalralix.widgets.MiMultilineZalralixWidget;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiDateWidgetModel;
import com.zalralix.widgets.models.MiGroupWidgetModel;
import com.zalralix.widgets.models.chart.bar.McEmptyBarChartWidgetModel;
import com.zalralix.widgets.models.chart.dial.McEmptyDialWidgetModel;
import com.zalralix.widgets.models.chart.dial.MiDialChartWidgetModel;
import com.zalralix.widgets.models.chart.pie.McEmptyPieChartWidgetModel;
import com.zalralix.widgets.models.empty.McEmptyCalendarModel;
import com.zalralix.widgets.models.empty.McEmptyCheckboxModel;
import com.zalralix.widgets.models.empty.McEmptyLinkModel;
import com.zalralix.widgets.models.empty.McEmptyTextModel;
import com.zalralix.widgets.models.empty.McEmptyValuePickerModel;
import com.zalralix.widgets.ui.McCalendarWidget;
import com.zalralix.widgets.ui.McCheckBoxWidget;
import com.zalralix.widgets.ui.McGroupWidget;
import com.zalralix.widgets.ui.McPopupPickerWidget;
import com.zalralix.widgets.ui.McTextWidget;
import com.zalralix.widgets.ui.McValuePickerWidget;
import com.zalralix.widgets.ui.chart.bar.McBarChartWidget;
import com.zalralix.widgets.ui.chart.dial.McDialChartWidget;
import com.zalralix.widgets.ui.chart.pie.McPieChartWidget;
import com.zalralix.widgets.ui.link.McLinkLabelWidget;
import com.zalralix.widgets.util.McUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

final public class McWidgetInformer {
	/**
	 * Created eagerly at class initialization, so the shutdown listeners are registered as soon as
	 * the class is first used.
	 */
	static final private McWidgetInformer INSTANCE = new McWidgetInformer();

	/**
	 * Cache of computed infos keyed by type, style, icon and label flag; getWidgetInfo fills it on
	 * each miss.
	 */
	final private McWidgetInfoMap widgets = new McWidgetInfoMap();

	/**
	 * Empty until the first getGroupWidgetInfo call, which fills it; later calls reuse it.
	 */
	private MiOpt<McWidgetInfo> groupWidgetInfoPtr = McOpt.none();

	private McWidgetInformer() {
		// The constructor runs only for INSTANCE, so the listeners are added exactly once.
		addListeners();
	}

	public static McWidgetInformer getInstance() {
		return INSTANCE;
	}

	/**
	 * @return element widget info
	 */
	public MiWidgetInfo getElementWidgetInfo(final MeGuiWidgetType meGuiWidgetType, final MiWidgetStyle widgetStyle, final MiKey icon, final boolean isLabel) {
		return getWidgetInfo(meGuiWidgetType, widgetStyle, icon, isLabel);
	}

	/**
	 * @return element widget info
	 */
	public MiWidgetInfo getElementWidgetInfo(final MeGuiWidgetType meGuiWidgetType, final MiWidgetStyle widgetStyle, final boolean isLabel) {
		// Delegates with McKey.undefined() as the icon, for widgets measured without one.
		return getElementWidgetInfo(meGuiWidgetType, widgetStyle, McKey.undefined(), isLabel);
	}

	// /////////////////////////////////////////////////////////////////////////
	// Private methods
	// /////////////////////////////////////////////////////////////////////////

	private MiWidgetInfo getWidgetInfo(final MeGuiWidgetType meGuiWidgetType, final MiWidgetStyle widgetStyle, final MiKey icon, final boolean isLabel) {
		// A cache hit returns the stored info; a miss builds SWT controls, which SWT allows only
		// on the display's UI thread.
		final MiOpt<MiWidgetInfo> widgetInfo = widgets.get(meGuiWidgetType, widgetStyle, icon, isLabel);
		if (widgetInfo.isDefined()) {
			return widgetInfo.get();
		} else {
			final MiWidgetInfo result = computeWidgetInfo(meGuiWidgetType, widgetStyle, icon, isLabel);
			// Stores the result so the next identical request skips building a prototype.
			widgets.put(meGuiWidgetType, widgetStyle, icon, isLabel, result);
			return result;
		}
	}

	private MiWidgetInfo computeWidgetInfo(final MeGuiWidgetType widgetType, final MiWidgetStyle widgetStyle, final MiKey icon, final boolean isLabel) {
		if (isLabel) {
			return computeLabelWidgetInfo(widgetType, widgetStyle, icon);
		} else {
			return computeFieldWidgetInfo(widgetType, widgetStyle, icon);
		}
	}

	private MiWidgetInfo computeLabelWidgetInfo(final MeGuiWidgetType widgetType, final MiWidgetStyle widgetStyle, final MiKey icon) {
		// The prototype is parented to this shell rather than to any caller composite.
		final Shell secretShell = McUtils.getNonIntrusiveShellInstance();

		final MiZalralixWidget labelPrototypeWidget = createLabelPrototypeWidget(secretShell, widgetType, widgetStyle, icon);

		// Lays out the shell so the prototype has its size before its info is extracted.
		secretShell.layout();

		final MiWidgetInfo labelWidgetInfo = extractLabelWidgetInfo(widgetType, widgetStyle, labelPrototypeWidget);

		// For field-like types the label info is paired with a field info built from a second
		// prototype. For example, TEXT_FIELD yields a text-label info combined with a text-field
		// info.
		if (isFieldAsLabel(widgetType)) {
			final MiWidgetInfo fieldWidgetInfo = computeFieldWidgetInfo(widgetType, widgetStyle, icon);
			return new McFieldAsLabelWidgetInfo(labelWidgetInfo, fieldWidgetInfo);
		} else {
			secretShell.layout();
			return labelWidgetInfo;
		}
	}

	private MiWidgetInfo computeFieldWidgetInfo(final MeGuiWidgetType widgetType, final MiWidgetStyle widgetStyle, final MiKey icon) {
		final Shell secretShell = McUtils.getNonIntrusiveShellInstance();

		final MiZalralixWidget fieldPrototypeWidget = createFieldPrototypeWidget(secretShell, widgetType, widgetStyle, icon);

		secretShell.layout();

		// Depending on the type, extraction either disposes the prototype or hands it to the
		// returned info.
		final MiWidgetInfo fieldWidgetInfo = extractFieldWidgetInfo(widgetType, widgetStyle, fieldPrototypeWidget);

		return fieldWidgetInfo;
	}

	/**
	 * Lists the text, date, value and popup field types. Checkbox, calendar, link, chart and other
	 * types return false and are measured as plain labels.
	 */
	private static boolean isFieldAsLabel(final MeGuiWidgetType widgetType) {
		switch (widgetType) {
		case DATE_PICKER:
		case TEXT_FIELD:
		case COMBO_TEXT_FIELD_POSTFIX:
		case COMBO_TEXT_FIELD_PREFIX:
		case COMBO_TEXT_FIELD_CURRENCY:
		case PASSWORD_TEXT_FIELD:
		case VALUE_PICKER:
		case POPUP_FIELD:
			return true;
		default:
			return false;
		}
	}

	private static void disposeWidget(final MiZalralixWidget widget) {
		final Control component = widget.getComponent();
		// The isDisposed check keeps dispose from being called twice on the same control.
		if (!component.isDisposed()) {
			component.dispose();
		}
	}

	/**
	 * Checkbox, calendar and text-like types all fall through to a text label. Link types get a
	 * link label with the icon, and charts get their chart type with an empty model. Any other
	 * type throws IllegalStateException.
	 */
	private MiZalralixWidget createLabelPrototypeWidget(final Composite parent, final MeGuiWidgetType widgetType, final MiWidgetStyle widgetStyle, final MiKey icon) {
		switch (widgetType) {
		case CHECKBOX:
		case LABELED_CHECKBOX:
		case DROPDOWN_CHECKBOX:
			// fall through
		case CALENDAR_WITH_INPUT_FIELD:
		case CALENDAR_WITHOUT_INPUT_FIELD:
			// fall through
		case DATE_PICKER:
		case TEXT_FIELD:
		case COMBO_TEXT_FIELD_POSTFIX:
		case COMBO_TEXT_FIELD_PREFIX:
		case COMBO_TEXT_FIELD_CURRENCY:
		case PASSWORD_TEXT_FIELD:
		case VALUE_PICKER:
		case POPUP_FIELD:
			// fall through
		case LABEL:
		{
			final McEmptyTextModel model = new McEmptyTextModel(widgetStyle);
			// A defined multiline row height in the style selects the multiline label.
			final boolean isMultiline = widgetStyle.getMultilineRowHeight().isDefined();
			return isMultiline ? McTextWidget.createMultilineLabel(parent, model) : McTextWidget.createLabel(parent, model);
		}
		case LONG_TEXT_FIELD:
			// LONG_TEXT_FIELD always gets a multiline label, whether or not the style sets a row
			// height.
			return McTextWidget.createMultilineLabel(parent, new McEmptyTextModel(widgetStyle));
		case LINK_LABEL_NO_ICON:
		case LINK_LABEL_PREFIX_ICON:
		case LINK_LABEL_POSTFIX_ICON:
		{
			final McEmptyLinkModel linkModel = new McEmptyLinkModel(widgetStyle, icon);
			return McLinkLabelWidget.createLinkLabelCardField(parent, linkModel);
		}
		case DIAL_CHART: {
			return McDialChartWidget.create(parent, new McEmptyDialWidgetModel());
		}
		case BAR_CHART: {
			return McBarChartWidget.create(parent, new McEmptyBarChartWidgetModel());
		}
		case PIE_CHART: {
			return McPieChartWidget.create(parent, new McEmptyPieChartWidgetModel());
		}
		default:
			throw new IllegalStateException("Unhandled widget type " + widgetType.name());
		}
	}

	/**
	 * Any type not listed throws IllegalStateException.
	 */
	private MiZalralixWidget createFieldPrototypeWidget(final Composite parent, final MeGuiWidgetType widgetType, final MiWidgetStyle widgetStyle, final MiKey icon) {

		switch (widgetType) {
		case CHECKBOX: {
			// The three checkbox cases differ only in the type handed to McEmptyCheckboxModel,
			// which decides which checkbox variant is built.
			final McEmptyCheckboxModel model = new McEmptyCheckboxModel(widgetStyle, MeGuiWidgetType.CHECKBOX);
			return McCheckBoxWidget.createCheckboxField(parent, model);
		}
		case LABELED_CHECKBOX: {
			final McEmptyCheckboxModel checkboxModel = new McEmptyCheckboxModel(widgetStyle, MeGuiWidgetType.LABELED_CHECKBOX);
			return McCheckBoxWidget.createCheckboxField(parent, checkboxModel);
		}
		case DROPDOWN_CHECKBOX: {
			final McEmptyCheckboxModel model = new McEmptyCheckboxModel(widgetStyle, MeGuiWidgetType.DROPDOWN_CHECKBOX);
			return McCheckBoxWidget.createCheckboxField(parent, model);
		}
		case CALENDAR_WITH_INPUT_FIELD: {
			// The boolean matches the factory chosen: true with a date field, false without.
			final MiDateWidgetModel model = new McEmptyCalendarModel(widgetStyle, true);
			return McCalendarWidget.createCalendarWidgetWithDateField(parent, model);
		}
		case CALENDAR_WITHOUT_INPUT_FIELD: {
			final MiDateWidgetModel model = new McEmptyCalendarModel(widgetStyle, false);
			return McCalendarWidget.createCalendarWidgetWithoutDateField(parent, model);
		}
		case DATE_PICKER:
		// DATE_PICKER is measured with the same popup picker prototype as POPUP_FIELD.
		case POPUP_FIELD: {
			final McEmptyValuePickerModel model = new McEmptyValuePickerModel(widgetStyle);
			return McPopupPickerWidget.createPopupPickerCardField(parent, model);
		}
		case TEXT_FIELD:
		case COMBO_TEXT_FIELD_POSTFIX:
		case COMBO_TEXT_FIELD_PREFIX:
		case COMBO_TEXT_FIELD_CURRENCY:
		case PASSWORD_TEXT_FIELD:
			// fall through
		case LABEL: {
			final McEmptyTextModel model = new McEmptyTextModel(widgetStyle);
			return McTextWidget.createTextField(parent, model);
		}
		case LONG_TEXT_FIELD: {
			final McEmptyTextModel model = new McEmptyTextModel(widgetStyle);
			return McTextWidget.createMultilineWidget(parent, model, true);
		}
		case VALUE_PICKER: {
			final McEmptyValuePickerModel model = new McEmptyValuePickerModel(widgetStyle);
			// The style goes both into the model and directly into the value picker factory.
			return McValuePickerWidget.createValuePicker(parent, model, widgetStyle);
		}
		case LINK_LABEL_NO_ICON: {
			final McEmptyLinkModel model = new McEmptyLinkModel(widgetStyle, icon);
			return McLinkLabelWidget.createLinkLabelCardField(parent, model);
		}
		case LINK_LABEL_PREFIX_ICON:
		case LINK_LABEL_POSTFIX_ICON: {
			final McEmptyLinkModel model = new McEmptyLinkModel(widgetStyle, icon);
			return McLinkLabelWidget.createLinkLabelCardField(parent, model);
		}
		case DIAL_CHART: {
			final MiDialChartWidgetModel model = new McEmptyDialWidgetModel();
			return McDialChartWidget.create(parent, model);
		}
		case BAR_CHART: {
			// Unlike the label path, bar and pie charts are created here without a model.
			return McBarChartWidget.create(parent);
		}
		case PIE_CHART: {
			return McPieChartWidget.create(parent);
		}
		default:
			throw new IllegalStateException("Unhandled widget type " + widgetType.name());
		}
	}

	private MiWidgetInfo extractFieldWidgetInfo(
			final MeGuiWidgetType widgetType, final MiWidgetStyle widgetStyle,
			final MiZalralixWidget fieldPrototypeWidget) {
		final MiOpt<Integer> multilineRowHeight = widgetStyle.getMultilineRowHeight();
		// && binds tighter than ||. LONG_TEXT_FIELD always takes this branch, while
		// LABELED_CHECKBOX and VALUE_PICKER take it only with a multiline row height. The cast
		// requires the prototype to implement MiMultilineZalralixWidget.
		if (widgetType == MeGuiWidgetType.LONG_TEXT_FIELD ||
				widgetType == MeGuiWidgetType.LABELED_CHECKBOX && multilineRowHeight.isDefined() ||
				widgetType == MeGuiWidgetType.VALUE_PICKER && multilineRowHeight.isDefined()) {
			return new McMultilineTextWidgetInfo((MiMultilineZalralixWidget) fieldPrototypeWidget, multilineRowHeight);
		} else if (widgetType == MeGuiWidgetType.LABELED_CHECKBOX) {
			// A LABELED_CHECKBOX without a multiline row height is measured like a label, and its
			// prototype is kept.
			return new McLabelWidgetInfo(fieldPrototypeWidget);
		} else {
			// The info is built before the prototype is disposed. Only this branch disposes it;
			// the other two hand the live widget to their info object.
			final McWidgetInfo widgetInfo = new McWidgetInfo(fieldPrototypeWidget);
			disposeWidget(fieldPrototypeWidget);
			return widgetInfo;
		}
	}

	private MiWidgetInfo extractLabelWidgetInfo(final MeGuiWidgetType widgetType, final MiWidgetStyle widgetStyle, final MiZalralixWidget labelPrototypeWidget) {
		final MiOpt<Integer> multilineRowHeight = widgetStyle.getMultilineRowHeight();
		// Any defined multiline row height takes this branch, not only LONG_TEXT_FIELD. The cast
		// assumes a McTextWidget, which the text-label cases of createLabelPrototypeWidget
		// produce.
		if (widgetType == MeGuiWidgetType.LONG_TEXT_FIELD || multilineRowHeight.isDefined()) {
			return new McMultilineTextWidgetInfo((McTextWidget) labelPrototypeWidget, multilineRowHeight);
		} else {
			// Link and chart labels without a multiline style are wrapped as plain label infos,
			// and their prototypes stay alive.
			return new McLabelWidgetInfo(labelPrototypeWidget);
		}
	}

	public MiWidgetInfo getGroupWidgetInfo() {
		if (groupWidgetInfoPtr.isNone()) {
			final Shell secretShell = McUtils.getNonIntrusiveShellInstance();
			// A model with an empty title, an empty style and no-op listener methods, enough to
			// build a group widget for measurement.
			final MiGroupWidgetModel groupModel = new MiGroupWidgetModel() {
				@Override
				public MiText getTitle() {
					return McText.empty();
				}

				@Override
				public MiWidgetStyle getWidgetStyle() {
					return McWidgetStyle.emptyWidgetStyle();
				}

				@Override
				public void addListener(final MiListener listener) {
				}

				@Override
				public void removeListener(final MiListener listener) {
				}

				@Override
				public void widgetDisposed() {
				} // Nothing to do
			};
			final McGroupWidget groupWidget = new McGroupWidget(secretShell, groupModel);
			// The info is captured before groupWidget.dispose() on the next line.
			groupWidgetInfoPtr = McOpt.opt(new McWidgetInfo(groupWidget));
			groupWidget.dispose();
		}
		return groupWidgetInfoPtr.get();
	}

	public void dispose() {
		// Only the keyed cache is disposed; groupWidgetInfoPtr keeps its value.
		widgets.dispose();
	}

	// /////////////////////////////////////////////////////////////////////////
	// Private helper methods
	// /////////////////////////////////////////////////////////////////////////

	private void addListeners() {
		// Checked once, at construction. Under a running workbench, disposal follows workbench
		// shutdown; otherwise it follows disposal of the default display.
		if (PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
				@Override
				public boolean preShutdown(final IWorkbench workbench, final boolean forced) {
					// Returning true never vetoes the shutdown.
					return true;
				}

				@Override
				public void postShutdown(final IWorkbench workbench) {
					dispose();
				}
			});
		} else {
			// Display.getDefault() creates a display if none exists, so the listener always has
			// one to attach to.
			Display.getDefault().addListener(SWT.Dispose, new Listener() {
				@Override
				public void handleEvent(final Event event) {
					dispose();
				}
			});
		}
	}

}
