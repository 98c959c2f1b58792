/*
 * Shows the app's name and its version name from the PackageManager.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class b01about extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.b01about);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_back);
		((TextView) findViewById(R.id.title_txt)).setText(getText(R.string.str_about));

		String version = "";
		try {
			// Flag 0 asks for no extra package details; only versionName is read.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// When the lookup fails, the text shows "Version " with nothing after it.
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_txt)).setText(getText(R.string.app_name) + "\nVersion " + version);
	}

	public void btn_back(View v) {
		finish();
	}
}
