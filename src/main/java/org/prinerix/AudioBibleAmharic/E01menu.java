/*
 * Lists the media groups of tra_menu_02.plist, an array of (title, plist address, asset name).
 * A tap opens E03menu with the title and the (address, asset name) pair as an XML plist.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

public class E01menu extends ListActivity {

	private NSArray rootArray = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a02menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_back);
		((TextView) findViewById(R.id.title_txt)).setText(getText(R.string.str_e01_title));

		String[] TitleOfArray = new String[0];
		try {
			rootArray = (NSArray) PropertyListParser.parse(getAssets().open("tra_menu_02.plist"));
			TitleOfArray = new String[rootArray.count()];
			for (int i = 0; i < rootArray.count(); i++) {
				TitleOfArray[i] = ((NSArray) rootArray.objectAtIndex(i)).objectAtIndex(0).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.row01a, TitleOfArray));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		NSArray group = (NSArray) rootArray.objectAtIndex(position);
		// E03menu reads element 0 as the list's address and element 1 as its asset name.
		NSArray plist = new NSArray(group.objectAtIndex(1), group.objectAtIndex(2));
		Intent intent = new Intent(this, E03menu.class);
		intent.putExtra("TitleSTR", group.objectAtIndex(0).toString());
		intent.putExtra("plistXML", plist.toXMLPropertyList());
		startActivity(intent);
	}

	public void btn_back(View v) {
		finish();
	}
}
