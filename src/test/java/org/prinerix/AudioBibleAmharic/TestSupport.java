package org.prinerix.AudioBibleAmharic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Assert;
import org.prinerix.billing.StoreBilling;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Shared test steps: settings in FIELDS, media the host can play, and moving the main looper on. */
final class TestSupport {

	private TestSupport() {
	}

	static DBOpenHelper helper() {
		return new DBOpenHelper(RuntimeEnvironment.getApplication(), "b02config.db", null, 1);
	}

	static void setField(String name, String value) {
		SQLiteDatabase db = helper().getWritableDatabase();
		DCSTools.update_database(db, name, value);
		db.close();
	}

	static String field(String name) {
		SQLiteDatabase db = helper().getWritableDatabase();
		Cursor c = db.rawQuery("SELECT FIELD_DATA FROM FIELDS WHERE FIELD_NAME = ?", new String[] { name });
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return value;
	}

	/** The host's part: Robolectric's MediaPlayer plays only sources it has been told about. */
	static void media(String source, int durationMs) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The host's part: a bind to the player service hands over the service's own binder. */
	static void bindablePlayer() {
		Application app = RuntimeEnvironment.getApplication();
		b05PlayService service = Robolectric.buildService(b05PlayService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, b05PlayService.class), service.onBind(new Intent()));
	}

	/** Opens the screen that the last tap on from started. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		Assert.assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** A finished purchase: the billing stand-in, set to paid by the tests alone, answers B06BuyShowText. */
	static void buy() {
		StoreBilling.paid = true;
		Robolectric.buildActivity(B06BuyShowText.class).setup();
		StoreBilling.paid = false;
	}
}
