/*
 * Lists the apps of adver.plist (app address -> (name, phone image address, tablet image
 * address)); a tap opens the app's address with a view intent.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

public class D04moreapps extends ListActivity {

	/**
	 * Holds the plist keys in the same order as the list titles, so a list position indexes
	 * straight into it. It starts empty, so a failed parse leaves nothing to tap.
	 */
	private String[] urlOfArray = new String[0];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a02menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_back);
		((TextView) findViewById(R.id.title_txt)).setText(getText(R.string.str_d04_title));

		String[] TitleOfArray = new String[0];
		try {
			NSDictionary adverDict = (NSDictionary) PropertyListParser.parse(getAssets().open("adver.plist"));
			// allKeys gives the addresses, and each title is element 0 of the array stored under
			// that key.
			urlOfArray = adverDict.allKeys();
			TitleOfArray = new String[urlOfArray.length];
			for (int i = 0; i < urlOfArray.length; i++) {
				TitleOfArray[i] = ((NSArray) adverDict.objectForKey(urlOfArray[i])).objectAtIndex(0).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.row01a, TitleOfArray));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The key string itself is the URI, so the system picks whatever handles it.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlOfArray[position])));
	}

	public void btn_back(View v) {
		finish();
	}
}
