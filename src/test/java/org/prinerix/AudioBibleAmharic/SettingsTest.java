/*
 * Robolectric tests of b02config and of screens opened from the menus. Saved font size, media
 * server and save choice must reach the month list's text size and the video and audio addresses,
 * and a font size that is no number is refused with a toast. The about, more-apps and web page
 * screens are checked for their content. The tests reuse openGroup and tap from MediaTest and
 * openPlayer, url and mp from PlayerTest.
 */
package org.prinerix.AudioBibleAmharic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static String text(b02config c, int id) {
		return ((EditText) c.findViewById(id)).getText().toString();
	}

	@Test
	public void savedSettingsReachListsAndMediaAddresses() {
		d01menu months = Robolectric.buildActivity(d01menu.class).setup().get();
		months.btn_config(null);
		b02config config = Robolectric.buildActivity(b02config.class, shadowOf(months).getNextStartedActivity()).setup().get();
		assertEquals("15", text(config, R.id.edit_font_size));
		assertEquals("media.example", text(config, R.id.edit_server));
		// Saving to storage starts off.
		assertFalse(((CheckBox) config.findViewById(R.id.chk_save)).isChecked());

		((EditText) config.findViewById(R.id.edit_font_size)).setText("25");
		((EditText) config.findViewById(R.id.edit_server)).setText("127.0.0.1:1");
		((CheckBox) config.findViewById(R.id.chk_save)).setChecked(true);
		config.btn_save(null);
		assertTrue(config.isFinishing());
		assertEquals("1", TestSupport.field("saveToSDCard"));
		// Only the save box was checked; the battery box stays "0".
		assertEquals("0", TestSupport.field("saveToSDCard_bat"));

		months = Robolectric.buildActivity(d01menu.class).setup().get();
		ListView list = months.getListView();
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.weekofday);
		// The saved 25 gives a 20 sp row, compared in pixels through scaledDensity.
		assertEquals(20 * months.getResources().getDisplayMetrics().scaledDensity, row.getTextSize(), 0.01);

		E03menu videos = MediaTest.openGroup(0);
		videos.btn_menu(null);
		// Row 1 of the first group's video list plays 002.mp4 from the newly saved server.
		videos.getListView().performItemClick(null, 1, 1);
		VideoSample player = Robolectric.buildActivity(VideoSample.class, shadowOf(videos).getNextStartedActivity()).setup().get();
		assertEquals("http://127.0.0.1:1/V01/002.mp4", shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());

		// The player service plays a chapter from the saved server too (saving is DownloadTest's).
		TestSupport.setField("saveToSDCard", "0");
		// The three chapter URLs are registered at the new server before the player opens.
		for (int i = 0; i < 3; i++) TestSupport.media(PlayerTest.url(i), 60000);
		PlayerTest.openPlayer(0);
		assertEquals(DataSource.toDataSource("http://127.0.0.1:1/B01/001.mp3"), shadowOf(PlayerTest.mp()).getDataSource());
	}

	@Test
	public void fontSizeThatIsNoNumberIsRefused() {
		TestSupport.setField("var_FONT_SIZE", "18");
		TestSupport.setField("saveToSDCard_bat", "1");
		b02config config = Robolectric.buildActivity(b02config.class).setup().get();
		assertEquals("18", text(config, R.id.edit_font_size));
		assertTrue(((CheckBox) config.findViewById(R.id.chk_save_bat)).isChecked());
		((EditText) config.findViewById(R.id.edit_font_size)).setText("");
		config.btn_save(null);
		// A blank size keeps the screen open, shows the bad-font toast and leaves the stored 18.
		assertFalse(config.isFinishing());
		assertEquals(config.getString(R.string.str_b02_bad_font), ShadowToast.getTextOfLatestToast());
		assertEquals("18", TestSupport.field("var_FONT_SIZE"));
	}

	@Test
	public void aboutFromTheOptionsMenuShowsTheVersion() {
		d00menu menu = Robolectric.buildActivity(d00menu.class).setup().get();
		// Options menu item 0 opens the about screen.
		shadowOf(menu).clickMenuItem(0);
		b01about about = Robolectric.buildActivity(b01about.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals("Audio Bible Amharic\nVersion 1.0", ((TextView) about.findViewById(R.id.about_txt)).getText().toString());
	}

	@Test
	public void moreAppsTapOpensTheAppAddress() {
		d00menu menu = Robolectric.buildActivity(d00menu.class).setup().get();
		// Main menu row 8 opens the more-apps list.
		Intent toD04 = MediaTest.tap(menu, menu.getListView(), 8);
		D04moreapps apps = Robolectric.buildActivity(D04moreapps.class, toD04).setup().get();
		assertEquals(2, apps.getListView().getAdapter().getCount());
		assertEquals("Hymns and Songs", apps.getListView().getAdapter().getItem(1));
		Intent view = MediaTest.tap(apps, apps.getListView(), 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Row 1 of that list opens a VIEW intent for the app's address.
		assertEquals("https://apps.example.org/hymns", view.getDataString());
	}

	@Test
	public void webPageShowsGodHtml() {
		d03webpage page = Robolectric.buildActivity(d03webpage.class).setup().get();
		WebView web = (WebView) page.findViewById(R.id.WebView01);
		// The page is loaded with loadDataWithBaseURL, and its HTML is checked for the heading.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>Listen and read</h2>"));
	}
}
