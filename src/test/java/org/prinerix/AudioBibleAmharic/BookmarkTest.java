/*
 * Drives the bookmark and mark-point flows through real screens under Robolectric. Row 3 of the
 * main menu opens the player, taps on the player start the note screens, and the bookmark list or
 * the note list then reopens the player. next checks which activity the last tap started, and when
 * it is the player it first registers every row of the stored a01toa02.plist with
 * TestSupport.media. Before each test, setUp points MediaServer at a local address and makes the
 * player service bindable.
 */
package org.prinerix.AudioBibleAmharic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

	/** Opens the screen the last tap started; a player's rows are made playable on the local MediaServer first. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		if (cls == b03player.class) {
			for (int r = 0; r < playList().count(); r++) {
				// A row's address is its second element without its first four characters, with
				// SERVERIP2 replaced by the same host and port that setUp gives MediaServer.
				TestSupport.media(((NSArray) playList().objectAtIndex(r)).objectAtIndex(1).toString().substring(4).replace("SERVERIP2", "127.0.0.1:1"), 60000);
			}
		}
		return Robolectric.buildActivity(cls, i).setup();
	}

	private static NSArray playList() throws Exception {
		// The file is read fresh on each call, so it reflects whatever the last player launch
		// stored.
		return (NSArray) PropertyListParser.parse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "a01toa02.plist"));
	}

	/** Today's reading from the main menu, playing its first row. */
	private static ActivityController<b03player> player() throws Exception {
		d00menu menu = Robolectric.buildActivity(d00menu.class).setup().get();
		// Position 3 is the Today's reading row, as MainMenuTest checks.
		menu.getListView().performItemClick(null, 3, 3);
		return next(menu, b03player.class);
	}

	private static int bookmarkIcon(b03player p) {
		return shadowOf(((ImageButton) p.findViewById(R.id.btn_bookmark)).getDrawable()).getCreatedFromResId();
	}

	private static void save(Activity note, String text) {
		((EditText) note.findViewById(R.id.note_txt)).setText(text);
		note.findViewById(R.id.btn_save).performClick();
		// Saving must close the note screen.
		assertTrue(note.isFinishing());
	}


	@Before
	public void setUp() {
		TestSupport.setField("MediaServer", "127.0.0.1:1");
		TestSupport.bindablePlayer();
	}

	@Test
	public void bookmarkFromPlayerListsPlaysAndRemoves() throws Exception {
		ActivityController<b03player> c = player();
		b03player p = c.get();
		NSArray row = (NSArray) playList().objectAtIndex(0);
		// Without a purchase the icon starts as ic_book_out and the mark-point button is hidden;
		// the second test buys first and finds the button visible.
		assertEquals(R.drawable.ic_book_out, bookmarkIcon(p));
		assertEquals(View.INVISIBLE, p.findViewById(R.id.btn_mark_pt).getVisibility());
		p.findViewById(R.id.btn_bookmark).performClick();
		save(next(p, b07booknote.class).get(), "read twice");
		// Pausing, stopping and restarting makes the player run its lifecycle again, so the icon
		// checked next is the one shown after the restart.
		c.pause().stop().restart();
		assertEquals(1, p.is_bookmark(0));
		assertEquals(R.drawable.ic_book_add, bookmarkIcon(p));

		a04book book = Robolectric.buildActivity(a04book.class).setup().get();
		ListView list = book.getListView();
		assertEquals(1, list.getAdapter().getCount());
		// The bookmark list joins the row's name and the note with two spaces.
		assertEquals(row.objectAtIndex(0).toString().substring(4) + "  read twice", list.getAdapter().getItem(0));
		// PlayIndexID is set to 1 first, so the assertion of 0 below shows that opening the
		// bookmark set it.
		TestSupport.setField("PlayIndexID", "1");
		list.performItemClick(null, 0, 0);
		b03player q = next(book, b03player.class).get();
		// Opening a bookmark leaves the stored play list holding only that row.
		assertEquals(1, playList().count());
		assertEquals(row, playList().objectAtIndex(0));
		assertEquals(0, b03player.PlayIndexID);
		assertEquals(row.objectAtIndex(0).toString().substring(4), ((TextView) q.findViewById(R.id.title_txt)).getText().toString());
		assertEquals(R.drawable.ic_book_add, bookmarkIcon(q));

		// A second tap on the bookmark button takes it out again.
		q.findViewById(R.id.btn_bookmark).performClick();
		// For a row that is already bookmarked, the note screen deletes it in onCreate, so it is
		// already finishing when returned.
		assertTrue(next(q, b07booknote.class).get().isFinishing());
		assertEquals(0, q.is_bookmark(0));
		assertEquals(0, Robolectric.buildActivity(a04book.class).setup().get().getListView().getAdapter().getCount());
	}

	@Test
	public void markPointPlaysFromItsPosition() throws Exception {
		// After buy, the mark-point button is visible.
		TestSupport.buy();
		b03player p = player().get();
		assertEquals(View.VISIBLE, p.findViewById(R.id.btn_mark_pt).getVisibility());
		NSArray row = (NSArray) playList().objectAtIndex(0);
		SeekBar bar = (SeekBar) p.findViewById(R.id.seekBar);
		bar.setMax(600000);
		// A progress of 65400 shows as "01:05" in the note list and comes back as conf_mark_play
		// when the mark reopens the player.
		bar.setProgress(65400);
		p.findViewById(R.id.btn_mark_pt).performClick();
		save(next(p, B09mark.class).get(), "the promise");

		B10note notes = Robolectric.buildActivity(B10note.class).setup().get();
		ListView list = notes.getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("01:05  " + row.objectAtIndex(0).toString().substring(4) + "  the promise", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		ActivityController<b03player> c = next(notes, b03player.class);
		assertEquals(1, playList().count());
		assertEquals(row, playList().objectAtIndex(0));
		assertEquals("65400", TestSupport.field("conf_mark_play"));
		assertEquals(0, b03player.PlayIndexID);
		c.pause().stop().destroy();
		// Destroying the player sets conf_mark_play back to "0".
		assertEquals("0", TestSupport.field("conf_mark_play"));
	}
}
