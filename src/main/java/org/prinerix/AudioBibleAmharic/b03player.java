/*
 * Runs the audio playback screen for a list of items parsed from a property-list file, and drives
 * a separate playback service through broadcasts instead of direct calls. onCreate reads settings
 * from a SQLite FIELDS table, loads the shared static item list, and starts and binds the service
 * for the item at PlayIndexID. Button clicks send a "userCTRL" command on the control broadcast
 * action. Two receivers registered by regSYNC carry progress and buffering updates from the
 * service back into the seek bar, time labels, title and download dialog. Receivers are added in
 * onResume and removed in onPause or when leaving, and other screens are opened for text,
 * bookmarks, marks, settings and purchase.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;

/**
 * Implements the seek bar listener so that drags made by the user can be relayed to the service;
 * most play state lives in static fields, so it is shared by every instance of this screen.
 */
public class b03player extends Activity implements SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "b03player";
	/**
	 * True once playback has been started from this screen or a progress broadcast has arrived;
	 * set false by Stop or by checkRepeat when a track runs out.
	 */
	protected static boolean boolMusicPlaying;
	/**
	 * Starts true, so the first Play press follows the start branch; the Play button toggles it
	 * between play and pause commands once music is playing.
	 */
	protected static boolean boolPlayIsPause = true;
	private static SeekBar seekBar;
	private String MEDIA_PATH;
	/**
	 * Comes from the stored "SDK_INT" setting read by getConfig, not from Build.VERSION.SDK_INT;
	 * values below M hide the speed row.
	 */
	public static int SDK_INT;
	
	private static TextView str_timeLeft, str_timeStart;

	private TextView text_Title, text_TIMER = null,str_daymonth =null;
	private int var_text_hymns = 0;
	/**
	 * Twenty speed labels with indexes 0 to 19; int_PLAY_SPEED indexes this array, and its default
	 * of 9 selects "1.0".
	 */
	private String[] array_PLAY_SPEED = { "0.1", "0.2", "0.3", "0.4", "0.5",
			"0.6", "0.7", "0.8", "0.9", "1.0", "1.1", "1.2", "1.3", "1.4",
			"1.5", "1.6", "1.7", "1.8", "1.9", "2.0" };
	/**
	 * ctrlIntent is reused for every command, so its "userCTRL" extra is overwritten before each
	 * sendBroadcast; seekBar_intent carries "seekpos" the same way.
	 */
	Intent ctrlIntent, seekBar_intent;
	private ImageButton btn_Prev = null, btn_Play = null, btn_Stop = null,
			btn_Next = null, btn_SPDINC = null, btn_SPDDEC = null,
			btn_TIMER = null;
	private Button btn_Advr = null;
	private ImageButton btn_bookMark = null;
    private static final String dbDBNAME = "b02config.db";
    private static final int dbVERSION = 1;
    /**
     * Index into rootArray of the current item; it is loaded from settings, changed by Prev and
     * Next, and overwritten by the index in each progress broadcast.
     */
    static int PlayIndexID;
    /**
     * Parsed item list, where each entry is itself an NSArray; code below reads element 0 as the
     * title, 1 as the web path, 2 as the file name and 3 or 4 as text data, and treats entries of
     * 3, 5 and 7 elements differently.
     */
    static NSArray rootArray;
    private static boolean isOnline;
    private boolean isServiceBound = false;
    /**
     * int_changeICON holds the id of the last clicked button for changeICON; PlayIndexID_PRE
     * starts at 999 so the first progress broadcast refreshes the bookmark icon; int_timeLeft is
     * the remaining milliseconds; sp_width is the shorter screen side used to size icons.
     */
    private int int_changeICON = 0,  PlayIndexID_PRE = 999, int_timeLeft = 0, var_FONT_SIZE = 15, int_PLAY_SPEED = 9, spinner_SLEEP_var = 0, sp_width;
    /**
     * The save flags are stored as the strings "0" or "1", not as booleans.
     */
    private static String PlayTitleSTR, saveToSDCard = "0", saveToSDCard_bat = "0";
    private TextView str_text_SPEED = null;
	/**
	 * Null whenever no download dialog is showing; showPD, Off_pdBuff and updateUI all test for
	 * null before they touch it.
	 */
	private ProgressDialog pdBuff = null;
	private final Handler handler = new Handler();
    private DBOpenHelper DBhelper = null;
    private SQLiteDatabase db = null;
    /**
     * Set to the app files directory in onCreate; IsDownloaded builds file paths under it, showPD
     * strips it from file names, and a value of "0" blocks the text and mark features.
     */
    private String store_extsd_path;
    public String PlayTITLE = "";
    /**
     * Set to 1 in onDestroy and back to 0 in onResume; the ShutDown runnable logs only while it is
     * still 1.
     */
    private static int ShutDown_int;
    private final Handler ShutDown_Handler = new Handler();
	private ImageButton btn_mark_pt=null;
	private boolean var_TIMER = false;
	private final static String adverServerURL="http://media.example/audioapp/adverinfo_out.php";
	private SimpleDateFormat time = new SimpleDateFormat("mm:ss");
	private static NSDictionary adverDict;
	/**
	 * adverIX is advanced by PlayAudio and updateUI only when isREMOTE is 1, which happens only
	 * after getRemoteADVER loads a non-empty dictionary.
	 */
	private static int adverIX,adverURLIX, isREMOTE;
	private static String AudioServer = "media.example";
	/**
	 * Holds the stored purchase hash; it is compared with the MD5 of the device id joined with
	 * DCSTools.SKU_PREMIUM, and the text and mark features unlock only when they match.
	 */
	static String isBuyTEXT="0";
    /**
     * Set when the bound connection is established and cleared on disconnect; it stays null until
     * the bind completes.
     */
    private b05PlayService musicService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
        public void onServiceConnected(ComponentName name, IBinder service) {
            b05PlayService.MyBinder myBinder = (b05PlayService.MyBinder)service;
            musicService = myBinder.getService();
        }
    };    
    
	/**
	 * Posted 5 seconds after onDestroy; onResume removes it, so it only logs if the screen is not
	 * resumed within that delay.
	 */
	private Runnable ShutDown = new Runnable() {
		@Override
		public void run() {
			if (ShutDown_int == 1) {
				Log.i(TAG, TAG+"-->ShutDown");
			}
		}
	};

	/**
	 * One handler serves all control buttons. It records the clicked id so that changeICON, posted
	 * 100 ms later, can swap the pressed icon back to its normal one.
	 */
	private View.OnClickListener listenerB03 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Used only to start or stop the playback service inside this click; commands
			// themselves go out through ctrlIntent.
			Intent intent = new Intent(b03player.this, b05PlayService.class);
			int_changeICON = v.getId();
			switch (v.getId()) {
			case R.id.btn_Advr:
                // Text button: what opens depends on how many elements the current item has.
                NSArray PItemArray = (NSArray) rootArray.objectAtIndex(PlayIndexID);
                System.out.println("case R.id.btn_Advr: PItemArray.count():"+PItemArray.count());
        		// Seven-element items: the title without its first four characters and elements 3
        		// and 4 are written as a three-string plist into a private file, and then c11menu
        		// opens when var_text_hymns is 1, c12menu otherwise.
        		if(PItemArray.count() == 7){
    				String a01toa03_plist = getString(R.string.a01toa03_plist); 
    				OutputStream outStream = null;
    				try {
    					//創建檔案，Context.MODE_PRIVATE:若檔案存在就清空
    					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
    						outStream = openFileOutput(a01toa03_plist,MODE_PRIVATE);
    					}else{
    						outStream = openFileOutput(a01toa03_plist,Activity.MODE_PRIVATE);
    					}
    					
    	        		NSArray OutArray = new NSArray(3);
    	        		OutArray.setValue(0, new NSString(PItemArray.objectAtIndex(0).toString().substring(4)));
    	        		OutArray.setValue(1, new NSString(PItemArray.objectAtIndex(3).toString()));
    	        		OutArray.setValue(2, new NSString(PItemArray.objectAtIndex(4).toString()));
    	        		outStream.write(OutArray.toXMLPropertyList().getBytes());
    	        		outStream.close(); 			        			    		
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    				Intent toa03_intent = new Intent();
    				if(var_text_hymns==1){
    					toa03_intent.setClass(b03player.this, c11menu.class);
    				}else{
    					toa03_intent.setClass(b03player.this, c12menu.class);
    				}
    				startActivity(toa03_intent);
        		}else{
	        		String TxtK = "",CHAP_VERS="";
	                // Three-element items carry no text field, so only a toast is shown.
	                if (PItemArray.count() == 3) {
	        			Toast.makeText(b03player.this, getString(R.string.str_b03_no_text), Toast.LENGTH_SHORT).show();
	        		} else {
		        		// Text opens only when element 3 is two comma-separated integers such as
		        		// "3,16", whose first number is taken as the chapter; any other form just
		        		// shows the no-text toast.
		        		if(PItemArray.objectAtIndex(3).toString().matches("\\d+,\\d+")){
		    				if (store_extsd_path.equals("0")) {
		    					Toast.makeText(b03player.this, getString(R.string.str_b03_no_sdCard), Toast.LENGTH_SHORT).show();
		    				} else {
		    					//顯示經文
		    					String MacAddr = getLocalMacAddress();
		    					String eventString = MacAddr + DCSTools.SKU_PREMIUM;
		    					byte[] byteOfTextToBHashed = eventString.getBytes();
		    					String generatedHashedText = DCSTools.getMD5(byteOfTextToBHashed);
		    			        purchase_info(getFilesDir().getPath());
		    					TxtK = PItemArray.objectAtIndex(0).toString();
		    			        TxtK = TxtK.substring(4);
		    			        CHAP_VERS = PItemArray.objectAtIndex(3).toString();
		    			        String conf_point = CHAP_VERS.split(",")[0];
		    			        int this_CHAP = Integer.parseInt(conf_point);
		    			        System.out.println("CHAP_VERS  --- "+CHAP_VERS);
		    					// Without a matching purchase the demo toast and buy dialog
		    					// appear, and only chapters 1 and 40 continue; for example "40,1"
		    					// goes on to open the text, while "3,16" breaks out of the switch.
		    					if(!isBuyTEXT.equals(generatedHashedText)){
		        						Toast.makeText(b03player.this, getString(R.string.str_b03_demo),Toast.LENGTH_LONG).show();
			    		        		buy_ShowText();
			        		        	if(this_CHAP!=1 && this_CHAP!=40){
			        		        		break;
			        		        	}
		        				}
		    					
		    					// b04ShowText receives the chapter name, the chapter and verse
		    					// string, the index, and the item wrapped in a dictionary under
		    					// "PlayIndexID" and serialized as XML.
		    					Intent b04intent = new Intent();
		    					b04intent.setClass(b03player.this,b04ShowText.class);
		    					NSArray PItemArray1 = (NSArray) rootArray.objectAtIndex(PlayIndexID);
		    					NSDictionary InDict1 = new NSDictionary();
		    					InDict1.put("PlayIndexID", PItemArray1);
		    					Bundle bundle = new Bundle();
		    					bundle.putString("CHAP_NAME", TxtK);
		    					bundle.putString("CHAP_VERS", CHAP_VERS);
		    					bundle.putInt("PlayIndexID", PlayIndexID);
		    					bundle.putString("OutDict",InDict1.toXMLPropertyList().toString());
		    					b04intent.putExtras(bundle);
		    					startActivity(b04intent);
		        				
		    				}
		        		} else {
		        			Toast.makeText(b03player.this, getString(R.string.str_b03_no_text), Toast.LENGTH_SHORT).show();
		        		}
	        		}
        		}
				break;
			// Prev shows the pause icon immediately and wraps around: with 10 items, index 0
			// becomes 9.
			case R.id.btn_Prev:
				FixIcon(sp_width,4.5f,R.id.btn_Prev, R.drawable.btn_prev_pressed_web);
				FixIcon(sp_width,4.5f,R.id.btn_Play,R.drawable.btn_pause_web);
				if (PlayIndexID > 0) {
					PlayIndexID--;
				} else {
					PlayIndexID=rootArray.count()-1;
				}

				// The service is started with the new index only if it is not already running, and
				// receivers are registered so that its updates reach this screen; the "prev"
				// command is broadcast either way.
				if (!isMyServiceRunning()) {
					System.out.println("StartService");
					intent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
					startService(intent);
					regSYNC();
				}
				ctrlIntent.putExtra("userCTRL", "prev");
				sendBroadcast(ctrlIntent);
				boolMusicPlaying = true;
				boolPlayIsPause = false;
				// Removing first keeps only one icon reset pending when buttons are tapped
				// quickly.
				handler.removeCallbacks(changeICON);
				handler.postDelayed(changeICON, 100);
				// PlayAudio only refreshes labels and the text button for the new index; playback
				// itself is handled by the service.
				PlayAudio(PlayIndexID);
				break;
			case R.id.btn_Play:
				// Three states: not playing starts the service and sends "play"; paused sends
				// "play"; playing sends "pause". The icon shows the action the next press will
				// take.
				if (!boolMusicPlaying) {
					FixIcon(sp_width,4.5f,R.id.btn_Play, R.drawable.btn_play_pressed_web);
					System.out.println("StartService");
					intent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
					startService(intent);
					regSYNC();
					ctrlIntent.putExtra("userCTRL", "play");
					sendBroadcast(ctrlIntent);
					boolMusicPlaying = true;
					boolPlayIsPause = false;
					PlayAudio(PlayIndexID);
					handler.removeCallbacks(changeICON);
					handler.postDelayed(changeICON, 100);
				} else {
					if (boolPlayIsPause) {
						FixIcon(sp_width,4.5f,R.id.btn_Play, R.drawable.btn_pause_web);
						boolPlayIsPause = false;
						ctrlIntent.putExtra("userCTRL", "play");
						sendBroadcast(ctrlIntent);
					} else {
						FixIcon(sp_width,4.5f,R.id.btn_Play, R.drawable.btn_play_web);
						boolPlayIsPause = true;
						ctrlIntent.putExtra("userCTRL", "pause");
						sendBroadcast(ctrlIntent);
					}
				}
				break;
			// Stop broadcasts "stop" before stopping the service, then drops the receivers and
			// resets both flags, so the next Play press starts the service again.
			case R.id.btn_Stop:
				FixIcon(sp_width,4.5f,R.id.btn_Stop, R.drawable.btn_stop_pressed_web);
				FixIcon(sp_width,4.5f,R.id.btn_Play, R.drawable.btn_play_web);
				ctrlIntent.putExtra("userCTRL", "stop");
				sendBroadcast(ctrlIntent);
				if(isMyServiceRunning()){
					System.out.println("StopService");
					stopService(intent);
				}
				unregSYNC();
				boolMusicPlaying = false;
				boolPlayIsPause = true;
				handler.removeCallbacks(changeICON);
				handler.postDelayed(changeICON, 100);
				break;
			// Next wraps from the last index back to 0, mirroring Prev.
			case R.id.btn_Next:
				FixIcon(sp_width,4.5f,R.id.btn_Next, R.drawable.btn_next_pressed_web);
				FixIcon(sp_width,4.5f,R.id.btn_Play,R.drawable.btn_pause_web);
				if (PlayIndexID < rootArray.count() - 1) {
					PlayIndexID++;
				} else {
					PlayIndexID=0;
				}

				if (!isMyServiceRunning()) {
					System.out.println("StartService");
					intent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
					startService(intent);
					regSYNC();
				}
				ctrlIntent.putExtra("userCTRL", "next");
				sendBroadcast(ctrlIntent);
				boolMusicPlaying = true;
				boolPlayIsPause = false;
				PlayAudio(PlayIndexID);
				handler.removeCallbacks(changeICON);
				handler.postDelayed(changeICON, 100);
				break;
			// Serves two purposes: while the timer is on it raises the sleep count, otherwise it
			// raises the speed index.
			case R.id.btn_SPDINC:
				if(var_TIMER){
					spinner_SLEEP_var = spinner_SLEEP_var+1;
					text_TIMER.setText(String.valueOf(spinner_SLEEP_var));
	                db = DBhelper.getWritableDatabase();
	                DCSTools.update_database(db, "spinner_SLEEP_var", Integer.toString(spinner_SLEEP_var));
	                db.close();
	                ctrlIntent.putExtra("userCTRL", "count");
					sendBroadcast(ctrlIntent);
				}else{
					// The index is clamped to the last label: 18 becomes 19, and 19 stays 19.
					if (int_PLAY_SPEED > 18) {
						int_PLAY_SPEED = 19;
					} else {
						int_PLAY_SPEED++;
					}
					str_text_SPEED.setText("Speed: "+array_PLAY_SPEED[int_PLAY_SPEED]);
					
	                // Both the index and its label are stored so that other screens can read
	                // either; the pause then play pair is sent after the new speed has been saved.
	                String strSQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'int_PLAY_SPEED' ,  '"+ Integer.toString(int_PLAY_SPEED) + "' )";
	                db = DBhelper.getWritableDatabase();
	                db.execSQL(strSQL);
	                strSQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'spinner_PLAY_SPEED_var' ,  '"+ array_PLAY_SPEED[int_PLAY_SPEED] + "' )";
	                db.execSQL(strSQL);
	                db.close();
					ctrlIntent.putExtra("userCTRL", "pause");
					sendBroadcast(ctrlIntent);
					ctrlIntent.putExtra("userCTRL", "play");
					sendBroadcast(ctrlIntent);
				}

				break;
			case R.id.btn_SPDDEC:
				if(var_TIMER){
					// The sleep count never goes below 0, and the speed index is held at 0 or
					// above in the else branch.
					if(spinner_SLEEP_var>0){
						spinner_SLEEP_var = spinner_SLEEP_var-1;
					}
					text_TIMER.setText(String.valueOf(spinner_SLEEP_var));
	                db = DBhelper.getWritableDatabase();
	                DCSTools.update_database(db, "spinner_SLEEP_var", Integer.toString(spinner_SLEEP_var));
	                db.close();
	                ctrlIntent.putExtra("userCTRL", "count");
					sendBroadcast(ctrlIntent);
				}else{
					if (int_PLAY_SPEED < 1) {
						int_PLAY_SPEED = 0;
					} else {
						int_PLAY_SPEED--;
					}
					str_text_SPEED.setText("Speed: "+array_PLAY_SPEED[int_PLAY_SPEED]);
					
	                String strSQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'int_PLAY_SPEED' ,  '"+ Integer.toString(int_PLAY_SPEED) + "' )";
	                db = DBhelper.getWritableDatabase();
	                db.execSQL(strSQL);
	                System.out.println("b02SQL: "+strSQL);
	                strSQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'spinner_PLAY_SPEED_var' ,  '"+ array_PLAY_SPEED[int_PLAY_SPEED] + "' )";
	                db.execSQL(strSQL);
	                db.close();
	                System.out.println("b02SQL: "+strSQL);
					ctrlIntent.putExtra("userCTRL", "pause");
					sendBroadcast(ctrlIntent);
					ctrlIntent.putExtra("userCTRL", "play");
					sendBroadcast(ctrlIntent);
				}

				break;
			// Turning the timer off hides the count, stores 0 and sends "count_rst"; turning it on
			// shows the current count and sends "count". One broadcast after the branch sends
			// whichever was set.
			case R.id.btn_TIMER:
				if (var_TIMER) {
					var_TIMER = false;
					text_TIMER.setVisibility(View.INVISIBLE);
					FixIcon(sp_width,4.5f,R.id.btn_TIMER, R.mipmap.icon_timer_off);
					spinner_SLEEP_var = 0;
	                db = DBhelper.getWritableDatabase();
	                DCSTools.update_database(db, "spinner_SLEEP_var", Integer.toString(spinner_SLEEP_var));
	                db.close();
	                ctrlIntent.putExtra("userCTRL", "count_rst");
				} else {
					var_TIMER = true;
					text_TIMER.setVisibility(View.VISIBLE);
					text_TIMER.setText(String.valueOf(spinner_SLEEP_var));
					FixIcon(sp_width,4.5f,R.id.btn_TIMER, R.mipmap.icon_timer_on);
	                db = DBhelper.getWritableDatabase();
	                DCSTools.update_database(db, "spinner_SLEEP_var", Integer.toString(spinner_SLEEP_var));
	                db.close();
	                ctrlIntent.putExtra("userCTRL", "count");
				}
				sendBroadcast(ctrlIntent);
				break;
			}
		}

	};

	/**
	 * Restores the unpressed icon for the button recorded in int_changeICON; Play goes back to the
	 * pause icon. Ids without a case, such as the speed buttons, are left alone.
	 */
	private Runnable changeICON = new Runnable() {
		public void run() {
			switch (int_changeICON) {
			case R.id.btn_Prev:
				FixIcon(sp_width,4.5f,int_changeICON, R.drawable.btn_prev_web);
				break;
			case R.id.btn_Stop:
				FixIcon(sp_width,4.5f,int_changeICON, R.drawable.btn_stop_web);
				break;
			case R.id.btn_Next:
				FixIcon(sp_width,4.5f,int_changeICON, R.drawable.btn_next_web);
				break;
			case R.id.btn_Play:
				FixIcon(sp_width,4.5f,int_changeICON, R.drawable.btn_pause_web);
				break;
			}
		}
	};

	/**
	 * Puts back the title last received from the service after a configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		System.out.println("onConfigurationChanged:");
		text_Title.setText(PlayTITLE);
		
	    super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Order matters here: DBhelper must exist before getConfig reads it, requestWindowFeature must
	 * come before setContentView, and PlayTitleSTR must have been loaded before its first four
	 * characters are cut off below.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, TAG+"-->onCreate");
        MEDIA_PATH = getFilesDir().getPath();
        store_extsd_path = MEDIA_PATH;//預設為內建空間
        DBhelper = new DBOpenHelper(b03player.this,dbDBNAME,null,dbVERSION);        
		getConfig();	
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.b03player_v);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.my_title_play);
		if (SDK_INT < Build.VERSION_CODES.M) {
			LinearLayout mLinear = (LinearLayout) findViewById(R.id.linearLayoutSpeed);
			mLinear.setVisibility(View.GONE);
		} 
		TextView mTitle = (TextView) findViewById(R.id.title_txt);
		mTitle.setText(PlayTitleSTR.substring(4));

		str_text_SPEED = (TextView) findViewById(R.id.text_SPEED);
		str_text_SPEED.setText("Speed: "+array_PLAY_SPEED[int_PLAY_SPEED]);
		btn_bookMark = (ImageButton) findViewById(R.id.btn_bookmark);
		btn_mark_pt = (ImageButton) findViewById(R.id.btn_mark_pt);
        // Uses the shorter side so icons keep the same size in portrait and landscape; each icon
        // becomes sp_width/4.5 pixels wide, for example 240 px on a 1080 px side.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if(metrics.widthPixels<metrics.heightPixels){
            sp_width = metrics.widthPixels;
        }else{
            sp_width = metrics.heightPixels;
        }
		FixIcon(sp_width,4.5f,R.id.btn_SPDINC, R.drawable.btn_spdinc);
		FixIcon(sp_width,4.5f,R.id.btn_SPDDEC, R.drawable.btn_spddec);
		FixIcon(sp_width,4.5f,R.id.btn_Prev, R.drawable.btn_prev_web);
		FixIcon(sp_width,4.5f,R.id.btn_Play, R.drawable.btn_pause_web);
		FixIcon(sp_width,4.5f,R.id.btn_Next, R.drawable.btn_next_web);
		FixIcon(sp_width,4.5f,R.id.btn_Stop, R.drawable.btn_stop_web);
		btn_TIMER = (ImageButton) findViewById(R.id.btn_TIMER);
		FixIcon(sp_width,4.5f,R.id.btn_TIMER, R.mipmap.icon_timer_off);
		text_Title = (TextView) findViewById(R.id.str_title);
		str_timeStart = (TextView) findViewById(R.id.str_timeStart);
		str_timeLeft = (TextView) findViewById(R.id.str_timeLeft);
		str_daymonth = (TextView) findViewById(R.id.str_daymonth);
		str_text_SPEED = (TextView) findViewById(R.id.text_SPEED);
		text_TIMER = (TextView) findViewById(R.id.text_TIMER);
		
		str_daymonth.setTextSize((int)(var_FONT_SIZE*0.8));			
		text_Title.setTextSize(var_FONT_SIZE);			
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(this);

		btn_Prev = (ImageButton) findViewById(R.id.btn_Prev);
		btn_Prev.setOnClickListener(listenerB03);
		btn_Play = (ImageButton) findViewById(R.id.btn_Play);
		btn_Play.setOnClickListener(listenerB03);
		btn_Stop = (ImageButton) findViewById(R.id.btn_Stop);
		btn_Stop.setOnClickListener(listenerB03);
		btn_Next = (ImageButton) findViewById(R.id.btn_Next);
		btn_Next.setOnClickListener(listenerB03);
		btn_Advr = (Button) findViewById(R.id.btn_Advr);
		btn_Advr.setOnClickListener(listenerB03);

		btn_SPDINC = (ImageButton) findViewById(R.id.btn_SPDINC);
		btn_SPDDEC = (ImageButton) findViewById(R.id.btn_SPDDEC);
		btn_SPDINC.setOnClickListener(listenerB03);
		btn_SPDDEC.setOnClickListener(listenerB03);
		btn_TIMER.setOnClickListener(listenerB03);

		// Command channel to the service; every button sends its "userCTRL" value on this action.
		ctrlIntent = new Intent("org.prinerix.AudioBibleAmharic.controlevent");
		
        // The item list is read from a private file named by a string resource; the seek broadcast
        // intent is created inside the same try block.
        try {
        	rootArray = (NSArray)PropertyListParser.parse(openFileInput(
                    getString(R.string.a01toa02_plist)));        	
            seekBar_intent = new Intent("org.prinerix.AudioBibleAmharic.sendseekbar");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
        // With fewer than two items, Prev and Next would only restart the same item, so they are
        // hidden.
        if(rootArray.count()<2){
			btn_Prev.setVisibility(View.INVISIBLE);
			btn_Next.setVisibility(View.INVISIBLE);
        }
	        
        try {
        	adverDict = (NSDictionary)PropertyListParser.parse(this.getAssets().open("adver.plist"));
		} catch (Exception e2) {
			e2.printStackTrace();
			Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗",Toast.LENGTH_LONG).show();
		}        
		getConfig();
		// The sleep count starts at the number of items in the list.
		spinner_SLEEP_var = rootArray.count();
		boolean isNeedOnline = false;
		
		// A network is needed only when saving to storage is enabled and the current item's file
		// is not on disk; CheckDownLoad reports that with the string "null".
		if (saveToSDCard.equals("1") || saveToSDCard_bat.equals("1")) {
			if(CheckDownLoad(PlayIndexID).equals("null")){
				isNeedOnline = true;
			}
		}
		checkConnectivity();
		// When offline and the file is missing, onCreate returns before binding, so the service is
		// not started from here.
		if (!isOnline && isNeedOnline) {
			Toast.makeText(b03player.this, getString(R.string.str_offline),Toast.LENGTH_SHORT).show();
			return;
		}else {
			bindServiceConnection();
			// The block below runs only when the running-service list does not yet include the
			// playback service.
			if (!isMyServiceRunning()) {
				Intent intent = new Intent(b03player.this,b05PlayService.class);
				intent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
				startService(intent);// 啟動服務				
				regSYNC();
				boolMusicPlaying = true;
				boolPlayIsPause = false;
				FixIcon(sp_width,4.5F,R.id.btn_Play,R.drawable.btn_pause_web);
				PlayAudio(PlayIndexID);
			}			
		}
        System.out.println("onCreate: "+String.valueOf(boolPlayIsPause));
	}
	
    /** 綁定Service 和  與Service交互 **/
    private void  bindServiceConnection(){
        Intent intent=new Intent(this,b05PlayService.class);
        intent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));	
        startService(intent);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        isServiceBound = true;
    }
    
    /**解除綁定**/
    private void  unbindServiceConnection(){
    	Intent intent=new Intent(this,b05PlayService.class);
        stopService(intent);
        if (isServiceBound) unbindService(serviceConnection);
    }
	
		/**
		 * Scales a drawable evenly so that its width becomes sp_width/rowScale and the height
		 * keeps its ratio. For example, with a 1080 px side, a factor of 4.5 and a 120 px bitmap,
		 * the scale is 2.0 and the icon becomes 240 px wide.
		 */
		public void FixIcon(int sp_width, float rowScale, int btn_ID, int drawableID){
				Bitmap BitmapOrg = BitmapFactory.decodeResource(getResources(), drawableID);
				int obmpWidth = BitmapOrg.getWidth();
				int obmpHeight = BitmapOrg.getHeight();
				float ScaleROW = (sp_width/rowScale) / obmpWidth;// 縮放比例
				
				// 建 Matrix 後設定長寬的比例
				Matrix matrix = new Matrix();
				matrix.postScale(ScaleROW, ScaleROW); // 長和寬放大縮小的比例
				// 產生縮放後的 Bitmap 物件（要記得預留記憶體空間）
				Bitmap resizedBitmap = Bitmap.createBitmap(
						BitmapOrg,
						0, 
						0, 
						obmpWidth, 
						obmpHeight, 
						matrix, 
						true);
				((ImageButton) findViewById(btn_ID)).setImageBitmap(resizedBitmap);//取代找到的 ImageButton 圖片
			}
	 
	    /**
	     * Opens B09mark for the current item, passing the seek bar position in milliseconds as
	     * "mark_pt".
	     */
	    public void btn_mark_pt(View view){
			NSArray PItemArray = (NSArray) rootArray.objectAtIndex(PlayIndexID);
			NSDictionary InDict1 = new NSDictionary();
			InDict1.put("PlayIndexID", PItemArray);
			Intent b09mark = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("PlayTitleSTR","");
			bundle.putString("OutDict",InDict1.toXMLPropertyList().toString());
			bundle.putInt("mark_pt", seekBar.getProgress());
			b09mark.setClass(b03player.this,B09mark.class);
			b09mark.putExtras(bundle);
			startActivity(b09mark);
	    }
	    
	    
	    /**
	     * Opens or creates purchase_info.sqlite under the given directory and makes sure the
	     * FIELDS table exists. It resets isBuyTEXT to an empty string and then loads the stored
	     * "isBuyTEXT" value, so without a stored row the hash comparison fails.
	     */
	    static public void purchase_info(String MEDIA_PATH){
		   	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(MEDIA_PATH + "/purchase_info.sqlite",null);
		    String createTable = "CREATE TABLE IF NOT EXISTS FIELDS (FIELD_NAME TEXT PRIMARY KEY, FIELD_DATA TEXT)";
		    db.execSQL(createTable);
		 	String selectQuery = "";
		 	isBuyTEXT = "";
	    	selectQuery = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN " +"('"+"isBuyTEXT"+"' )";
	     	
	     	if(!db.isOpen()){
	     		System.out.println("讀取失敗，getConfig");
	     		return;
	     	}else{
	             Cursor cursor = db.rawQuery(selectQuery,null);
	             while (cursor.moveToNext()) {   
	                 int col_index = cursor.getColumnIndex("FIELD_NAME");
	                 int data_index = cursor.getColumnIndex("FIELD_DATA");
	                 String config_name = cursor.getString(col_index);
	                 String config_data = cursor.getString(data_index);
	                 if(config_name.equals("isBuyTEXT")){
	 					isBuyTEXT = config_data;
	                 }
	             }    
	             cursor.close(); 
	             db.close();  		
	     	}      
	    }    

	/**
	 * Leaving through Back drops the receivers and stops the service, so playback ends with the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		unregSYNC();
		Intent intent=new Intent(this,b05PlayService.class);
        stopService(intent);
		finish();
	}

	/**
	 * Element 1 loses its first four characters and has the SERVERIP2 placeholder replaced by
	 * AudioServer; the result comes from IsDownloaded.
	 */
	public String CheckDownLoad(int index) {
		// 取得對應的MP3檔名
		System.out.println("CheckDownLoad: "+String.valueOf(index));
		
		NSArray PItemArray = (NSArray) rootArray.objectAtIndex(index);
		String Mp3SavePath="";
		String MP3PATH = PItemArray.objectAtIndex(1).toString();
		String MP3FileName = PItemArray.objectAtIndex(2).toString();
		MP3PATH = MP3PATH.substring(4);
		MP3PATH = MP3PATH.replace("SERVERIP2", AudioServer);		
		Mp3SavePath=IsDownloaded(MP3PATH,MP3FileName);

		return Mp3SavePath;
	}

	/**
	 * Returns the string "null", not a null reference, when the file is absent. The first three
	 * characters of the file name give the folder and the text from index 4 gives the file, so
	 * "abc_x.mp3" maps to store/abc/x.mp3. Names shorter than four characters throw.
	 */
	public String IsDownloaded(String urlPath, String fileName) {
		System.out.println("IsDownloaded: "+urlPath+"  ==  "+fileName);
		// 回傳音訊下載檔存放路徑
		String downloadedPath = "null";
		File mMP3Folder = new File(store_extsd_path+ "/" + fileName.substring(0, 3));
		File mMp3File = new File(mMP3Folder, fileName.substring(4, fileName.length()));
		if (mMp3File.exists()) {
			downloadedPath = mMp3File.toString();
		}
		return downloadedPath;
	}

	/**
	 * Checks Wi-Fi first and then mobile data; any exception, for example when a network type is
	 * not reported, is swallowed and the next check runs. The result is false only if neither
	 * check succeeds.
	 */
	private void checkConnectivity() {
		try {
			ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Wi-Fi連線
			if (connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
				isOnline = true;
				return;
			}
		} catch (Exception e) {
		}
		try {
			ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// 行動網路連線
			if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) {
				isOnline = true;
				return;
			}
		} catch (Exception e) {
		}
		isOnline = false;
	}
	
	/**
	 * Reads the listed keys from FIELDS in one query; keys missing from the table leave their
	 * fields unchanged, and the numeric ones are converted with Integer.parseInt. DBhelper must be
	 * set before this is called.
	 */
	public void getConfig() {
       	db = DBhelper.getWritableDatabase();
       	String selectQuery = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN " +"('"+"PlayTitleSTR"+"' , '"+"PlayIndexID"+"' , '"+"MediaServer"+"' ,  '"+"spinner_PLAY_SPEED_var"+"' , '"+"int_PLAY_SPEED"+"' , '"+"SDK_INT"+"' , '"+"var_text_hymns"+"' ,  '"+"saveToSDCard"+"' , '"+"saveToSDCard_bat"+"' , '"+"store_extsd_path"+"' , '"+"var_FONT_SIZE"+"' , '"+"isBuyTEXT"+"' )";
     	if(!db.isOpen()){
     		System.out.println("讀取失敗，getConfig");
     		return;
     	}else{
             Cursor cursor = db.rawQuery(selectQuery,null);
             while (cursor.moveToNext()) {   
                 int col_index = cursor.getColumnIndex("FIELD_NAME");
                 int data_index = cursor.getColumnIndex("FIELD_DATA");
                 String config_name = cursor.getString(col_index);
                 String config_data = cursor.getString(data_index);
                 if(config_name.equals("PlayTitleSTR")){
                	 PlayTitleSTR=config_data;
                 }   
                 if(config_name.equals("var_text_hymns")){
                	 var_text_hymns=Integer.parseInt(config_data);
                 }  
                 if(config_name.equals("PlayIndexID")){
                	 PlayIndexID=Integer.parseInt(config_data);
                 }                  
                 if(config_name.equals("int_PLAY_SPEED")){
                	 int_PLAY_SPEED=Integer.parseInt(config_data);
                 } 
                 if(config_name.equals("SDK_INT")){
                	 SDK_INT=Integer.parseInt(config_data);
                 }  
                 if(config_name.equals("saveToSDCard")){
                	 saveToSDCard=config_data;
                	 System.out.println("getConfig (b04) saveToSDCard: " + config_data );
                 } 
                 if(config_name.equals("MediaServer")){
                	 AudioServer=config_data;
                 }                  
                 if(config_name.equals("store_extsd_path")){
                	 System.out.println("getConfig (b04) store_extsd_path: " + config_data );
                 }                  
                 if(config_name.equals("saveToSDCard_bat")){
                	 saveToSDCard_bat=config_data;
                 }                   
                 if(config_name.equals("var_FONT_SIZE")){
                	 var_FONT_SIZE=Integer.parseInt(config_data);
                 } 
                 if(config_name.equals("isBuyTEXT")){
 					isBuyTEXT  = config_data;
                 }                
             }    
             cursor.close(); 
             db.close();   			
     	}     	
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0 and 1 are what onOptionsItemSelected switches on.
        menu.add(Menu.NONE,0,0,getText(R.string.str_about)).setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(Menu.NONE,1,1,getText(R.string.str_setting)).setIcon(android.R.drawable.ic_menu_preferences);
        return super.onCreateOptionsMenu(menu);
    }	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent intent = new Intent();
        switch (item.getItemId()) {
        case 0:
        	intent.setClass(b03player.this,b01about.class);
        	startActivity(intent);
            break;
        case 1:
        	intent.setClass(b03player.this,b02config.class);
        	startActivity(intent);
            break;            

        }
        return super.onOptionsItemSelected(item);
    }
    
	/**
	 * Arms the 5-second ShutDown log, resets the stored "conf_mark_play" value to 0, and finally
	 * stops and unbinds the service.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, TAG+"-->onDestroy");

		ShutDown_int = 1;
		ShutDown_Handler.removeCallbacks(ShutDown);
		ShutDown_Handler.postDelayed(ShutDown, 5000);
        
        String conf_mark_play = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( '"+"conf_mark_play"+"' , '"
                +String.format("%d", 0)+
                "' )";
        db = DBhelper.getWritableDatabase();
        db.execSQL(conf_mark_play); 
        db.close();
        unbindServiceConnection();
	}
	
	
	/**
	 * Fetches an ads dictionary with a 5-second read timeout and disconnects in finally.
	 * Connection or parse errors go to the caller, and the local dictionary is replaced, with
	 * isREMOTE set to 1, only when the fetched one has at least one key.
	 */
	public void getRemoteADVER()throws Exception{
        HttpURLConnection urlConn = (HttpURLConnection) new URL(adverServerURL).openConnection();
		urlConn.setReadTimeout(5000);
		NSDictionary adverDict2 = null;
		try { // 讀取遠端廣告plist
			System.out.println("讀取遠端伺服器文檔: "+adverServerURL);
			InputStream is = new BufferedInputStream(urlConn.getInputStream());
			adverDict2 = (NSDictionary)PropertyListParser.parse(is);
		} finally {
			urlConn.disconnect();
		}    				
		String[] names2ND = adverDict2.allKeys();
		if (names2ND.length>0) {
			adverDict=adverDict2;
			isREMOTE = 1;
			System.out.println("names2ND.length: "+String.valueOf(names2ND.length));
		} 
	}
	
	/**
	 * Returns the Settings.Secure ANDROID_ID, which feeds both the purchase hash and the buy
	 * dialog title.
	 */
	public String getLocalMacAddress() {
   
       return Settings.Secure.getString(getBaseContext().getContentResolver(),
               Settings.Secure.ANDROID_ID);
	}	
	
	/**
	 * The dialog cannot be dismissed by Back; "Buy" opens B06BuyShowText and "Cancel" just closes
	 * it.
	 */
	private void buy_ShowText(){
		 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirm Purchase "+getLocalMacAddress());
		builder.setMessage(getString(R.string.str_b03_buy))
			.setCancelable(false)
			.setPositiveButton("Buy", new DialogInterface.OnClickListener() { 
				public void onClick(final DialogInterface dialog, final int id) {
	 				dialog.cancel();
	 				Intent intent = new Intent();
	 				intent.setClass(b03player.this, B06BuyShowText.class);
	 				startActivity(intent); 	 					
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();	    		
	}	
	
	/**
	 * Refreshes the screen for an item: day and month for five-element items, the ad index, and
	 * the text button. CheckShowText reads PlayIndexID rather than PlayID, so callers set the
	 * index first.
	 */
	private void PlayAudio(int PlayID){		
		checkConnectivity();
		NSArray PItemArray = (NSArray) rootArray.objectAtIndex(PlayID);
		String TxtK = PItemArray.objectAtIndex(0).toString().substring(4);
		try {
			if(PItemArray.count()==5){
				String daymonth = PItemArray.objectAtIndex(4).toString().substring(4);
				str_daymonth.setText(daymonth);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isREMOTE==1) {
			String[] urlTMP = adverDict.allKeys();
			// Modulo and then plus one keeps adverIX between 1 and the key count; with 3 keys it
			// goes 0→1, 1→2, 2→3, 3→1.
			adverIX = adverIX%urlTMP.length;				//取餘數
			adverIX = adverIX+1;
		}	
		CheckShowText();
	}
	
	/**
	 * Picks the image address from the chosen ad entry: element 2 when the display is at least 768
	 * px wide, element 1 otherwise.
	 */
	private void ChangADV(int IX){
		adverURLIX=IX;
		NSArray adverINFO;
		String[] urlTMP = adverDict.allKeys();
		adverINFO = (NSArray) adverDict.objectForKey(urlTMP[IX]);
		Display dis=getWindowManager().getDefaultDisplay();	
		int disWidth=dis.getWidth();		
		int disHeight=dis.getHeight();

		System.out.println("width: "+String.valueOf(disWidth));
		System.out.println("height: "+String.valueOf(disHeight));
		
		String imgADVURL;
		if (disWidth>=768) {//平板
			imgADVURL = adverINFO.objectAtIndex(2).toString();
		}else {//手機螢幕
			imgADVURL = adverINFO.objectAtIndex(1).toString();
		}
		
		System.out.println("ChangADV imgADVURL---"+imgADVURL);
	}
	
     /**
      * Scans every running service for the playback service class name.
      */
     boolean isMyServiceRunning() {
         ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
         for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
             if ("org.prinerix.AudioBibleAmharic.b05PlayService".equals(service.service.getClassName())) {
                 return true;
             }
         }
         return false;
     }
     
    /**
     * Shows the text button only when the current item does not have exactly 3 elements and its
     * element 3 is not empty.
     */
    public void CheckShowText() {
        boolean b_Text_Zone = false;
		NSArray PItemArray = (NSArray) rootArray.objectAtIndex(PlayIndexID);
		Log.i(TAG, "PItemArray.count()  "+ PItemArray.count());
		if (PItemArray.count() != 3 && !(PItemArray.objectAtIndex(3).toString()
				.length() < 1)) {
			b_Text_Zone = true;
		} else {
			b_Text_Zone = false;
		}
		if (b_Text_Zone) {
			btn_Advr.setVisibility(View.VISIBLE);
		} else {
			btn_Advr.setVisibility(View.INVISIBLE);
		}
    }      
   
	/**
	 * Refreshes the text button, re-registers receivers if the service is still running, updates
	 * the bookmark icon and rechecks the purchase every time the screen becomes visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, TAG+"-->onStart");
		CheckShowText();
		NSArray PItemArray = (NSArray) rootArray.objectAtIndex(PlayIndexID);
		if (isMyServiceRunning()) {
			regSYNC();
			String TxtK = PItemArray.objectAtIndex(0).toString().substring(4);
			try {
				if(PItemArray.count()==5){
					String daymonth = PItemArray.objectAtIndex(4).toString().substring(4);
					str_daymonth.setText(daymonth);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i(TAG, "isMyServiceRunning() true");
		}else{
			Log.i(TAG, "isMyServiceRunning() false");
		}		
		
		System.out.println("onStart: "+String.valueOf(boolPlayIsPause));
		if (is_bookmark(PlayIndexID) > 0) {//顯示書籤
			btn_bookMark.setImageResource(R.drawable.ic_book_add);
		}else{
			btn_bookMark.setImageResource(R.drawable.ic_book_out);
		}
        
        purchase_check();
	}
	
	 /**
	  * Shows the mark button only when storage is available and the reloaded purchase hash matches
	  * this device's hash.
	  */
	 public void purchase_check(){    
	    if (store_extsd_path.equals("0")) {
			btn_mark_pt.setVisibility(View.INVISIBLE);
	    }else{
	        purchase_info(getFilesDir().getPath());
	        String MacAddr = getLocalMacAddress();
			String eventString = MacAddr + DCSTools.SKU_PREMIUM;
			byte[] byteOfTextToBHashed = eventString.getBytes();
			String generatedHashedText = DCSTools.getMD5(byteOfTextToBHashed);
			if(isBuyTEXT.equals(generatedHashedText)){
				btn_mark_pt.setVisibility(View.VISIBLE);
			}else {
				btn_mark_pt.setVisibility(View.INVISIBLE);
			}				
	    }		 
	 }

	/**
	 * The flags make repeated calls harmless; only the first unregister is wrapped in a try block.
	 */
	private void unregSYNC(){
		if (mBroadcastIsRegistered) {        
			try{
	        	unregisterReceiver(broadcastReceiver);// 取消註冊廣播事件
	            mBroadcastIsRegistered = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	    
		if (mBufferBroadcastIsRegistered) {		
			unregisterReceiver(broadcastBufferReceiver);// 取消註冊廣播事件			
			mBufferBroadcastIsRegistered = false;
		}				
	}
	
	/**
	 * Registers each receiver at most once, guarded by its flag, so it can be called from
	 * onResume, onStart and the click handlers without duplicates.
	 */
	private void regSYNC(){
	    if (!mBroadcastIsRegistered) {//更新進度
	        registerReceiver(broadcastReceiver,new IntentFilter("org.prinerix.AudioBibleAmharic.seekprogress"));// 註冊廣播事件
	        mBroadcastIsRegistered = true;
	    }      		
	    if (!mBufferBroadcastIsRegistered) {//顯示下載狀態
			registerReceiver(broadcastBufferReceiver,new IntentFilter("org.prinerix.AudioBibleAmharic.broadcastbuffer"));// 註冊廣播事件			
			mBufferBroadcastIsRegistered = true;
	    }	    	
	}
	
    /**
     * Android calls this after onStart, so sp_width from onCreate is already set when the Play
     * icon is restored here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mBroadcastIsRegistered = savedInstanceState.getBoolean("mBroadcastIsRegistered");
        boolPlayIsPause = savedInstanceState.getBoolean("boolPlayIsPause");	
        PlayIndexID = savedInstanceState.getInt("PlayIndexID");
        adverURLIX = savedInstanceState.getInt("adverURLIX");
        if (!boolPlayIsPause) {
			FixIcon(sp_width,4.5F,R.id.btn_Play,R.drawable.btn_pause_web);
		}else{
			FixIcon(sp_width,4.5F,R.id.btn_Play,R.drawable.btn_play_web);
		}
        System.out.println("onRestoreInstanceState: "+String.valueOf(boolPlayIsPause));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("mBroadcastIsRegistered", mBroadcastIsRegistered);
        savedInstanceState.putBoolean("boolPlayIsPause", boolPlayIsPause);
        savedInstanceState.putInt("PlayIndexID", PlayIndexID);
        savedInstanceState.putInt("adverURLIX", adverURLIX);
        System.out.println("onSaveInstanceState: "+String.valueOf(boolPlayIsPause));
        super.onSaveInstanceState(savedInstanceState);
    }
    
	/**
	 * mBroadcastIsRegistered is static and is shared across instances, while the buffer flag
	 * belongs to each instance.
	 */
	private static boolean mBroadcastIsRegistered;
	boolean mBufferBroadcastIsRegistered;
	/**
	 * Cancels any pending ShutDown log and re-registers receivers whenever the screen comes back.
	 */
	@Override
	protected void onResume() {
		Log.i(TAG, TAG+"-->onResume");
		ShutDown_int = 0;
		ShutDown_Handler.removeCallbacks(ShutDown);
		regSYNC();
		System.out.println("onResume: "+String.valueOf(boolPlayIsPause));
		super.onResume();
	}
	@Override
	protected void onPause() {
		Log.i(TAG, TAG+"-->onPause");
		unregSYNC();
		super.onPause();
	}
	// 由Service的廣播事件接收 mp3載入狀態
	private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver() {
		// Receives buffering and download status from the service and passes it to showPD.
		@Override
		public void onReceive(Context context, Intent intent) {

			showPD(intent);

		}
	};
	
	/**
	 * Codes: 1 opens the download dialog, 0 dismisses it, 2 changes the Play background, and 3
	 * shows a failure message and closes the dialog 6 seconds later. Progress and message are set
	 * before the switch, so a newly created dialog shows them from the next broadcast.
	 */
	private void showPD(Intent intent){
		String buffering = intent.getStringExtra("buffering");
		String StatusValue = intent.getStringExtra("StatusValue");
		String SaveToFileName = intent.getStringExtra("Mp3SaveName");
		int buffing_status = Integer.parseInt(buffering);
		
		
		int BufferingTmp = 0;
		if (StatusValue != null) {
			BufferingTmp = Integer.parseInt(StatusValue);
		} 
		// Strips the storage path and its separator, so "<store>/abc/x.mp3" is shown as
		// "abc/x.mp3".
		if (SaveToFileName!=null && SaveToFileName.length() > store_extsd_path.length()) {
			SaveToFileName = SaveToFileName.substring(store_extsd_path.length()+1);
		}
		if (pdBuff != null) {
			pdBuff.setProgress(BufferingTmp);
			pdBuff.setMessage(Html.fromHtml(getString(R.string.str_b02_download)+"<br>"+ SaveToFileName));
		}
		switch (buffing_status) {
		case 1:
			BufferDialogue(SaveToFileName);
			break;
		case 0:
			if (pdBuff != null) {
				pdBuff.dismiss();
				pdBuff = null;
			}
			break;
		case 2:
			btn_Play.setBackgroundResource(R.drawable.btn_play);
			break;
		case 3:
			if (pdBuff != null) {
				pdBuff.setMessage(getString(R.string.str_DownFail));
				handler.postDelayed(Off_pdBuff, 6000);
			}
			break;
		}		
		
	}
	
	/**
	 * Closes the download dialog after a failure message has been on screen for 6 seconds.
	 */
	private Runnable Off_pdBuff = new Runnable() {
		public void run() {
			if (pdBuff != null) {
				pdBuff.dismiss();
				pdBuff = null;
			}
		}
	};
	
	
    /**
     * Creates the dialog only once, as a non-cancelable 0 to 100 horizontal bar; later calls leave
     * the existing dialog as it is.
     */
    private void BufferDialogue(String SaveToFileName){
		if (pdBuff == null) {
			pdBuff = new ProgressDialog(b03player.this);
			pdBuff.setTitle(getString(R.string.str_prompt));
			pdBuff.setMessage(getString(R.string.str_b02_download)+
					"");
			pdBuff.setIndeterminate(false);
			pdBuff.setMax(100);
			pdBuff.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pdBuff.setCancelable(false);
			pdBuff.show();
		}   	
    }			
	
	/**
	 * Receives the progress broadcasts sent by the service while it plays.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUI(intent);
		}
	};

	/**
	 * Any progress broadcast counts as playing. Duration and position arrive as millisecond
	 * strings and drive the seek bar and labels. A changed index updates the icon, day and month,
	 * text button and ad index, and the buffer dialog closes because progress means the audio is
	 * available.
	 */
	private void updateUI(Intent intent) {
		boolMusicPlaying = true;
		boolPlayIsPause = false;

		int mediamax = Integer.parseInt(intent.getStringExtra("mediamax"));
		seekBar.setMax(mediamax);
		int counter = Integer.parseInt(intent.getStringExtra("counter"));
		seekBar.setProgress(counter);
		PlayTITLE = intent.getStringExtra("PlayTITLE");

		if(!PlayTITLE.equals("")){
			text_Title.setText(PlayTITLE);
		}
		int IntentID = Integer.parseInt(intent.getStringExtra("PlayIndexID"));
		if (IntentID != PlayIndexID) {
			PlayIndexID = IntentID;
			if (!boolPlayIsPause) {
				FixIcon(sp_width,4.5F,R.id.btn_Play,R.drawable.btn_pause_web);
			}else{
				FixIcon(sp_width,4.5F,R.id.btn_Play,R.drawable.btn_play_web);
			}
			
			NSArray PItemArray = (NSArray) rootArray.objectAtIndex(PlayIndexID);

			String TxtK = PItemArray.objectAtIndex(0).toString().substring(4);
			try {
				if(PItemArray.count()==5){
					String daymonth = PItemArray.objectAtIndex(4).toString().substring(4);
					str_daymonth.setText(daymonth);
				} 				
			} catch (Exception e) {
				e.printStackTrace();
			}
			CheckShowText();
			if (isREMOTE==1) {
				String[] urlTMP = adverDict.allKeys();
				adverIX = adverIX%urlTMP.length;				//取餘數
				adverIX = adverIX+1;
			}
		}
		// PlayIndexID_PRE ensures the bookmark query runs once per item rather than on every
		// progress broadcast.
		if (PlayIndexID_PRE != PlayIndexID) {
			if (is_bookmark(PlayIndexID) > 0) {//顯示書籤
				btn_bookMark.setImageResource(R.drawable.ic_book_add);
			}else{
				btn_bookMark.setImageResource(R.drawable.ic_book_out);
			}
			PlayIndexID_PRE=PlayIndexID;
		}
		if (pdBuff != null) {
			pdBuff.dismiss();
			pdBuff = null;
		}		

		str_timeStart.setText(sectoTimeStr(counter));
		str_timeLeft.setText("-" + sectoTimeStr(mediamax - counter));
		int_timeLeft =  mediamax - counter;
		// With under one second left, checkRepeat is scheduled 3 seconds ahead; each later
		// broadcast replaces the pending run.
		if (int_timeLeft<1000) {//剩餘不足1秒
			handler.removeCallbacks(checkRepeat);
			handler.postDelayed(checkRepeat, 3000);
		}
	}
	
	/**
	 * Resets the UI to stopped only if the remaining time is still under 500 ms when it runs; a
	 * newer broadcast for another track would have raised int_timeLeft.
	 */
	private Runnable checkRepeat = new Runnable() {
		public void run() {
			if (int_timeLeft<500) {
				seekBar.setProgress(0);
				FixIcon(sp_width,4.5F,R.id.btn_Play,R.drawable.btn_play_web);
				str_timeStart.setText("00:00");
				str_timeLeft.setText("00:00");
				boolMusicPlaying = false;
				boolPlayIsPause = true;
			}
			handler.removeCallbacks(checkRepeat);
		}
	};

	/**
	 * Converts milliseconds to mm:ss: 125300 gives 125 s, which prints "02:05". A value of -1500
	 * gives a second value of -1, which is clamped to "00:00", and 6000000 prints "100:00" because
	 * minutes are not limited to two digits.
	 */
	public String sectoTimeStr(int time) {
		int minute;
		int second;
		second = time/1000;
		minute = second / 60;
		second = second%60;
		if(second<0){
			second =0;
		}
		return String.format("%02d:%02d", minute, second);
	}

	@Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Only drags by the user are sent to the service as "seekpos"; setProgress calls from
        // updateUI are ignored here, so progress updates are not echoed back.
        if(fromUser){
            int pos = seekBar.getProgress();
            str_timeStart.setText(sectoTimeStr(pos));
            str_timeLeft.setText("-"
                    + sectoTimeStr(seekBar.getMax() - pos));
            seekBar_intent.putExtra("seekpos", pos);
            sendBroadcast(seekBar_intent);
        	}	        
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Opens b07booknote with the current item serialized as XML and the play-page label as
	 * "PlayBookSTR".
	 */
	public void btn_bookmark_add(View view) {
		String SaveToFileName = (String) getText(R.string.playPage);
		Bundle bundle = new Bundle();
		NSArray PItemArray = (NSArray) rootArray.objectAtIndex(PlayIndexID);

		bundle.putString("OutDict",PItemArray.toXMLPropertyList().toString());
		bundle.putString("PlayBookSTR", SaveToFileName);

		Intent intent = new Intent();
		intent.setClass(b03player.this, b07booknote.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Counts the BOOKMARK rows whose WEB_ADDR equals element 1 without its first four characters,
	 * with the value passed as a bound argument; any count above 0 means the item is bookmarked.
	 */
	public int is_bookmark(int curPlayID) {
		NSArray PItemArray = (NSArray) rootArray.objectAtIndex(curPlayID);
		int bookmarkCount = 0;

		String sql = " select  FIELD_DATA1, FIELD_DATA2, FIELD_DATA3 from BOOKMARK where  " + "   WEB_ADDR = ? ";
		String webAddr = PItemArray.objectAtIndex(1).toString().substring(4);
		db = DBhelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, new String[] { webAddr });
		while (cursor.moveToNext()) {
			bookmarkCount++;
		}
		cursor.close();
		db.close();

		return bookmarkCount;
	}
	
	
	
	/**
	 * Handles Back the same way onBackPressed does and consumes the event; all other keys go to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			unregSYNC();
			Intent intent=new Intent(this,b05PlayService.class);
	        stopService(intent);
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}

	}
	
	/**
	 * Leaves the screen the same way Back does, stopping playback first.
	 */
	public void btn_back(View v) {
		unregSYNC();
		Intent intent=new Intent(this,b05PlayService.class);
        stopService(intent);
		finish();
	}
	
	/**
	 * Opens the settings screen.
	 */
	public void btn_config(View v) {
		Intent intent = new Intent();
		intent.setClass(b03player.this,b02config.class);
		startActivity(intent);
	}
}
