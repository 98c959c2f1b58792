/*
 * Plays row PlayIndexID of the play list file with MediaPlayer (the saved file when present, else
 * the row's address), answers the player's control and seek broadcasts, and tells the player its
 * progress every second. With saveToSDCard "1" it saves the row's file through download_File, and
 * with saveToSDCard_bat "1" it goes on saving the next rows until the list ends.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.File;

/**
 * The list in rootArray, the current index and the prepared flag are shared by the start command,
 * the three receivers, the progress loop and the MediaPlayer callbacks. mp is started, paused or
 * seeked only after prepared is true.
 */
public class b05PlayService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String TAG = "b05PlayService";
	private MediaPlayer mp = null;
	/**
	 * prepared is set only in onPrepared and cleared only in release, so it is true only while mp
	 * holds a prepared player.
	 */
	private boolean prepared = false, sleepOn = false;
	private NSArray rootArray;
	/**
	 * mark_play is a one-shot seek in ms. sleepMax and sleepEnded count finished tracks for the
	 * sleep timer. dlIndex is the row whose file was last sent for saving.
	 */
	private int PlayIndexID = 0, mark_play = 0, sleepMax = 0, sleepEnded = 0, dlIndex = 0;
	private final Handler handler = new Handler();
	private final Intent seekIntent = new Intent("org.prinerix.AudioBibleAmharic.seekprogress");
	private download_File downService = null;
	private NSArray downPending = null;
	private boolean downBound = false;

	public MyBinder myBinder = new MyBinder();

	public class MyBinder extends Binder {
		b05PlayService getService() {
			return b05PlayService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(ctrlReceiver, new IntentFilter("org.prinerix.AudioBibleAmharic.controlevent"));
		registerReceiver(seekReceiver, new IntentFilter("org.prinerix.AudioBibleAmharic.sendseekbar"));
		registerReceiver(bufferReceiver, new IntentFilter("org.prinerix.AudioBibleAmharic.broadcastbuffer"));
		// The progress loop starts with the service and reposts itself every second until
		// onDestroy removes it.
		handler.post(progress);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// PlayIndexID arrives as a string extra. A start for the index already loaded, with a live
		// player, is ignored, so repeated starts do not restart the track.
		int id = Integer.parseInt(intent.getStringExtra("PlayIndexID"));
		if (mp == null || id != PlayIndexID) {
			try {
				rootArray = (NSArray) PropertyListParser.parse(openFileInput(getString(R.string.a01toa02_plist)));
			} catch (Exception e) {
				Log.e(TAG, "play list: " + e);
				return START_NOT_STICKY;
			}
			// The stored mark is read on each new load; onPrepared uses it once and then zeroes
			// the field.
			mark_play = Integer.parseInt(conf("conf_mark_play", "0"));
			play(id);
		}
		return START_NOT_STICKY;
	}

	/** One FIELDS setting, or def when it is not set. */
	private String conf(String name, String def) {
		SQLiteDatabase db = new DBOpenHelper(this, "b02config.db", null, 1).getWritableDatabase();
		Cursor c = db.rawQuery("SELECT FIELD_DATA FROM FIELDS WHERE FIELD_NAME = ?", new String[] { name });
		if (c.moveToFirst()) {
			def = c.getString(0);
		}
		c.close();
		db.close();
		return def;
	}

	private NSArray row(int i) {
		return (NSArray) rootArray.objectAtIndex(i);
	}

	private String address(int i) {
		// Drops the first four characters of element 1 and replaces SERVERIP2 with the MediaServer
		// setting; each call queries the database.
		return row(i).objectAtIndex(1).toString().substring(4).replace("SERVERIP2", conf("MediaServer", "media.example"));
	}

	/** `<store_extsd_path>/<folder>/` of the row's saved-file name "FOL,name", or null when it has none. */
	private String folder(int i) {
		// A saved-file name shorter than five characters cannot hold a three-char folder, a
		// separator and a name, so it counts as none.
		if (row(i).count() < 3 || row(i).objectAtIndex(2).toString().length() < 5) {
			return null;
		}
		return conf("store_extsd_path", getFilesDir().getPath()) + "/" + row(i).objectAtIndex(2).toString().substring(0, 3) + "/";
	}

	private String fileName(int i) {
		return row(i).objectAtIndex(2).toString().substring(4);
	}

	private void play(int id) {
		release();
		PlayIndexID = id;
		String dir = folder(id);
		boolean saved = dir != null && new File(dir + fileName(id)).exists();
		// A download is requested only for a row that is not yet saved, has a folder, and has
		// saveToSDCard set to 1; this time playback still streams from the address.
		if (!saved && dir != null && conf("saveToSDCard", "0").equals("1")) {
			NSArray info = new NSArray(4);
			info.setValue(0, address(id));
			info.setValue(1, fileName(id));
			info.setValue(2, dir);
			info.setValue(3, "0");
			dlIndex = id;
			download(info);
		}
		mp = new MediaPlayer();
		mp.setOnPreparedListener(this);
		mp.setOnCompletionListener(this);
		mp.setOnErrorListener(this);
		try {
			mp.setDataSource(saved ? dir + fileName(id) : address(id));
			// prepareAsync returns at once; onPrepared then starts playback, or onError releases
			// the player.
			mp.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "cannot play row " + id + ": " + e);
		}
	}

	private void download(NSArray info) {
		// With a live binding the request goes straight to the service; otherwise it waits in
		// downPending until onServiceConnected sends it.
		if (downService != null) {
			downService.DownLoadFile(info);
		} else {
			downPending = info;
			downBound = bindService(new Intent(this, download_File.class), downConnection, BIND_AUTO_CREATE);
		}
	}

	private final ServiceConnection downConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			downService = ((download_File.MyBinder) service).getService();
			if (downPending != null) {
				downService.DownLoadFile(downPending);
				downPending = null;
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			downService = null;
		}
	};

	private void release() {
		if (mp != null) {
			mp.release();
			mp = null;
		}
		prepared = false;
	}

	private void start() {
		// PlaybackParams needs API 23, so below that the speed setting is ignored. A bad speed
		// value is logged, and playback still starts.
		if (Build.VERSION.SDK_INT >= 23) {
			try {
				mp.setPlaybackParams(new PlaybackParams().setSpeed(Float.parseFloat(conf("spinner_PLAY_SPEED_var", "1.0"))));
			} catch (Exception e) {
				Log.e(TAG, "speed: " + e);
			}
		}
		mp.start();
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		prepared = true;
		// A stored mark seeks once and is then cleared, so later tracks start at 0.
		if (mark_play > 0) {
			player.seekTo(mark_play);
			mark_play = 0;
		}
		start();
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// With the timer on, each finished track counts: sleepMax 3 stops the service after the
		// third track, and sleepMax 0 stops it after the first. Otherwise the next row plays,
		// wrapping from the last row to row 0.
		if (sleepOn && ++sleepEnded >= sleepMax) {
			release();
			stopSelf();
		} else {
			play(PlayIndexID < rootArray.count() - 1 ? PlayIndexID + 1 : 0);
		}
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		Log.e(TAG, "MediaPlayer error " + what + "," + extra);
		release();
		// Returning true marks the error as handled, so onCompletion is not called as well.
		return true;
	}

	private final Runnable progress = new Runnable() {
		public void run() {
			if (prepared && mp.isPlaying()) {
				seekIntent.putExtra("mediamax", String.valueOf(mp.getDuration()));
				seekIntent.putExtra("counter", String.valueOf(mp.getCurrentPosition()));
				seekIntent.putExtra("PlayTITLE", row(PlayIndexID).objectAtIndex(0).toString().substring(4));
				seekIntent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
				sendBroadcast(seekIntent);
			}
			handler.postDelayed(this, 1000);
		}
	};

	private final BroadcastReceiver ctrlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String ctrl = intent.getStringExtra("userCTRL");
			// Commands that arrive before any list has loaded are dropped.
			if (rootArray == null) {
				return;
			}
			if (ctrl.equals("play")) {
				if (mp == null) {
					play(PlayIndexID);
				} else if (prepared) {
					start();
				}
			} else if (ctrl.equals("pause")) {
				if (prepared && mp.isPlaying()) {
					mp.pause();
				}
			} else if (ctrl.equals("prev")) {
				// prev and next wrap: prev from row 0 goes to the last row, and next from the last
				// row goes to row 0.
				play(PlayIndexID > 0 ? PlayIndexID - 1 : rootArray.count() - 1);
			} else if (ctrl.equals("next")) {
				play(PlayIndexID < rootArray.count() - 1 ? PlayIndexID + 1 : 0);
			} else if (ctrl.equals("count")) {
				sleepOn = true;
				sleepEnded = 0;
				// The count is read when the timer is armed, so a later change to the setting
				// applies only at the next count command.
				sleepMax = Integer.parseInt(conf("spinner_SLEEP_var", "0"));
			} else if (ctrl.equals("count_rst")) {
				sleepOn = false;
			} else if (ctrl.equals("stop")) {
				release();
			}
		}
	};

	private final BroadcastReceiver seekReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (prepared) {
				mp.seekTo(intent.getIntExtra("seekpos", 0));
			}
		}
	};

	/** Batch: once a file is saved, the next row goes to download_File through the "user" preferences. */
	private final BroadcastReceiver bufferReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The batch advances one row per buffering "0" broadcast. It stops at the last row, at
			// a row with no saved-file name, or when batch saving is off.
			if ("0".equals(intent.getStringExtra("buffering")) && downService != null && rootArray != null
					&& conf("saveToSDCard_bat", "0").equals("1") && dlIndex < rootArray.count() - 1
					&& folder(dlIndex + 1) != null) {
				dlIndex++;
				// The row's values are committed before Download_Batch_Next is called, so they
				// already hold this row when it runs.
				getSharedPreferences("user", 0).edit().putString("AudioLink", address(dlIndex))
						.putString("fileSTORE", fileName(dlIndex)).putString("sotrePATH", folder(dlIndex)).commit();
				downService.Download_Batch_Next();
			}
		}
	};

	@Override
	public void onDestroy() {
		// Removing the callback ends the one-second loop, which would otherwise keep reposting
		// itself after the service is gone.
		handler.removeCallbacks(progress);
		release();
		unregisterReceiver(ctrlReceiver);
		unregisterReceiver(seekReceiver);
		unregisterReceiver(bufferReceiver);
		if (downBound) {
			unbindService(downConnection);
		}
		super.onDestroy();
	}
}
