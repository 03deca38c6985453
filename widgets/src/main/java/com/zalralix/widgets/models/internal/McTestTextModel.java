/*
 * A text widget model that holds one value of type S and passes its mandatory, closed, waiting and
 * style state to a McTestStateModel. A listener on that state model fires each of the four state
 * change ids that appear in a change map again on this model. It also counts link activations,
 * both per link text and in one general counter. Equality, hashing and ordering all use the cell
 * value, which is the model value.
 */
package com.zalralix.widgets.models.internal;

import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.models.McAbstractTextModel;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.table.MiGuiDefaultTableCellModel;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.ui.link.McLinkSplitter;
import com.zalralix.widgets.ui.link.MiLinkFactory;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McTestTextModel<S extends MiGuiValue<T>, T> extends McAbstractTextModel<S, T> implements MiGuiDefaultTableCellModel<T> {

	private S value;

	/**
	 * Sentinel compared with the value's getValidValue(): a match makes the value invalid whatever
	 * its isValid() says.
	 */
	private static final String INVALID_VALUE = "invalid";
	private final McTestStateModel stateModel;
	/**
	 * Click counts keyed by link text, so two links with the same text share one count.
	 */
	private final MiMap<String, Integer> linkFiredCount = McTypeSafe.createHashMap();
	/**
	 * Counts linkActivated calls made outside the demo application; getCountOfFiredLink() with no
	 * argument returns it.
	 */
	private int generalLinkFiredCoult = 0;
	private final Logger logger = LoggerFactory.getLogger(this.getClass().getName());
	private MiOpt<MiTextWidgetModel> secondaryField = McOpt.none();
	/**
	 * SWT alignment constant; starts as left and the setter accepts any int without checking it.
	 */
	private int secondaryFieldAlignment = SWT.LEFT;
	private MiDataType type;
	private String shadowTitle;

	public McTestTextModel(MiDataType type, S value, boolean mandatory, boolean closed) {
		this(type, value, mandatory, closed, false);
	}

	public McTestTextModel(MiDataType type, S value, boolean mandatory, boolean closed, boolean isLink) {
		this(type, value, mandatory, closed, isLink, (Runnable)null);
	}

	/**
	 * shadowTitle is assigned after delegation, so the other constructors leave it null.
	 */
	public McTestTextModel(MiDataType type, S value, boolean mandatory, boolean closed, boolean isLink, String shadowTitle) {
		this(type, value, mandatory, closed, isLink, (Runnable)null);
		this.shadowTitle = shadowTitle;
	}

	public McTestTextModel(MiDataType type, S value, boolean mandatory, boolean closed, boolean isLink, Runnable linkAction) {
		this.value = value;
		this.type = type;
		this.stateModel = new McTestStateModel(mandatory, closed);
		// Each construction passes McLinkSplitter.setLinksFactories a one-element array whose
		// factory is bound to this new instance, so the links it creates report clicks back here.
		McLinkSplitter.setLinksFactories(new MiLinkFactory[] {new McTestUrlLinkFactory(this)});
		this.stateModel.addListener(new MiListener() {
			@Override
			public void changed(Map<McAbstractChangeId<?>, MiChange> changes) {
				// Only ids present in the change map are fired again, each on its own, so a map
				// holding both MANDATORY and CLOSED changes gives two events.
				if(changes.containsKey(MANDATORY_STATE_CHANGED)) {
					fireSimpleChanged(MANDATORY_STATE_CHANGED);
				}
				if(changes.containsKey(CLOSED_STATE_CHANGED)) {
					fireSimpleChanged(CLOSED_STATE_CHANGED);
				}
				if(changes.containsKey(WAITING_STATE_CHANGED)) {
					fireSimpleChanged(WAITING_STATE_CHANGED);
				}
				if(changes.containsKey(WIDGET_STYLE_CHANGED)) {
					fireSimpleChanged(WIDGET_STYLE_CHANGED);
				}
			}
		});
		setLinkAction(linkAction);
	}

	/**
	 * Orders by the cell values' own compareTo, so two models with equal values compare as 0.
	 */
	@Override
	public int compareTo(MiGuiDefaultTableCellModel<T> model) {
		return getCellValue().compareTo(model.getCellValue());
	}

	/**
	 * Any MiGuiDefaultTableCellModel with an equal cell value counts as equal, even one of another
	 * class; this matches hashCode below.
	 */
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof MiGuiDefaultTableCellModel<?>)) {
			return false;
		}
		MiGuiDefaultTableCellModel<?> model = (MiGuiDefaultTableCellModel<?>)obj;

		return getCellValue().equals(model.getCellValue());

	}

	@Override
	public S getCellValue() {
		return getModelValue();
	}

	@Override
	public S getModelValue() {
		return this.value;
	}

	@Override
	public int hashCode() {
		return getCellValue().hashCode();
	}

	@Override
	public boolean matchPattern(String s, boolean fullMatch) {
		// With a GUI text of "Berlin", "Ber" matches only as a prefix (fullMatch false) and
		// "Berlin" matches either way.
		if(fullMatch) {
			return getGuiValue(true, true).equals(s);
		}
		return getGuiValue(true, true).startsWith(s);
	}

	@Override
	public void setModelValue(S valueToSet) {
		// The value is assigned only when it differs, and no VALUE_CHANGED is fired here;
		// fireValueChaged() has to be called for that.
		if(!value.equals(valueToSet)) {
			value = valueToSet;
			if(valueToSet instanceof MiRestrictionGuiValue<?>) {
				if(logger.isDebugEnabled()) {
					logger.debug("\nSetting restriction: ");
				}
				if(logger.isDebugEnabled()) {
					logger.debug(valueToSet.toString());
				}
			}
		}
	}

	@Override
	public boolean isMandatory() {
		return stateModel.isMandatory();
	}

	@Override
	public boolean isClosed() {
		return stateModel.isClosed();
	}

	@Override
	public void setClosed(boolean closed) {
		stateModel.setClosed(closed);
	}

	@Override
	public void setMandatory(boolean mandatory) {
		stateModel.setMandatory(mandatory);
	}

	@Override
	public void setWaiting(boolean waiting) {
		stateModel.setWaiting(waiting);
	}

	@Override
	public void focusGained() {
	}

	@Override
	public boolean isValueValid() {
		// The sentinel check runs first, so isValid() is never asked for a value whose valid value
		// is "invalid".
		if(INVALID_VALUE.equals(getModelValue().getValidValue())) {
			return false;
		}
		return getModelValue().isValid();
	}

	public void fireValueChaged() {
		fireSimpleChanged(MiBasicWidgetModel.VALUE_CHANGED);
	}

	@Override
	public void updateCaretPosition(int newCaretPosition) {
	}

	@Override
	public int getFieldCaretPosition() {
		return 0;
	}

	@Override
	public boolean isWaiting() {
		return stateModel.isWaiting();
	}

	@Override
	public String getId() {
		return "";
	}

	public void fireStyleChanged() {
		stateModel.fireStyleChanged();
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return stateModel.getWidgetStyle();
	}

	public void setWidgetStyle(MiWidgetStyle widgetStyle) {
		stateModel.setWidgetStyle(widgetStyle);
	}

	@Override
	public void tabPressed() {
	}

	@Override
	public void shiftTabPressed() {
	}

	@Override
	public MeTextJustification getDefaultTextAlignment() {
		return MeTextJustification.LEFT;
	}

	/**
	 * Returns 0 for link text that has never been clicked.
	 */
	public int getCountOfFiredLink(McLink link) {
		if(linkFiredCount.containsKeyTS(link.getText())) {
			return linkFiredCount.getTS(link.getText()).intValue();
		}
		return 0;
	}

	public int getCountOfFiredLink() {
		return generalLinkFiredCoult;
	}

	protected void incCountOfFiredLink(McLink link) {
		// The first click on a text stores 1 and the second stores 2.
		int count = 0;
		if(linkFiredCount.containsKeyTS(link.getText())) {
			count = linkFiredCount.getTS(link.getText());
		}
		linkFiredCount.put(link.getText(), ++count);
	}

	public void linkClicked(McLink urlLink) {
		incCountOfFiredLink(urlLink);
	}

	@Override
	public void linkActivated() {
		// In the demo application the inherited behaviour runs and the general counter stays
		// unchanged; otherwise only the counter changes.
		if(McTestModelsFactory.isDemoApplication()) {
			super.linkActivated();
		} else {
			generalLinkFiredCoult++;
		}
	}

	@Override
	public MiOpt<MiTextWidgetModel> getSecondaryField() {
		return secondaryField;
	}

	@Override
	public void setSecondaryField(MiTextWidgetModel model) {
		this.secondaryField = McOpt.opt(model);
	}

	@Override
	public int getSecondaryFieldAlignment() {
		return this.secondaryFieldAlignment;
	}

	@Override
	public void setSecondaryFieldAlignment(int alignment) {
		this.secondaryFieldAlignment = alignment;
	}

	/**
	 * The type given to the constructor must be a McStringDataType, or this cast throws
	 * ClassCastException.
	 */
	public McStringDataType getType() {
		return (McStringDataType)this.type;
	}

	@Override
	public void selectionChanged() {
	}

	@Override
	public MiText getShadowTitle() {
		return McText.text(this.shadowTitle);
	}

	@Override
	public MiOpt<Integer> getMaxLength() {
		// The same server limit is returned whatever the data type is.
		return McOpt.opt(McStringDataType.SERVER_LIMIT);
	}

	@Override
	public void touch() {}

	@Override
	public boolean wasTouched() {
		return false;
	}

	/**
	 * Returns an empty list whatever the flags are.
	 */
	@Override
	public MiList<McLink> getLinks(boolean useFormatting, boolean isEditMode) {
		return McTypeSafe.emptyList();
	}

}
