/*
 * Settings screen: edits var_FONT_SIZE, saveToSDCard, saveToSDCard_bat and MediaServer in the
 * FIELDS table, which the other screens read in getConfig. A font size that is not a number is
 * refused and nothing is stored.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class b02config extends Activity {

	private DBOpenHelper DBhelper = null;
	private EditText edit_font_size, edit_server;
	private CheckBox chk_save, chk_save_bat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.b02config);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_back);
		((TextView) findViewById(R.id.title_txt)).setText(getText(R.string.str_setting));
		edit_font_size = (EditText) findViewById(R.id.edit_font_size);
		edit_server = (EditText) findViewById(R.id.edit_server);
		chk_save = (CheckBox) findViewById(R.id.chk_save);
		chk_save_bat = (CheckBox) findViewById(R.id.chk_save_bat);
		DBhelper = new DBOpenHelper(this, "b02config.db", null, 1);

		// Defaults for names not yet stored; the host is the one the lists use without a setting.
		String var_FONT_SIZE = "15", saveToSDCard = "0", saveToSDCard_bat = "0", MediaServer = "media.example";
		SQLiteDatabase db = DBhelper.getWritableDatabase();
		Cursor cur = db.rawQuery("SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN " +
				"( 'var_FONT_SIZE' , 'saveToSDCard' , 'saveToSDCard_bat' , 'MediaServer' )", null);
		while (cur.moveToNext()) {
			String name = cur.getString(0);
			if (name.equals("var_FONT_SIZE")) { var_FONT_SIZE = cur.getString(1); }
			if (name.equals("saveToSDCard")) { saveToSDCard = cur.getString(1); }
			if (name.equals("saveToSDCard_bat")) { saveToSDCard_bat = cur.getString(1); }
			if (name.equals("MediaServer")) { MediaServer = cur.getString(1); }
		}
		cur.close();
		db.close();
		edit_font_size.setText(var_FONT_SIZE);
		edit_server.setText(MediaServer);
		chk_save.setChecked(saveToSDCard.equals("1"));
		chk_save_bat.setChecked(saveToSDCard_bat.equals("1"));
	}

	public void btn_save(View v) {
		String var_FONT_SIZE = edit_font_size.getText().toString().trim();
		try {
			Integer.parseInt(var_FONT_SIZE);
		} catch (NumberFormatException e) {
			// The screens parse var_FONT_SIZE with parseInt, so only a number may be stored.
			Toast.makeText(this, getString(R.string.str_b02_bad_font), Toast.LENGTH_SHORT).show();
			return;
		}
		SQLiteDatabase db = DBhelper.getWritableDatabase();
		DCSTools.update_database(db, "var_FONT_SIZE", var_FONT_SIZE);
		DCSTools.update_database(db, "saveToSDCard", chk_save.isChecked() ? "1" : "0");
		DCSTools.update_database(db, "saveToSDCard_bat", chk_save_bat.isChecked() ? "1" : "0");
		DCSTools.update_database(db, "MediaServer", edit_server.getText().toString().trim());
		db.close();
		finish();
	}

	public void btn_back(View v) {
		finish();
	}
}
