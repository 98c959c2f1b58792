/*
 * Robolectric tests of keyword search (s00search) and saved searches (s02MarkSearch). writeRange
 * stores a plist dictionary keyed by book titles, and those keys limit the searched books. Which
 * range file is read depends on modeSwitch (BooksInfo.plist at 0, GroupInfo.plist at 1 in these
 * tests) and on purchase state. search types a keyword, runs btn_search and joins the adapter
 * items one per line, so results compare as one string. btn_save adds to KeyBookMark.plist entries
 * that name a copied range file, and the marks screen lists, reruns and deletes them.
 */
package org.prinerix.AudioBibleAmharic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private static void writeRange(String file, String... books) {
		NSDictionary d = new NSDictionary();
		// Values are empty arrays; only the keys matter.
		for (String b : books) d.put(b, new NSArray(0));
		DCSTools.write_file(RuntimeEnvironment.getApplication(), file, d.toXMLPropertyList());
	}

	private static NSDictionary readPlist(String file) throws Exception {
		// read_file returns text, which is parsed back through its UTF-8 bytes.
		return (NSDictionary) PropertyListParser.parse(DCSTools.read_file(RuntimeEnvironment.getApplication(), file).getBytes("UTF-8"));
	}

	private static void click(ListView list, int i) {
		// An inflated row view is passed, so a click handler that reads the clicked view gets one.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Main menu row 4 opens the search screen, as the user does. */
	private static ActivityController<s00search> open() {
		d00menu menu = Robolectric.buildActivity(d00menu.class).setup().get();
		click(menu.getListView(), 4);
		Intent it = shadowOf(menu).getNextStartedActivity();
		assertEquals(s00search.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(s00search.class, it).setup();
	}

	private static String search(s00search s, String keyword) {
		((EditText) s.findViewById(R.id.edit_keyword)).setText(keyword);
		s.btn_search(null);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.getListAdapter().getCount(); i++) out.append(s.getListAdapter().getItem(i)).append('\n');
		return out.toString();
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void searchStaysInRangeAndOpensChapterText() throws Exception {
		TestSupport.setField("modeSwitch", "0");
		writeRange("BooksInfo.plist", "040 Matthew");
		s00search s = open().get();
		// The lowercase "father" in verse text matches "Father", and only Matthew is in range.
		assertEquals("Matthew 1:2 Abraham became the father of Isaac.\n"
				+ "Matthew 1:3 Judah became the father of Perez and Zerah by Tamar.\n", search(s, "Father"));
		assertEquals("Father", TestSupport.field("SearchKeyWord"));

		// Result row 1 is Matthew 1:3; its chapter opens with CHAP_VERS "book,chapter", here
		// "40,1".
		click(s.getListView(), 1);
		Intent it = shadowOf(s).getNextStartedActivity();
		assertEquals(b04ShowText.class.getName(), it.getComponent().getClassName());
		assertEquals("Matthew 1", it.getStringExtra("CHAP_NAME"));
		assertEquals("40,1", it.getStringExtra("CHAP_VERS"));
		assertEquals(0, it.getIntExtra("PlayIndexID", -1));
		// OutDict carries a plist dictionary; its PlayIndexID row has folder and file in column 2.
		NSArray row = (NSArray) ((NSDictionary) PropertyListParser.parse(it.getStringExtra("OutDict").getBytes("UTF-8"))).objectForKey("PlayIndexID");
		assertEquals("B40,001.mp3", row.objectAtIndex(2).toString());
	}

	@Test
	public void rangeFileFollowsModeAndEmptyKeywordIsTold() {
		TestSupport.setField("modeSwitch", "1");
		writeRange("BooksInfo.plist", "040 Matthew");
		writeRange("GroupInfo.plist", "002 Exodus");
		s00search s = open().get();
		// Unpaid, only the free books (1 and 40) are searched.
		assertEquals("", search(s, "father"));
		TestSupport.buy();
		// After buy(), the range file's book, Exodus, is searched.
		assertEquals("Exodus 3:1 Now Moses was keeping the flock of Jethro, his father-in-law.\n", search(s, "father"));

		// A blank keyword keeps the earlier results and shows the empty-keyword toast.
		assertEquals("Exodus 3:1 Now Moses was keeping the flock of Jethro, his father-in-law.\n", search(s, "  "));
		assertEquals(s.getString(R.string.str_s00_empty), ShadowToast.getTextOfLatestToast());

		DCSTools.remove_file(s, "GroupInfo.plist");
		// Removing the group file widens the range, and "father" now finds three verses.
		assertEquals(3, search(s, "father").split("\n").length);
	}

	@Test
	public void savedSearchListsWithRangeAndPickingItSearchesAgain() throws Exception {
		TestSupport.setField("modeSwitch", "0");
		writeRange("BooksInfo.plist", "040 Matthew");
		ActivityController<s00search> c = open();
		s00search s = c.get();
		search(s, "father");
		s.btn_save(null);
		NSArray entry = (NSArray) readPlist("KeyBookMark.plist").values().iterator().next();
		// Column 0 of a saved entry names a copy of the range taken at save time, still holding
		// Matthew.
		assertEquals("040 Matthew", readPlist(entry.objectAtIndex(0).toString()).allKeys()[0]);

		writeRange("BooksInfo.plist", "001 Genesis", "002 Exodus");
		// The new BooksInfo range affects live searches but not the saved copy, whose row still
		// reads "Books: 40".
		assertEquals(5, search(s, "God").split("\n").length);

		s.btn_marks(null);
		Intent it = shadowOf(s).getNextStartedActivity();
		s02MarkSearch marks = Robolectric.buildActivity(s02MarkSearch.class, it).setup().get();
		View row = marks.mainListView.getAdapter().getView(0, null, marks.mainListView);
		assertEquals("father", rowText(row, R.id.textChina));
		assertEquals("Books: 40", rowText(row, R.id.booklist));
		// weekofday shows the save time as yyyy-MM-dd HH:mm:ss.
		assertTrue(rowText(row, R.id.weekofday).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		click(marks.mainListView, 0);
		// Picking a mark closes the marks screen.
		assertTrue(marks.isFinishing());
		c.pause().stop().restart().resume();
		assertEquals("father", ((EditText) s.findViewById(R.id.edit_keyword)).getText().toString());
		// On resume the search screen reruns "father" over the saved Matthew range, giving two
		// results despite the newer BooksInfo.
		assertEquals(2, s.getListAdapter().getCount());
		assertTrue(s.getListAdapter().getItem(0).toString().startsWith("Matthew 1:2"));
	}

	@Test
	public void removeModeDeletesSavedSearchAndItsRangeFile() throws Exception {
		TestSupport.setField("modeSwitch", "0");
		s00search s = open().get();
		search(s, "father");
		s.btn_save(null);
		// Moves the clock a second on, so the two saves are made at different times.
		TestSupport.idle(1000);
		search(s, "Moses");
		s.btn_save(null);
		NSDictionary saved = readPlist("KeyBookMark.plist");
		// The test takes key 0 as the "father" save and key 1 as the "Moses" save.
		String first = ((NSArray) saved.objectForKey(saved.allKeys()[0])).objectAtIndex(0).toString();
		String second = ((NSArray) saved.objectForKey(saved.allKeys()[1])).objectAtIndex(0).toString();
		// Without a range file the saved range is every book of the book list.
		assertEquals(3, readPlist(first).count());

		s.btn_marks(null);
		s02MarkSearch marks = Robolectric.buildActivity(s02MarkSearch.class, shadowOf(s).getNextStartedActivity()).setup().get();
		// btn_bookmark_add switches the list into the mode where a tap marks a row for removal.
		marks.btn_bookmark_add(null);
		ListView list = marks.mainListView;
		View picked = list.getAdapter().getView(0, null, list);
		list.performItemClick(picked, 0, 0);
		// A recycled row shows its own mark, not the mark of the row it showed before.
		assertEquals(R.mipmap.icon_right, icon(list.getAdapter().getView(1, picked, list)));
		// The picked row shows the remove icon.
		assertEquals(R.mipmap.icon_remove_press, icon(list.getAdapter().getView(0, null, list)));
		// btn_mark_pt removes each marked entry and its range file, leaving one entry and one
		// file.
		marks.btn_mark_pt(null);

		assertEquals(1, marks.mainListView.getAdapter().getCount());
		saved = readPlist("KeyBookMark.plist");
		assertEquals(1, saved.count());
		// The remaining entry's column 1 ends with the Moses keyword between # fields.
		assertTrue(((NSArray) saved.objectForKey(saved.allKeys()[0])).objectAtIndex(1).toString().endsWith("#0#Moses#0"));
		assertFalse(new File(s.getFilesDir(), first).exists());
		assertTrue(new File(s.getFilesDir(), second).exists());
	}
}
