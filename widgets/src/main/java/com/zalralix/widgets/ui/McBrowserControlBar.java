/*
 * Builds a browser control bar whose optional parts are each made by one create...Part call: a
 * navigation toolbar, an address bar, a status label, a progress bar and a report toolbar. Each
 * part is stored in controlbarItems under its MeBrowserConfiguration key. configureLayout sets one
 * grid column per configured part, and GridLayout places children in creation order, so the parts
 * should be created in the order of that list. The MiBrowserControlBarOperations methods look a
 * part up by key and do nothing when it was never created. Button presses and Enter in the address
 * bar become requests on the shared MiBrowserWidgetModel, and clear disposes every part so the bar
 * can be rebuilt.
 */
package com.zalralix.widgets.ui;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.focus.McInternalWidgetFocusUtil;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.focus.MiInternalWidgetFocusModel;
import com.zalralix.widgets.models.MeBrowserConfiguration;
import com.zalralix.widgets.models.MiBrowserControlBarOperations;
import com.zalralix.widgets.models.MiBrowserWidgetModel;
import com.zalralix.widgets.models.MiBrowserWidgetModel.MeNavigationAction;
import com.zalralix.widgets.models.MiBrowserWidgetModel.MeReportAction;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McUtils;

import java.util.Map.Entry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.swt.IFocusService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McBrowserControlBar extends McComposite implements MiBrowserControlBarOperations {

	private final MiBrowserWidgetModel model;

	/**
	 * Holds at most one control per part; a second create call for the same key replaces the map
	 * entry, while the earlier control stays a child of this composite.
	 */
	private final MiMap<MeBrowserConfiguration, Control> controlbarItems = McTypeSafe.createHashMap();
	/**
	 * Report buttons by action, kept so setReportToolbarStates can enable them later; entries are
	 * only added by createReportToolBarToolItem and only emptied by clear.
	 */
	private final MiMap<MeReportAction, ToolItem> reportToolbarItems = McTypeSafe.createHashMap();

	private static final Logger logger = LoggerFactory.getLogger(McBrowserControlBar.class);
	private final PaintListener paintListener;

	private McBrowserControlBar(Composite parent, MiBrowserWidgetModel model) {
		super(parent, SWT.NONE);
		this.model = model;
		// make sure to color the background tab folder color of top of the browser
		MiWidgetStyle fieldStyle = McStyleManager.getInstance().getTheme().getTextBasedFieldStyle();
		if(fieldStyle.getBackgroundColor().isDefined()) {
			this.setBackground(McResourceManager.getInstance().getColor(fieldStyle.getBackgroundColor().get().asRGB()));
		}
		// Kept in a field so that dispose removes the same listener instance that was added here.
		paintListener = createPaintListener();
		this.addPaintListener(paintListener);

		// Mouse events reach the bar only for clicks on its own background, not on its child
		// controls, and such a click hands focus back to the browser through the model.
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// request browser widget focus
				model.requestFocus();
			}
		});
	}

	private PaintListener createPaintListener() {
		return new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Color borderColor = new Color(null, 233, 233, 233); // TODO reuse same color for all instances
				gc.setForeground(borderColor);
				Point size = McBrowserControlBar.this.getSize();
				// Draws a one-pixel line across the bottom row as a separator; for a bar sized
				// 400x30 it runs from (0,29) to (400,29).
				gc.drawLine(0, size.y - 1, size.x, size.y - 1);
			}
		};
	}

	@Override
	public void dispose() {
		this.removePaintListener(paintListener);
		super.dispose();
	}

	/**
	 * The bar is empty after creation until configureLayout and the create...Part methods are
	 * called on it.
	 */
	public static McBrowserControlBar create(Composite parent, MiBrowserWidgetModel model) {
		return new McBrowserControlBar(parent, model);
	}

	public void clear() {
		for(Entry<MeBrowserConfiguration, Control> item : controlbarItems.entrySetTS()) {
			Control control = item.getValue();
			// Only the address bar is taken out of the workbench focus service before it is
			// disposed; no other part gets this step.
			if(item.getKey() == MeBrowserConfiguration.ADDRESSBAR) {
				IFocusService focusSrv = PlatformUI.getWorkbench().getService(IFocusService.class);
				focusSrv.removeFocusTracker(control);
			}

			// Parts already disposed elsewhere are skipped, so clear can still run after the
			// widgets are gone.
			if(!control.isDisposed()) {
				control.dispose();
			}
		}
		// Report ToolItems are children of their toolbar and were disposed with it above, so only
		// the map references remain to drop.
		this.reportToolbarItems.clear();
		this.controlbarItems.clear();
	}

	/**
	 * Adds one push button per navigation action the model returns, in that order, all on a single
	 * toolbar.
	 */
	public void createNavigationPart(boolean grabExcess) {
		ToolBar browserToolbar = new ToolBar(this, SWT.NONE);
		for(MeNavigationAction action : this.model.getNavigationActions()) {
			this.createToolItem(browserToolbar, action);
		}
		// make sure to color the background of text based fields style
		MiWidgetStyle fieldStyle = McStyleManager.getInstance().getTheme().getTextBasedFieldStyle();
		if(fieldStyle.getBackgroundColor().isDefined()) {
			browserToolbar.setBackground(McResourceManager.getInstance().getColor(fieldStyle.getBackgroundColor().get().asRGB()));
		}
		browserToolbar.setLayoutData(createControlbarItemLayout(grabExcess));
		this.controlbarItems.put(MeBrowserConfiguration.NAVIGATION_TOOLBAR, browserToolbar);
	}

	public void createAddressBarPart(boolean grabExcess) {
		final Text location = new Text(this, SWT.BORDER);
		location.setLayoutData(createControlbarItemLayout(grabExcess));
		// DefaultSelection fires when Enter is pressed in the single-line field; the typed text is
		// sent as a GO request without any checking.
		location.addListener(SWT.DefaultSelection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				String urlStr = location.getText();
				if(logger.isDebugEnabled()) {
					logger.debug("Entered {} in addressbar", urlStr);
				}
				model.request(MeNavigationAction.GO, McKey.key(urlStr));
			}
		});
		this.controlbarItems.put(MeBrowserConfiguration.ADDRESSBAR, location);
		connectUrlFieldWithFocusModel(location);
	}

	private GridData createControlbarItemLayout(boolean grab) {
		GridData data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		// Every part fills its cell horizontally; only parts created with grab true share the
		// width left over after the others take their preferred size.
		data.grabExcessHorizontalSpace = grab;
		return data;
	}

	private void connectUrlFieldWithFocusModel(Text location) {
		// The focus hookup is skipped when the model offers no focus model for URL_FIELD.
		final MiOpt<MiInternalWidgetFocusModel> focusModel = this.model.getFocusControlModel(MeInternalWidgetFocusType.URL_FIELD);
		if(focusModel.isDefined()) {
			McInternalWidgetFocusUtil.connectControlAndFocusModel(location, focusModel.get(), MeInternalWidgetFocusType.URL_FIELD, McOpt.none());
		}

	}

	private void createToolItem(ToolBar parent, final MeNavigationAction action) {
		ToolItem toolItem = new ToolItem(parent, SWT.PUSH);

		final MiText title = model.resolveActionTitle(action);
		toolItem.setToolTipText(title.asString());
		toolItem.setImage(McUtils.getIcon(action.getIcon()));

		Listener listener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				ToolItem item = (ToolItem)event.widget;
				// The press is acted on only when the clicked item's tooltip still equals the
				// title resolved when the item was created.
				if(item.getToolTipText().equals(title.asString())) {
					sendRequest(action);
				}
			}

			private void sendRequest(MeNavigationAction action) {
				switch (action) {
					case BACK:
					case FORWARD:
						if(logger.isDebugEnabled()) {
							logger.debug("Pressed {}", action);
						}
						model.request(action, McKey.undefined());
						break;

					case REFRESH:
						if(logger.isDebugEnabled()) {
							logger.debug("Pressed {}", action);
						}
						// Only refresh when the addressbar contains a URL
						MiKey refreshUrl = getAddressBarText();
						// A missing address bar yields an undefined key and an empty one fails the
						// length check, so both skip the request; the request itself carries no
						// URL.
						if(refreshUrl.isDefined() && refreshUrl.length() > 0) {
							model.request(action, McKey.undefined());
						}
						break;

					case GO:
						// Get URL contained in addressbar
						MiKey goUrl = getAddressBarText();
						if(logger.isDebugEnabled()) {
							logger.debug("Pressed {} with URL {}", action, goUrl);
						}
						// Unlike REFRESH, GO is sent even when the key is undefined or empty,
						// leaving that case to the model.
						model.request(MeNavigationAction.GO, goUrl);
						break;

					case STOP:
						if(logger.isDebugEnabled()) {
							logger.debug("Pressed {}", action);
						}
						// The progress bar is hidden and the bar laid out before the request, so
						// the progress bar's computeSize override shrinks it to zero width at
						// once.
						hideProgressBar();
						layout();
						model.request(action, McKey.undefined());
						break;
				}
			}
		};
		toolItem.addListener(SWT.Selection, listener);
	}

	public void createStatusBarPart(boolean grabExcess) {
		// Anonymous subclasses of SWT widgets need the empty checkSubclass override below, because
		// SWT otherwise throws when a widget class is subclassed.
		Label statusLabel = new Label(this, SWT.NONE) {
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				// GridLayout still gives space to invisible children, so a hidden label asks for
				// zero width and its column collapses.
				if(!isVisible()) {
					return super.computeSize(0, hHint, changed);
				}
				return super.computeSize(wHint, hHint, changed);
			}

			@Override
			protected void checkSubclass() {}
		};
		statusLabel.setAlignment(SWT.RIGHT);
		statusLabel.setLayoutData(createControlbarItemLayout(grabExcess));
		// The label starts hidden and only appears after showStatusBar.
		statusLabel.setVisible(false);
		// make sure to color the background of text based fields style
		MiWidgetStyle fieldStyle = McStyleManager.getInstance().getTheme().getTextBasedFieldStyle();
		if(fieldStyle.getBackgroundColor().isDefined()) {
			statusLabel.setBackground(McResourceManager.getInstance().getColor(fieldStyle.getBackgroundColor().get().asRGB()));
		}
		this.controlbarItems.put(MeBrowserConfiguration.STATUS, statusLabel);
	}

	public void createProgressBarPart(boolean grabExcess) {
		ProgressBar progressBar = new ProgressBar(this, SWT.SMOOTH | SWT.INDETERMINATE) {
			// Fixed width a visible progress bar asks for, whatever width hint the layout passes
			// in.
			private static final int PROGRESSBAR_WIDTH = 50;

			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				if(!isVisible()) {
					return super.computeSize(0, hHint, changed);
				}
				return super.computeSize(PROGRESSBAR_WIDTH, hHint, changed);
			}

			@Override
			protected void checkSubclass() {}
		};
		progressBar.setLayoutData(createControlbarItemLayout(grabExcess));
		// Starts hidden; showProgressBar and hideProgressBar only toggle visibility, so the new
		// width takes effect at the next layout of the bar.
		progressBar.setVisible(false);
		this.controlbarItems.put(MeBrowserConfiguration.PROGRESS_INDICATOR, progressBar);
	}

	public void createReportToolbarPart(boolean grabExcess) {
		ToolBar reportToolbar = new ToolBar(this, SWT.NONE);
		for(MeReportAction action : this.model.getReportActions()) {
			this.createReportToolBarToolItem(reportToolbar, action);
		}
		// make sure to color the background of text based fields style
		MiWidgetStyle fieldStyle = McStyleManager.getInstance().getTheme().getTextBasedFieldStyle();
		if(fieldStyle.getBackgroundColor().isDefined()) {
			reportToolbar.setBackground(McResourceManager.getInstance().getColor(fieldStyle.getBackgroundColor().get().asRGB()));
		}

		reportToolbar.setLayoutData(createControlbarItemLayout(grabExcess));
		this.controlbarItems.put(MeBrowserConfiguration.REPORT_TOOLBAR, reportToolbar);
	}

	private void createReportToolBarToolItem(ToolBar toolbar, final MeReportAction action) {
		ToolItem toolItem = new ToolItem(toolbar, SWT.PUSH);
		this.reportToolbarItems.put(action, toolItem);

		final MiText title = model.resolveActionTitle(action);
		toolItem.setToolTipText(title.asString());
		toolItem.setImage(McUtils.getIcon(action.getIcon()));
		// Report buttons start disabled until setReportToolbarStates enables them.
		toolItem.setEnabled(false);

		Listener listener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				ToolItem item = (ToolItem)event.widget;
				if(item.getToolTipText().equals(title.asString())) {
					sendRequest(action);
				}
			}

			private void sendRequest(MeReportAction action) {
				if(logger.isDebugEnabled()) {
					logger.debug("Pressed {}", action);
				}
				model.request(action);
			}
		};
		toolItem.addListener(SWT.Selection, listener);
	}

	@Override
	public void setAddressBarText(MiKey location) {
		MiOpt<Control> addressBarPtr = this.controlbarItems.getOptTS(MeBrowserConfiguration.ADDRESSBAR);
		if(addressBarPtr.isDefined()) {
			// The cast holds because only createAddressBarPart stores under ADDRESSBAR, and it
			// stores a Text.
			Text addressBar = (Text)addressBarPtr.get();
			addressBar.setText(location.asString());
		}
	}

	@Override
	public MiKey getAddressBarText() {
		MiOpt<Control> addressBarPtr = this.controlbarItems.getOptTS(MeBrowserConfiguration.ADDRESSBAR);
		if(addressBarPtr.isDefined()) {
			Text addressBar = (Text)addressBarPtr.get();
			return McKey.key(addressBar.getText());
		}
		// Returned when no address bar part exists, for example in a configuration with only a
		// status label.
		return McKey.undefined();
	}

	@Override
	public void showProgressBar() {
		MiOpt<Control> progressBar = this.controlbarItems.getOptTS(MeBrowserConfiguration.PROGRESS_INDICATOR);
		if(progressBar.isDefined()) {
			progressBar.get().setVisible(true);
		}
	}

	@Override
	public void hideProgressBar() {
		MiOpt<Control> progressBar = this.controlbarItems.getOptTS(MeBrowserConfiguration.PROGRESS_INDICATOR);
		if(progressBar.isDefined()) {
			progressBar.get().setVisible(false);
		}
	}

	@Override
	public void setStatusText(MiText status, MiOpt<Color> color) {
		MiOpt<Control> statusBarPtr = this.controlbarItems.getOptTS(MeBrowserConfiguration.STATUS);
		if(statusBarPtr.isDefined()) {
			Label statusBar = (Label)statusBarPtr.get();
			// note that we only set the color prior to setting the text
			if(color.isDefined()) {
				statusBar.setForeground(color.get());
			} else {
				// Without a color the text falls back to system black, so a color from an earlier
				// call does not carry over.
				statusBar.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
			}
			statusBar.setText(status.asString()); // set status text to be displayed
		}
	}

	@Override
	public void showStatusBar() {
		MiOpt<Control> status = this.controlbarItems.getOptTS(MeBrowserConfiguration.STATUS);
		if(status.isDefined()) {
			status.get().setVisible(true);
		}
	}

	@Override
	public void hideStatusBar() {
		MiOpt<Control> status = this.controlbarItems.getOptTS(MeBrowserConfiguration.STATUS);
		if(status.isDefined()) {
			status.get().setVisible(false);
		}
	}

	@Override
	public void setReportToolbarStates(MiMap<MeReportAction, Boolean> states) {
		// Actions with no button are skipped, and buttons whose action is absent from the map keep
		// their current state.
		for(Entry<MeReportAction, Boolean> state : states.entrySetTS()) {
			MiOpt<ToolItem> toolItem = reportToolbarItems.getOptTS(state.getKey());
			if(toolItem.isDefined()) {
				toolItem.get().setEnabled(state.getValue().booleanValue());
			}
		}
	}

	public void configureLayout(MiList<MeBrowserConfiguration> configuration) {
		GridLayout controlBarLayout = new GridLayout();
		// One column per configured part; for example [NAVIGATION_TOOLBAR, ADDRESSBAR, STATUS]
		// gives three columns.
		controlBarLayout.numColumns = configuration.size();
		if(configuration.isEmpty()) {
			// An empty configuration also drops all spacing and margins, so no gaps are added
			// around the bar when it has no parts.
			controlBarLayout.horizontalSpacing = 0;
			controlBarLayout.verticalSpacing = 0;
			controlBarLayout.marginHeight = 0;
			controlBarLayout.marginWidth = 0;
		}
		this.setLayout(controlBarLayout);
	}

}
