/*
 * Runs a local HttpServer that serves a fixed 5000-byte body and checks how playing a row saves it
 * as B01/00N.mp3 under the files directory. setUp binds intents for download_File to a service
 * instance it creates and collects every "buffering" broadcast. Tests wait for "0" together with
 * the saved file, or for "3" when the address fails. Besides the path rules noted in the handler,
 * /missing answers 404 and a Range at or past the body's end answers 416. Partial files named
 * .down test resuming, ignored ranges and already-complete parts, and the batch setting checks
 * that every row is fetched.
 */
package org.prinerix.AudioBibleAmharic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private HttpServer server;
	private final byte[] body = new byte[5000];
	private volatile String range;
	private final List<String> buffering = new ArrayList<>();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		for (int i = 0; i < body.length; i++) {
			// Byte i holds i % 251, so the content depends on the offset and a resume from the
			// wrong offset fails the array comparison.
			body[i] = (byte) (i % 251);
		}
		// Port 0 lets the system choose a free port, which server() reads back into MediaServer.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String r = ex.getRequestHeaders().getFirst("Range");
			String path = ex.getRequestURI().getPath();
			// Paths /whole ignore Range and /chunked send no length.
			boolean whole = r == null || path.startsWith("/whole");
			// Every digit in the header is kept, so "bytes=3000-" gives 3000.
			int from = whole ? 0 : Integer.parseInt(r.replaceAll("\\D", ""));
			if (r != null) {
				// Only the last Range header is kept; the field is volatile because the handler
				// runs on the server's own thread.
				range = r;
			}
			if (path.startsWith("/missing")) {
				ex.sendResponseHeaders(404, -1);
			} else if (from >= body.length) {
				ex.sendResponseHeaders(416, -1);
			} else {
				// With HttpServer, a length of 0 means a chunked reply with no Content-Length;
				// otherwise the length is the bytes left after the requested offset.
				ex.sendResponseHeaders(whole ? 200 : 206, path.startsWith("/chunked") ? 0 : body.length - from);
				ex.getResponseBody().write(body, from, body.length - from);
			}
			ex.close();
		});
		server.start();
		server("");
		TestSupport.setField("saveToSDCard", "1");
		download_File down = Robolectric.buildService(download_File.class).create().get();
		// Robolectric hands this binder to bindService calls for download_File, so the app talks
		// to the instance created above.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, download_File.class),
				new ComponentName(app, download_File.class), down.onBind(null));
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				buffering.add(intent.getStringExtra("buffering"));
			}
		}, new IntentFilter("org.prinerix.AudioBibleAmharic.broadcastbuffer"));
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private File saved(int row) {
		// Row r maps to 00(r+1).mp3, so row 1 gives 002.mp3; this form only fits rows 0 to 8.
		return new File(app.getFilesDir(), "B01/00" + (row + 1) + ".mp3");
	}

	private void waitFor(File f, String status) throws Exception {
		// Polls up to 200 times, running the main looper and sleeping 20 ms each time, until the
		// file exists and the status has been broadcast. It never fails on timeout and leaves that
		// to the assertions.
		for (int i = 0; i < 200 && !(f.exists() && buffering.contains(status)); i++) {
			TestSupport.idle(50);
			Thread.sleep(20);
		}
		TestSupport.idle(50);
	}

	@Test
	public void playingRowIsSavedAndNextTimePlaysFromStorage() throws Exception {
		PlayerTest.openPlayer(0);
		waitFor(saved(0), "0");
		assertArrayEquals(body, Files.readAllBytes(saved(0).toPath()));
		assertTrue(buffering.contains("1"));
		Dialog pd = ShadowDialog.getLatestDialog();
		assertEquals(100, ((ProgressDialog) pd).getProgress());
		assertFalse(pd.isShowing());
		// With the server stopped, the second play can only come from the saved file.
		server.stop(0);
		TestSupport.media(saved(0).getPath(), 60000);
		Intent again = new Intent(app, b05PlayService.class).putExtra("PlayIndexID", "0");
		PlayerTest.svc = Robolectric.buildService(b05PlayService.class, again).create().startCommand(0, 1).get();
		TestSupport.idle(1500);
		assertEquals(DataSource.toDataSource(saved(0).getPath()), shadowOf(PlayerTest.mp()).getDataSource());
		assertTrue(PlayerTest.mp().isPlaying());
	}

	/** A .down part of the row's file holding the first `length` bytes. */
	private void part(int row, int length) throws Exception {
		saved(row).getParentFile().mkdirs();
		FileOutputStream part = new FileOutputStream(saved(row).getPath() + ".down");
		part.write(body, 0, length);
		part.close();
	}

	private void server(String path) {
		TestSupport.setField("MediaServer", "127.0.0.1:" + server.getAddress().getPort() + path);
	}

	@Test
	public void brokenPartResumesFromItsLength() throws Exception {
		// A 3000-byte part must be resumed with a request starting at byte 3000.
		part(1, 3000);
		PlayerTest.openPlayer(1);
		waitFor(saved(1), "0");
		assertEquals("bytes=3000-", range);
		assertArrayEquals(body, Files.readAllBytes(saved(1).toPath()));
	}

	@Test
	public void wholePartIsFinished() throws Exception {
		// A part that already holds the whole body must still end up as the complete file.
		part(0, body.length);
		PlayerTest.openPlayer(0);
		waitFor(saved(0), "0");
		assertArrayEquals(body, Files.readAllBytes(saved(0).toPath()));
	}

	@Test
	public void ignoredRangeStartsThePartAgain() throws Exception {
		// With /whole the server answers 200 with the body from byte 0, so the saved file must
		// still match exactly instead of carrying the old 3000 bytes in front.
		part(1, 3000);
		server("/whole");
		PlayerTest.openPlayer(1);
		waitFor(saved(1), "0");
		assertArrayEquals(body, Files.readAllBytes(saved(1).toPath()));
	}

	@Test
	public void answerWithoutLengthIsSaved() throws Exception {
		server("/chunked");
		PlayerTest.openPlayer(0);
		waitFor(saved(0), "0");
		assertArrayEquals(body, Files.readAllBytes(saved(0).toPath()));
	}

	@Test
	public void failingAddressBroadcastsFailure() throws Exception {
		server("/missing");
		PlayerTest.openPlayer(0);
		// Waits on the B01 folder rather than the file, because the file must never appear.
		waitFor(new File(app.getFilesDir(), "B01"), "3");
		assertEquals("3", buffering.get(buffering.size() - 1));
		assertFalse(saved(0).exists());
	}

	@Test
	public void batchGoesOnToTheListEnd() throws Exception {
		TestSupport.setField("saveToSDCard_bat", "1");
		PlayerTest.openPlayer(0);
		waitFor(saved(2), "0");
		for (int i = 0; i < 3; i++) {
			assertArrayEquals(body, Files.readAllBytes(saved(i).toPath()));
		}
		// After a batch, the last row's address is left under AudioLink in the "user" preferences.
		assertEquals(PlayerTest.url(2), app.getSharedPreferences("user", 0).getString("AudioLink", ""));
	}
}
