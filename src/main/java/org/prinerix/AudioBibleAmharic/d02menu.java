/*
 * Shows one daily reading plan as a list and starts playback or text display for the row the user
 * taps. The plist asset is chosen by the "d01position" extra, and the keys of its root dictionary
 * become the rows. A tap writes the chosen entry to a private plist file and saves the title,
 * index 0 and the row position to the FIELDS table. It then stops b05PlayService and opens
 * b04ShowText or b03player, depending on var_text_play. onStart reloads the settings before it
 * builds the adapter, so the highlight, scroll position, font size and mode follow the last saved
 * values; purchase_check can then force audio mode.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.OutputStream;
import java.util.Calendar;

public class d02menu extends ListActivity {

	// db權限
	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;

	// 無使用 的狀態值
	private static final int unusePOSITION = 9999;

	/**
	 * Parsed plist root. Each value is an NSArray whose element 0 is itself an NSArray of fields:
	 * field 0 gives the chapter name, 3 the verse string and 4 the date text shown in the row.
	 */
	private NSDictionary rootDict = null;
	/**
	 * Keys in allKeys() order; a list position indexes this array, so rows, clicks and the saved
	 * d02position all depend on this one order.
	 */
	private String[] names1ST = null;
	/**
	 * Copy of names1ST, used as the adapter's data and as the saved PlayTitleSTR.
	 */
	private String[] TitleOfArray = null;
	/**
	 * Stays unusePOSITION until getConfig finds a saved row; onStart and getView compare list
	 * positions against it.
	 */
	private int d02position = unusePOSITION;

	// config 設定值
	// 文字大小
	private int var_FONT_SIZE = 15;

	// 儲存外部裝置
	private static String store_extsd_path = "0";

	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;

	private ImageButton btn_text_play = null;
	/**
	 * 0 plays audio and 1 shows text; saved as var_text_play in FIELDS and forced back to 0 in
	 * memory by purchase_check.
	 */
	private int var_text_play = 0;

	// 點選項目
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// 將選取項目寫入 plist 檔
		NSArray values = (NSArray) rootDict.objectForKey(names1ST[position]);
		// MODE_PRIVATE without append replaces any earlier content, so the file always holds only
		// the latest selection.
		String strPlist = getString(R.string.a01toa02_plist);
		try {
			OutputStream out;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
				out = openFileOutput(strPlist, MODE_PRIVATE);
			} else {
				out = openFileOutput(strPlist, MODE_PRIVATE);
			}
			// Writes the selected entry as an XML plist; a failure is only printed, and the
			// database updates below still run.
			out.write(values.toXMLPropertyList().getBytes());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 更新播放資料
		db = helper.getWritableDatabase();
		// The title goes in as a bound argument, so quotes in a key cannot break the statement.
		final String SQL1 = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA)" + " VALUES ( 'PlayTitleSTR' ,  ? )";
		db.execSQL(SQL1, new Object[] { TitleOfArray[position] });
		System.out.println(SQL1);

		// Resets PlayIndexID to "0" so the new selection starts from its first item.
		final String SQL2 = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA)" + " VALUES ( '" + "PlayIndexID" + "' ,  '" + "0" + "' )";
		db.execSQL(SQL2);
		System.out.println(SQL2);

		// This saved position is what getConfig reads back in onStart to scroll to and highlight
		// the row.
		final String SQL3 = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA)" + " VALUES ( 'd02position' ,  '" + String.valueOf(position) + "' )";
		db.execSQL(SQL3);
		System.out.println("保存頁面點選記錄:" + SQL3);
		db.close();

		// The service is stopped on every tap, whichever screen opens next.
		stopService(new Intent(this, b05PlayService.class));

		// 1:顯示文字
		if (var_text_play == 1) {
			Intent intent = new Intent();
			intent.setClass(this, b04ShowText.class);

			// Wraps the same entry under "PlayIndexID" and passes it to b04ShowText as an XML
			// string extra, together with index 0.
			NSArray chapValues = (NSArray) rootDict.objectForKey(names1ST[position]);
			NSArray arrayEntity = (NSArray) chapValues.objectAtIndex(0);
			NSDictionary outDict = new NSDictionary();
			outDict.put("PlayIndexID", chapValues);

			// substring(4) drops the first four characters of field 0, for example "abcdName"
			// becomes "Name"; the value needs at least four characters.
			String chapName = arrayEntity.objectAtIndex(0).toString().substring(4);
			String chapVers = arrayEntity.objectAtIndex(3).toString();

			Bundle bundle = new Bundle();
			bundle.putString("CHAP_NAME", chapName);
			bundle.putString("CHAP_VERS", chapVers);
			bundle.putInt("PlayIndexID", 0);
			bundle.putString("OutDict", outDict.toXMLPropertyList().toString());
			intent.putExtras(bundle);
			startActivity(intent);
			// Returns so that text mode never also starts b03player.
			return;
		}

		// 0:播放音檔
		Intent intent = new Intent();
		intent.setClass(this, b03player.class);
		startActivity(intent);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println("d02menu.java");

		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title layout to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.d02menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.my_title_chap);

		btn_text_play = (ImageButton) findViewById(R.id.btn_text_play);

		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);

		// Get Bundle
		// The starting Intent must carry the "d01position" and "TitleSTR" extras.
		Bundle extras = getIntent().getExtras();

		// 利用Bundle傳遞選擇位置
		String strMonth = extras.getString("d01position");
		String subtitleSTR = extras.getString("TitleSTR");
		System.out.println("169,d01position " + strMonth);

		// 設定主標題
		TextView title_textview = (TextView) this.findViewById(R.id.title_txt);
		final Calendar c = Calendar.getInstance();
		// Month and day, two digits each, appended in parentheses after the subtitle.
		String mmdd = (String) DateFormat.format("MM-dd", c.getTime());
		title_textview.setText(subtitleSTR + " (" + mmdd + ")");

		// Pads the number to two digits: "7" gives "tra_daily_07.plist" and "12" gives
		// "tra_daily_12.plist"; a value that is not numeric makes parseInt throw.
		String strFile = "tra_daily_" + String.format("%02d", Integer.parseInt(strMonth)) + ".plist";

		System.out.println(strFile);

		// Read plist and show on the list
		try {
			rootDict = (NSDictionary) PropertyListParser.parse(getAssets().open(strFile));
		} catch (Exception e) {
			e.printStackTrace();
			// A failed read shows a toast but does not stop onCreate.
			Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗", Toast.LENGTH_LONG).show();
		}

		names1ST = rootDict.allKeys(); // 取出 plist 所有項目
		int namesLen = names1ST.length; // 總數
		TitleOfArray = new String[namesLen];
		for (int i = 0; i < namesLen; i++) {
			TitleOfArray[i] = names1ST[i];
		}

	}

	// 建立 Options Menu內容
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the values onOptionsItemSelected switches on.
		menu.add(0, 0, 0, getText(R.string.str_about));
		menu.add(0, 1, 1, getText(R.string.str_setting));
		return super.onCreateOptionsMenu(menu);
	}

	// Options Menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case 0:
			intent.setClass(this, b01about.class);
			startActivity(intent);
			break;
		case 1:
			intent.setClass(this, b02config.class);
			startActivity(intent);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		// onStart also runs when the user returns from b02config, so changed settings take effect
		// without recreating the activity.
		super.onStart();

		// 讀取
		getConfig();

		// 更新資料顯示
		setListAdapter(new MyCustomAdapter(this, R.layout.row01b, TitleOfArray));

		// 若有紀錄就跳至該章節
		if (d02position < unusePOSITION) {
			// With a saved position of 5, setSelection(4) puts row 4 at the top so the row above
			// the saved one stays visible; a saved 0 is selected as is.
			if (d02position > 0) { // 若不是第一章 則回到上一章
									// (避免直接跳至下一章第一個,看不到上一章標題)
				setSelection(d02position - 1);
			} else {
				setSelection(d02position);
			}
		}

		// 0:播放音檔
		// 1:顯示文字
		if (var_text_play == 1) {
			btn_text_play.setImageResource(R.drawable.icon_sw_text);
		} else {
			btn_text_play.setImageResource(R.drawable.icon_sw_play);
		}
		// Runs after the icon is set, so it can still hide the button and switch the mode back to
		// audio.
		purchase_check();
	}
	
	/**
	 * When store_extsd_path is still "0" (the default before getConfig reads a stored value), the
	 * text toggle is hidden and audio mode is forced. Otherwise it calls b03player.purchase_info
	 * with the files directory and compares b03player.isBuyTEXT with DCSTools.getMD5 of ANDROID_ID
	 * plus DCSTools.SKU_PREMIUM. Only a match shows the button. The forced 0 is kept in memory
	 * only and is not written to the database.
	 */
	public void purchase_check() {

		// check base save dir
		if (store_extsd_path.equals("0")) {

			btn_text_play.setVisibility(View.INVISIBLE);
			var_text_play = 0;

			return;
		}		
		
		b03player.purchase_info(getFilesDir().getPath());
		String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID);
		String u_id_ori = android_id+DCSTools.SKU_PREMIUM;
		String u_id_enc = DCSTools.getMD5(u_id_ori.getBytes());
		if (b03player.isBuyTEXT.equals(u_id_enc)) {				
			btn_text_play.setVisibility(View.VISIBLE);
		}else {			
			btn_text_play.setVisibility(View.INVISIBLE);
			var_text_play = 0;
		}
	}

	// 讀取設定資料
	public void getConfig() {

		// 欄位名稱
		String items1ST = "d02position";
		// These names must match the FIELD_NAME strings written by onListItemClick, btn_text_play
		// and the other screens.
		String items2ND = "var_FONT_SIZE";
		String items3RD = "store_extsd_path";
		String items4TH = "var_text_play";

		// 查詢所有欄位
		final String SQL = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN " + "( '" + items1ST + "' , '" + items2ND + "' , '" + items3RD + "' , '" + items4TH + "' )";
		db = helper.getWritableDatabase();
		// If the database is not open, every field keeps its current value.
		if (!db.isOpen()) {
			System.out.println("讀取失敗，getConfig");
			return;
		}

		Cursor c = db.rawQuery(SQL, null);

		// Rows may come back in any order, so each name is matched on its own; a name with no row
		// leaves its field unchanged, and data that is not numeric makes parseInt throw.
		while (c.moveToNext()) { // 逐筆讀取 FIELDS 資料

			int cName = c.getColumnIndex("FIELD_NAME");
			int cData = c.getColumnIndex("FIELD_DATA");

			final String name = c.getString(cName);
			final String data = c.getString(cData);

			if (name.equals(items1ST)) {
				d02position = Integer.parseInt(data);
				System.out.println("getConfig (a02) d02position: " + data);
			}
			if (name.equals(items2ND)) {
				var_FONT_SIZE = Integer.parseInt(data);
			}
			if (name.equals(items3RD)) {
				store_extsd_path = data;
				System.out.println("getConfig (c02) store_extsd_path: " + data);
			}
			if (name.equals(items4TH)) {
				var_text_play = Integer.parseInt(data);
			}

		}

		// Both the cursor and the database are closed here; the helper reopens the database on
		// each call.
		c.close();
		db.close();

	}

	// Button Click Back
	public void btn_back(View v) {
		finish();
	}

	// Button Click Setting;
	public void btn_config(View v) {

		Intent intent = new Intent();
		intent.setClass(this, b02config.class);
		startActivity(intent);

	}

	// 切換播放音檔或顯示文字
	public void btn_text_play(View v) {

		// 0:播放音檔
		// 1:顯示文字
		if (var_text_play == 0) {
			// Switching to text stops playback; switching back to audio does not start it.
			btn_text_play.setImageResource(R.drawable.icon_sw_text);
			var_text_play = 1;
			stopService(new Intent(this, b05PlayService.class));
		} else {
			btn_text_play.setImageResource(R.drawable.icon_sw_play);
			var_text_play = 0;
		}

		// 更新 var_text_play 變數
		db = helper.getWritableDatabase();
		// Saved so that getConfig in the next onStart restores the same mode.
		final String SQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA)" + " VALUES ( 'var_text_play' ,  '" + String.valueOf(var_text_play) + "' )";
		db.execSQL(SQL);
		System.out.println(SQL);
		db.close();

	}

	// ================== 自訂 MyCustomAdapter ======= //
	// ViewHoler利用setTag(); 和 getTag(); 來存取view的資料。這是很滿有效率設計的方式
	public static class ViewHolder {
		TextView textView;
		ImageView icon;
	}

	/**
	 * A non-static inner class, so getView reads the activity's rootDict, names1ST, TitleOfArray,
	 * var_FONT_SIZE and d02position directly.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {

		public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row stays clickable.
			return true;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates a row and caches its views only when there is no recycled view to reuse.
			if (convertView == null) {

				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.row01b, parent, false);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.weekofday);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);

			} else {
				// view already defined, retrieve view holder
				holder = (ViewHolder) convertView.getTag();
			}

			// 第幾日
			NSArray values = (NSArray) rootDict.objectForKey(names1ST[position]);
			NSArray arrayEntity = (NSArray) values.objectAtIndex(0);
			// A row shows the key minus its first four characters, a space, then field 4 minus its
			// first four characters.
			String strDate = arrayEntity.objectAtIndex(4).toString().substring(4);
			holder.textView.setText(TitleOfArray[position].substring(4) + " " + strDate);

			// Font Size
			float fontSize = (int) (var_FONT_SIZE * 0.6);
			// The int cast truncates: a size of 15 gives 9, and 17 gives 10 (17 × 0.6 = 10.2).
			holder.textView.setTextSize(fontSize);

			// 標記選取項目
			if (position == d02position) {
				// 更換背景顏色
				holder.textView.setBackgroundColor(Color.parseColor("#0282EF"));
				holder.textView.setTextColor(Color.parseColor("#FFFFFF"));
				holder.icon.setBackgroundColor(Color.parseColor("#0282EF"));
				convertView.setBackgroundColor(Color.parseColor("#0282EF"));
			} else {

				// Recycled rows can still carry the highlight from another position, so the normal
				// colors must be set on every call.
				holder.textView.setBackgroundColor(Color.parseColor("#000000"));
				holder.textView.setTextColor(Color.parseColor("#FFFFFF"));
				holder.icon.setBackgroundColor(Color.parseColor("#000000"));
				convertView.setBackgroundColor(Color.parseColor("#000000"));
			}

			return convertView;
		}

	}

}
