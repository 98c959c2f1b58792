/*
 * Small shared helpers: the premium product id, MD5 as hex, the network check, the FIELDS upsert
 * and the internal-file text helpers that the plist screens use.
 */
package org.prinerix.AudioBibleAmharic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class DCSTools {

	// 高級功能 (經文) 的商品代號
	public static final String SKU_PREMIUM = "premium_text";

	/**
	 * Each of the 16 digest bytes becomes two hex digits, giving 32 characters; any exception
	 * yields an empty string.
	 */
	public static String getMD5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking gives the unsigned value, so byte -1 becomes 255 and prints as ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * A null manager and a missing active network both count as offline.
	 */
	public static boolean haveInternet(ConnectivityManager connec) {
		NetworkInfo info = connec == null ? null : connec.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * FIELD_NAME is the primary key of FIELDS, so a second write to the same name replaces that
	 * row instead of adding one. The table must already exist in db.
	 */
	public static void update_database(SQLiteDatabase db, String name, String data) {
		db.execSQL("INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( ? , ? )", new Object[] { name, data });
	}

	// 讀內部檔案，不存在時回傳 ""
	public static String read_file(Context context, String name) {
		try {
			InputStream in = context.openFileInput(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			// Any read failure also yields the empty string, so a caller cannot tell it apart from
			// a missing or empty file.
			return "";
		}
	}

	public static void write_file(Context context, String name, String text) {
		try {
			// MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
			OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void remove_file(Context context, String name) {
		context.deleteFile(name);
	}
}
