/*
 * Wraps one checkbox view, chosen once from the model's widget type, and forwards its widget,
 * listener and layout calls to that view. CHECKBOX and LABELED_CHECKBOX get a McPlainCheckboxView,
 * DROPDOWN_CHECKBOX gets a McPopupPickerWidget, and any other type makes the constructor throw.
 * The cell editor's invalid-state listeners and selectAll do nothing, since checkbox values are
 * neither validated nor selectable as text.
 */
package com.zalralix.widgets.ui;

import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.MiZalralixWidget;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiCheckBoxWidgetModel;
import com.zalralix.widgets.ui.checkboxViews.McPlainCheckboxView;
import com.zalralix.widgets.ui.checkboxViews.MiCheckboxView;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.MiCellEditor;
import com.zalralix.widgets.util.MiWidgetTheme;

import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The constructor is private, so instances are made only through the createCheckboxField
 * factories.
 */
public final class McCheckBoxWidget implements MiZalralixWidget, MiCellEditor<MiCheckBoxWidgetModel> {

	// ---------------------------------------------------------------------------------
	// FIELDS
	// ---------------------------------------------------------------------------------

	private MiCheckboxView<MiCheckBoxWidgetModel> checkboxView;

	// ---------------------------------------------------------------------------------
	// FACTORY METHODS
	// ---------------------------------------------------------------------------------

	public static McCheckBoxWidget createCheckboxField(Composite parent, MiCheckBoxWidgetModel model) {
		// The style is chosen from the theme to match the view the constructor will build: the
		// popup picker style for dropdowns, the checkbox style otherwise.
		final MiWidgetTheme theme = McStyleManager.getInstance().getTheme();
		return new McCheckBoxWidget(parent, model, model.getWidgetType() == MeGuiWidgetType.DROPDOWN_CHECKBOX ? theme.getPopupPickerStyle() : theme.getCheckBoxStyle());
	}

	/**
	 * Uses the style supplied by the caller instead of the theme lookup; the view type is still
	 * chosen from the model.
	 */
	public static McCheckBoxWidget createCheckboxField(Composite parent, MiCheckBoxWidgetModel model, MiWidgetStyle defaulStyle) {
		return new McCheckBoxWidget(parent, model, defaulStyle);
	}

	// ---------------------------------------------------------------------------------
	// CONSTRUCTOR
	// ---------------------------------------------------------------------------------

	private McCheckBoxWidget(Composite parent, MiCheckBoxWidgetModel widgetModel, MiWidgetStyle defaultStyle) {
		// The widget type is read once here; a later setModel does not rebuild the view.
		switch(widgetModel.getWidgetType()) {
		case CHECKBOX:
		case LABELED_CHECKBOX:
			this.checkboxView = new McPlainCheckboxView(parent, widgetModel, defaultStyle);
			break;
		case DROPDOWN_CHECKBOX:
			this.checkboxView = new McPopupPickerWidget<MiCheckBoxWidgetModel>(parent, widgetModel, defaultStyle);
			break;
		default:
			// The error message names the unsupported type.
			throw McError.createNotSupported(widgetModel.getWidgetType() + " is not supported!");
		}
	}

	// ---------------------------------------------------------------------------------
	// MANDATORY METHODS OF MiZalralixWidget
	// ---------------------------------------------------------------------------------

	@Override
	public void setModel(MiCheckBoxWidgetModel model) {
		// The new model goes to the existing view, which stays the kind picked from the first
		// model's widget type.
		this.checkboxView.setModel(model);
	}

	@Override
	public MiCheckBoxWidgetModel getModel() {
		return this.checkboxView.getModel();
	}

	@Override
	public Control getComponent() {
		// Callers lay out and parent against the view's control, because this wrapper is not an
		// SWT control itself.
		return this.checkboxView.getComponent();
	}

	@Override
	public int getBaseline() {
		return this.checkboxView.getBaseline();
	}

	@Override
	public int getNonTextWidth() {
		return this.checkboxView.getNonTextWidth();
	}

	@Override
	public int getNonTextHeight() {
		return this.checkboxView.getNonTextHeight();
	}

	// ---------------------------------------------------------------------------------
	// MANDATORY METHOD OF MiZalralixWidget -- DECORATED METHODS
	// ---------------------------------------------------------------------------------

	@Override
	public void addShowHideDropDownListener(MiShowHideDropDownListener listener) {
		// Forwarded for every view kind, whether or not that view has a drop-down.
		this.checkboxView.addShowHideDropDownListener(listener);
	}

	@Override
	public void removeShowHideDropDownListener(MiShowHideDropDownListener listener) {
		this.checkboxView.removeShowHideDropDownListener(listener);
	}

	@Override
	public void activate() {
		this.checkboxView.activate();
	}

	@Override
	public void addWidgetDisposedListener(MiWidgetDisposedListener listener) {
		this.checkboxView.addWidgetDisposedListener(listener);
	}

	@Override
	public void setBounds(Rectangle bounds) {
		// Bounds, visibility and focus all act on the view, so the wrapper itself holds no state
		// apart from that view.
		this.checkboxView.setBounds(bounds);
	}

	@Override
	public void setVisible(boolean value) {
		this.checkboxView.setVisible(value);
	}

	@Override
	public boolean isVisible() {
		return this.checkboxView.isVisible();
	}

	@Override
	public boolean setFocus() {
		return this.checkboxView.setFocus();
	}

	@Override
	public boolean isFocused() {
		return this.checkboxView.isFocused();
	}

	@Override
	public void addDisposeListener(DisposeListener listener) {
		this.checkboxView.addDisposeListener(listener);
	}

	@Override
	public void addKeyListener(KeyListener listener) {
		this.checkboxView.addKeyListener(listener);
	}

	@Override
	public void removeKeyListener(KeyListener listener) {
		this.checkboxView.removeKeyListener(listener);
	}

	@Override
	public void addMenuDetectListener(MenuDetectListener listener) {
		this.checkboxView.addMenuDetectListener(listener);
	}

	@Override
	public void removeMenuDetectListener(MenuDetectListener listener) {
		this.checkboxView.removeMenuDetectListener(listener);
	}

	@Override
	public void addTraverseListener(TraverseListener listener) {
		this.checkboxView.addTraverseListener(listener);
	}

	@Override
	public void removeTraverseListener(TraverseListener listener) {
		this.checkboxView.removeTraverseListener(listener);
	}

	// ---------------------------------------------------------------------------------
	// MiCellEditor IS CURRENTLY NOT SUPPORTED FOR CHECKBOXES
	// ---------------------------------------------------------------------------------

	/**
	 * There is currently no validation of checkboxes' MiChangedValue objects
	 */
	@Override
	public void addInvalidStateListener(MiInvalidStateChangeListener listener) {
		// nop
	}

	/**
	 * There is currently no validation of checkboxes' MiChangedValue objects
	 */
	@Override
	public void removeInvalidStateListener(MiInvalidStateChangeListener listener) {
		// nop
	}

	/**
	 * There is currently no selection support for checkboxes' MiChangedValue objects
	 */
	@Override
	public void selectAll() {
		// nop
	}
}
