/*
 * Reads an array from a property-list file in the app's private files and shows its first element
 * as the title and its second as the body text. Any read or parse failure is only printed, so the
 * layout keeps whatever text it already had.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

public class c11menu extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.b04showtext);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_back);
		try {
			// (歌名, 歌詞, 圖檔)
			NSArray song = (NSArray) PropertyListParser.parse(openFileInput(getString(R.string.a01toa03_plist)));
			((TextView) findViewById(R.id.title_txt)).setText(song.objectAtIndex(0).toString());
			((TextView) findViewById(R.id.text_body)).setText(song.objectAtIndex(1).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void btn_back(View v) {
		finish();
	}
}
