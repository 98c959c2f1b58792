/*
 * A bound service that downloads one file at a time in an AsyncTask and can resume a partial
 * download. Bytes go to "<name>.down" and are renamed to the final name when the download
 * completes. Progress goes out as broadcasts on the "broadcastbuffer" action: "buffering" is "1"
 * with StatusValue while running, "0" on completion and "3" on failure. Clients bind, call
 * MyBinder.getService(), then call DownLoadFile with a four-element NSArray, or
 * Download_Batch_Next to use the values stored in the "user" preferences.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dd.plist.NSArray;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class download_File extends Service {

	private static final String TAG = "download_File";
	
	/**
	 * Final file path, set by doInBackground and read by onPostExecute to rename the .down file.
	 */
	private String download_SavedFile = "0";
	/**
	 * Directory plus file name, sent as the Mp3SaveName extra.
	 */
	private String download_SaveName = "Download";

	private String strAudioLink = "0";

	private int download_status_int = 0; // percent
	private int download_batch_int = 0; // quantity

	private downloadClass_AsyncTask download_Asy = null;

	private NSArray rootArray = null;
	private NSArray DownInfo_ARY = null;

	private final Handler handler = new Handler();
	private ContextWrapper intentFrom = null;
	/**
	 * One Intent is reused for every broadcast, so extras set earlier stay on it: a completion
	 * broadcast still carries the StatusValue and Mp3SaveName from the last progress broadcast.
	 */
	Intent bufferIntent = new Intent("org.prinerix.AudioBibleAmharic.broadcastbuffer");

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "download_File onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "download_File-->onCreate");
		super.onCreate();
	}

	// Broadcast Buffering Completely
	private void sendBufferCompleteBroadcast() {
		bufferIntent.putExtra("buffering", "0");
		sendBroadcast(bufferIntent);
	}

	// Broadcast Buffering Fail
	private void sendBufferFailBroadcast() {
		bufferIntent.putExtra("Mp3SaveName", download_SaveName);
		bufferIntent.putExtra("buffering", "3");
		sendBroadcast(bufferIntent);
	}

	// Broadcast Buffering
	private void sendBufferingBroadcast() {
		bufferIntent.putExtra("buffering", "1");
		bufferIntent.putExtra("StatusValue", String.format("%d", download_status_int));
		bufferIntent.putExtra("Mp3SaveName", download_SaveName);
		sendBroadcast(bufferIntent);
	}

	/**
	 * Takes four strings (link, file name, directory, mode) and returns 1 when the file is
	 * complete or 0 when it failed.
	 */
	class downloadClass_AsyncTask extends AsyncTask<String, Boolean, Integer> {

		String batchDOWN;
		String CACHE_NAME = "";
		RandomAccessFile outStream = null;

		@Override
		protected Integer doInBackground(String... audioFile) {

			final int yesFILE = 1; // Completely saving mp3 for cache
			final int noFILE = 0; // not yet saving mp3 for cache

			String strLINK = audioFile[0]; // get mp3 link
			String strAUDIO = audioFile[1]; // get mp3 name
			String strPATH = audioFile[2]; // get mp3 store path
			batchDOWN = audioFile[3]; // batch or single file

			// Plain concatenation, unlike the File(parent, child) joins below, so no separator is
			// inserted between directory and name.
			download_SaveName = strPATH + strAUDIO;
			new File(strPATH).mkdirs();

			CACHE_NAME = new File(strPATH, strAUDIO).toString();

			// 判斷檔案是否已經存在，存在則直接返回1
			File audioFileCache = new File(strPATH, strAUDIO);
			// An existing final file returns 1 with no network use; onPostExecute then finds no
			// .down file to rename and still broadcasts completion.
			if (audioFileCache.exists()) {
				download_SavedFile = audioFileCache.toString();
				return yesFILE;
			}

			// 已下載部分的大小 (續傳)
			long cacheFileSize = 0;
			// The size of a leftover .down file is the offset where the download resumes.
			File cacheFile = new File(strPATH, strAUDIO + ".down");
			if (cacheFile.exists()) {
				cacheFileSize = cacheFile.length();
			}

			HttpURLConnection connection = null;
			try {

				URL url = new URL(strLINK);

				// 取得檔案大小
				connection = (HttpURLConnection) url.openConnection();

				// This first connection only checks for HTTP 200 and reads the full length; a
				// second connection fetches the data.
				if (200 != connection.getResponseCode()) {
					connection.disconnect();
					return noFILE; // not 200 OK
				}

				long downLoadFileSize = connection.getContentLength();
				connection.disconnect();
				// A part that already holds every byte only needs its rename.
				if (cacheFileSize == downLoadFileSize) {
					download_SavedFile = CACHE_NAME;
					return yesFILE;
				}

				connection = (HttpURLConnection) url.openConnection();

				// The read timeout in milliseconds is set to the byte count, so a 2,000,000-byte
				// file gets 2000 seconds; an unknown length (-1) gets no timeout.
				connection.setReadTimeout((int) Math.max(downLoadFileSize, 0));
				connection.setRequestProperty("User-Agent", "NetFox");
				// A partial file of 4096 bytes gives "bytes=4096-", which asks the server for the
				// rest of the file.
				connection.setRequestProperty("RANGE", String.format("bytes=%d-", cacheFileSize));

				InputStream inStream = new BufferedInputStream(connection.getInputStream());
				// A server that ignores the range sends the whole file, which is then written from
				// the start.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					cacheFileSize = 0;
				}

				outStream = new RandomAccessFile(cacheFile, "rw");
				// Writing starts at the end of the bytes already saved.
				outStream.seek(cacheFileSize);

				byte[] buffer = new byte[1024];
				int len = -1;

				while (!isCancelled() && (len = inStream.read(buffer)) != -1) {

					outStream.write(buffer, 0, len);

					cacheFileSize += len;
					// Counts all bytes against the full length, including resumed ones, and
					// multiplies before dividing in long arithmetic: 512,000 of 1,024,000 gives
					// 50.
					download_status_int = (int) ((cacheFileSize * 100) / downLoadFileSize);
					// A broadcast goes out for every read of up to 1024 bytes.
					sendBufferingBroadcast();
				}

				inStream.close();
				outStream.close();
				connection.disconnect();

			} catch (IOException e) {

				// The .down file is kept on error, so the next attempt resumes from its length.
				try {
					if (outStream != null) {
						outStream.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (connection != null) {
					connection.disconnect();
				}

				e.printStackTrace();
				return noFILE;
			}

			download_SavedFile = CACHE_NAME;

			return yesFILE;
		}

		// 下載完成之後的動作
		@Override
		protected void onPostExecute(Integer retFILE) {

			// success = Completely saving mp3 for cache
			if (retFILE == 1) {

				// On success the .down file is renamed to the final name before completion is
				// broadcast.
				System.out.println("DownLoad: OK....");

				// cache ok
				new File(download_SavedFile + ".down").renameTo(new File(download_SavedFile));

				DownInfo_ARY = null; // clean

				sendBufferCompleteBroadcast();
			} else {

				System.out.println("DownLoad: FAIL..");
				sendBufferFailBroadcast();

			}

		}
	}

	/**
	 * Builds the request from the "user" preferences, where missing keys become empty strings, and
	 * always uses mode "0"; unlike DownLoadFile, it does not cancel a running task.
	 */
	public void Download_Batch_Next() {

		// get Resource info
		SharedPreferences settings = getSharedPreferences("user", 0);
		String AudioLink = settings.getString("AudioLink", "");
		String fileSTORE = settings.getString("fileSTORE", "");
		String storePATH = settings.getString("sotrePATH", "");

		DownInfo_ARY = new NSArray(4);
		DownInfo_ARY.setValue(0, AudioLink);
		DownInfo_ARY.setValue(1, fileSTORE);
		DownInfo_ARY.setValue(2, storePATH);
		DownInfo_ARY.setValue(3, "0"); // 0: single file

		System.out.println(DownInfo_ARY.toXMLPropertyList().toString());
		download_Asy = new downloadClass_AsyncTask();
		download_Asy.execute(DownInfo_ARY.objectAtIndex(0).toString(), DownInfo_ARY.objectAtIndex(1).toString(), DownInfo_ARY.objectAtIndex(2).toString(), DownInfo_ARY.objectAtIndex(3).toString());
	}

	public void DownLoadFile(NSArray DownInfo) {

		// try to close AsyncTask
		if (download_Asy != null) {
			// Cancels any earlier task and drops the reference before a new task starts.
			download_Asy.cancel(true);
			download_Asy = null;
		}

		// Element order expected: link, file name, directory, mode.
		String strLINK = DownInfo.objectAtIndex(0).toString();
		String strAUDIO = DownInfo.objectAtIndex(1).toString();
		String strPATH = DownInfo.objectAtIndex(2).toString();
		String downMODE = DownInfo.objectAtIndex(3).toString();

		download_Asy = new downloadClass_AsyncTask();
		download_Asy.execute(strLINK, strAUDIO, strPATH, downMODE);
	}

	public MyBinder myBinder = new MyBinder();

	public class MyBinder extends Binder {
		/**
		 * Returns this service instance, so bound clients call its public methods directly.
		 */
		download_File getService() {
			return download_File.this;
		}
	}

	private Runnable DownContinue = new Runnable() {
		public void run() {
		}
	};

}
