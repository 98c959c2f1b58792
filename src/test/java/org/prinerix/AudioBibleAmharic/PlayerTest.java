/*
 * Robolectric tests of the audio chapter player. openPlayer follows main menu, book list and
 * chapter list to b03player, which starts b05PlayService; the tests then check the service's
 * MediaPlayer under the player's buttons, seek bar, speed and sleep timer, and the chapter list's
 * offline and delete behaviour. openPlayer sets the static fields player, svc and bookList, and
 * later helpers read them, so it must run before title, tap or mp. setup registers three chapter
 * sources of one length with the MediaPlayer shadow, and playback only advances while a test idles
 * the main looper.
 */
package org.prinerix.AudioBibleAmharic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * SpeedShadow replaces the MediaPlayer shadow for every player created in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTest.SpeedShadow.class)
public class PlayerTest {

	/** The stock MediaPlayer shadow drops playback params; this one keeps the speed it was given. */
	@Implements(MediaPlayer.class)
	public static class SpeedShadow extends ShadowMediaPlayer {
		/**
		 * Holds the speed of the latest setPlaybackParams call; the speed test reads it through
		 * Shadow.extract.
		 */
		float speed;

		@Implementation
		protected void setPlaybackParams(PlaybackParams params) {
			speed = params.getSpeed();
		}
	}

	static b03player player;
	static b05PlayService svc;
	static ListView bookList;

	static String url(int row) {
		// Rows are zero-based and file numbers one-based: row 1 gives /B01/002.mp3 on the current
		// MediaServer field.
		return "http://" + TestSupport.field("MediaServer") + "/B01/00" + (row + 1) + ".mp3";
	}

	static MediaPlayer mp() {
		// Read reflectively from the service; tests expect null once stop has released it.
		return ReflectionHelpers.getField(svc, "mp");
	}

	static void openPlayer(int row) {
		openPlayer(1, "001 Genesis", row);
	}

	/** Main menu Bible row -> book list row -> chapter row -> player, which starts the service on that row. */
	static void openPlayer(int book, String bookTitle, int row) {
		Application app = RuntimeEnvironment.getApplication();
		d00menu menu = Robolectric.buildActivity(d00menu.class).setup().get();
		menu.getListView().performItemClick(null, 0, 0);
		c01menu books = Robolectric.buildActivity(c01menu.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		bookList = books.getListView();
		// Row 0 is a disabled group header, so books start at position 1 (Genesis). In the longer
		// list, Matthew sits at 4 after a second header at 3.
		assertFalse(bookList.getAdapter().isEnabled(0));
		bookList.performItemClick(null, book, book);
		Intent chapters = shadowOf(books).getNextStartedActivity();
		assertEquals(bookTitle, chapters.getStringExtra("TitleSTR"));
		c02menu chapterList = Robolectric.buildActivity(c02menu.class, chapters).setup().get();
		assertEquals(3, chapterList.getListView().getAdapter().getCount());
		chapterList.getListView().performItemClick(null, row, row);
		Intent play = shadowOf(chapterList).getNextStartedActivity();
		assertEquals(b03player.class.getName(), play.getComponent().getClassName());
		svc = Robolectric.buildService(b05PlayService.class).create().get();
		// Any bind to the service's component hands over this same svc's binder, so the activity
		// talks to the instance the test drives.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, b05PlayService.class),
				new ComponentName(app, b05PlayService.class), svc.onBind(null));
		// The static flag outlives a single test; clearing it gives each built player the same
		// starting state.
		ReflectionHelpers.setStaticField(b03player.class, "mBroadcastIsRegistered", false);
		player = Robolectric.buildActivity(b03player.class, play).setup().get();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(String.valueOf(row), start.getStringExtra("PlayIndexID"));
		// Robolectric only records startService, so the test delivers the start intent by hand.
		// Idling 1.5 s then lets prepare and start complete.
		svc.onStartCommand(start, 0, 1);
		TestSupport.idle(1500);
	}

	static void setup(int ms) {
		TestSupport.setField("MediaServer", "127.0.0.1:8");
		for (int i = 0; i < 3; i++) {
			TestSupport.media(url(i), ms);
		}
	}

	static String title() {
		return ((TextView) player.findViewById(R.id.str_title)).getText().toString();
	}

	static void tap(int id) {
		player.findViewById(id).performClick();
		TestSupport.idle(1200);
	}

	@Test
	public void chapterPlaysFromMarkAndPlayerFollows() {
		setup(60000);
		// A 5000 ms mark makes playback begin at or after 5 s, which the position and seek bar
		// checks confirm.
		TestSupport.setField("conf_mark_play", "5000");
		openPlayer(1);
		assertEquals(DataSource.toDataSource(url(1)), shadowOf(mp()).getDataSource());
		assertTrue(mp().isPlaying());
		assertTrue(mp().getCurrentPosition() >= 5000);
		SeekBar bar = player.findViewById(R.id.seekBar);
		// The bar's maximum is the 60000 ms duration registered by setup.
		assertEquals(60000, bar.getMax());
		assertTrue(bar.getProgress() >= 5000);
		assertEquals("Genesis 2", title());
	}

	@Test
	public void bookListShowsEveryGroupAndMatthewPlays() {
		setup(60000);
		TestSupport.media("http://127.0.0.1:8/B40/001.mp3", 60000);
		openPlayer(4, "040 Matthew", 0);
		// Five rows: headers at 0 and 3, Genesis and two more books between them, Matthew at 4.
		assertEquals(5, bookList.getAdapter().getCount());
		assertFalse(bookList.getAdapter().isEnabled(3));
		assertEquals("New Testament", ((TextView) bookList.getAdapter().getView(3, null, bookList).findViewById(R.id.weekofday)).getText().toString());
		assertEquals("40.Matthew", ((TextView) bookList.getAdapter().getView(4, null, bookList).findViewById(R.id.textChina)).getText().toString());
		assertEquals(DataSource.toDataSource("http://127.0.0.1:8/B40/001.mp3"), shadowOf(mp()).getDataSource());
		assertTrue(mp().isPlaying());
		assertEquals("Matthew 1", title());
	}

	@Test
	public void stopSilencesBoundServiceAndPlayStartsRowAgain() {
		setup(60000);
		openPlayer(1);
		TestSupport.idle(3000);
		tap(R.id.btn_Stop);
		// Stop releases the service's player, so mp() is null.
		assertNull(mp());
		tap(R.id.btn_Play);
		// Play starts the service again, and that intent is delivered by hand as start id 2.
		svc.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 2);
		TestSupport.idle(1500);
		assertEquals(DataSource.toDataSource(url(1)), shadowOf(mp()).getDataSource());
		assertTrue(mp().isPlaying());
		// A position under 3 s after 3 s of earlier play shows the row restarts rather than
		// resuming.
		assertTrue(mp().getCurrentPosition() < 3000);
	}

	@Test
	public void controlsReachServiceAndPlayerFollows() {
		setup(60000);
		openPlayer(0);
		tap(R.id.btn_Play);
		// The player is already playing, so the first Play tap pauses it and the second resumes.
		assertFalse(mp().isPlaying());
		tap(R.id.btn_Play);
		assertTrue(mp().isPlaying());
		tap(R.id.btn_Prev);
		// Prev from row 0 wraps to the last of three chapters, and Next from there wraps to
		// Genesis 1.
		assertEquals("Genesis 3", title());
		tap(R.id.btn_Next);
		assertEquals("Genesis 1", title());
		tap(R.id.btn_Next);
		assertEquals("Genesis 2", title());
		SeekBar bar = player.findViewById(R.id.seekBar);
		bar.setProgress(40000);
		// The listener is called with fromUser true, as a drag would report, so the player
		// forwards the seek.
		player.onProgressChanged(bar, 40000, true);
		TestSupport.idle(1200);
		assertTrue(bar.getProgress() >= 40000);
		assertTrue(mp().isPlaying());
	}

	@Test
	public void speedButtonsStoreAndApplySpeed() {
		setup(60000);
		openPlayer(0);
		tap(R.id.btn_SPDINC);
		// Each speed tap moves by 0.1 from 1.0; the value is stored as text and passed to the
		// MediaPlayer.
		assertEquals("1.1", TestSupport.field("spinner_PLAY_SPEED_var"));
		assertEquals(1.1f, ((SpeedShadow) Shadow.extract(mp())).speed, 0.001);
		tap(R.id.btn_SPDDEC);
		tap(R.id.btn_SPDDEC);
		assertEquals("0.9", TestSupport.field("spinner_PLAY_SPEED_var"));
		assertEquals(0.9f, ((SpeedShadow) Shadow.extract(mp())).speed, 0.001);
		assertTrue(mp().isPlaying());
	}

	@Test
	public void sleepTimerStopsAfterItsCount() {
		// Tracks last 10 s, so two tracks end within the 25 s idle below.
		setup(10000);
		openPlayer(0);
		tap(R.id.btn_TIMER); // on: 3 tracks
		tap(R.id.btn_SPDDEC);
		tap(R.id.btn_SPDDEC); // 1 track
		tap(R.id.btn_TIMER); // off: count_rst
		TestSupport.idle(6000);
		// With the timer switched off, 6 s of play does not stop the service.
		assertFalse(shadowOf(svc).isStoppedBySelf());
		tap(R.id.btn_TIMER); // on again at 0
		tap(R.id.btn_SPDINC);
		tap(R.id.btn_SPDINC); // 2 tracks
		int first = b03player.PlayIndexID;
		TestSupport.idle(25000);
		assertTrue(shadowOf(svc).isStoppedBySelf());
		assertNull(mp());
		// The expected title is the row after first, wrapping over three chapters; for first = 2
		// that is Genesis 1.
		assertEquals("Genesis " + ((first + 1) % 3 + 1), title());
	}

	@Test
	public void offlineUnsavedChapterOnlySaysSoAndCloses() {
		setup(60000);
		// Saving is on, but no file exists for the chapter, so only the network could supply it.
		TestSupport.setField("saveToSDCard", "1");
		Application app = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// Null info for both network types leaves the app with no connection.
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// Built directly with the extras the book list sends: book position "1" and its title.
		Intent it = new Intent().putExtra("a01position", "1").putExtra("TitleSTR", "001 Genesis");
		c02menu list = Robolectric.buildActivity(c02menu.class, it).setup().get();
		list.getListView().performItemClick(null, 0, 0);
		// The host refuses to unbind a connection that never bound.
		shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
		ActivityController<b03player> c = Robolectric.buildActivity(b03player.class, shadowOf(list).getNextStartedActivity()).setup();
		assertEquals(app.getString(R.string.str_offline), ShadowToast.getTextOfLatestToast());
		// Tears the player down with unbinding set to throw, so the close path runs with no bound
		// connection.
		c.pause().stop().destroy();
	}

	@Test
	public void longPressDeletesSavedChapter() throws Exception {
		TestSupport.setField("saveToSDCard", "1");
		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "B01/001.mp3");
		saved.getParentFile().mkdirs();
		// Twenty bytes stand where a saved Genesis 1 file is looked for.
		new FileOutputStream(saved).write(new byte[20]);
		Intent it = new Intent().putExtra("a01position", "1").putExtra("TitleSTR", "001 Genesis");
		ListView list = Robolectric.buildActivity(c02menu.class, it).setup().get().getListView();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		// Row 1 has no saved file, so a long press there shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming and idling lets the deletion finish before the file is checked.
		TestSupport.idle(100);
		assertFalse(saved.exists());
	}
}
