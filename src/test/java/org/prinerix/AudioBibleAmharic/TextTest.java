/*
 * Robolectric tests check chapter text access through the chapter list, the player and the text
 * screens. They cover a free book (1) and a paid book (2), each driven from a chapter tap and the
 * player's text button, with each started activity followed through the TestSupport helpers.
 * StoreBilling.paid is static state shared with the app code, so each test begins and ends with it
 * false.
 */
package org.prinerix.AudioBibleAmharic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prinerix.billing.StoreBilling;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TextTest {

	@Before
	public void setUp() {
		// Reset because paid is static and one test sets it true, so results would otherwise
		// depend on test order.
		StoreBilling.paid = false;
		TestSupport.setField("MediaServer", "127.0.0.1:1");
	}

	@After
	public void tearDown() {
		StoreBilling.paid = false;
	}



	/**
	 * The book number goes in a01position, and the title gets a "001 Book " prefix.
	 */
	private static c02menu chapters(String book) {
		Intent in = new Intent().putExtra("a01position", book).putExtra("TitleSTR", "001 Book " + book);
		return Robolectric.buildActivity(c02menu.class, in).setup().get();
	}

	/** Taps chapter 1 of the book in audio mode and presses the player's text button. */
	private static b03player playerText(String book, String url) {
		TestSupport.media(url, 60000);
		TestSupport.bindablePlayer();
		c02menu list = chapters(book);
		list.onListItemClick(list.getListView(), null, 0, 0);
		b03player player = TestSupport.follow(list, b03player.class);
		player.findViewById(R.id.btn_Advr).performClick();
		return player;
	}

	private static String body(Activity a) {
		return ((TextView) a.findViewById(R.id.text_body)).getText().toString();
	}

	@Test
	public void freeBookTextOpensWhileUnpaid() {
		TestSupport.setField("var_FONT_SIZE", "21");
		b03player player = playerText("1", "http://127.0.0.1:1/B01/001.mp3");
		// A dialog shows even for the free book, yet the text screen still starts.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		b04ShowText text = TestSupport.follow(player, b04ShowText.class);
		assertEquals("Genesis 1", ((TextView) text.findViewById(R.id.title_txt)).getText().toString());
		assertTrue(body(text).startsWith("1 In the beginning, God created"));
		assertTrue(body(text).contains("3 God said"));
		// The expected size is 21 sp, matching var_FONT_SIZE above, converted to pixels with the
		// display metrics and allowed a 0.01 px tolerance.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21, text.getResources().getDisplayMetrics());
		assertEquals(px, ((TextView) text.findViewById(R.id.text_body)).getTextSize(), 0.01);

		// Started directly with chapter name "x" and CHAP_VERS "3,1", the screen shows the no-text
		// message instead of verses.
		Intent noText = new Intent(text, b04ShowText.class).putExtra("CHAP_NAME", "x").putExtra("CHAP_VERS", "3,1");
		text = Robolectric.buildActivity(b04ShowText.class, noText).setup().get();
		assertEquals(text.getString(R.string.str_b03_no_text), body(text));
	}

	@Test
	public void paidBookAsksToBuyAndOnlyPaidPurchaseUnlocks() {
		b03player player = playerText("2", "http://127.0.0.1:1/B02/001.mp3");
		// For the paid book, nothing starts until the buy dialog's positive button is pressed.
		assertNull(shadowOf(player).getNextStartedActivity());
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle(10);
		B06BuyShowText buy = TestSupport.follow(player, B06BuyShowText.class);
		assertEquals(buy.getString(R.string.str_b06_unpaid), body(buy));
		// While unpaid, isBuyTEXT stays empty and the chapter list hides its text button.
		b03player.purchase_info(buy.getFilesDir().getPath());
		assertEquals("", b03player.isBuyTEXT);
		assertEquals(View.INVISIBLE, chapters("2").findViewById(R.id.btn_text_play).getVisibility());

		StoreBilling.paid = true;
		// The screen is rebuilt so it reads paid as true.
		buy = Robolectric.buildActivity(B06BuyShowText.class).setup().get();
		assertEquals(buy.getString(R.string.str_b06_paid), body(buy));
		c02menu list = chapters("2");
		assertEquals(View.VISIBLE, list.findViewById(R.id.btn_text_play).getVisibility());
		// Text mode is switched on, so tapping position 1 opens the text of chapter 2 instead of
		// the player.
		list.btn_text_play(null);
		list.onListItemClick(list.getListView(), null, 1, 1);
		b04ShowText text = TestSupport.follow(list, b04ShowText.class);
		assertTrue(body(text).startsWith("1 A man of the house of Levi"));
	}
}
