/*
 * Shows the verses of one chapter at the font size stored in settings. The CHAP_VERS extra is the
 * key into the tra_text.plist dictionary, and the array under that key is joined one verse per
 * line; CHAP_NAME becomes the title.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

public class b04ShowText extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.b04showtext);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_back);
		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.title_txt)).setText(bundle.getString("CHAP_NAME"));

		// This text stays when the key is absent or the asset cannot be read.
		String text = getString(R.string.str_b03_no_text);
		try {
			NSDictionary textDict = (NSDictionary) PropertyListParser.parse(getAssets().open("tra_text.plist"));
			NSArray verses = (NSArray) textDict.objectForKey(bundle.getString("CHAP_VERS"));
			if (verses != null) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < verses.count(); i++) {
					sb.append(verses.objectAtIndex(i).toString()).append("\n");
				}
				text = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView body = (TextView) findViewById(R.id.text_body);
		body.setText(text);

		// Used when FIELDS holds no var_FONT_SIZE.
		int var_FONT_SIZE = 15;
		SQLiteDatabase db = new DBOpenHelper(this, "b02config.db", null, 1).getWritableDatabase();
		Cursor cur = db.rawQuery("SELECT FIELD_DATA FROM FIELDS WHERE FIELD_NAME = ?", new String[] { "var_FONT_SIZE" });
		if (cur.moveToFirst()) {
			// parseInt throws on a non-number; b02config stores only values that parse.
			var_FONT_SIZE = Integer.parseInt(cur.getString(0));
		}
		cur.close();
		db.close();
		// setTextSize with one argument takes scaled pixels, so 15 means 15sp.
		body.setTextSize(var_FONT_SIZE);
	}

	public void btn_back(View v) {
		finish();
	}
}
