/*
 * Builds randomly filled widget models for tests and demos: single table cells of each value type,
 * flat or tree-shaped tables, filter panes and value pickers. One lazily created instance owns a
 * map from fixed key names to identifiers made once in its constructor. Column models and record
 * fields both look their ids up in that map, so each cell lands in the column with the same key.
 * Table builders first add column models, then create records whose field maps are filled by the
 * cell factories, and value pickers in turn nest small flat tables. Randomness mostly comes from
 * one shared time-seeded generator, though some methods create their own.
 */
package com.zalralix.widgets.models.internal;

import com.zalralix.api.data.type.McAmountDataType;
import com.zalralix.api.data.type.McDateDataType;
import com.zalralix.api.data.type.McIntegerDataType;
import com.zalralix.api.data.type.McRealDataType;
import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.api.data.type.McTimeDataType;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McKey;
import com.zalralix.util.McText;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.McTypeSafeList;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.models.McAbstractTextModel;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;
import com.zalralix.widgets.models.filterpane.MiFilterWidgetModel;
import com.zalralix.widgets.models.internal.filterpane.McTestFilterPaneWidgetModel;
import com.zalralix.widgets.models.internal.filterpane.McTestFilterWidgetModel;
import com.zalralix.widgets.models.internal.table.McTestDefaultGuiTableRecord;
import com.zalralix.widgets.models.internal.table.McTestGuiTableColumnModel;
import com.zalralix.widgets.models.internal.table.McTestGuiTableModel;
import com.zalralix.widgets.models.internal.valuepicker.McTestValuePickerGroupModel;
import com.zalralix.widgets.models.internal.valuepicker.McTestValuePickerModel;
import com.zalralix.widgets.models.table.MiGuiDefaultTableCellModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.values.McAmountGuiValue;
import com.zalralix.widgets.values.McDateGuiValue;
import com.zalralix.widgets.values.McDecimalGuiValue;
import com.zalralix.widgets.values.McIntegerGuiValue;
import com.zalralix.widgets.values.McStringGuiValue;
import com.zalralix.widgets.values.McTimeGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("all")
public final class McTestModelsFactory {

	/**
	 * Public alignment defaults, as SWT style constants: text left, numbers right.
	 */
	public static final int DEFAULT_TEXT_ALIGNMENT = SWT.LEFT;
	public static final int DEFAULT_NUMERAL_ALIGNMENT = SWT.RIGHT;

	/**
	 * Random integers in 0..9999 are scaled by this, so amounts fall in 0..999900 and are always
	 * multiples of 100.
	 */
	private static final int AMOUNT_MULTIPLIER = 100;
	/**
	 * Lower bound shared by the number of value picker groups and the draw that sets how many
	 * top-level tree rows there are.
	 */
	private static final int BASE_GROUPS_NUMBER = 2;
	/**
	 * Random flat tables get nextInt(7) + 6 records, so 6 to 12.
	 */
	private static final int BASE_RECORDS_NUMBER = 6;
	private static final int BASE_ELEMENTS_NUMBER = 2;
	private static final int MAX_FIRST_LEVEL = 3;
	private static final int SECOND_LEVEL = 2;
	/**
	 * A child node gets its own children when a draw in 0..10 is divisible by 3 (0, 3, 6 or 9), a
	 * chance of 4 in 11.
	 */
	private static final int NEXT_LEVEL_PROBABILITY_MAX = 10;
	private static final int NEXT_LEVEL_PROBABILITY_DIV = 3;
	private static final int BASE_YEAR = 2000;
	private static final double BOOLEAN_PROBABILITY = 0.5;
	/**
	 * Days are drawn as 1 + nextInt(27), so 1..27, which is valid in every month.
	 */
	private static final int MAX_DAY_NUMBER = 28;
	private static final int MAX_ELEMENTS_TO_ADD = 5;
	/**
	 * The month argument is 1 + nextInt(11), so 1..11, which GregorianCalendar reads as
	 * zero-based, giving February to December.
	 */
	private static final int MAX_MONTH_NUMBER = 12;
	private static final int MAX_RECORDS_TO_ADD = 7;
	private static final int MAX_YEARS_TO_ADD = 10;
	public static final double MAX_DOUBLE_VALUE = 100;
	/**
	 * Phrases have nextInt(MAX - MIN) + MIN words, so 3 to 9, because nextInt's bound is
	 * exclusive.
	 */
	public static final int MAX_WORDS_COUNT = 10;
	public static final int MIN_WORDS_COUNT = 3;
	private static final int MAX_INTEGER_VALUE = 10000;
	private static final int MAX_GROUPS_NUMBER = 5;
	/**
	 * Depth limit for the chain built by getTreeWithNLevels, which stops recursing once the row
	 * number reaches this value, giving records numbered 0 to 1000.
	 */
	private static final int NUMBER_OF_NODES = 1000;

	private static final Logger logger = LoggerFactory.getLogger(McTestModelsFactory.class);

	/**
	 * Pool for random words. It is split on whitespace, so words keep attached punctuation such as
	 * trailing periods or commas.
	 */
	private static String randomText = "Acmesoft - people made profitable. Acmesoft offers business solutions and services for professional service companies and marketing communications organizations. Our software and solutions " +
			"optimize finance management, job costing, project management, business intelligence, and resource planning in one integrated ERP solution";

	/**
	 * Shared generator, seeded from the clock so each run produces different data.
	 */
	private static Random rand = new Random(System.currentTimeMillis());

	/**
	 * Set on the first getInstance call.
	 */
	private static McTestModelsFactory instance = null;

	/**
	 * Maps key names to column identifiers. It is filled once in the constructor and only read
	 * afterwards, so every model this factory makes shares the same ids.
	 */
	private final Map<MiKey, MiIdentifier> idMap = new HashMap<MiKey, MiIdentifier>();

	/**
	 * setDemoApplication only ever sets this to true, and nothing here clears it.
	 */
	private static boolean isDemoApplication = false;

	/**
	 * The first call builds the factory and its identifiers, and later calls return the same
	 * object, which keeps ids consistent between tables.
	 */
	public static McTestModelsFactory getInstance() {
		if (instance == null) {
			instance = new McTestModelsFactory();
		}
		return instance;
	}

	/**
	 * Registers one fresh identifier per column key. These key strings must match the ones used by
	 * fillTextModels, fillTextFields and the other builders, or idMap.get returns null for that
	 * column or field.
	 */
	private McTestModelsFactory() {
		MiIdentifier valuePickerId = new McIdentifier();
		idMap.put(McKey.key("Valuepicker"), valuePickerId);
		MiIdentifier datePickerId = new McIdentifier();
		idMap.put(McKey.key("Datepicker"), datePickerId);
		MiIdentifier stringId = new McIdentifier();
		idMap.put(McKey.key("String"), stringId);
		MiIdentifier multilineId = new McIdentifier();
		idMap.put(McKey.key("Multi-line string"), multilineId);
		MiIdentifier integerId = new McIdentifier();
		idMap.put(McKey.key("Integer"), integerId);
		MiIdentifier realId = new McIdentifier();
		idMap.put(McKey.key("Real"), realId);
		MiIdentifier amountId = new McIdentifier();
		idMap.put(McKey.key("Amount"), amountId);
		MiIdentifier dateId = new McIdentifier();
		idMap.put(McKey.key("Date"), dateId);
		MiIdentifier timeId = new McIdentifier();
		idMap.put(McKey.key("Time"), timeId);
		MiIdentifier checkBoxId = new McIdentifier();
		idMap.put(McKey.key("Checkbox"), checkBoxId);
	}

	/**
	 * Picks one random word from the pool and passes the same word as both arguments of
	 * createValidGuiValue.
	 */
	public MiGuiDefaultTableCellModel<?> getRandomStringModel(boolean mandatory, boolean closed, boolean isLink) {
		String word = getRandomWord();
		McStringDataType stringDataType = McStringDataType.getServerLimited();
		MiGuiValue<String> value = McStringGuiValue.createValidGuiValue(word, word);

		return new McTestTextModel<MiGuiValue<String>, String>(stringDataType, value, mandatory, closed, isLink);
	}

	/**
	 * Works like getRandomStringModel but uses a 3 to 9 word phrase; fillTextFields puts it in the
	 * multi-line column.
	 */
	public MiGuiDefaultTableCellModel<?> getRandomLongStringModel(boolean mandatory, boolean closed, boolean isLink) {
		String word = getRandomPhrase();
		McStringDataType stringDataType = McStringDataType.getServerLimited();
		MiGuiValue<String> value = McStringGuiValue.createValidGuiValue(word, word);

		return new McTestTextModel<MiGuiValue<String>, String>(stringDataType, value, mandatory, closed, isLink);

	}

	/**
	 * The value is drawn from 0..9999.
	 */
	public MiGuiDefaultTableCellModel<?> getRandomIntegerModel(boolean mandatory, boolean closed, boolean isLink) {

		Integer val = getRandomIntegerValue();
		MiGuiValue<Integer> value = new McIntegerGuiValue(val, val);
		return new McTestTextModel<MiGuiValue<Integer>, Integer>(McIntegerDataType.get(), value, mandatory, closed, isLink);
	}

	/**
	 * Fixed-value cell holding the given index: not mandatory, closed, and never a link.
	 */
	public MiGuiDefaultTableCellModel<?> getIndexIntegerModel(int recordIdx) {

		MiGuiValue<Integer> value = new McIntegerGuiValue(recordIdx);
		return new McTestTextModel<MiGuiValue<Integer>, Integer>(McIntegerDataType.get(), value, false, true, false);
	}

	/**
	 * The value lies in [0, 100). BigDecimal.valueOf goes through Double.toString, so 37.5 becomes
	 * 37.5 rather than the exact binary expansion of the double.
	 */
	public MiGuiDefaultTableCellModel<?> getRandomDoubleModel(boolean mandatory, boolean closed, boolean isLink) {
		BigDecimal val = BigDecimal.valueOf(getRandomRealValue(MAX_DOUBLE_VALUE).doubleValue());

		MiGuiValue<BigDecimal> value = new McDecimalGuiValue(val, val);
		return new McTestTextModel<MiGuiValue<BigDecimal>, BigDecimal>(McRealDataType.get(), value, mandatory, closed, isLink);

	}

	/**
	 * The value lies in 0..999900, in steps of 100.
	 */
	public MiGuiDefaultTableCellModel<?> getRandomAmountModel(boolean mandatory, boolean closed, boolean isLink) {
		Long val = getRandomAmountValue();
		MiGuiValue<Long> value = new McAmountGuiValue(val, val);
		return new McTestTextModel<MiGuiValue<Long>, Long>(McAmountDataType.get(), value, mandatory, closed, isLink);

	}

	/**
	 * Random date in years 2000..2009. Unlike the plain text factories, this one attaches a link
	 * action itself whenever isLink is true.
	 */
	public MiGuiDefaultTableCellModel<?> getRandomDateModel(boolean mandatory, boolean closed, boolean isLink) {
		GregorianCalendar calendar =
			new GregorianCalendar(BASE_YEAR + rand.nextInt(MAX_YEARS_TO_ADD), 1 + rand.nextInt(MAX_MONTH_NUMBER - 1), 1 + rand.nextInt(MAX_DAY_NUMBER - 1));
		MiGuiValue<Calendar> value = new McDateGuiValue(calendar);
		McTestTextModel timeModel = new McTestTextModel<MiGuiValue<Calendar>, Calendar>(McDateDataType.get(), value, mandatory, closed, isLink);
		if (isLink) {
			timeModel.setLinkAction(new McDefaultLinkClickAction(timeModel));
		}
		return timeModel;
	}

	/**
	 * Uses the same date range, but in a date-picker model. The link action depends on linkPopup,
	 * not isLink, so a cell can be flagged as a link without an action, or have an action without
	 * the flag.
	 */
	public MiGuiDefaultTableCellModel<?> getRandomCalendarModel(boolean mandatory, boolean closed, boolean isLink, boolean linkPopup) {
		GregorianCalendar calendar =
			new GregorianCalendar(BASE_YEAR + rand.nextInt(MAX_YEARS_TO_ADD), 1 + rand.nextInt(MAX_MONTH_NUMBER - 1), 1 + rand.nextInt(MAX_DAY_NUMBER - 1));
		MiGuiValue<Calendar> value = new McDateGuiValue(calendar);
		McTestDateModel<MiGuiValue<Calendar>> testDateModel = new McTestDateModel<MiGuiValue<Calendar>>(value, mandatory, closed, isLink);
		if (linkPopup) {
			testDateModel.setLinkAction(new McDefaultLinkClickAction(testDateModel));
		}
		return testDateModel;
	}

	public MiGuiDefaultTableCellModel<?> getRandomTimeModel(boolean mandatory, boolean closed, boolean isLink) {
		// Only the hour (0..23) and the minute (0..59) are random; the date part is fixed.
		GregorianCalendar calendar = new GregorianCalendar(2007, 10, 23, rand.nextInt(24), rand.nextInt(60));
		MiGuiValue<Calendar> value = new McTimeGuiValue(calendar);

		McTestTextModel<MiGuiValue<Calendar>, Calendar> model =
			new McTestTextModel<MiGuiValue<Calendar>, Calendar>(McTimeDataType.get(), value, mandatory, closed, isLink);
		if (isLink) {
			model.setLinkAction(new McDefaultLinkClickAction(model));
		}
		return model;
	}

	public MiGuiDefaultTableCellModel<?> getRandomCheckboxModel(boolean closed) {
		// nextDouble() > 0.5 gives true about half the time.
		return new McTestCheckBoxModel(MeGuiWidgetType.CHECKBOX, rand.nextDouble() > BOOLEAN_PROBABILITY, closed);
	}

	/**
	 * Draws 2 to 6 words independently, so duplicates are possible. The selected index comes from
	 * nextInt(numberOfElements), so it always falls inside the list.
	 */
	public MiGuiDefaultTableCellModel<?> getRandomComboboxModel(boolean isMandatory, boolean isClosed) {
		List<String> possibleValues = new ArrayList<String>();
		int numberOfElements = BASE_ELEMENTS_NUMBER + rand.nextInt(MAX_ELEMENTS_TO_ADD);
		for (int i = 0; i < numberOfElements; i++) {
			possibleValues.add(getRandomWord());
		}

		McTestComboBoxModel model = new McTestComboBoxModel(possibleValues.toArray(new String[0]), isMandatory, isClosed);

		model.setSelectedItem(rand.nextInt(numberOfElements));

		return model;
	}

	/**
	 * Shortcut used by the random tree builder; it never forces all fields to be links.
	 */
	private MiTableWidgetRecord<?> getRandomRecord(int recordIdx, boolean showCheckBox, boolean showCombo, McTestDefaultGuiTableRecord parent, boolean linkPopup) {
		return getRandomRecord(recordIdx, showCheckBox, showCombo, parent, false, linkPopup);
	}

	/**
	 * Builds one row's field map, keyed by the same identifiers as the columns. allFieldsAreLinks
	 * is inverted into randomLink for fillTextFields: when it is true every text cell becomes a
	 * link, and otherwise each link flag is a coin flip. Checkbox and picker cells are added only
	 * under the same flags that add their columns in getRandomTableModel.
	 */
	private MiTableWidgetRecord<?> getRandomRecord(int recordIdx, boolean showCheckBox, boolean showCombo, McTestDefaultGuiTableRecord parent, boolean allFieldsAreLinks, boolean linkPopup) {
		MiMap<MiIdentifier, MiGuiDefaultTableCellModel<?>> fields =
			McTypeSafe.createHashMap();

		fillTextFields(fields, !allFieldsAreLinks, linkPopup);

		if (showCheckBox) {
			fields.put(idMap.get(McKey.key("Checkbox")), getRandomCheckboxModel(false));
		}
		if (showCombo) {
			// A separate generator decides the link flags of the two picker cells when links are
			// not forced.
			Random random = new Random();
			fields.put(idMap.get(McKey.key("Valuepicker")), getRandomValuePickerModel(allFieldsAreLinks ? true : random.nextBoolean(), linkPopup));
			fields.put(idMap.get(McKey.key("Datepicker")), getRandomCalendarModel(false, false, allFieldsAreLinks ? true : random.nextBoolean(), linkPopup));
		}

		return new McTestDefaultGuiTableRecord(fields, parent, recordIdx);
	}

	/**
	 * Puts seven text-like cells into the map, in column order. The generator only decides link
	 * flags. When randomLink is false, an anonymous subclass answers true to every nextBoolean, so
	 * each cell becomes a link without changing the call sites.
	 */
	private void fillTextFields(MiMap<MiIdentifier, MiGuiDefaultTableCellModel<?>> fields, boolean randomLink, boolean linkPopup) {
		Random random;
		if (randomLink) {
			random = new Random();
		} else {
			random = new Random() {
				public boolean nextBoolean() {
					return true;
				}
			};
		}
		MiGuiDefaultTableCellModel<?> randomStringModel = getRandomStringModel(false, false, random.nextBoolean());
		addLinkPopup(linkPopup, randomStringModel);
		fields.put(idMap.get(McKey.key("String")), randomStringModel);
		MiGuiDefaultTableCellModel<?> randomLongStringModel = getRandomLongStringModel(false, false, random.nextBoolean());
		addLinkPopup(linkPopup, randomLongStringModel);
		fields.put(idMap.get(McKey.key("Multi-line string")), randomLongStringModel);
		MiGuiDefaultTableCellModel<?> randomIntegerModel = getRandomIntegerModel(false, false, random.nextBoolean());
		addLinkPopup(linkPopup, randomIntegerModel);
		fields.put(idMap.get(McKey.key("Integer")), randomIntegerModel);
		MiGuiDefaultTableCellModel<?> randomDoubleModel = getRandomDoubleModel(false, false, random.nextBoolean());
		addLinkPopup(linkPopup, randomDoubleModel);
		fields.put(idMap.get(McKey.key("Real")), randomDoubleModel);
		MiGuiDefaultTableCellModel<?> randomAmountModel = getRandomAmountModel(false, false, random.nextBoolean());
		addLinkPopup(linkPopup, randomAmountModel);
		fields.put(idMap.get(McKey.key("Amount")), randomAmountModel);
		// The date cell skips addLinkPopup; getRandomDateModel already attaches its own action
		// when the link flag is set.
		MiGuiDefaultTableCellModel<?> randomDateModel = getRandomDateModel(false, false, random.nextBoolean());
		fields.put(idMap.get(McKey.key("Date")), randomDateModel);
		MiGuiDefaultTableCellModel<?> randomTimeModel = getRandomTimeModel(false, false, random.nextBoolean());
		addLinkPopup(linkPopup, randomTimeModel);
		fields.put(idMap.get(McKey.key("Time")), randomTimeModel);
	}

	/**
	 * Applied to every text-like cell, not only strings. Only models extending McAbstractTextModel
	 * get the action; other cell kinds pass through unchanged.
	 */
	private void addLinkPopup(boolean linkPopup, MiGuiDefaultTableCellModel<?> randomStringModel) {
		if (linkPopup && randomStringModel instanceof McAbstractTextModel) {
			((McAbstractTextModel)randomStringModel).setLinkAction(new McDefaultLinkClickAction((MiTextWidgetModel)randomStringModel));
		}
	}

	/**
	 * These overloads fill in defaults: no tree, no forced links, and -1, which means a random row
	 * count.
	 */
	public MiTableWidgetModel getRandomTableModel(boolean showCheckBox, boolean showCombo, boolean linkPopup) {
		return getRandomTableModel(showCheckBox, showCombo, false, linkPopup);
	}

	public MiTableWidgetModel getRandomTableModel(boolean showCheckBox, boolean showCombo, boolean enableTreeStructure, boolean linkPopup) {
		return getRandomTableModel(showCheckBox, showCombo, enableTreeStructure, false, linkPopup);
	}

	public MiTableWidgetModel getRandomTableModel(boolean showCheckBox, boolean showCombo, boolean enableTreeStructure, boolean allFieldsAreLinks, boolean linkPopup) {

		return getRandomTableModel(showCheckBox, showCombo, enableTreeStructure, allFieldsAreLinks, linkPopup, -1);
	}

	/**
	 * Adds columns first, then records. A positive numberOfRecords is used as is; zero or negative
	 * picks 6..12. In tree mode numberOfRecords is not used.
	 */
	public MiTableWidgetModel getRandomTableModel(boolean showCheckBox, boolean showCombo, boolean enableTreeStructure, boolean allFieldsAreLinks, boolean linkPopup, int numberOfRecords) {
		List<MiTableWidgetColumnModel> tcmList = new ArrayList<MiTableWidgetColumnModel>();
		fillTextModels(tcmList, linkPopup);
		if (showCheckBox) {
			// The checkbox column follows the seven text columns, and the picker columns come
			// after it.
			tcmList.add(new McTestGuiTableColumnModel(MeGuiWidgetType.CHECKBOX, idMap.get(McKey.key("Checkbox")), McText.text("Checkbox"), linkPopup));
		}

		if (showCombo) {
			tcmList.add(new McTestGuiTableColumnModel(MeGuiWidgetType.VALUE_PICKER, idMap.get(McKey.key("Valuepicker")), McText.text("Valuepicker"), linkPopup));
			tcmList.add(new McTestGuiTableColumnModel(MeGuiWidgetType.DATE_PICKER, idMap.get(McKey.key("Datepicker")), McText.text("Datepicker"), linkPopup));

		}
		MiList<MiTableWidgetRecord<?>> records =
			McTypeSafe.createArrayList();

		if (!enableTreeStructure) {
			int total;
			if (numberOfRecords > 0) {
				total = numberOfRecords;
			} else {
				// nextInt(7) + 6 gives 6..12.
				total = rand.nextInt(MAX_RECORDS_TO_ADD) + BASE_RECORDS_NUMBER;
			}
			for (int i = 0; i < total; i++) {
				records.add(getRandomRecord(i, showCheckBox, showCombo, null, allFieldsAreLinks, linkPopup));
			}
		} else {
			// for tree structure some of records may have children
			getRandomTree(null, records, showCheckBox, showCombo, 0, linkPopup);
		}
		// Every record built here is a McTestDefaultGuiTableRecord, so the typed toArray call
		// succeeds.
		return new McTestGuiTableModel(new McTypeSafeList(tcmList), records.toArray(new McTestDefaultGuiTableRecord[0]), enableTreeStructure);
	}

	// start row number - is the addition value of row number to emulate scroll of tree by row numbers	
	private Integer getRandomTree(McTestDefaultGuiTableRecord parent, MiList<MiTableWidgetRecord<?>> records, boolean showCheckBox, boolean showCombo, Integer startRowNumber, boolean linkPopup) {
		// Returns the last row number used, so the caller's next node continues from it. Only
		// top-level records go into records; children are linked only through the parent passed to
		// their constructor. Example: starting at 0, the first top record is 0, its children take
		// 1, 2 and so on, and after they return rowNum++ sets the number for the next top record.
		Integer rowNum = startRowNumber;
		if (parent == null) {
			// creating records at the top level
			int firstLevelRows = getRandomNumber(BASE_GROUPS_NUMBER, MAX_FIRST_LEVEL);
			// firstLevelRows is 2 or 3 and the loop is inclusive, so there are 3 or 4 top-level
			// rows.
			for (int i = 0; i <= firstLevelRows; i++) {
				McTestDefaultGuiTableRecord newRecord = (McTestDefaultGuiTableRecord)getRandomRecord(rowNum, showCheckBox, showCombo, null, linkPopup);
				records.add(newRecord);

				// The bound is redrawn on every check, so the number of child batches varies. The
				// loop runs at least once because the draw is never negative. Each call receives
				// rowNum before its post-increment, and the assignment then replaces rowNum with
				// the returned number.
				for (int j = 0; j <= getRandomNumber(SECOND_LEVEL); j++) {
					rowNum = getRandomTree(newRecord, records, showCheckBox, showCombo, rowNum++, linkPopup);
				}
				// add row number for the next node at the current tree level
				rowNum++;
			}
			return rowNum;
		} else {
			// creating child records
			for (int i = 0; i <= getRandomNumber(SECOND_LEVEL); i++) {
				// add row number for the next node at the current tree level
				rowNum++;
				// The child loop's bound is also redrawn on each check. Each child first advances
				// rowNum, so its number is one past the previous node's.
				McTestDefaultGuiTableRecord newRecord = (McTestDefaultGuiTableRecord)getRandomRecord(rowNum, showCheckBox, showCombo, parent, linkPopup);
				// some nodes get children at random
				if (getRandomNumber(NEXT_LEVEL_PROBABILITY_MAX) % NEXT_LEVEL_PROBABILITY_DIV == 0) {
					rowNum = getRandomTree(newRecord, records, showCheckBox, showCombo, rowNum++, linkPopup);
				}
			}
			return rowNum;
		}

	}

	/**
	 * Both ends are inclusive. The width is computed in long so that toNumber - fromNumber + 1
	 * cannot overflow int. Example: for 2..3 the range is 2, and nextDouble 0.7 gives fraction 1,
	 * so the result is 3. This method uses a fresh Random rather than the shared one.
	 */
	private static int getRandomNumber(int fromNumber, int toNumber) {
		if (fromNumber > toNumber) throw new IllegalArgumentException("Illegal arguments");
		// The multiplication will be done on type "long", so that the result
		// can be "int"
		Random random = new Random();

		long range = (long)toNumber - (long)fromNumber + 1;

		// compute a fraction of the range, 0 <= frac < range
		long fraction = (long)(range * random.nextDouble());
		return (int)(fraction + fromNumber);
	}

	/**
	 * Returns 0..number inclusive, so getRandomNumber(2) yields 0, 1 or 2.
	 */
	private static int getRandomNumber(int number) {
		return getRandomNumber(0, number);
	}

	/**
	 * Adds seven columns in a fixed order, with ids from idMap so they match the fields made by
	 * fillTextFields. The multi-line column is built without the linkPopup flag.
	 */
	private void fillTextModels(List<MiTableWidgetColumnModel> tcmList, boolean linkPopup) {
		tcmList.add(new McTestGuiTableColumnModel(MeGuiWidgetType.TEXT_FIELD, idMap.get(McKey.key("String")), McText.text("String"), linkPopup));
		tcmList.add(new McTestGuiTableColumnModel(MeGuiWidgetType.LONG_TEXT_FIELD, idMap.get(McKey.key("Multi-line string")), McText.text("Multi-line string")));
		tcmList.add(new McTestGuiTableColumnModel(MeGuiWidgetType.TEXT_FIELD, idMap.get(McKey.key("Integer")), McText.text("Integer"), linkPopup));
		tcmList.add(new McTestGuiTableColumnModel(MeGuiWidgetType.TEXT_FIELD, idMap.get(McKey.key("Real")), McText.text("Real"), linkPopup));
		tcmList.add(new McTestGuiTableColumnModel(MeGuiWidgetType.TEXT_FIELD, idMap.get(McKey.key("Amount")), McText.text("Amount"), linkPopup));
		tcmList.add(new McTestGuiTableColumnModel(MeGuiWidgetType.TEXT_FIELD, idMap.get(McKey.key("Date")), McText.text("Date"), linkPopup));
		tcmList.add(new McTestGuiTableColumnModel(MeGuiWidgetType.TEXT_FIELD, idMap.get(McKey.key("Time")), McText.text("Time"), linkPopup));
	}

	private static Long getRandomAmountValue() {
		// The integer is widened to long before the multiplication.
		return AMOUNT_MULTIPLIER * getRandomIntegerValue().longValue();
	}

	private static Integer getRandomIntegerValue() {
		return rand.nextInt(MAX_INTEGER_VALUE);
	}

	/**
	 * The empty check puts a space only between words. Tokens are never empty, so the result has
	 * text after the first word.
	 */
	private static String getRandomPhrase() {
		String result = "";
		int wordsNumber = rand.nextInt(MAX_WORDS_COUNT - MIN_WORDS_COUNT) + MIN_WORDS_COUNT;
		for (int i = 0; i < wordsNumber; i++) {
			if (!("".equals(result))) {
				result += " ";
			}
			result += getRandomWord();
		}
		return result;
	}

	/**
	 * The result lies in [0, maxValue).
	 */
	private static Double getRandomRealValue(double maxValue) {
		return rand.nextDouble() * maxValue;
	}

	/**
	 * A new tokenizer re-splits the pool on every call. With n tokens, randNumber is in 1..n, and
	 * skipping randNumber - 1 tokens leaves the chosen one next; for example, randNumber 1 skips
	 * nothing and returns the first token.
	 */
	private static String getRandomWord() {

		StringTokenizer tokenizer = new StringTokenizer(randomText);
		int n = tokenizer.countTokens();
		int randNumber = rand.nextInt(n) + 1;
		for (int i = 1; i < randNumber; i++) {
			tokenizer.nextToken();
		}
		return tokenizer.nextToken();
	}

	/**
	 * The base table is flat with a random number of rows. The pane gets six named filters and six
	 * to-do filters, and the first named filter is selected, which needs createFilters to return
	 * at least one entry.
	 */
	public MiFilterPaneWidgetModel getRandomFilterModel(boolean showCheckBox, boolean showCombo, boolean linkPopup) {
		McTestGuiTableModel baseTableModel = (McTestGuiTableModel)getRandomTableModel(showCheckBox, showCombo, linkPopup);
		MiList<MiFilterWidgetModel> filters = createFilters();
		MiFilterPaneWidgetModel filterModel = new McTestFilterPaneWidgetModel(baseTableModel, filters, createToDoFilters());
		filterModel.setSelectedItem(filters.get(0), false);
		return filterModel;
	}

	/**
	 * Fixed list in display order; index 0 becomes the default selection in getRandomFilterModel.
	 */
	private static MiList<MiFilterWidgetModel> createFilters() {
		MiList<MiFilterWidgetModel> filters = McTypeSafe.createArrayList();
		filters.add(new McTestFilterWidgetModel(McText.text("My Projects1")));
		filters.add(new McTestFilterWidgetModel(McText.text("All projects1")));
		filters.add(new McTestFilterWidgetModel(McText.text("Ready for invoice1")));
		filters.add(new McTestFilterWidgetModel(McText.text("Closed projects1")));
		filters.add(new McTestFilterWidgetModel(McText.text("My Projects2")));
		filters.add(new McTestFilterWidgetModel(McText.text("All projects2")));
		return filters;
	}

	private static MiList<MiFilterWidgetModel> createToDoFilters() {
		MiList<MiFilterWidgetModel> filters = McTypeSafe.createArrayList();
		filters.add(new McTestFilterWidgetModel(McText.text("ToDo 1")));
		filters.add(new McTestFilterWidgetModel(McText.text("ToDo 2")));
		filters.add(new McTestFilterWidgetModel(McText.text("ToDo 3")));
		filters.add(new McTestFilterWidgetModel(McText.text("ToDo 4")));
		filters.add(new McTestFilterWidgetModel(McText.text("ToDo 5")));
		filters.add(new McTestFilterWidgetModel(McText.text("ToDo 6")));
		return filters;
	}

	/**
	 * The group label is a random word. Its table has no checkbox or picker columns, which keeps
	 * value pickers from building tables that build value pickers again.
	 */
	public McTestValuePickerGroupModel getRandomValuePickerGroupModel(boolean linkPopup) {
		return new McTestValuePickerGroupModel(McText.text(getRandomWord()), (MiTableWidgetModel)getRandomTableModel(false, false, false, linkPopup));
	}

	public MiGuiDefaultTableCellModel<?> getRandomValuePickerModel() {
		return getRandomValuePickerModel(false, true);
	}

	/**
	 * Makes 2..6 groups, so groupList.get(0) always exists. isLink becomes the model's link flag,
	 * while linkPopup goes both to the nested tables and to this model's own action.
	 */
	public MiGuiDefaultTableCellModel<?> getRandomValuePickerModel(boolean isLink, boolean linkPopup) {
		int groupCount = rand.nextInt(MAX_GROUPS_NUMBER) + BASE_GROUPS_NUMBER;
		MiList<McTestValuePickerGroupModel> groupList = McTypeSafe.createArrayList();
		for (int i = 0; i < groupCount; i++) {
			groupList.add(getRandomValuePickerGroupModel(linkPopup));
		}
		// The picker's key column is the id of the first column in the first group's table.
		MiIdentifier key = groupList.get(0).getColumns().iterator().next().getId();

		McStringDataType stringDataType = McStringDataType.getServerLimited();
		McTestValuePickerModel<MiGuiValue<String>, String> testValuePickerModel =
			new McTestValuePickerModel<MiGuiValue<String>, String>(
					stringDataType, McStringGuiValue.createValidGuiValue(getRandomWord()), false, false, groupList, key, true, isLink);
		if (linkPopup) {
			testValuePickerModel.setLinkAction(new McDefaultLinkClickAction(testValuePickerModel));
		}
		return testValuePickerModel;
	}

	/**
	 * Builds four fixed rows for testing sort order. Each Object[] lists its values in the order
	 * the loop reads them: string, multi-line text, Integer, Double, Long, date, date-time,
	 * Boolean. Reordering either side makes the casts throw ClassCastException. Records are
	 * numbered 1..4.
	 */
	public MiTableWidgetModel getTableModelForSorting(boolean linkPopup) {

		String[][] comboItems =
			new String[][] {{ "Alice", "Bob", "Carol" }, { "Dave", "Eve", "Frank" }, { "Grace", "Heidi", "Ivan" }, { "Judy", "Mallory", "Oscar" }};
		int index = 0;
		Object[] line0 =
			new Object[] { "Winter", "To be or not to be?", 34, 354.097, 15L, new GregorianCalendar(2005, 3, 12), new GregorianCalendar(2000, 6, 1, 13, 45),
					true, comboItems[index++] };
		Object[] line1 =
			new Object[] { "Summer", "Never never never give up!", 452, 76.34, 234L, new GregorianCalendar(2000, 10, 23), new GregorianCalendar(2002, 4, 5, 12, 15),
					false, comboItems[index++] };
		Object[] line2 =
			new Object[] { "Autumn", "I like it :)", 847, 413.667, 89L, new GregorianCalendar(2007, 1, 26), new GregorianCalendar(2005, 9, 11, 22, 11), false,
					comboItems[index++] };
		Object[] line3 =
			new Object[] { "Spring", "Just do it!", 12, 55.00034, 223L, new GregorianCalendar(2007, 6, 15), new GregorianCalendar(2007, 5, 28, 0, 5), true,
					comboItems[index++] };
		Object[][] lines = new Object[][] {line0, line1, line2, line3};

		List<MiTableWidgetColumnModel> tcmList = new ArrayList<MiTableWidgetColumnModel>();
		fillTextModels(tcmList, linkPopup);
		// In this table the checkbox column is always present and is built without the link flag.
		tcmList.add(new McTestGuiTableColumnModel(MeGuiWidgetType.CHECKBOX, idMap.get(McKey.key("Checkbox")), McText.text("Checkbox")));
		List<MiTableWidgetRecord<?>> records =
			new ArrayList<MiTableWidgetRecord<?>>();

		// The values are fixed, but each cell's link flag is random.
		Random random = new Random();
		for (int i = 0; i < lines.length; i++) {
			MiMap<MiIdentifier, MiGuiDefaultTableCellModel<?>> fields =
				McTypeSafe.createHashMap();
			// columnIndex walks through one row's array; the post-increment on each read moves it
			// to the next value.
			int columnIndex = 0;
			McStringDataType stringDataType = McStringDataType.getServerLimited();
			McTestTextModel<MiGuiValue<String>, String> stringModel =
				new McTestTextModel<MiGuiValue<String>, String>(stringDataType, McStringGuiValue.createValidGuiValue((String)lines[i][columnIndex++]), false, false,
						random.nextBoolean());
			fields.put(idMap.get(McKey.key("String")), stringModel);

			McTestTextModel<MiGuiValue<String>, String> textModel =
				new McTestTextModel<MiGuiValue<String>, String>(stringDataType, McStringGuiValue.createValidGuiValue((String)lines[i][columnIndex++]), false, false,
						random.nextBoolean());
			fields.put(idMap.get(McKey.key("Multi-line string")), textModel);

			McTestTextModel<MiGuiValue<Integer>, Integer> integerModel =
				new McTestTextModel<MiGuiValue<Integer>, Integer>(McIntegerDataType.get(), new McIntegerGuiValue((Integer)lines[i][columnIndex++]), false, false,
						random.nextBoolean());
			fields.put(idMap.get(McKey.key("Integer")), integerModel);

			McTestTextModel<MiGuiValue<BigDecimal>, BigDecimal> realModel =
				new McTestTextModel<MiGuiValue<BigDecimal>, BigDecimal>(McRealDataType.get(), new McDecimalGuiValue(BigDecimal.valueOf((Double)lines[i][columnIndex++])), false, false, random.nextBoolean());
			fields.put(idMap.get(McKey.key("Real")), realModel);

			McTestTextModel<MiGuiValue<Long>, Long> amountModel =
				new McTestTextModel<MiGuiValue<Long>, Long>(McAmountDataType.get(), new McAmountGuiValue((Long)lines[i][columnIndex++]), false, false, random.nextBoolean());
			fields.put(idMap.get(McKey.key("Amount")), amountModel);

			McTestTextModel<MiGuiValue<Calendar>, Calendar> dateModel =
				new McTestTextModel<MiGuiValue<Calendar>, Calendar>(McDateDataType.get(), new McDateGuiValue((Calendar)lines[i][columnIndex++]), false, false, random.nextBoolean());
			fields.put(idMap.get(McKey.key("Date")), dateModel);

			McTestTextModel<MiGuiValue<Calendar>, Calendar> timeModel =
				new McTestTextModel<MiGuiValue<Calendar>, Calendar>(McTimeDataType.get(), new McTimeGuiValue((Calendar)lines[i][columnIndex++]), false, false, random.nextBoolean());
			fields.put(idMap.get(McKey.key("Time")), timeModel);

			McTestCheckBoxModel checkModel = new McTestCheckBoxModel(MeGuiWidgetType.CHECKBOX, (Boolean)lines[i][columnIndex++], false);
			fields.put(idMap.get(McKey.key("Checkbox")), checkModel);

			McTestDefaultGuiTableRecord record = new McTestDefaultGuiTableRecord(fields, null, i + 1);
			records.add(record);
		}

		// Uses the constructor without the tree flag.
		return new McTestGuiTableModel(new McTypeSafeList(tcmList), records.toArray(new McTestDefaultGuiTableRecord[0]));
	}

	@SuppressWarnings("unused")
	public static void main(String[] arg) {
		McTestModelsFactory mc = McTestModelsFactory.getInstance();

		// log the values of randomly created models
		if (logger.isDebugEnabled()) logger.debug(mc.getRandomStringModel(false, false, false).getCellValue().toString());
		if (logger.isDebugEnabled()) logger.debug(mc.getRandomLongStringModel(false, false, false).getCellValue().toString());
		if (logger.isDebugEnabled()) logger.debug(mc.getRandomAmountModel(false, false, false).getCellValue().toString());
		if (logger.isDebugEnabled()) logger.debug(mc.getRandomDateModel(false, false, false).getCellValue().toString());
		if (logger.isDebugEnabled()) logger.debug(mc.getRandomTimeModel(false, false, false).getCellValue().toString());
		if (logger.isDebugEnabled()) logger.debug(mc.getRandomDoubleModel(false, false, false).getCellValue().toString());
		if (logger.isDebugEnabled()) logger.debug(mc.getRandomIntegerModel(false, false, false).getCellValue().toString());
		if (logger.isDebugEnabled()) logger.debug(mc.getRandomCheckboxModel(false).toString());
		if (logger.isDebugEnabled()) logger.debug(mc.getRandomComboboxModel(false, false).toString());

		MiTableWidgetModel tm = mc.getRandomTableModel(false, false, false);
		if (logger.isDebugEnabled()) logger.debug(tm.toString());

		// The third argument of this three-argument overload is linkPopup, so this second table is
		// still flat, with link actions.
		tm = mc.getRandomTableModel(false, false, true);
		if (logger.isDebugEnabled()) logger.debug(tm.toString());
	}


	/**
	 * Returns null when the key was never registered.
	 */
	public MiIdentifier getIdentifierForKeyString(MiKey key) {
		return idMap.get(key);
	}

	/**
	 * Scans every entry linearly and returns McKey.undefined() when no value equals id, including
	 * when id is null.
	 */
	public MiKey getKeyStringForIdentifier(MiIdentifier id) {
		MiKey result = McKey.undefined();
		Iterator it = idMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			if (entry.getValue().equals(id)) {
				result = (MiKey)entry.getKey();
			}
		}
		return result;
	}

	/**
	 * Works like getRandomTableModel with a fixed row count. Tree mode ignores numberOfRows and
	 * builds a single chain of 1001 records instead of a random tree. Zero or negative
	 * numberOfRows gives an empty flat table.
	 */
	public MiTableWidgetModel getTableModelWithNRows(boolean showCheckBox, boolean showCombo, boolean enableTreeStructure, boolean allFieldsAreLinks, boolean linkPopup, int numberOfRows) {
		List<MiTableWidgetColumnModel> tcmList =
			new ArrayList<MiTableWidgetColumnModel>();
		fillTextModels(tcmList, linkPopup);
		if (showCheckBox) {
			tcmList.add(new McTestGuiTableColumnModel(MeGuiWidgetType.CHECKBOX, idMap.get(McKey.key("Checkbox")), McText.text("Checkbox"), linkPopup));
		}

		if (showCombo) {
			tcmList.add(new McTestGuiTableColumnModel(MeGuiWidgetType.VALUE_PICKER, idMap.get(McKey.key("Valuepicker")), McText.text("Valuepicker"), linkPopup));
			tcmList.add(new McTestGuiTableColumnModel(MeGuiWidgetType.DATE_PICKER, idMap.get(McKey.key("Datepicker")), McText.text("Datepicker"), linkPopup));

		}
		MiList<MiTableWidgetRecord<?>> records = McTypeSafe.createArrayList();

		if (!enableTreeStructure) {
			for (int i = 0; i < numberOfRows; i++) {
				records.add(getRandomRecord(i, showCheckBox, showCombo, null, allFieldsAreLinks, linkPopup));
			}
		} else {
			// for tree structure some of records may have children
			getTreeWithNLevels(null, records, showCheckBox, showCombo, 0, linkPopup);
		}
		return new McTestGuiTableModel(new McTypeSafeList(tcmList), records.toArray(new McTestDefaultGuiTableRecord[0]), enableTreeStructure);
	}

	/**
	 * Each call makes one record whose parent is the previous one, so the result is a chain one
	 * record wide, and only the root is added to records. Trace: start 0 gives record 0, rowNum
	 * becomes 1 and the method recurses; record 1000 is not below the limit, so the call returns
	 * 1001. Recursion depth equals the chain length, so raising NUMBER_OF_NODES deepens the stack.
	 */
	private Integer getTreeWithNLevels(McTestDefaultGuiTableRecord parent, MiList<MiTableWidgetRecord<?>> records, boolean showCheckBox, boolean showCombo, Integer startRowNumber, boolean linkPopup) {
		Integer rowNum = startRowNumber;
		McTestDefaultGuiTableRecord newRecord;
		if (parent == null) {
			newRecord = (McTestDefaultGuiTableRecord)getRecordWithLinks(rowNum, showCheckBox, showCombo, null, true, linkPopup);
			records.add(newRecord);
		} else {
			newRecord = (McTestDefaultGuiTableRecord)getRecordWithLinks(rowNum, showCheckBox, showCombo, parent, true, linkPopup);
		}
		// add row number for the next node 
		if (rowNum < NUMBER_OF_NODES) {
			rowNum++;
			// The argument is the already advanced value. Its post-increment is lost because the
			// assignment replaces rowNum with the returned number.
			rowNum = getTreeWithNLevels(newRecord, records, showCheckBox, showCombo, rowNum++, linkPopup);
			return rowNum;
		} else {
			rowNum++;
			return rowNum;
		}
	}

	/**
	 * Same as getRandomRecord, except that the picker link flags follow allFieldsAreLinks directly
	 * instead of a coin flip.
	 */
	private MiTableWidgetRecord<?> getRecordWithLinks(int recordIdx, boolean showCheckBox, boolean showCombo, McTestDefaultGuiTableRecord parent, boolean allFieldsAreLinks, boolean linkPopup) {
		MiMap<MiIdentifier, MiGuiDefaultTableCellModel<?>> fields =
			McTypeSafe.createHashMap();

		fillTextFields(fields, !allFieldsAreLinks, linkPopup);

		if (showCheckBox) {
			fields.put(idMap.get(McKey.key("Checkbox")), getRandomCheckboxModel(false));
		}
		if (showCombo) {
			fields.put(idMap.get(McKey.key("Valuepicker")), getRandomValuePickerModel(allFieldsAreLinks, linkPopup));
			fields.put(idMap.get(McKey.key("Datepicker")), getRandomCalendarModel(false, false, allFieldsAreLinks, linkPopup));
		}

		return new McTestDefaultGuiTableRecord(fields, parent, recordIdx);
	}

	/**
	 * There is no counterpart that sets the flag back to false.
	 */
	public static void setDemoApplication() {
		isDemoApplication = true;
	}

	public static boolean isDemoApplication() {
		return isDemoApplication;
	}
}
