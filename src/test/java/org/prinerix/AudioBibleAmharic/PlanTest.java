/*
 * Robolectric tests of the reading plan screens: the month list (d01menu), each month's day list
 * (d02menu) and the main menu's today rows (d00menu). A tapped day writes the play list file and
 * the play fields, then opens the player or the text screen. setUp points MediaServer at a local
 * address and makes the player service bindable, so the player activity can bind when a test
 * builds it. The helpers share one pattern: tap a row, check which activity was started, then
 * build it from that intent.
 */
package org.prinerix.AudioBibleAmharic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlanTest {

	/**
	 * Expected day count per month, with index 0 for January. February holds 29, so the plan lists
	 * a leap day; each month(m) list length is compared against it.
	 */
	private static final int[] DAYS = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	/** Opens the screen the last tap started. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity pops the intent the activity started most recently. Asserting its
		// class first catches a tap that opened the wrong screen.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// setup() runs create, start and resume with the recorded intent, so onCreate sees the
		// tap's extras.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The play list file; its rows' addresses made playable on the local MediaServer. */
	private static NSArray playList() throws Exception {
		// The day tap writes the play list as a plist array of rows in the app's files directory,
		// and each row is an array of columns.
		NSArray rows = (NSArray) PropertyListParser.parse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "a01toa02.plist"));
		for (NSObject r : rows.getArray()) {
			TestSupport.media(((NSArray) r).objectAtIndex(1).toString().substring(4).replace("SERVERIP2", "127.0.0.1:1"), 60000);
		}
		return rows;
	}

	private static String text(ListView list, int i, int id) {
		// A null convertView makes the adapter inflate a fresh row, so the text read is what it
		// binds for position i.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	private static d02menu month(int m) {
		d01menu months = Robolectric.buildActivity(d01menu.class).setup().get();
		months.getListView().performItemClick(null, m, m);
		return next(months, d02menu.class);
	}


	@Before
	public void setUp() {
		TestSupport.setField("MediaServer", "127.0.0.1:1");
		TestSupport.bindablePlayer();
	}

	@Test
	public void monthListsItsDaysAndADayPlaysFromRowZero() throws Exception {
		d01menu months = Robolectric.buildActivity(d01menu.class).setup().get();
		assertEquals(12, months.getListView().getAdapter().getCount());
		for (int m = 0; m < 12; m++) {
			assertEquals(DAYS[m], month(m).getListView().getAdapter().getCount());
		}
		d02menu days = month(11);
		// Index 11 is December, and row 4 is its fifth day.
		assertEquals("Day 5 12-05", text(days.getListView(), 4, R.id.weekofday));
		// PlayIndexID is set to 1 first; after the tap the player reads 0, so the day tap restarts
		// from row 0.
		TestSupport.setField("PlayIndexID", "1");
		days.getListView().performItemClick(null, 4, 4);
		NSArray rows = playList();
		assertEquals(2, rows.count());
		assertEquals("day 12-05", ((NSArray) rows.objectAtIndex(1)).objectAtIndex(4).toString());
		// The title joins the zero-padded day number with its label.
		assertEquals("005 Day 5", TestSupport.field("PlayTitleSTR"));
		b03player p = next(days, b03player.class);
		assertEquals(0, b03player.PlayIndexID);
		assertEquals("12-05", ((TextView) p.findViewById(R.id.str_daymonth)).getText().toString());
	}

	@Test
	public void textModeShowsTextOnlyWhenBought() throws Exception {
		TestSupport.setField("var_text_play", "1");
		d02menu days = month(0);
		days.getListView().performItemClick(null, 0, 0);
		// Text mode alone is not enough: without a purchase the day still opens the player.
		assertEquals(b03player.class.getName(), shadowOf(days).getNextStartedActivity().getComponent().getClassName());

		TestSupport.setField("var_text_play", "1");
		TestSupport.buy();
		days = month(0);
		days.getListView().performItemClick(null, 2, 2);
		Intent i = shadowOf(days).getNextStartedActivity();
		assertEquals(b04ShowText.class.getName(), i.getComponent().getClassName());
		// Row 2 of January, after buy(), opens the text screen with a chapter name and
		// "book,chapter" as CHAP_VERS.
		assertEquals("Genesis 3", i.getStringExtra("CHAP_NAME"));
		assertEquals("1,3", i.getStringExtra("CHAP_VERS"));
	}

	@Test
	public void todaysReadingFollowsTheDateButtons() throws Exception {
		d00menu menu = Robolectric.buildActivity(d00menu.class).setup().get();
		menu.btn_date_pre(null);
		menu.btn_date_pre(null);
		menu.btn_date_pre(null);
		// Three steps back and one forward leave the date two days back, which MainMenuTest.day(2)
		// is expected to match.
		menu.btn_date_nex(null);
		String shown = text(menu.getListView(), 3, R.id.textChina);
		// The row text ends with the five-character month-day date.
		String date = shown.substring(shown.length() - 5);
		assertEquals(MainMenuTest.day(2), date);
		menu.getListView().performItemClick(null, 3, 3);
		NSArray rows = playList();
		assertEquals("day " + date, ((NSArray) rows.objectAtIndex(0)).objectAtIndex(4).toString());
		// The today tap also resets the play index to the first row.
		assertEquals("0", TestSupport.field("PlayIndexID"));
		b03player p = next(menu, b03player.class);
		assertEquals(date, ((TextView) p.findViewById(R.id.str_daymonth)).getText().toString());
	}
}
