/*
 * Runs the premium text purchase when the screen opens and shows the outcome in the body text.
 * When StoreBilling.purchase returns true, it stores an MD5 hex of the device's ANDROID_ID joined
 * with the product id under isBuyTEXT in FIELDS of purchase_info.sqlite, a database kept apart
 * from b02config.db.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.prinerix.billing.StoreBilling;

public class B06BuyShowText extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.b04showtext);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_back);
		((TextView) findViewById(R.id.title_txt)).setText(getString(R.string.str_b06_title));
		TextView msg = (TextView) findViewById(R.id.text_body);

		// 購買高級功能 (經文)，只有付款成功才寫入購買資訊
		if (StoreBilling.purchase(DCSTools.SKU_PREMIUM)) {
			String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			// This database does not go through DBOpenHelper, so the table is created here;
			// update_database needs FIELDS to exist first.
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getFilesDir().getPath() + "/purchase_info.sqlite", null);
			db.execSQL("CREATE TABLE IF NOT EXISTS FIELDS (FIELD_NAME TEXT PRIMARY KEY, FIELD_DATA TEXT)");
			DCSTools.update_database(db, "isBuyTEXT", DCSTools.getMD5((android_id + DCSTools.SKU_PREMIUM).getBytes()));
			db.close();
			msg.setText(getString(R.string.str_b06_paid));
		} else {
			msg.setText(getString(R.string.str_b06_unpaid));
		}
	}

	public void btn_back(View v) {
		finish();
	}
}
