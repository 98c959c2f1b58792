/*
 * Shows a list of media entries read from a property list, where each entry is an array whose
 * element 0 is the title, 1 a server URL, 2 a relative file path and 3 a web address. onCreate
 * reads the plistXML extra, loads the menu plist from the app assets, reads settings from the
 * FIELDS table through getConfig, and binds the titles to MyCustomAdapter. onStart repeats the
 * config read and the rebinding each time the screen comes back. A tap saves the chosen row to
 * FIELDS and a plist copy to internal storage, then opens the player, a view intent or
 * VideoSample. A long press on a downloaded row offers to delete its file, and download_AsyncTask
 * fetches a plist while broadcasting progress.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class E03menu extends ListActivity {
    /**
     * Host name put in place of SERVERIP2 in entry URLs; getConfig replaces it with the
     * MediaServer setting.
     */
    private static String AudioServer  = "media.example";
    /**
     * Replaced in onCreate by element 0 of the plistXML array, and used as the download address.
     */
    private static String URL_getPlist = "http://media.example/taiwansong/c01.plist";
    private static final String dbDBNAME = "b02config.db";
    private static final int dbVERSION = 1;
    private NSArray rootArray = null;
    private String[] TitleOfArray = null;
    /**
     * Index of the last chosen row, loaded from FIELDS; 9999 (unusePOSITION) means none was saved,
     * so no list selection is made.
     */
    private int E03position = unusePOSITION;
    private static final int unusePOSITION = 9999;
    /**
     * Text size for row titles, passed to setTextSize; getConfig loads it from var_FONT_SIZE.
     */
    private int var_FONT_SIZE = 15;
    private DBOpenHelper DBhelper = null;
    private SQLiteDatabase db = null;
    /**
     * Root directory for downloaded files, set by getConfig from store_extsd_path; IsDownloaded
     * and delFileRow build paths under it.
     */
    private static String store_extsd_path = "0";
    /**
     * Written by download_AsyncTask with the stored file's path or name, and read in onPostExecute
     * to load the list.
     */
    private String download_SavedFile = "0";
    private String download_SaveName = "Download";
    /**
     * Download percentage sent as StatusValue by sendBufferingBroadcast.
     */
    private int download_status_int = 0;
    private String menu_option = "0"; //0:youtube, 1:video, 2:audio
    /**
     * Title-bar button whose image shows the current menu_option.
     */
    private ImageButton menu_Button;
	
	/**
	 * One intent reused for every progress broadcast; its extras are overwritten in place before
	 * each send.
	 */
	Intent bufferIntent;
	ListView  lstChpNode = null; //ListView 資料設定
	/**
	 * Must run after setContentView, so that android.R.id.list exists when the long-press listener
	 * is attached.
	 */
	public void LongPress() {
		// 取得ListView元件
		lstChpNode = (ListView) findViewById(android.R.id.list);

		// 設定事件處理器
		lstChpNode.setOnItemLongClickListener(new OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> parent, View v,  int position, long id) {
			// Rows whose file is not on disk have nothing to delete; returning true consumes the
			// long press, so no other long-click handling runs.
			if (CheckDownLoad(position).equals("null")== true) {
				return true;
			}
			System.out.println("onItemLongClick position --> " + position);
			// The listener's position is kept in a field because the dialog callbacks run later
			// and read edit_position.
			edit_position = position;
			
			if (edit_position == position) {
			  MSGBOX_DeleteFile(); 
			  return true; 
			}

			// 取得上下文選單中所有選項
		    String[] lsts_row = getResources().getStringArray(R.array.str_row_delete);
			final Dialog dialog = new Dialog(E03menu.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.a02menu_diag);
			final ListView list = (ListView) dialog.findViewById(R.id.listExample);
            dialog.setCancelable(true);
				
			ListAdapter adapter = new ArrayAdapter<String>(E03menu.this,
			android.R.layout.simple_list_item_1, lsts_row);
			list.setAdapter(adapter);
			dialog.show();
			list.setOnItemClickListener(new OnItemClickListener() {
			  @Override
			  public void onItemClick(AdapterView<?> parent, View view,
			  int position, long id) {
				  System.out.println("list.setOnItemClickListener --->> " + edit_position);
				  dialog.dismiss();
				  
				 if (position == 0) {
				//儲存設定值
					String strSQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'E03position' ,  '" + String.valueOf(edit_position) + "' )" ;
					db = DBhelper.getWritableDatabase();
					db.execSQL(strSQL);
					System.out.println("儲存頁面點選記錄:"+strSQL);	
					
					delFileRow(edit_position);
					onStart();
				  }
				 }
			  });
			
			registerForContextMenu(list);  // 註冊上下文選單

			return true;
			}
			
		});
		registerForContextMenu(lstChpNode);  // 註冊上下文選單
		
	}
  
  
  /**
   * Confirmation dialog for deleting the file of row edit_position; setCancelable(false) means
   * only its two buttons close it.
   */
  private void MSGBOX_DeleteFile() {
		AlertDialog.Builder builder = new AlertDialog.Builder(E03menu.this);
		builder.setTitle(getString(R.string.str_prompt ));
		builder.setMessage(getString(R.string.msg_DeleteFile))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.str_DeleteFile), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();						

                    //儲存設定值
				    String strSQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'E03position' ,  '" + String.valueOf(edit_position) + "' )" ;
					db = DBhelper.getWritableDatabase();
					db.execSQL(strSQL);
                    System.out.println("儲存頁面點選記錄:"+strSQL);	
					
					delFileRow(edit_position);
					// onStart rebuilds the adapter, and getView checks the disk again, so the
					// row's icon switches from saved to plain.
					onStart();
				
				}
			})			
			.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					  dialog.cancel();
				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
	} 
	
	
    /**
     * Turns element 2 of the row into a path under store_extsd_path, e.g. "a,b,c.mp3" becomes
     * "a/b/c.mp3", directory "a/b/" and name "c.mp3".
     */
    public void delFileRow(int dPosition) 
    {
		String f_wholename = ((NSArray) rootArray.objectAtIndex(dPosition)).objectAtIndex(2).toString().replace(",", "/");
		String f_subname = f_wholename.substring( f_wholename.lastIndexOf(File.separatorChar) + 1 , f_wholename.length() );
		String f_pathdir = f_wholename.substring(0, f_wholename.lastIndexOf(File.separatorChar) + 1);
		
		File rm_file;
        rm_file = new File( store_extsd_path + "/" + f_pathdir , f_subname);
		System.out.println(rm_file.toString());
		// A missing file is skipped without any message.
		if (rm_file.exists()) {
			rm_file.delete();
		}
	}
	
	
    /**
     * Row last long-pressed; read by the delete dialog callbacks.
     */
    private int edit_position = 0; //編輯頁面點選值
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("E03menu.java");
		// The custom title must be requested before setContentView, and setFeatureInt can only
		// apply the title layout after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a02menu);	
		//標題設定小圖	
	    getWindow().setFeatureInt (Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_menu3);	
		 //標題按鈕
        menu_Button = (ImageButton)findViewById(R.id.btn_menu);	
		
		//設定傳入值
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry TitleSTR and plistXML extras.
        String strTitle = extras.getString("TitleSTR");
        String strxml   = extras.getString("plistXML");
		String fileSTORE = "c03_04.plist";
		
		// plistXML is expected to be an array whose element 0 is the download URL and element 1
		// the plist file name; if parsing fails, fileSTORE keeps "c03_04.plist".
		try {
			 rootArray = (NSArray)PropertyListParser.parse(strxml.getBytes());
			 URL_getPlist = rootArray.objectAtIndex(0).toString();
			 fileSTORE = rootArray.objectAtIndex(1).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}			

		//Title
		TextView title01 = (TextView)this.findViewById(R.id.title_txt);
		title01.setText(strTitle);			
		
		DBhelper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);	
		bufferIntent = new Intent("org.prinerix.AudioBibleAmharic.broadcastbuffer");
		// Runs before the button image is chosen, so menu_option already holds the saved value.
		getConfig ();
		//長按清除檔案
		LongPress();
		
		// The plistXML array served only to supply the URL and file name; getAM_Plist loads the
		// real menu into rootArray next.
		rootArray = null;	
		
		if (menu_option.equals("0")) {
			menu_Button.setImageResource(R.drawable.btn_youtube);
		}
		if (menu_option.equals("1")) { 
			menu_Button.setImageResource(R.drawable.btn_video); 
		}
		if (menu_option.equals("2")) { 
			menu_Button.setImageResource(R.drawable.btn_audio); 
		}
		
        
		if (DBhelper != null) {
			getAM_Plist(fileSTORE);		
			int hs_row = rootArray.getArray().length;
			TitleOfArray = new String[hs_row];
			// TitleOfArray matches rootArray by index; the adapter, CheckDownLoad and
			// onListItemClick all use the same position for both.
			for (int j = 0; j < hs_row; j++) {
				  NSArray elements0 = (NSArray) rootArray.objectAtIndex(j);
				  TitleOfArray[j] = elements0.objectAtIndex(0).toString();
			}		
	
			setListAdapter (new MyCustomAdapter(this,R.layout.row01b3, TitleOfArray));	
			
			//LIST focus
			if(E03position<unusePOSITION){
			  if(E03position>0){
			    setSelection (E03position-1);
			  }else{
				setSelection (E03position);
			  } 	
			}
		}else{
			// Without a directory argument, the task writes fileSTORE to internal storage; with no
			// network, the list is loaded from whatever copy is there.
			if (DCSTools.haveInternet((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)) == true) {
				download_status_int = 0;
				sendBufferingBroadcast(); //顯示正在下載訊息
				
				System.out.println("fileSTORE:" + "  " + fileSTORE);
				// Arguments are URL, file name, target directory (empty means internal storage)
				// and batch flag.
				new download_AsyncTask().execute(URL_getPlist, fileSTORE, "", "0");
				
			}else{
				
				onCreate_Second(fileSTORE);
				
			} 
		}
	}
	
    /**
     * Loads the menu from the internal file fileSTORE; called from onPostExecute on the UI thread
     * or directly when offline, and it hides the progress display first.
     */
    public void onCreate_Second(String fileSTORE) 
	{
		sendBufferCompleteBroadcast(); //下載完成訊息
		try (FileInputStream fis = openFileInput(fileSTORE)) { //Directly...
			rootArray = (NSArray) PropertyListParser.parse(fis);
			System.out.println("rootDict = (NSArray)PropertyListParser.parse(is);");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		
		// If the internal file is missing or cannot be parsed, the bundled asset taiyou.plist is
		// used instead.
		if(rootArray == null){
		  String key = "taiyou.plist";
		  try (InputStream is = getAssets().open(key)) {
			  rootArray = (NSArray)PropertyListParser.parse(is);
		  } catch (Exception e) {
            e.printStackTrace();
		  }
		} 
		
		int hs_row = rootArray.getArray().length;
		TitleOfArray = new String[hs_row];
		for (int j = 0; j < hs_row; j++) {
				NSArray elements0 = (NSArray) rootArray.objectAtIndex(j);
				TitleOfArray[j] = elements0.objectAtIndex(0).toString();
		}				
					
		
		if(rootArray != null){

			// Config is reread so the highlighted row and selection use the latest saved
			// E03position.
			getConfig ();
			setListAdapter (new MyCustomAdapter(this,R.layout.row01a, TitleOfArray));

			//List focus
			if(E03position<unusePOSITION){
			  if(E03position>0){
			    setSelection (E03position-1);
			  }else{
				setSelection (E03position);
			  }          
			}	
			
		}
	}

	/**
	 * Replaces rootArray with the named asset plist; on failure rootArray becomes an empty menu and
	 * a toast is shown.
	 */
	public void getAM_Plist(String sFileName) {
		System.out.println("getAM_Plist ()");
		try (InputStream ins = getAssets().open(sFileName)) {
			rootArray = (NSArray) PropertyListParser.parse(ins);
		} catch (Exception e) {
			e.printStackTrace();
			rootArray = new NSArray(0);
			Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗", Toast.LENGTH_LONG).show();
		}
	} 

	/**
	 * Returns the absolute path of the row's downloaded file, or the literal string "null" when
	 * none is usable; Ix is a row index into rootArray.
	 */
	public String CheckDownLoad(int Ix) { 
		System.out.println("CheckDownLoad: " + String.valueOf(Ix));
		
		NSArray elements1 = (NSArray) rootArray.objectAtIndex(Ix);  //mp3
		String strurl = elements1.objectAtIndex(1).toString();
		String fileMP3 = elements1.objectAtIndex(2).toString();
		// Drops the first four characters of element 1 and puts AudioServer in place of SERVERIP2.
		String urlMP3 = strurl.substring(4);
		urlMP3 = urlMP3.replace("SERVERIP2",AudioServer);
		
		return IsDownloaded(urlMP3, fileMP3);
	}

	/**
	 * Cycles menu_option 0 to 1 to 2 to 0 and shows the matching image; menu_option is only
	 * reassigned after the three checks, so exactly one branch matches.
	 */
	public void btn_menu(View view) { //切換按鈕 按鈕顯示
		String nextOption = "0";
		
		if (menu_option.equals("0")) { 
			menu_Button.setImageResource(R.drawable.btn_video); 
			nextOption = "1";
		}
		if (menu_option.equals("1")) { 
			menu_Button.setImageResource(R.drawable.btn_audio); 
			nextOption = "2";
		}
		if (menu_option.equals("2")) { 
			menu_Button.setImageResource(R.drawable.btn_youtube); 
			nextOption = "0";
		}
		
		menu_option = nextOption;
		System.out.println("btn_menu: " + menu_option);
		
		db = DBhelper.getWritableDatabase();
		// Saved to FIELDS so getConfig restores the same mode next time.
		String strSQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'menu_option' , '" + menu_option + "' )" ;
		db.execSQL(strSQL);
		db.close(); //必須關閉資料		
	}

	/**
	 * Splits fileMP3 into a directory from its first three characters and a name after the fourth,
	 * e.g. "abc/song.mp3" gives directory "abc" and name "song.mp3"; fileMP3 must have at least
	 * four characters.
	 */
	public String IsDownloaded(String urlMP3, String fileMP3) {
		String tMP3 = "null";
		
		File tDir = new File(store_extsd_path + "/" + fileMP3.substring(0,3));
		File file = new File(tDir, fileMP3.substring(4,fileMP3.length()));
		if (file.exists()) {
		  // A file under 10 bytes is deleted and treated as not downloaded, so it reports "null".
		  if (file.length() < 10) {
			try {
			  file.delete();
			} catch (Exception e1) {
			  Toast.makeText(E03menu.this, "Delete File Fail "+ file.toString(), Toast.LENGTH_SHORT).show();
			}
		  }else{
			tMP3 = file.toString();
		  }
		}else{
		  tMP3 = "null";
		}
		
		return tMP3;
	}
	
	
    //===================== Menu ==================================
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the ones matched in onOptionsItemSelected.
		menu.add(0, 0, 0, getText(R.string.str_about)).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 1, 1, getText(R.string.str_setting)).setIcon(android.R.drawable.ic_menu_preferences);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
			case 0: //about
				intent.setClass(E03menu.this, b01about.class);
				this.startActivity(intent);
				break;
			case 1: //Setting
				intent.setClass(E03menu.this, b02config.class);
				this.startActivity(intent);
				break;
		} 
		return super.onOptionsItemSelected(item);
	}	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		  getConfig ();
		  setListAdapter (new MyCustomAdapter(this,R.layout.row01a, TitleOfArray));		
		   
		  //LIST focus
		  if(E03position<unusePOSITION){
			if(E03position>0){
			  setSelection (E03position-1);
			}else{
			  setSelection (E03position);
			}         
		  }
	}	

	/**
	 * Reads the five settings from FIELDS into fields; keys that are absent leave the current
	 * values. E03position and var_FONT_SIZE go through parseInt, which throws on non-numeric data.
	 */
	public void getConfig (){
		String strSQL = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN " +
										"( 'E03position' , 'MediaServer' , 'menu_option' ,  'store_extsd_path' , 'var_FONT_SIZE' )";
		db = DBhelper.getWritableDatabase();
		// When the database did not open, settings keep their current values.
		if( db.isOpen() == false ){  System.out.println("讀取失敗，getConfig");  return;}
		Cursor cur = db.rawQuery(strSQL, null);
		// 確認Cursor是否有查詢到資料
		while (cur.moveToNext()) {
			  int nameColumn = cur.getColumnIndex("FIELD_NAME");
			  int dataColumn = cur.getColumnIndex("FIELD_DATA");								                    
			  String fieldName = cur.getString(nameColumn);
			  String fieldData = cur.getString(dataColumn);   
			  
			  if (fieldName.equals("E03position")) { E03position = Integer.parseInt(fieldData); System.out.println("getConfig (a02) E03position: " + fieldData); }
			  if (fieldName.equals("MediaServer") ) { AudioServer = fieldData; }
			  if (fieldName.equals("store_extsd_path")) { 
				store_extsd_path = fieldData; 
				System.out.println("getConfig (b04) store_extsd_path: " + fieldData);
			  }
			  if (fieldName.equals("var_FONT_SIZE")) { var_FONT_SIZE = Integer.parseInt(fieldData); }
			  if (fieldName.equals("menu_option")) { menu_option = fieldData; }
			
		}
		cur.close();
		// Closed here, so every caller gets a fresh handle through getWritableDatabase.
		db.close();  //必須關閉資料	
	}	

	protected void onListItemClick(ListView l, View v, int position, long id) {										
		NSArray pSubArray = (NSArray) rootArray.objectAtIndex(position);
		String strSUBNAME = pSubArray.objectAtIndex(2).toString();
		// Text after the last dot of element 2, e.g. "a/b.mp4" gives "mp4"; with no dot the whole
		// string is used.
		String fileSUBNAME = strSUBNAME.substring(strSUBNAME.lastIndexOf(".") + 1,strSUBNAME.length());  //mp4 or mp3 or plist
		Log.i("TAG", "========== fileSUBNAME : " + fileSUBNAME);
		
		// For mp4 rows or audio mode, a copy is built with every element turned into an NSString
		// before it is written out.
		NSArray array = new NSArray(rootArray.count());
		if ( fileSUBNAME.equals("mp4") || menu_option.equals("2") ) {
			for (int i = 0; i < rootArray.count(); i++) {
			 // for setter
				NSArray groups = (NSArray) rootArray.objectAtIndex(i);
			 // for setter
				NSArray tmp_array = new NSArray(groups.count());
				for (int j = 0; j < groups.count(); j++) {
					tmp_array.setValue(j, new NSString(groups.objectAtIndex(j).toString()));
				}
				array.setValue(i, tmp_array);
			}	
		}
		
		// The plist is saved in private internal storage under the name from the a01toa02_plist
		// string.
		String fileTmp = getString(R.string.a01toa02_plist);
		try {
            FileOutputStream fos = null;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
				fos = openFileOutput(fileTmp, Context.MODE_PRIVATE); 
			}else{ 
				fos = openFileOutput(fileTmp, Context.MODE_PRIVATE); 
			}
			if (fileSUBNAME.equals("mp4") || menu_option.equals("2")) {
			  fos.write(array.toXMLPropertyList().getBytes()); //存檔
			}else{
			  fos.write(rootArray.toXMLPropertyList().getBytes()); //存檔
			}
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();		
		}		
		
		// 儲存資料庫------------------------------------
		db = DBhelper.getWritableDatabase(); 
		// The title is passed as a bound argument rather than joined into the SQL text.
		String strSQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayTitleSTR' ,  ? )";
		db.execSQL(strSQL, new Object[]{pSubArray.objectAtIndex(0).toString()});
		System.out.println(strSQL);
		//------------------------------------------------
		strSQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayIndexID' ,  '" + String.valueOf(position) + "' )" ;
		db.execSQL(strSQL);
		System.out.println(strSQL);
		
		//儲存頁面點選值
		strSQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'E03position' ,  '" + String.valueOf(position) + "' )" ;
		db.execSQL(strSQL);
		System.out.println("儲存頁面點選記錄:"+strSQL);		
		db.close();
		
		//先停止播放
		stopService(new Intent(this, b05PlayService.class)); 
        // 在原來的activity中加入這個intent
		Intent intent = new Intent();		
		// mp3 rows or audio mode open b03player; mp4 rows in mode 0 open element 3 through a view
		// intent; everything else opens VideoSample with the full plist and the row index.
		if (fileSUBNAME.equals("mp3")|| menu_option.equals("2")) { 
		  intent.setClass(this, b03player.class);	
          startActivity(intent);
		}else if( fileSUBNAME.equals("mp4") && menu_option.equals("0") ){
            //開啟網路是否可用狀態
			if (DCSTools.haveInternet((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE))== false) {
				// A view intent needs a connection, so without one the tap ends here after the
				// settings and plist are saved.
				Toast.makeText(getApplicationContext(), "開啟 YouTube，需要連上網路", Toast.LENGTH_LONG).show();
				return;
			}
		
			Toast.makeText(getApplicationContext(), pSubArray.objectAtIndex(0).toString().substring(4), Toast.LENGTH_SHORT).show();
			// Element 3 with its first four characters removed is the address opened.
			String strURL = pSubArray.objectAtIndex(3).toString().substring(4);
			System.out.println(strURL);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
			this.startActivity(intent);		
			
		}else{	
			Bundle bundle = new Bundle(); 
			bundle.putString("plistXML",rootArray.toXMLPropertyList().toString());
			bundle.putInt("position", position);
			intent.setClass(this, VideoSample.class);
			intent.putExtras(bundle);
			this.startActivity(intent);		
		}	
	}
	
	/**
	 * Reads the whole stream in 1024-byte chunks, closes it, and decodes the bytes with the
	 * platform default charset.
	 */
	public String read(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] bs = new byte[1024];
		int i;
		while ((i = in.read(bs)) != -1) {
			bo.write(bs, 0, i);
		}
		byte temp[] = bo.toByteArray();
		bo.close();
		in.close();
		return new String(temp);
	}
	
	/**
	 * Row adapter that draws each title with a highlight for E03position and an icon showing
	 * whether the row's file is on disk.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {

	public MyCustomAdapter(Context context, int textViewResourceId,
											 String[] objects) {
		super(context, textViewResourceId, objects);
	}
   
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if(convertView==null){
				// Rows always inflate row01b, whatever layout id was passed to the constructor.
				convertView = getLayoutInflater().inflate(R.layout.row01b, parent, false); 
				//取得外觀資源的view holder
				holder=new ViewHolder();
				holder.textView =(TextView)convertView.findViewById(R.id.weekofday);
				holder.icon    =(ImageView) convertView.findViewById(R.id.icon);
				
				convertView.setTag(holder);
			}else{
				//取回view holder
				holder=(ViewHolder)convertView.getTag();
			}			
		
		// The first four characters of each title are dropped; a title shorter than four
		// characters throws.
		holder.textView.setText(TitleOfArray[position].substring(4)); //把標題設定到 text
		
			//字型
			holder.textView.setTextSize(var_FONT_SIZE);
			// Only the row equal to E03position gets the highlight color; all others are painted
			// black, so recycled views never keep an old highlight.
			if(position == E03position){
				holder.textView.setBackgroundColor(Color.parseColor("#0282EF"));
				holder.textView.setTextColor(Color.parseColor("#FFFFFF"));
				holder.icon.setBackgroundColor(Color.parseColor("#0282EF"));
				convertView.setBackgroundColor(Color.parseColor("#0282EF"));
			}else{
				holder.textView.setBackgroundColor(Color.parseColor("#000000"));
				holder.textView.setTextColor(Color.parseColor("#FFFFFF"));
				holder.icon.setBackgroundColor(Color.parseColor("#000000"));
				convertView.setBackgroundColor(Color.parseColor("#000000"));
			}
			
			// Checks the disk for every row drawn; as a side effect IsDownloaded deletes files
			// under 10 bytes.
			if (CheckDownLoad(position).equals("null") == false) {
				holder.icon.setImageResource(R.drawable.icon_save); 
			}else{
				holder.icon.setImageResource(R.drawable.icon_right);
			}			
			
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}
}	
	
	
	//===============比較快速ViewHolder=================
	public static class ViewHolder {
	    /**
	     * Views found once per inflated row and kept in its tag, so recycled rows skip
	     * findViewById.
	     */
	    TextView textView;
		ImageView icon;
	}

	// ===================== Back ==================================
	public void btn_back(View view) {
		// Closes this screen and returns to the one that started it.
		finish();
	}

	/**
	 * Opens settings; onStart rereads any changes on return.
	 */
	public void btn_config(View view) {
		Intent intent = new Intent();
		intent.setClass(E03menu.this, b02config.class);
		this.startActivity(intent);
	}
   
    /**
     * Downloads a URL to a file in the background, broadcasting progress as it goes; the
     * parameters are URL, file name, directory and batch flag, and the result is 1 for success and
     * 0 for failure.
     */
    class download_AsyncTask extends AsyncTask<String, Boolean, Integer> {
        String  batchDOWN; 
       
        @Override
        protected Integer doInBackground(String... sSaveFile) { // 輸入的字串亦為 download_AsyncTask().execute(fileXX);
            String sURL = sSaveFile[0];
            String fileSTORE = sSaveFile[1];
            String dirSTORE = sSaveFile[2];
            batchDOWN = sSaveFile[3];
            
            // The flag only changes the label sent as Mp3SaveName.
            if (batchDOWN.equals("1")) { //batch download 
              download_SaveName = "Batch Download: " + sSaveFile[1];
            }else{
              download_SaveName = "Download: " + sSaveFile[1];
            }
            
            URL url = null;
            File file1 = null;
            // With a directory, a file already there of 10 bytes or more is reused without
            // downloading; smaller ones are deleted as incomplete.
            if (dirSTORE.length() > 0) {
              File ulFile = new File(dirSTORE);
              ulFile.mkdirs(); //make dirs
              file1 = new File(dirSTORE, fileSTORE); // 範例:    new File( "/mnt/sdcard/MUSIC/", "d01.mp3");
              if (file1.exists()) {
                if (file1.length() < 10) {
                  file1.delete();
                }else{
                  download_SavedFile = file1.toString();
                  return 1;
                } 
              }
            }
            try {
               url = new URL(sURL);
            } catch (MalformedURLException e0) {
                e0.printStackTrace();
            }
            InputStream input ;
            OutputStream output;
            byte data[];         
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Content length from the response header, used as the divisor for progress.
                int fileSize = conn.getContentLength(); //的到檔案大小
                input = new BufferedInputStream(conn.getInputStream());
                
                if (dirSTORE.length() > 0) {
                  output = new FileOutputStream(file1); 
                }else{
                  if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
                  output = openFileOutput(fileSTORE, Context.MODE_PRIVATE);  
                  }else{ 
                    output = openFileOutput(fileSTORE, Context.MODE_PRIVATE); 
                  }
                }
                data = new byte[1024];
                int total = 0;
                int count;
                while ((count = input.read(data)) != -1) { 
                    output.write(data, 0, count);
                    total += count;
                    // Integer percentage, e.g. 512 of 2048 bytes gives 25.
                    download_status_int = (int)((total*100)/fileSize); // 當前位元儲存/位元大小
					//更新下載進度
					sendBufferingBroadcast();
                } 
                input.close();
                output.flush();
                output.close();
                
            } catch (IOException e1) {
                e1.printStackTrace(); 
                return 0;
            }

            // The directory case yields a full path; the internal case yields only the file name,
            // which onCreate_Second opens with openFileInput.
            if (dirSTORE.length() > 0) {
              download_SavedFile = file1.toString();
            }else{
              download_SavedFile = fileSTORE;
            }
            
            return 1;
        }

        @Override
        protected void onPostExecute(Integer i) {
            
			// Runs on the UI thread and hides the progress display whether the download worked or
			// not.
			sendBufferCompleteBroadcast(); //下載完成訊息
            System.out.println("download_SavedFile  " + download_SavedFile);
            if(i == 1){
              System.out.println("DownLoad: OK....");       
            }else{
              System.out.println("DownLoad: FAIL..");
            }           
            // The list is loaded in both cases; on failure onCreate_Second falls back to any older
            // internal copy or to the bundled asset.
            onCreate_Second(download_SavedFile);
            
            if (batchDOWN.equals("1")) { // batch download
            }
        }
    }	
	
	
	/**
	 * Sends buffering "1" with the current percentage and download label.
	 */
	private void sendBufferingBroadcast() {
		bufferIntent.putExtra("buffering", "1");
		bufferIntent.putExtra("StatusValue", String.format("%d", download_status_int) );
        bufferIntent.putExtra("Mp3SaveName", download_SaveName );		
		sendBroadcast(bufferIntent);
	}		

	/**
	 * Sends buffering "0"; the earlier StatusValue and Mp3SaveName extras stay on the reused
	 * intent.
	 */
	private void sendBufferCompleteBroadcast() {
		bufferIntent.putExtra("buffering", "0");
		sendBroadcast(bufferIntent);
	}

}
