/*
 * Robolectric tests of the song screens. From main menu row 7 the song list c10menu opens a photo
 * screen c12menu. After btn_text_play, a newly built list opens the lyrics screen c11menu instead,
 * so the mode outlives the activity. The second test writes a one-row play list by hand and shows
 * the player's text button on a song row opening that row's lyrics.
 */
package org.prinerix.AudioBibleAmharic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.plist.NSArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SongTest {



	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void songTapShowsPhotoOrLyricsInKeptMode() {
		d00menu main = Robolectric.buildActivity(d00menu.class).setup().get();
		// onListItemClick is called directly, without a row view.
		main.onListItemClick(main.getListView(), null, 7, 7);
		c10menu songs = TestSupport.follow(main, c10menu.class);
		assertEquals(2, songs.getListView().getAdapter().getCount());
		songs.onListItemClick(songs.getListView(), null, 1, 1);
		c12menu photo = TestSupport.follow(songs, c12menu.class);
		assertEquals("Evening Rest", text(photo, R.id.title_txt));
		Bitmap bm = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.song_photo)).getDrawable()).getBitmap();
		// The song image's bitmap is 30 by 40 pixels.
		assertEquals(30, bm.getWidth());
		assertEquals(40, bm.getHeight());

		songs.btn_text_play(null);
		// A new list instance reads the mode saved by btn_text_play.
		songs = Robolectric.buildActivity(c10menu.class).setup().get();
		songs.onListItemClick(songs.getListView(), null, 0, 0);
		c11menu lyrics = TestSupport.follow(songs, c11menu.class);
		assertEquals("Morning Light", text(lyrics, R.id.title_txt));
		// Only the body's first line is compared.
		assertEquals("The dawn comes over the quiet hill,", text(lyrics, R.id.text_body).split("\n")[0]);
	}

	@Test
	public void playerTextButtonOnSongRowOpensItsLyrics() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		NSArray row = new NSArray(7);
		// Column 0 is the numbered title, column 1 a prefixed media address, column 3 the text the
		// lyrics screen shows.
		String[] fields = { "001 Harbour Song", "mp3 http://SERVERIP2/S01/001.mp3", "S01,001.mp3",
				"Boats come home at the end of day.", "song_01.png", "", "" };
		for (int i = 0; i < 7; i++) {
			row.setValue(i, fields[i]);
		}
		NSArray list = new NSArray(1);
		list.setValue(0, row);
		// Written under the play list file name from resources, where the player reads its rows.
		DCSTools.write_file(app, app.getString(R.string.a01toa02_plist), list.toXMLPropertyList());
		TestSupport.setField("PlayTitleSTR", "001 Songs");
		TestSupport.setField("PlayIndexID", "0");
		// The text button acts on song rows only with this field set.
		TestSupport.setField("var_text_hymns", "1");
		TestSupport.setField("MediaServer", "127.0.0.1:1");
		TestSupport.media("http://127.0.0.1:1/S01/001.mp3", 60000);

		// The service must be bindable before the player is built, since the player binds on
		// setup.
		TestSupport.bindablePlayer();
		b03player player = Robolectric.buildActivity(b03player.class).setup().get();
		player.findViewById(R.id.btn_Advr).performClick();
		c11menu lyrics = TestSupport.follow(player, c11menu.class);
		// The leading "001 " of the row title is dropped for display.
		assertEquals("Harbour Song", text(lyrics, R.id.title_txt));
		assertEquals("Boats come home at the end of day.", text(lyrics, R.id.text_body));
	}
}
