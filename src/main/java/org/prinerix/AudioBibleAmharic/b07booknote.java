/*
 * Toggles a bookmark for one row passed in by the caller. The row arrives as an XML property-list
 * string, and its second element without its first four characters becomes the BOOKMARK key. If
 * that key is already stored, onCreate deletes it, shows a toast and closes. Otherwise it shows
 * the row's name and waits for a note. btn_save then inserts the key, the raw XML, the note and
 * PlayBookSTR, so it relies on onCreate having set WebAddr and note_txt first.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

/**
 * 書籤：b03player 傳來播放中的一列 (OutDict) 與 PlayBookSTR。
 * 已在 BOOKMARK 時直接移除；否則顯示備註畫面，按儲存後加入。
 */
public class b07booknote extends Activity {

	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;
	private DBOpenHelper helper = null;

	private String OutDict, PlayBookSTR, WebAddr;
	private EditText note_txt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.booknote);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_back);
		((TextView) findViewById(R.id.title_txt)).setText(getString(R.string.str_bookmark));

		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
		Bundle extras = getIntent().getExtras();
		OutDict = extras.getString("OutDict");
		PlayBookSTR = extras.getString("PlayBookSTR");
		NSArray row = null;
		try {
			// A string that fails to parse closes the screen before any database work, so no
			// bookmark is read or written.
			row = (NSArray) PropertyListParser.parse(OutDict.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		// 與 b03player.is_bookmark 相同的鍵：[1] 去掉前 4 字
		WebAddr = row.objectAtIndex(1).toString().substring(4);

		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT WEB_ADDR FROM BOOKMARK WHERE WEB_ADDR = ?", new String[] { WebAddr });
		// Any number of matching rows counts as marked, and the DELETE below then removes every
		// row with that key.
		boolean marked = c.getCount() > 0;
		c.close();
		if (marked) {
			db.execSQL("DELETE FROM BOOKMARK WHERE WEB_ADDR = ?", new Object[] { WebAddr });
			db.close();
			Toast.makeText(this, getString(R.string.str_bookmark_out), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		db.close();

		((TextView) findViewById(R.id.note_info)).setText(row.objectAtIndex(0).toString().substring(4));
		note_txt = (EditText) findViewById(R.id.note_txt);
	}

	// FIELD_DATA1: 該列 (XML)，FIELD_DATA2: 備註，FIELD_DATA3: PlayBookSTR
	public void btn_save(View v) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A tap that reaches here always inserts, without checking the key again.
		db.execSQL("INSERT INTO BOOKMARK (WEB_ADDR, FIELD_DATA1, FIELD_DATA2, FIELD_DATA3) VALUES ( ? , ? , ? , ? )",
				new Object[] { WebAddr, OutDict, note_txt.getText().toString(), PlayBookSTR });
		db.close();
		finish();
	}

	public void btn_back(View v) {
		finish();
	}
}
