/*
 * Builds and runs a showcase window: main creates the display, open builds and opens the shell,
 * and main then runs the SWT event loop until the shell is disposed. open sets osgi.os if it is
 * unset and installs both themes before any widget is created, then gives a left-side PTabFolder
 * one page per widget kind. It returns the opened shell without running a loop, so a test can
 * drive the shell itself.
 */
package com.zalralix.widgets.tabs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.util.McText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.widgets.McWidgetFactory;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiCheckBoxWidgetModel;
import com.zalralix.widgets.models.MiDateWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.dial.McEmptyDialWidgetModel;
import com.zalralix.widgets.models.chart.pie.McEmptyPieChartWidgetModel;
import com.zalralix.widgets.models.combo.McComboPickerWidgetModel;
import com.zalralix.widgets.models.internal.McTestCheckBoxModel;
import com.zalralix.widgets.models.internal.McTestGroupWidgetModel;
import com.zalralix.widgets.models.internal.McTestModelsFactory;
import com.zalralix.widgets.tabs.theme.McTabsTheme;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.ui.McCalendarWidget;
import com.zalralix.widgets.ui.McCheckBoxWidget;
import com.zalralix.widgets.ui.McDatePickerWidget;
import com.zalralix.widgets.ui.McGroupWidget;
import com.zalralix.widgets.ui.McPopupPickerWidget;
import com.zalralix.widgets.ui.McTextWidget;
import com.zalralix.widgets.ui.McValuePickerWidget;
import com.zalralix.widgets.ui.chart.dial.McDialChartWidget;
import com.zalralix.widgets.ui.chart.pie.McPieChartWidget;
import com.zalralix.widgets.ui.theme.McWidgetsTheme;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;
import com.zalralix.widgets.util.McStyleManager;

/**
 * The start: does the host's part (themes, display, shell) and shows the widgets built from the
 * project's sample and empty models, one tab each.
 */
public final class McWidgetsDemo {

	private McWidgetsDemo() {
	}

	/**
	 * readAndDispatch returns false when no event is waiting, and the loop then sleeps; the
	 * display is disposed only after the shell is gone.
	 */
	public static void main(final String[] args) {
		final Display display = new Display();
		final Shell shell = open(display);
		while(!shell.isDisposed()) {
			if(!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	/**
	 * Installs both themes and opens the shell with its tab folder.
	 */
	public static Shell open(final Display display) {
		// A value already given, such as -Dosgi.os on the command line, is kept.
		if(System.getProperty("osgi.os") == null) {
			System.setProperty("osgi.os", "linux");
		}
		installThemes();
		McTestModelsFactory.setDemoApplication();
		final McTestModelsFactory models = McTestModelsFactory.getInstance();

		final Shell shell = new Shell(display);
		shell.setText("Widgets");
		shell.setLayout(new FillLayout());
		// The folder is the shell's only child, which the test reads as getChildren()[0]; every
		// page call below adds one tab to it.
		final PTabFolder folder = new PTabFolder(shell, SWT.LEFT, new DefaultColorFactory(), false, 0);

		// Fields stack in one grid column and only the multi-line field grabs extra space, so it
		// takes the remaining height; the test expects it to be over three times the first field's
		// height.
		final Composite text = page(folder, "Text");
		McTextWidget.createTextField(text, (MiTextWidgetModel)models.getRandomStringModel(false, false, false));
		McTextWidget.createTextField(text, (MiTextWidgetModel)models.getRandomIntegerModel(true, false, false));
		McTextWidget.createTextField(text, (MiTextWidgetModel)models.getRandomDoubleModel(false, false, false));
		McTextWidget.createTextField(text, (MiTextWidgetModel)models.getRandomAmountModel(false, false, false));
		McTextWidget.createTextField(text, (MiTextWidgetModel)models.getRandomDateModel(false, false, false));
		McTextWidget.createTextField(text, (MiTextWidgetModel)models.getRandomTimeModel(false, true, false));
		McTextWidget.createMultilineWidget(text, (MiTextWidgetModel)models.getRandomLongStringModel(false, false, false), true)
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		McTextWidget.createLabel(page(folder, "Label"), (MiTextWidgetModel)models.getRandomStringModel(false, false, false));
		final Composite checkbox = page(folder, "Checkbox");
		McCheckBoxWidget.createCheckboxField(checkbox, (MiCheckBoxWidgetModel)models.getRandomCheckboxModel(false));
		// A second checkbox, from a hand-built test model of type DROPDOWN_CHECKBOX, sits beside
		// the random one.
		McCheckBoxWidget.createCheckboxField(checkbox, new McTestCheckBoxModel(MeGuiWidgetType.DROPDOWN_CHECKBOX, true, false));
		McDatePickerWidget.createDatePickerCardField(page(folder, "Date picker"), (MiDateWidgetModel)models.getRandomCalendarModel(false, false, false, false));
		McCalendarWidget.createCalendarWidgetWithDateField(page(folder, "Calendar"), (MiDateWidgetModel)models.getRandomCalendarModel(false, false, false, false));
		McValuePickerWidget.createValuePicker(page(folder, "Value picker"), (MiValuePickerWidgetModel)models.getRandomValuePickerModel(), McWidgetStyle.emptyWidgetStyle());
		final McComboPickerWidgetModel combo = new McComboPickerWidgetModel();
		combo.setItems(new String[] {"10", "25", "50", "100"});
		McPopupPickerWidget.createPopupPickerCardField(page(folder, "Popup picker"), combo);
		new McGroupWidget(page(folder, "Group"), new McTestGroupWidgetModel("Group", McWidgetStyle.emptyWidgetStyle()));
		// From here on the pages use fill, whose FillLayout lets the single widget cover the page.
		McWidgetFactory.createTable(fill(folder, "Table"), models.getTableModelForSorting(false));
		McWidgetFactory.createFilter(fill(folder, "Filter"), models.getRandomFilterModel(false, false, false));
		McDialChartWidget.create(fill(folder, "Dial chart"), new McEmptyDialWidgetModel());
		// Two dimensions, one holding "Sales" and one holding "One", "Two" and "Three";
		// finishDimensions closes them before any values are added.
		final McChartData.McBuilder slices = McChartData.builder().addDimension(McTypeSafe.createArrayList(McText.text("Sales")))
				.addDimension(McTypeSafe.createArrayList(McText.text("One"), McText.text("Two"), McText.text("Three"))).finishDimensions();
		// For i = 0, 1, 2 this adds 1.0, 2.0 and 3.0 at index pairs (0,0), (0,1) and (0,2), the
		// three slices the test counts.
		for(int i = 0; i < 3; i++) {
			slices.addValue(i + 1.0, 0, i);
		}
		final McChartData pie = slices.build();
		// The anonymous subclass of the empty pie model returns the data built above and reports
		// itself as not empty.
		McPieChartWidget.create(fill(folder, "Pie chart"), new McEmptyPieChartWidgetModel() {
			@Override
			public McChartData getModelValue() {
				return pie;
			}

			@Override
			public boolean isEmpty() {
				return false;
			}
		});

		folder.setSelection(0);
		shell.setSize(900, 600);
		shell.open();
		return shell;
	}

	/**
	 * Swaps fill's FillLayout for a one-column GridLayout, so the page's widgets stack top to
	 * bottom.
	 */
	private static Composite page(final PTabFolder folder, final String title) {
		final Composite page = fill(folder, title);
		page.setLayout(new GridLayout(1, false));
		return page;
	}

	/**
	 * The page composite's parent is the folder itself, not the tab item; setControl ties the two
	 * together.
	 */
	private static Composite fill(final PTabFolder folder, final String title) {
		final PTabItem item = new PTabItem(folder);
		item.setText(title);
		final Composite page = new Composite(folder, SWT.NONE);
		page.setLayout(new FillLayout());
		item.setControl(page);
		return page;
	}

	/**
	 * Feeds the default settings of each theme through the theme's own propertyChange: colours
	 * as "r,g,b", ratios as whole percentages, texts as they are.
	 */
	static void installThemes() {
		final McWidgetsTheme widgetsTheme = new McWidgetsTheme();
		final Properties widgetsSettings = load(MiWidgetsTheme.class, "default-theme.properties");
		for(final String id : widgetsSettings.stringPropertyNames()) {
			final String value = widgetsSettings.getProperty(id);
			// An id that MeRatio knows gets an Integer, so "40" gives 40; other values stay
			// strings, and a ratio value that is not a whole number makes Integer.valueOf throw
			// NumberFormatException.
			final Object newValue = MiWidgetsTheme.MeRatio.get(id) != null ? (Object)Integer.valueOf(value) : value;
			widgetsTheme.propertyChange(new PropertyChangeEvent(widgetsTheme, id, null, newValue));
		}
		McStyleManager.getInstance().setCurrentTheme(widgetsTheme);

		final McTabsTheme tabsTheme = new McTabsTheme("default");
		final Properties tabsSettings = load(McTabsTheme.class, "default-tabs-theme.properties");
		for(final String id : tabsSettings.stringPropertyNames()) {
			// Every tabs setting is a colour: "255,0,0" becomes RGB(255, 0, 0), and text in any
			// other form makes StringConverter.asRGB throw DataFormatException.
			tabsTheme.propertyChange(id, null, StringConverter.asRGB(tabsSettings.getProperty(id)));
		}
		McTabsThemeManager.getInstance().setCurrentTheme(tabsTheme);
	}

	/**
	 * Loads a properties resource that sits next to owner's class; an IOException is rethrown
	 * unchecked with the resource name as its message.
	 */
	private static Properties load(final Class<?> owner, final String name) {
		final Properties settings = new Properties();
		try(InputStream in = owner.getResourceAsStream(name)) {
			settings.load(in);
		} catch(final IOException e) {
			throw new IllegalStateException(name, e);
		}
		return settings;
	}
}
