/*
 * Holds one shared set of widget styling settings bound to an SWT display: cursors, visible row
 * counts for pickers and checkbox lists, validation delay, themes, icons and table row header
 * settings. getInstance returns the single instance. When it is asked for a different display, it
 * re-runs init on that same instance, which puts every setting init writes back to its default.
 * Icon fields are loaded once when the instance is built and stay the same across display
 * switches. Table and value picker styles come from their own singletons, bound to this manager's
 * display.
 */
package com.zalralix.widgets.util;

import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.ui.resources.MiIcon;
import com.zalralix.ui.table.MeTraverseMode;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.ui.table.McRowHeaderData;
import com.zalralix.widgets.ui.table.style.MiTableStyle;
import com.zalralix.widgets.ui.table.viewer.McGridTableViewer;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;
import com.zalralix.widgets.util.snapshots.McSnapshotHelper;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public final class McStyleManager implements MiWidgetStyleManager {

	private static final int CHECKBOX_DEFAULT_GROUP_VISIBLE_SIZE = 17;
	private static final int VALUE_PICKER_DEFAULT_GROUP_VISIBLE_SIZE = 10;
	private static final int POPUP_PICKER_DEFAULT_GROUP_VISIBLE_SIZE = 15;

	private static final int DEFAULT_VALIDATION_UPDATE_DELAY = 600;

	private static final int MANDATORY_RIGHT_MARGIN = 2;
	private static final int SECONDARY_FIELD_RATIO = 50;
	private final static int COLOR_BLEND_VALUATION = 255;

	/**
	 * Static and shared by every caller; init builds a new map each time it runs, so a display
	 * switch rebuilds it.
	 */
	private static Map<CheckBoxStatuses, Image> checkboxIcons;

	private static McStyleManager instance;

	private Display display;
	private Cursor linkCursor;
	private Cursor defaultCursor;
	private Cursor busyCursor;
	private int valuePickerGroupVisibleSize;
	private int popupPickerVisibleSize;
	private int checkboxVisibleSize;
	private int defaultValidationUpdateDelay;
	private Image mandatoryMarker;
	private String tableRowHeaderHierarchicalNumberMaxLength;
	private String tableRowHeaderMultiselectNumberMaxLength;

	/**
	 * These are set by field initializers, which run before the constructor body calls init, so
	 * they exist once init starts and are not reloaded when the display changes.
	 */
	private final Image searchRowIcon = McUtils.getIcon(MeWidgetsIconProvider.SEARCH_ROW_HEADER.get());
	private final Image expandIcon = McUtils.getIcon(MeWidgetsIconProvider.EXPAND_EXTENDED_TREE_TABLE_ROW_HEADER.get());
	private final Image collapseIcon = McUtils.getIcon(MeWidgetsIconProvider.COLLAPSE_EXTENDED_TREE_TABLE_ROW_HEADER.get());
	private final Image discardSortingIcon = McUtils.getIcon(MeWidgetsIconProvider.DISCARD_TABLE_SORTING.get());

	private final Image transparentImage = McUtils.getIcon(MeWidgetsIconProvider.TRANSPARENT_BACKGROUND_IMAGE.get());

	private MiWidgetTheme widgetTheme;
	private MiWidgetsTheme currentTheme;

	/**
	 * Reuses the display the instance already holds, so this overload never moves an existing
	 * instance to another display; otherwise it takes the calling thread's display or, failing
	 * that, the default one.
	 */
	public static McStyleManager getInstance() {
		if (instance != null && instance.display != null) {
			return getInstance(instance.display);
		}
		else {
			return getInstance(getSystemDisplay());
		}
	}

	/**
	 * Displays are compared by identity. On a switch, the old display's resources are released
	 * only if it is still alive, then init resets all settings for the new one, discarding
	 * cursors, sizes, delay and theme set through the setters.
	 */
	public static McStyleManager getInstance(final Display displayToUse) {
		if (instance == null) {
			instance = new McStyleManager(displayToUse);
		}
		else if (instance.display != displayToUse) {
			if (!instance.display.isDisposed()) {
				instance.disposeDisplayResources();
			}
			instance.init(displayToUse);
		}
		return instance;
	}

	private void disposeDisplayResources() {
	}

	private static Display getSystemDisplay() {
		// Display.getCurrent returns null on a thread without a display, hence the fallback to
		// Display.getDefault.
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		return display;
	}

	private McStyleManager(final Display currentDisplay) {
		init(currentDisplay);
	}

	@Override
	public RGB getBackgroundColor(final MiBasicWidgetModel model) {
		RGB result = null;
		if (model.isClosed()) {
			result = this.currentTheme.getGeneralBackground();
		}
		return result;
	}

	private void init(final Display displayToUse) {
		// The display must be assigned before the cursor lookups below, which read it.
		this.display = displayToUse;
		initCheckboxIcons();
		this.linkCursor = this.display.getSystemCursor(SWT.CURSOR_HAND);
		this.defaultCursor = this.display.getSystemCursor(SWT.CURSOR_ARROW);
		this.busyCursor = McUtils.getOSSpecificWaitingCursor();
		this.valuePickerGroupVisibleSize = VALUE_PICKER_DEFAULT_GROUP_VISIBLE_SIZE;
		this.popupPickerVisibleSize = POPUP_PICKER_DEFAULT_GROUP_VISIBLE_SIZE;
		this.checkboxVisibleSize = CHECKBOX_DEFAULT_GROUP_VISIBLE_SIZE;
		this.defaultValidationUpdateDelay = DEFAULT_VALIDATION_UPDATE_DELAY;
		this.tableRowHeaderHierarchicalNumberMaxLength = "999999999";
		this.tableRowHeaderMultiselectNumberMaxLength = "9";

		// A fresh default theme replaces any theme installed through setTheme.
		this.widgetTheme = new McDefaultWidgetTheme();

	}

	@SuppressWarnings("unchecked")
	private void initCheckboxIcons() {
		// Copies the snapshot helper's checkbox images into an enum map, then overrides the
		// CHECKED_CLOSED entry with the table renderer's checked icon, so that one status differs
		// from the snapshot set.
		final Map<MiWidgetStyleManager.CheckBoxStatuses, Image> snapshotCheckboxIcons = McSnapshotHelper.getInstance().getCheckboxImages();
		McStyleManager.checkboxIcons = new EnumMap<MiWidgetStyleManager.CheckBoxStatuses, Image>(snapshotCheckboxIcons);
		McStyleManager.checkboxIcons.put(CheckBoxStatuses.CHECKED_CLOSED, McUtils.getIcon(MeWidgetsIconProvider.CHECKED_CHECKBOX_TABLE_RENDERER.get()));
	}

	@Override
	public int getValuePickerGroupVisibleSize() {
		return this.valuePickerGroupVisibleSize;
	}

	@Override
	public void setValuePickerGroupVisibleSize(final int size) {
		this.valuePickerGroupVisibleSize = size;
	}

	@Override
	public int getPopupPickerVisibleSize() {
		return this.popupPickerVisibleSize;
	}

	@Override
	public void setPopupPickerVisibleSize(final int size) {
		this.popupPickerVisibleSize = size;
	}

	@Override
	public int getCheckboxVisibleSize() {
		return this.checkboxVisibleSize;
	}

	@Override
	public void setCheckboxVisibleSize(final int size) {
		this.checkboxVisibleSize = size;
	}

	@Override
	public MiIcon getValuePickerAdvancedSearchIcon() {
		return McResourceFactory.getInstance().createIcon(MeWidgetsIconProvider.VALUE_PICKER_ADVANCED_SEARCH.get());
	}

	@Override
	public MiIcon getValuePickerAdvancedSearchHoveredIcon() {
		return McResourceFactory.getInstance().createIcon(MeWidgetsIconProvider.VALUE_PICKER_ADVANCED_SEARCH_HOVERED.get());
	}

	@Override
	public MiIcon getSearchButtonIcon() {
		return McResourceFactory.getInstance().createIcon(MeWidgetsIconProvider.SEARCH_BUTTON.get());
	}

	@Override
	public void applySettings(final McGridTableViewer viewer) {
		viewer.setTraverseMode(MeTraverseMode.WALL);

		final McRowHeaderData rowHeaderData = viewer.getRowHeaderSettings();

		rowHeaderData.setHierarhicalRestrictiveText(this.tableRowHeaderHierarchicalNumberMaxLength);
		rowHeaderData.setMultislectRestrictiveText(this.tableRowHeaderMultiselectNumberMaxLength);
		rowHeaderData.setSearchRowIcon(this.searchRowIcon);
		rowHeaderData.setCollapseIcon(this.collapseIcon);
		rowHeaderData.setExpandIcon(this.expandIcon);
		rowHeaderData.setDiscardSortingIcon(this.discardSortingIcon);
	}

	@Override
	public Image getCheckboxImage(final CheckBoxStatuses status) {
		return checkboxIcons.get(status);
	}

	@Override
	public Cursor getLinkCursor() {
		return this.linkCursor;
	}

	@Override
	public void setLinkCursor(final Cursor cursor) {
		this.linkCursor = cursor;
	}

	@Override
	public Cursor getBusyCursor() {
		return this.busyCursor;
	}

	@Override
	public void setBusyCursor(final Cursor cursor) {
		this.busyCursor = cursor;
	}

	@Override
	public Cursor getDefaultCursor() {
		return this.defaultCursor;
	}

	@Override
	public void setDefaultCursor(final Cursor cursor) {
		this.defaultCursor = cursor;
	}

	@Override
	public int getValidationDelay() {
		return this.defaultValidationUpdateDelay;
	}

	@Override
	public void setValidationDelay(final int milliseconds) {
		this.defaultValidationUpdateDelay = milliseconds;
	}

	@Override
	public MiTableStyle getTableStyle() {
		return McTableStyle.getInstance(this.display);
	}

	public Image getMandatoryMarker() {
		// Loaded lazily on first request; setting null through setMandatoryMarker makes the next
		// call load the default icon again.
		if (this.mandatoryMarker == null) {
			this.mandatoryMarker = McUtils.getIcon(MeWidgetsIconProvider.MANDATORY_MARKER.get());
		}
		return this.mandatoryMarker;
	}

	public void setMandatoryMarker(final Image image) {
		this.mandatoryMarker = image;
	}

	public int getMandatoryMargin() {
		return MANDATORY_RIGHT_MARGIN;
	}

	@Override
	public MiValuePickerGridStyle getValuePickerGridStyle() {
		return McValuePickerGridStyle.getInstance(this.display);
	}

	@Override
	public MiCalendarStyle getCalendarStyle() {
		return McCalendarStyle.getInstance();
	}

	@Override
	public MiWidgetTheme getTheme() {
		return this.widgetTheme;
	}

	@Override
	public void setTheme(final MiWidgetTheme theme) {
		this.widgetTheme = theme;
	}

	@Override
	public RGB blendColors(final RGB c1, final RGB c2) {
		final int r = blend(c1.red, c2.red);
		final int g = blend(c1.green, c2.green);
		final int b = blend(c1.blue, c2.blue);
		return new RGB(r, g, b);
	}

	private int blend(final int v1, final int v2) {
		// Multiplies two channel values and scales back into 0..255 with integer division, so
		// within that range the result never exceeds either input: 200 and 128 give 25600 / 255 =
		// 100, and 255 leaves the other value unchanged.
		return v1 * v2 / COLOR_BLEND_VALUATION;
	}

	@Override
	public int getSecondaryFieldRatio() {
		return SECONDARY_FIELD_RATIO;
	}

	@Override
	public void setCurrentTheme(final MiWidgetsTheme theme) {
		this.currentTheme = theme;
	}

	@Override
	public MiWidgetsTheme getCurrentTheme() {
		return this.currentTheme;
	}

	public Image getTransparentImage() {
		return this.transparentImage;
	}
}
