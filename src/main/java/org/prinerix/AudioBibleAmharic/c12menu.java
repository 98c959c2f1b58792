/*
 * Reads the same private property-list array as the text screen, shows its first element as the
 * title, and decodes the asset named by its third element into the photo view. A failure at any
 * step is only printed, so a title set before the error stays on screen.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;

public class c12menu extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.c12menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_back);
		try {
			// (歌名, 歌詞, 圖檔)
			NSArray song = (NSArray) PropertyListParser.parse(openFileInput(getString(R.string.a01toa03_plist)));
			((TextView) findViewById(R.id.title_txt)).setText(song.objectAtIndex(0).toString());
			InputStream in = getAssets().open(song.objectAtIndex(2).toString());
			((ImageView) findViewById(R.id.song_photo)).setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void btn_back(View v) {
		finish();
	}
}
