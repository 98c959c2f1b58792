/*
 * The settings database shared by every screen. FIELDS holds one row per setting name (name is
 * the primary key, so INSERT OR REPLACE overwrites), BOOKMARK the bookmarked rows and MARKPOINT
 * the saved positions. On creation it records SDK_INT and store_extsd_path (the files directory),
 * which the screens read and nothing else writes.
 */
package org.prinerix.AudioBibleAmharic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class DBOpenHelper extends SQLiteOpenHelper {

	private final Context mContext;

	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS FIELDS (FIELD_NAME TEXT PRIMARY KEY, FIELD_DATA TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS BOOKMARK (WEB_ADDR TEXT, FIELD_DATA1 TEXT, FIELD_DATA2 TEXT, FIELD_DATA3 TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS MARKPOINT (MARK_ID INTEGER PRIMARY KEY AUTOINCREMENT, PLAY_ROW TEXT, MARK_PT INTEGER, NOTE TEXT)");
		DCSTools.update_database(db, "SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
		DCSTools.update_database(db, "store_extsd_path", mContext.getFilesDir().getPath());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
