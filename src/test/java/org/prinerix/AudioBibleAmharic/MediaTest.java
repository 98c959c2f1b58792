/*
 * Exercises the media screens reached from main menu row 2: the group list, each group's E03menu
 * list, and what a tap or long press on a row opens. tap clicks a row and returns the intent it
 * started, or null if it started none. openGroup walks the real screens from the menu, so every
 * test starts from the same path. saved writes a 64-byte file into a row's folder under the files
 * directory, so that row has a stored copy.
 */
package org.prinerix.AudioBibleAmharic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dd.plist.NSArray;
import com.dd.plist.NSString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	static Intent tap(Activity a, ListView list, int row) {
		list.performItemClick(null, row, 0);
		// Returns null when the tap started nothing, which the network and deletion cases rely on.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Main menu row 2, then media group `group`: the E03menu it opens. */
	static E03menu openGroup(int group) {
		d00menu menu = Robolectric.buildActivity(d00menu.class).setup().get();
		Intent toE01 = tap(menu, menu.getListView(), 2);
		E01menu groups = Robolectric.buildActivity(E01menu.class, toE01).setup().get();
		return Robolectric.buildActivity(E03menu.class, tap(groups, groups.getListView(), group)).setup().get();
	}

	static String rowText(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.weekofday)).getText().toString();
	}

	static File saved(String dir, String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), dir + "/" + name);
		// The folder is created first because a row's folder may not exist yet.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[64]);
		out.close();
		return f;
	}

	@Test
	public void groupOpensItsList() {
		E03menu videos = openGroup(0);
		assertEquals("Bible videos", ((TextView) videos.findViewById(R.id.title_txt)).getText().toString());
		assertEquals(2, videos.getListView().getAdapter().getCount());
		assertEquals("The creation", rowText(videos.getListView(), 0));
		E03menu songs = openGroup(1);
		assertEquals("Evening song", rowText(songs.getListView(), 1));
		// The menu address points to port 1, where nothing answers, so loading fails, the list
		// stays empty and a toast reports the failure.
		NSArray noMenu = new NSArray(new NSString("http://127.0.0.1:1/none.plist"), new NSString("none.plist"));
		Intent it = new Intent().putExtra("TitleSTR", "None").putExtra("plistXML", noMenu.toXMLPropertyList());
		E03menu none = Robolectric.buildActivity(E03menu.class, it).setup().get();
		assertEquals(0, none.getListView().getAdapter().getCount());
		assertEquals("讀取菜單文檔 失敗", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void modeButtonDecidesWhatAVideoTapOpensAndIsKept() throws Exception {
		TestSupport.setField("MediaServer", "127.0.0.1:1");
		File file = saved("V01", "001.mp4");
		E03menu list = openGroup(0);

		// In the starting mode, a video tap opens a view intent for the row's web address.
		Intent web = tap(list, list.getListView(), 0);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.example.org/video/001", web.getDataString());

		// After one btn_menu press, a video with a saved file plays from that file and one without
		// streams from MediaServer.
		list.btn_menu(null);
		Intent video = tap(list, list.getListView(), 0);
		assertEquals(VideoSample.class.getName(), video.getComponent().getClassName());
		VideoSample player = Robolectric.buildActivity(VideoSample.class, video).setup().get();
		assertEquals(file.getPath(), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
		player = Robolectric.buildActivity(VideoSample.class, tap(list, list.getListView(), 1)).setup().get();
		assertEquals("http://127.0.0.1:1/V01/002.mp4", shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());

		// A second press sends taps to the audio player, and the choice is kept as menu_option
		// "2", so a newly opened list behaves the same way.
		list.btn_menu(null);
		assertEquals(b03player.class.getName(), tap(list, list.getListView(), 1).getComponent().getClassName());

		E03menu again = openGroup(0);
		assertEquals(b03player.class.getName(), tap(again, again.getListView(), 0).getComponent().getClassName());
		assertEquals("2", TestSupport.field("menu_option"));
	}

	@Test
	public void webRowWithoutNetworkOnlySaysSo() {
		E03menu list = openGroup(0);
		ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a tap on a web row only shows a toast and starts nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(tap(list, list.getListView(), 0));
		assertEquals("開啟 YouTube，需要連上網路", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoRowInAudioModeHasNoTextToOpen() {
		TestSupport.setField("MediaServer", "127.0.0.1:1");
		TestSupport.setField("menu_option", "2");
		// With menu_option "2", the video row opens in the audio player; its address is registered
		// so the player can prepare it, and the text button then finds no text.
		TestSupport.media("http://127.0.0.1:1/V01/001.mp4", 60000);
		TestSupport.bindablePlayer();
		E03menu list = openGroup(0);
		b03player player = Robolectric.buildActivity(b03player.class, tap(list, list.getListView(), 0)).setup().get();
		player.findViewById(R.id.btn_Advr).performClick();
		assertEquals(player.getString(R.string.str_b03_no_text), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(player).getNextStartedActivity());
	}

	@Test
	public void songRowPlaysInThePlayer() {
		E03menu songs = openGroup(1);
		Intent play = tap(songs, songs.getListView(), 1);
		assertEquals(b03player.class.getName(), play.getComponent().getClassName());
		// A song tap stores its title and index in FIELDS and writes the play-list file, which
		// names the song's image.
		assertEquals("002 Evening song", TestSupport.field("PlayTitleSTR"));
		assertEquals("1", TestSupport.field("PlayIndexID"));
		assertTrue(DCSTools.read_file(songs, songs.getString(R.string.a01toa02_plist)).contains("song_02.png"));
	}

	@Test
	public void longPressDeletesOnlyASavedFile() throws Exception {
		File file = saved("V01", "002.mp4");
		E03menu list = openGroup(0);
		ListView lv = list.getListView();
		// Row 0 has no saved file, so a long press shows no dialog; row 1's file is deleted once
		// the dialog is confirmed.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper runs before the deletion is checked.
		TestSupport.idle(100);
		assertFalse(file.exists());
	}
}
