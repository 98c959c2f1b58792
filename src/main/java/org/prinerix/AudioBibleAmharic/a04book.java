/*
 * Shows the BOOKMARK rows and starts playback of the one tapped. onStart re-reads the table on
 * every return, parses FIELD_DATA1 as a plist row, and labels it with its title and FIELD_DATA2.
 * playRow, which B10note also uses, writes a one-row play list, sets PlayTitleSTR, resets
 * PlayIndexID to 0 in FIELDS, stops any running b05PlayService, and opens b03player.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;

/** 書籤列表：點選後以該列為播放清單，開啟 b03player。 */
public class a04book extends ListActivity {

	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;
	private DBOpenHelper helper = null;

	private ArrayList<NSArray> rows = new ArrayList<NSArray>();

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		playRow(this, helper, rows.get(position));
	}

	// 以單列為播放清單，開啟 b03player (B10note 也用)
	static void playRow(Activity from, DBOpenHelper helper, NSArray row) {
		// new NSArray(row) wraps the row as the single element of the list, so index 0 is its only
		// valid PlayIndexID.
		DCSTools.write_file(from, from.getString(R.string.a01toa02_plist), new NSArray(row).toXMLPropertyList());

		SQLiteDatabase db = helper.getWritableDatabase();
		DCSTools.update_database(db, "PlayTitleSTR", row.objectAtIndex(0).toString());
		DCSTools.update_database(db, "PlayIndexID", "0");
		db.close();

		// b05PlayService reloads its list only when its player is null or the index changes. With
		// the index reset to 0, a running service could keep its old list, so it is stopped first.
		from.stopService(new Intent(from, b05PlayService.class));
		Intent intent = new Intent();
		intent.setClass(from, b03player.class);
		from.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.d01menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_back);
		((TextView) findViewById(R.id.title_txt)).setText(getString(R.string.str_bookmarks));
		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
	}

	// 回到此頁時重讀 (書籤可能已在播放頁移除)
	@Override
	protected void onStart() {
		super.onStart();
		rows.clear();
		ArrayList<String> titles = new ArrayList<String>();
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT FIELD_DATA1, FIELD_DATA2 FROM BOOKMARK", null);
		while (c.moveToNext()) {
			try {
				// A row that does not parse is left out of both rows and titles.
				NSArray row = (NSArray) PropertyListParser.parse(c.getString(0).getBytes("UTF-8"));
				rows.add(row);
				titles.add(row.objectAtIndex(0).toString().substring(4) + "  " + c.getString(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		c.close();
		db.close();
		setListAdapter(new ArrayAdapter<String>(this, R.layout.row01a, titles));
	}

	public void btn_back(View v) {
		finish();
	}
}
