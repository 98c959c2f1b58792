/*
 * Saves a position in the current play row as a MARKPOINT record with an editable note. onCreate
 * reads mark_pt and the OutDict plist from the intent, takes its PlayIndexID array as the row, and
 * shows the row title with the time. btn_save stores that row re-serialised as an XML plist,
 * together with the position and the note text, and B10note later parses the row back.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

/** 標記點：b03player 傳來 OutDict {"PlayIndexID": 列}、mark_pt (ms)，存入 MARKPOINT 並附備註。 */
public class B09mark extends Activity {

	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;
	private DBOpenHelper helper = null;

	private NSArray row = null;
	private int mark_pt = 0;
	private EditText note_txt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.booknote);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_back);
		((TextView) findViewById(R.id.title_txt)).setText(getString(R.string.str_markpoint));

		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
		Bundle extras = getIntent().getExtras();
		mark_pt = extras.getInt("mark_pt");
		try {
			// Any parse or cast failure closes the screen and returns before note_info and
			// note_txt are filled.
			NSDictionary inDict = (NSDictionary) PropertyListParser.parse(extras.getString("OutDict").getBytes("UTF-8"));
			row = (NSArray) inDict.objectForKey("PlayIndexID");
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		((TextView) findViewById(R.id.note_info)).setText(row.objectAtIndex(0).toString().substring(4) + "  " + B10note.timeStr(mark_pt));
		note_txt = (EditText) findViewById(R.id.note_txt);
		note_txt.setText(extras.getString("PlayTitleSTR"));
	}

	public void btn_save(View v) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("INSERT INTO MARKPOINT (PLAY_ROW, MARK_PT, NOTE) VALUES ( ? , ? , ? )",
				new Object[] { row.toXMLPropertyList(), mark_pt, note_txt.getText().toString() });
		db.close();
		finish();
	}

	public void btn_back(View v) {
		finish();
	}
}
