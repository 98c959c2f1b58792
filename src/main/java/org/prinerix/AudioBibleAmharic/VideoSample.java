/*
 * Plays the video of row "position" of the plistXML rows in a VideoView: the saved file
 * <store_extsd_path>/<folder>/<name> when it is there, else element 1 from char 4 with SERVERIP2
 * replaced by the MediaServer setting.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.File;

public class VideoSample extends Activity {

	/**
	 * Used as the host when FIELDS has no MediaServer row.
	 */
	private String AudioServer = "media.example";
	/**
	 * Kept when FIELDS has no store_extsd_path row; the saved-file lookup then resolves against
	 * the relative folder "0".
	 */
	private String store_extsd_path = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.videosample);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_back);
		// getConfig runs before the row is read, so AudioServer and store_extsd_path already hold
		// any stored values when the source is chosen.
		getConfig();

		Bundle extras = getIntent().getExtras();
		NSArray row;
		try {
			NSArray rows = (NSArray) PropertyListParser.parse(extras.getString("plistXML").getBytes());
			row = (NSArray) rows.objectAtIndex(extras.getInt("position"));
		} catch (Exception e) {
			e.printStackTrace();
			// With a bad plist or index, the screen stays open with no title set and no video
			// started.
			return;
		}
		((TextView) findViewById(R.id.title_txt)).setText(row.objectAtIndex(0).toString().substring(4));

		String fileMP4 = row.objectAtIndex(2).toString();
		// Element 2 is split around char 3: for "ABC,clip.mp4" the file is
		// <store_extsd_path>/ABC/clip.mp4, and the comma is skipped.
		File file = new File(store_extsd_path + "/" + fileMP4.substring(0, 3), fileMP4.substring(4));
		String source = row.objectAtIndex(1).toString().substring(4).replace("SERVERIP2", AudioServer);
		// A saved copy takes the place of the network address.
		if (file.exists()) {
			source = file.getPath();
		}
		VideoView video = (VideoView) findViewById(R.id.videoView);
		video.setMediaController(new MediaController(this));
		video.setVideoPath(source);
		video.requestFocus();
		video.start();
	}

	public void getConfig() {
		// Opening through DBOpenHelper creates the tables and the SDK_INT and store_extsd_path
		// rows on the first run.
		SQLiteDatabase db = new DBOpenHelper(this, "b02config.db", null, 1).getWritableDatabase();
		Cursor cur = db.rawQuery("SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( 'MediaServer' , 'store_extsd_path' )", null);
		while (cur.moveToNext()) {
			if (cur.getString(0).equals("MediaServer")) { AudioServer = cur.getString(1); }
			if (cur.getString(0).equals("store_extsd_path")) { store_extsd_path = cur.getString(1); }
		}
		cur.close();
		db.close();
	}

	public void btn_back(View v) {
		finish();
	}
}
