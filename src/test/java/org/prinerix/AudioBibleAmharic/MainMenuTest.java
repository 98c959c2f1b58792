/*
 * Checks the launcher menu's nine rows and their date suffixes, the date buttons that move only
 * the Today's reading row, and that DCSTools.update_database keeps one FIELDS row per name. day
 * formats the date a given number of days before now as MM-dd; negative counts give days ahead.
 */
package org.prinerix.AudioBibleAmharic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	static String rowText(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		// A row's visible label is the textChina view inside the view the adapter builds.
		return ((TextView) row.findViewById(R.id.textChina)).getText().toString();
	}

	static String day(int daysBack) {
		// 86400000 ms is one day; the L suffix keeps the multiplication in long arithmetic.
		return new SimpleDateFormat("MM-dd").format(new Date(System.currentTimeMillis() - daysBack * 86400000L));
	}

	/** The README's start command runs this: it prints what the first screen shows. */
	@Test
	public void launcherShowsMenuRowsWithDates() {
		d00menu menu = Robolectric.buildActivity(d00menu.class).setup().get();
		ListView list = menu.getListView();
		assertEquals(9, list.getAdapter().getCount());
		for (int i = 0; i < 9; i++) {
			System.out.println("d00menu row " + i + ": " + rowText(list, i));
		}
		assertEquals("Bible", rowText(list, 0));
		assertEquals("Monthly reading plan " + day(0), rowText(list, 1));
		assertEquals("Today's reading " + day(0), rowText(list, 3));
		assertEquals("More apps", rowText(list, 8));
	}

	@Test
	public void dateButtonsMoveTodaysReading() {
		d00menu menu = Robolectric.buildActivity(d00menu.class).setup().get();
		menu.btn_date_pre(null);
		menu.btn_date_pre(null);
		// Two steps back show the date two days ago.
		assertEquals("Today's reading " + day(2), rowText(menu.getListView(), 3));
		menu.btn_date_nex(null);
		menu.btn_date_nex(null);
		menu.btn_date_nex(null);
		// Three steps forward from two days back land one day ahead, while the Monthly reading
		// plan row keeps today's date.
		assertEquals("Today's reading " + day(-1), rowText(menu.getListView(), 3));
		assertEquals("Monthly reading plan " + day(0), rowText(menu.getListView(), 1));
		menu.btn_date_rst(null);
		assertEquals("Today's reading " + day(0), rowText(menu.getListView(), 3));
	}

	@Test
	public void fieldsKeepsOneRowPerName() {
		DBOpenHelper helper = new DBOpenHelper(RuntimeEnvironment.getApplication(), "b02config.db", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		DCSTools.update_database(db, "var_FONT_SIZE", "15");
		DCSTools.update_database(db, "var_FONT_SIZE", "21");
		Cursor c = db.rawQuery("SELECT FIELD_DATA FROM FIELDS WHERE FIELD_NAME = ?", new String[] { "var_FONT_SIZE" });
		// A second update for the same name replaces the value instead of adding a row.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("21", c.getString(0));
		c.close();
		c = db.rawQuery("SELECT FIELD_DATA FROM FIELDS WHERE FIELD_NAME = ?", new String[] { "store_extsd_path" });
		// FIELDS also holds a store_extsd_path row set to the app's files directory.
		assertTrue(c.moveToFirst());
		assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getPath(), c.getString(0));
		c.close();
		db.close();
	}
}
