/*
 * Searches the verses in the bundled tra_text.plist for a keyword and lists each hit with its
 * chapter name. Every onStart rereads the keyword, the range mode and the language field from the
 * FIELDS table, so a stored keyword is searched again whenever the screen becomes visible. search
 * appends to resultRows and to the shown list in the same step, and onListItemClick relies on that
 * alignment to open the tapped chapter. btn_save snapshots the current range into a new file and
 * records it, with the keyword, in KeyBookMark.plist.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class s00search extends ListActivity {

	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;
	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;

	private EditText edit_keyword;
	/**
	 * getConfig resets this to "0" on each call, and rangeFile uses it to pick which range file to
	 * read.
	 */
	private String modeSwitch = "0";
	/**
	 * getConfig does not reset this, so it keeps its last value when FIELDS has no VERLANG_5 row;
	 * it is only written into saved marks.
	 */
	private String VERLANG_5 = "0";
	// 每筆結果的章節列 (tra_book_NN.plist 的一列)，與清單位置對齊
	private ArrayList<NSArray> resultRows = new ArrayList<NSArray>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("s00search.java");

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.s00search);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_back);
		((TextView) findViewById(R.id.title_txt)).setText(R.string.str_s00_title);

		edit_keyword = (EditText) findViewById(R.id.edit_keyword);
		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
	}

	// Also runs back from s02MarkSearch, which has stored the keyword, the mode and the range file.
	@Override
	protected void onStart() {
		super.onStart();
		String keyword = getConfig();
		edit_keyword.setText(keyword);
		if (keyword.length() > 0)
			search(keyword);
	}

	/**
	 * When rows are missing, the keyword stays empty and modeSwitch stays "0", so onStart skips
	 * the search; if a name appears twice, the last row read wins.
	 */
	public String getConfig() {
		String keyword = "";
		modeSwitch = "0";
		db = helper.getWritableDatabase();
		Cursor cur = db.rawQuery("SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN " +
				"( 'modeSwitch' , 'SearchKeyWord' , 'VERLANG_5' )", null);
		while (cur.moveToNext()) {
			String fieldName = cur.getString(0);
			if (fieldName.equals("modeSwitch")) modeSwitch = cur.getString(1);
			if (fieldName.equals("SearchKeyWord")) keyword = cur.getString(1);
			if (fieldName.equals("VERLANG_5")) VERLANG_5 = cur.getString(1);
		}
		cur.close();
		db.close();
		return keyword;
	}

	// 0: 書卷範圍，其他: 書組範圍
	private String rangeFile() {
		return modeSwitch.equals("0") ? "BooksInfo.plist" : "GroupInfo.plist";
	}

	/**
	 * Keys of the range file carry the book number at characters 1-2 ("001 Genesis" -> "01").
	 * Without a range file every book is searched.
	 */
	public void search(String keyword) {
		ArrayList<String> list = new ArrayList<String>();
		resultRows.clear();
		try {
			HashSet<String> books = null;
			String range = DCSTools.read_file(this, rangeFile());
			if (range.length() > 0) {
				books = new HashSet<String>();
				for (String key : ((NSDictionary) PropertyListParser.parse(range.getBytes("UTF-8"))).allKeys())
					books.add(key.substring(1, 3));
			}
			// 未購買時只搜尋免費的書卷 (1 與 40)，與 b03player 的經文檢查相同
			b03player.purchase_info(getFilesDir().getPath());
			String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			// purchase_info runs first with the files path; bought is true only when
			// b03player.isBuyTEXT then equals the MD5 of the device id followed by the premium
			// SKU.
			boolean bought = b03player.isBuyTEXT.equals(DCSTools.getMD5((android_id + DCSTools.SKU_PREMIUM).getBytes()));
			NSDictionary textDict = (NSDictionary) PropertyListParser.parse(getAssets().open("tra_text.plist"));
			NSArray bookRows = null;
			String bookNo = "";
			for (String key : textDict.allKeys()) {
				// The part of the key before the first comma is the book number, padded to two
				// digits, so a first part of 1 gives "01". A part that is not a number throws, the
				// catch ends the scan, and the hits collected so far are still shown.
				String book = String.format("%02d", Integer.parseInt(key.split(",")[0]));
				if ((books != null && !books.contains(book)) || (!bought && !book.equals("01") && !book.equals("40")))
					continue;
				for (NSObject verse : ((NSArray) textDict.objectForKey(key)).getArray()) {
					// The match is a case-insensitive substring test on the whole verse string;
					// the keyword is lower-cased again for each verse.
					if (!verse.toString().toLowerCase().contains(keyword.toLowerCase()))
						continue;
					// A book's chapter file is parsed only when the hit's book differs from the
					// previous hit's, so the key order of the dictionary decides how often a file
					// is reloaded.
					if (!book.equals(bookNo)) {
						bookRows = (NSArray) PropertyListParser.parse(getAssets().open("tra_book_" + book + ".plist"));
						bookNo = book;
					}
					// A verse is added once for each chapter row whose fourth element equals the
					// text key. No match adds nothing, several matches add repeats, and both lists
					// always grow together.
					for (NSObject row : bookRows.getArray()) {
						if (((NSArray) row).objectAtIndex(3).toString().equals(key)) {
							resultRows.add((NSArray) row);
							// e.g. "Matthew 1:2 Abraham became the father of Isaac."
							list.add(((NSArray) row).objectAtIndex(0).toString().substring(4) + ":" + verse.toString());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs even after an exception, so the list shows whatever hits were collected before
		// it.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list));
	}

	// Opens the chapter's text as c02menu does.
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes resultRows directly, which works because search appends to both
		// lists in the same step.
		NSArray row = resultRows.get(position);
		NSDictionary OutDict = new NSDictionary();
		OutDict.put("PlayIndexID", row);
		Bundle bundle = new Bundle();
		bundle.putString("CHAP_NAME", row.objectAtIndex(0).toString().substring(4));
		bundle.putString("CHAP_VERS", row.objectAtIndex(3).toString());
		// The one-entry dictionary holds the chapter under PlayIndexID, so the index passed is 0.
		bundle.putInt("PlayIndexID", 0);
		bundle.putString("OutDict", OutDict.toXMLPropertyList());
		Intent it = new Intent(this, b04ShowText.class);
		it.putExtras(bundle);
		startActivity(it);
	}

	/**
	 * Trims the text and shows a toast when it is empty; every caller stops on an empty result.
	 */
	private String keyword() {
		String keyword = edit_keyword.getText().toString().trim();
		if (keyword.length() == 0)
			Toast.makeText(this, getString(R.string.str_s00_empty), Toast.LENGTH_SHORT).show();
		return keyword;
	}

	public void btn_search(View v) {
		String keyword = keyword();
		if (keyword.length() == 0)
			return;
		db = helper.getWritableDatabase();
		// Stores the keyword so that onStart runs this search again when the screen returns.
		DCSTools.update_database(db, "SearchKeyWord", keyword);
		db.close();
		search(keyword);
	}

	/**
	 * Saves a copy of the current range (the books of tra_books_66_zh.plist when there is no range
	 * file) and an entry of KeyBookMark.plist in the shape s02MarkSearch reads.
	 */
	public void btn_save(View v) {
		String keyword = keyword();
		if (keyword.length() == 0)
			return;
		try {
			String range = DCSTools.read_file(this, rangeFile());
			// With no range file, the saved range is every book: each group's sub-dictionary from
			// tra_books_66_zh.plist is merged into one, and later groups overwrite any keys they
			// share.
			if (range.length() == 0) {
				NSDictionary rangeDict = new NSDictionary();
				NSDictionary groups = (NSDictionary) PropertyListParser.parse(getAssets().open("tra_books_66_zh.plist"));
				for (String group : groups.allKeys())
					rangeDict.putAll((NSDictionary) groups.objectForKey(group));
				range = rangeDict.toXMLPropertyList();
			}
			// One timestamp names the range file, keys the mark and builds its label, so two saves
			// in the same millisecond overwrite each other's file and entry.
			long now = System.currentTimeMillis();
			String fileName = "Range_" + now + ".plist";
			DCSTools.write_file(this, fileName, range);

			NSDictionary markDict = new NSDictionary();
			String marks = DCSTools.read_file(this, "KeyBookMark.plist");
			if (marks.length() > 0)
				markDict = (NSDictionary) PropertyListParser.parse(marks.getBytes("UTF-8"));
			String label = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now));
			// With VERLANG_5 "0", mode "1" and keyword "love", the second element is
			// "0,,,<label>#1#love#0", and the first element is the range file name.
			markDict.put(String.valueOf(now), new NSArray(new NSString(fileName),
					new NSString(VERLANG_5 + ",,," + label + "#" + modeSwitch + "#" + keyword + "#0")));
			DCSTools.write_file(this, "KeyBookMark.plist", markDict.toXMLPropertyList());
			Toast.makeText(this, getString(R.string.str_s00_saved), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void btn_marks(View v) {
		startActivity(new Intent(this, s02MarkSearch.class));
	}

	public void btn_back(View v) {
		finish();
	}
}
