package com.zalralix.widgets.models.internal.valuepicker;

import com.zalralix.ui.resources.McIcon;
import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.ui.resources.MiIcon;
import com.zalralix.util.McKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.internal.table.McTestDefaultGuiTableRecord;
import com.zalralix.widgets.models.table.MiGuiDefaultTableCellModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.models.valuepicker.MiValuePickerGroupModel;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.jar.JarEntry;

import org.eclipse.core.runtime.FileLocator;

public class McTestValuePickerGroupModel implements MiValuePickerGroupModel {

	/**
	 * Seeded with the clock, so the icon picked for a group differs between runs.
	 */
	private static final Random RANDOM = new Random(System.currentTimeMillis());

	/**
	 * Picks a random .png from the "icons/" resource folder beside this class. FileLocator turns
	 * the bundle URL into a file-system path so that listFiles can read it; in a jar the folder's
	 * entries are read from the jar. Returns null when that path is not a directory or cannot be
	 * resolved.
	 */
	private static File getRandomIconName() {
		try {
			URL location = McTestValuePickerGroupModel.class.getResource("icons/");
			URLConnection connection = location.openConnection();
			if(connection instanceof JarURLConnection) {
				JarURLConnection jar = (JarURLConnection)connection;
				MiList<File> iconFiles = McTypeSafe.createArrayList();
				for(JarEntry entry : Collections.list(jar.getJarFile().entries())) {
					if(entry.getName().startsWith(jar.getEntryName()) && entry.getName().endsWith(".png")) {
						iconFiles.add(new File(entry.getName()));
					}
				}
				return iconFiles.get(RANDOM.nextInt(iconFiles.size()));
			}
			File file = new File(FileLocator.toFileURL(location).getFile());
			if(file.isDirectory()) { // sanity check
				File[] files = file.listFiles();
				MiList<File> iconFiles = McTypeSafe.createArrayList();
				for(int i = 0; i < files.length; i++) {
					// Only .png files are candidates; anything else in the folder is ignored.
					if(files[i].getAbsolutePath().endsWith(".png")) {
						iconFiles.add(files[i]);
					}
				}
				File iconFile = iconFiles.get(RANDOM.nextInt(iconFiles.size()));
				return iconFile;
			} else {
				return null;
			}
		} catch(final IOException e) {
			return null;
		}
	}

	private MiTableWidgetRecord<?>[] data;

	private static final int MAX_ROWS_PER_GROUP = 5;
	private final MiText groupTitle;
	private final MiTableWidgetModel tableModel;

	public McTestValuePickerGroupModel(MiText title, MiTableWidgetModel model) {
		McAssert.assertTrue(model != null, "Table model cannot be null");
		this.groupTitle = title;
		this.tableModel = model;
		// Starts with the table model's full data; updateMatches later replaces it with the
		// filtered records.
		this.data = tableModel.createData();
	}

	@Override
	public MiTableWidgetRecord[] createData() {
		// Always returns exactly five entries: surplus matches are cut and missing ones are padded
		// with null. For example, two matches give [a, b, null, null, null], so callers must skip
		// nulls.
		return Arrays.copyOf(this.data, MAX_ROWS_PER_GROUP);
	}

	@Override
	public Iterable<MiTableWidgetColumnModel> getColumns() {
		return this.tableModel.getVisibleColumns();
	}

	@Override
	public MiIcon getImage() {
		File iconFile = getRandomIconName();
		if(iconFile == null) {
			return new McIcon();
		}
		return McResourceFactory.getInstance().createIcon(McKey.key(iconFile.getName()));
	}

	@Override
	public MiText getTitle() {
		return this.groupTitle;
	}

	//used to store search string that last caused this table to update
	private String textPattern = "";

	/*this method can be overridden so that new matching logic can be added*/
	public void updateMatches(String pattern) {
		//if the pattern has changed, then we do stuff
		if(!pattern.equals(textPattern)) {
			// Stored before filtering, so calling again with the same pattern does nothing. The
			// pattern must not be null.
			this.textPattern = pattern;
			//we will create, then add to that if there are succesful hits in any of this views columns
			final MiList<MiTableWidgetRecord> dataList = McTypeSafe.createArrayList();
			// Filters the table model's full record set, not the previous result, so a shorter
			// pattern brings records back.
			for(final MiTableWidgetRecord miTableWidgetRecord : getRecords()) {
				//for every column in this group, tries to find the pattern, if it succeeds then add it to the model and break
				for(final MiTableWidgetColumnModel column : this.tableModel.getVisibleColumns()) {
					// Every record must be a McTestDefaultGuiTableRecord, or the cast throws.
					MiOpt<MiGuiDefaultTableCellModel<?>> cellModelOpt = ((McTestDefaultGuiTableRecord) miTableWidgetRecord).getCellModel(column.getId());
					if(cellModelOpt.isDefined()) {
						MiGuiDefaultTableCellModel cellModel = cellModelOpt.get();
						if(cellModel.matchPattern(pattern, false)) {
							dataList.add(miTableWidgetRecord);
							// Stops at the first matching column, so a record is added once even
							// if several columns match.
							break;
						}
					}
				}
			}
			this.data = dataList.toArray(new McTestDefaultGuiTableRecord[0]);
		}

	}

	@Override
	public MiTableWidgetRecord getRecord(int index) {
		return this.tableModel.getRecord(index);
	}

	@Override
	public int getRecordCount() {
		return this.tableModel.getRecordCount();
	}

	/**
	 * Returns the unfiltered table records; the filtered view is only available through
	 * createData.
	 */
	@Override
	public MiCollection<MiTableWidgetRecord> getRecords() {
		return this.tableModel.getRecords();
	}

}
