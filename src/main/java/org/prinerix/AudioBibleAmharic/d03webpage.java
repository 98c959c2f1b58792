/*
 * Shows the bundled HTML asset God.html in a WebView with JavaScript and zoom enabled, after
 * reading store_extsd_path from the shared config database. convertStreamToString reads an asset
 * stream into a UTF-8 string for loadDataWithBaseURL. copyZipFont extracts a named asset straight
 * from the installed APK into store_extsd_path, first deleting any existing file there.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.zip.ZipFile;

public class d03webpage extends Activity {

	// db權限
	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;

	/**
	 * Public static holders for page text; HTML_STYLE_01 keeps its earlier value if the asset read
	 * fails.
	 */
	public static String HTML_STYLE_01 = "";
	public static String HTML_STYLE_02 = "";
	public static String HTML_STYLE_03 = "";

	private static String store_HTML_01 = "God.html";

	// 儲存外部裝置
	public static String store_extsd_path = "0";

	private WebView wv = null;
	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 客制化 Activity標題內容
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.d03webpage);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_back);

		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);

		// 讀取
		getConfig();

		wv = (WebView) findViewById(R.id.WebView01);
		WebSettings webSettings = wv.getSettings();
		// 設置WebView屬性，能夠執行Javascript腳本
		webSettings.setJavaScriptEnabled(true);

		webSettings.setSupportZoom(true); // 支援放大縮小
		// Turns on pinch zoom together with the built-in zoom controls.
		webSettings.setBuiltInZoomControls(true); // 支援變焦
		
		String strHtml = store_HTML_01;

		AssetManager mngr = getAssets();
		try {
			HTML_STYLE_01 = convertStreamToString(mngr.open(strHtml));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// With no base URL, the page is rendered from the string alone.
		wv.loadDataWithBaseURL(null, HTML_STYLE_01, "text/html", "utf-8", null);

		TextView title_textview = (TextView) this.findViewById(R.id.title_txt);
		title_textview.setText(getText(R.string.app_name));
	}

	// 讀取設定資料
	public void getConfig() {

		// 欄位名稱
		String items1ST = "store_extsd_path";

		// 查詢所有欄位
		final String SQL = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN " + "( '" + items1ST + "' )";
		// Queries only the store_extsd_path row; if it is missing, the field keeps its current
		// value.
		db = helper.getWritableDatabase();
		if (!db.isOpen()) {
			System.out.println("讀取失敗，getConfig");
			return;
		}

		Cursor c = db.rawQuery(SQL, null);

		while (c.moveToNext()) { // 逐筆讀取 FIELDS 資料

			int cName = c.getColumnIndex("FIELD_NAME");
			int cData = c.getColumnIndex("FIELD_DATA");

			final String name = c.getString(cName);
			final String data = c.getString(cData);

			if (name.equals(items1ST)) {
				store_extsd_path = data;
				System.out.println("getConfig (b04) store_extsd_path: " + data);
			}

		}

		c.close();
		db.close();

	}

	// copyFile to store_extsd_path
	private void copyZipFont(String DB_NAME) throws IOException {

		// An empty name returns before anything is opened.
		if (DB_NAME.equals("")) {
			return;
		}

		PackageManager mPackageManager = this.getPackageManager();
		String source = null;

		try {
			ApplicationInfo appInfo = mPackageManager.getApplicationInfo(this.getPackageName(), 0);
			// The path of the installed APK; the package's own name is looked up, so this lookup
			// succeeds while the app runs.
			source = appInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The APK is a zip archive, and bundled assets are stored in it under the "assets/"
		// prefix.
		ZipFile zipSourceFile = new ZipFile(source);

		/* extracting file */
		InputStream in = zipSourceFile.getInputStream(zipSourceFile.getEntry("assets/" + DB_NAME));
		// Target is store_extsd_path/DB_NAME, replaced whole rather than appended to.
		File mfile = new File(store_extsd_path + "/", DB_NAME);

		System.out.println("----- copyFile " + mfile.toString());

		// 先刪除檔案
		if (mfile.exists()) {
			mfile.delete();
		}

		// 拷貝檔案
		OutputStream out = new FileOutputStream(mfile.toString());

		byte buf[] = new byte[1024];
		int len;
		// Copies in chunks of up to 1024 bytes until read signals end of stream.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}

		out.flush();
		out.close();
		in.close();
	}

	/**
	 * A null stream yields an empty string; the stream is closed in finally even if reading fails.
	 */
	public String convertStreamToString(InputStream is) throws IOException {
		if (is != null) {
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				// Bytes are decoded as UTF-8 whatever the asset's own encoding.
				Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			return writer.toString();
		} else {
			return "";
		}
	}

	// Button Click Back
	public void btn_back(View v) {
		finish();
	}

}
