/*
 * Lists the saved MARKPOINT records in insertion order and replays one when it is tapped. onStart
 * rebuilds the rows and points lists and the titles each time the screen comes back.
 * onListItemClick stores the chosen position as conf_mark_play, which b05PlayService reads and
 * seeks to once the track is prepared, and then hands the row to a04book.playRow.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.ListActivity;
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

/** 標記點列表：點選後以該列為播放清單，conf_mark_play 設為其位置 (ms)，開啟 b03player。 */
public class B10note extends ListActivity {

	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;
	private DBOpenHelper helper = null;

	private ArrayList<NSArray> rows = new ArrayList<NSArray>();
	private ArrayList<Integer> points = new ArrayList<Integer>();

	/**
	 * Minutes are not capped at 60: 125000 ms gives 02:05 and 3725000 ms gives 62:05.
	 */
	static String timeStr(int ms) {
		return String.format("%02d:%02d", ms / 60000, ms / 1000 % 60);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The handle is closed before playRow, which opens its own handle through the same helper.
		DCSTools.update_database(db, "conf_mark_play", String.valueOf(points.get(position)));
		db.close();
		a04book.playRow(this, helper, rows.get(position));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.d01menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_back);
		((TextView) findViewById(R.id.title_txt)).setText(getString(R.string.str_markpoints));
		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
	}

	@Override
	protected void onStart() {
		super.onStart();
		rows.clear();
		points.clear();
		ArrayList<String> titles = new ArrayList<String>();
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT PLAY_ROW, MARK_PT, NOTE FROM MARKPOINT ORDER BY MARK_ID", null);
		while (c.moveToNext()) {
			try {
				// Parsing comes before any add, so a record whose PLAY_ROW does not parse adds
				// nothing to rows, points or titles.
				NSArray row = (NSArray) PropertyListParser.parse(c.getString(0).getBytes("UTF-8"));
				rows.add(row);
				points.add(c.getInt(1));
				titles.add(timeStr(c.getInt(1)) + "  " + row.objectAtIndex(0).toString().substring(4) + "  " + c.getString(2));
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
