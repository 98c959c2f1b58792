/*
 * Shows the chapter list of one book, read from a bundled plist asset picked by the a01position
 * extra, and opens the audio player or the text view for the tapped chapter. Each plist row is an
 * array: element 0 is the title (its first four characters are dropped for display), element 1 is
 * a URL template, element 2 is a comma-separated relative file path and element 3 is passed on as
 * CHAP_VERS. onCreate parses the asset once, and every onStart rereads settings from the FIELDS
 * table, rebuilds the list and checks the premium state. Taps, deletes and the mode button write
 * their state back to FIELDS for the next screen or the next visit.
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
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class c02menu extends ListActivity {
    
	private String MEDIA_PATH ;

	/**
	 * Parsed plist rows, indexed by list position. DeleteRowFile, CheckDownLoad and
	 * onListItemClick all read rows from it.
	 */
	private NSArray		rootArray = null;
	/**
	 * Raw row titles, still carrying their four-character prefix, which is cut off at display
	 * time.
	 */
	private String[]	TitleOfArray = null;
	

	private static final String dbDBNAME  = "b02config.db";
	private static final int dbVERSION = 1 ;
	/**
	 * Marker for "no stored position"; a02position keeps it until getConfig finds an a02position
	 * row.
	 */
	private static final int unusePOSITION = 9999 ;
	private int a01position = unusePOSITION ;
	/**
	 * Last chosen chapter index, loaded from FIELDS; the adapter highlights the row that equals
	 * it.
	 */
	private int a02position = unusePOSITION ;
	private int var_FONT_SIZE = 15 ;
	/**
	 * Static, so it keeps the book title after this activity ends; onListItemClick stores it as
	 * PlayTitleSTR.
	 */
	private static String TitleSTR;
	private DBOpenHelper DBhelper = null;
	private SQLiteDatabase db = null;

	
	/**
	 * Only the value "1" lets IsDownloaded look for saved files; any other value makes every row
	 * count as not downloaded.
	 */
	private static String saveToSDCard = "0" ;
	private static String AudioServer = "media.example";
	
	private ImageButton btn_text_play = null ;
	/**
	 * 1 means a tap opens the text view and 0 means it opens the audio player; persisted under
	 * var_text_play.
	 */
	private int var_text_play = 0 ;
	/**
	 * Base directory for saved audio files, set to the app's private files directory in onCreate.
	 */
	private String store_extsd_path;
	/**
	 * Row picked by the last long press, read later by the delete dialog callbacks.
	 */
	private int edit_position = 0 ;
	
	ListView lstChpNode = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MEDIA_PATH = getFilesDir().getPath();
		store_extsd_path = MEDIA_PATH ;

		System.out.println("c02menu.java");
		Bundle bundle = this.getIntent().getExtras();
		// Integer.parseInt throws if the a01position extra is missing or not numeric.
		a01position = Integer.parseInt(bundle.getString("a01position"));
		TitleSTR = bundle.getString("TitleSTR");

		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a02menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_chap);
		TextView tvDay = (TextView) findViewById(R.id.title_txt);
		// Throws if TitleSTR has fewer than four characters.
		tvDay.setText(TitleSTR.substring(4));
		btn_text_play = (ImageButton)findViewById(R.id.btn_text_play);
		
		DBhelper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION); // db datebase
		
		// For example, a01position 3 opens "tra_book_03.plist".
		try (InputStream plistInput =  this.getAssets().open("tra_book_" + String.format("%02d", a01position ) + ".plist")) {
			rootArray = (NSArray) PropertyListParser.parse(plistInput);
		} catch(Exception e) { 
			e.printStackTrace();
		} 
		
		int rowNumber = rootArray.getArray().length;
		TitleOfArray = new String[rowNumber];

		// Keeps the full element-0 string of each row, so TitleOfArray[i] lines up with rootArray
		// row i.
		for (int i = 0; i < rowNumber; i++) {
			NSArray tmpArray = (NSArray) rootArray.objectAtIndex(i);
			TitleOfArray[i] = tmpArray.objectAtIndex(0).toString();
		}
		
		System.out.println("b04ShowText ---- LongPress ();");
		LongPress() ;

	}
	
	/**
	 * Attaches a long-press handler to the list. A long press on a row with a saved file opens the
	 * delete confirmation, and other rows consume the press and do nothing.
	 */
	public void LongPress(){
		lstChpNode = (ListView) findViewById(android.R.id.list);
		lstChpNode.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
								
				// CheckDownLoad returns the literal string "null" when no usable file exists.
				if(c02menu.this.CheckDownLoad(position).equals("null")) { 
					return true ; 
				}else {
					System.out.println("onItemLongClick position --> "+position);
					
					edit_position = position ;
					
					if( edit_position == position  ){
						MSGBOX_DeleteFile() ;
					}else {
						
						String[] items =  getResources().getStringArray(R.array.str_row_delete) ;
						final Dialog dialog = new Dialog(c02menu.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.b04showtext_diag);
										
					    
						ListView list = (ListView)dialog.findViewById(R.id.listExample);
						dialog.setCancelable(true);
						
						ArrayAdapter<String> listItemsArrayAdapter = new ArrayAdapter<String>( c02menu.this, android.R.layout.simple_list_item_1, items);	
						list.setAdapter(listItemsArrayAdapter);	
						dialog.show();
					    
						list.setOnItemClickListener(new AdapterView.OnItemClickListener(){	
							
							@Override public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {	 
								System.out.println("list.setOnItemClickListener --->> " + edit_position);
								dialog.dismiss();
								if(position == 0){
									DeleteRowFile(edit_position);
								}
							}	
						});	
						registerForContextMenu(list);
					}
					return true;
				}
			}
		});
		registerForContextMenu(lstChpNode);		
	}
	
	//詢問是否刪除之前儲存的檔案
	private void MSGBOX_DeleteFile() {
		// Asks before deleting. On confirm it stores the row as a02position, so the highlight
		// stays on it, then deletes the file and rebuilds the list.
		AlertDialog.Builder builder = new AlertDialog.Builder(c02menu.this);
		builder.setTitle(getString(R.string.str_prompt));
		builder.setMessage(getString(R.string.msg_DeleteFile))
		.setCancelable(false)
		.setPositiveButton( getString(R.string.str_DeleteFile) ,  new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
				
				String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a02position' ,  '" + String.valueOf(edit_position) + "' )" ;
				db = DBhelper.getWritableDatabase() ;
				db.execSQL(sql);
				System.out.println("保存頁面點選記錄:" + sql);
				
				DeleteRowFile(edit_position) ;
				onStart() ; //從新讀取播放清單
			}
		})
		.setNegativeButton( getString(R.string.str_cancel) , new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Deletes the saved audio file of a row and stores that row as a02position. For example,
	 * element 2 "B01,001.mp3" becomes store_extsd_path + "/B01/001.mp3".
	 */
	public void DeleteRowFile(int position) {
		NSArray tmpArray = (NSArray) rootArray.objectAtIndex(position);
				
		String RowFILE = tmpArray.objectAtIndex(2).toString() ;
		RowFILE = RowFILE.replace(",", "/"); 
		File f = new File(store_extsd_path + "/" + RowFILE);  
		if(f.exists()){
			f.delete() ;
		}
		
		db = DBhelper.getWritableDatabase() ;
		String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a02position' ,  '" + String.valueOf(position) + "' )" ;
		db.execSQL(sql);
		// onStart is called directly so the adapter is rebuilt and the row icon switches back.
		onStart() ; //從新讀取播放清單
	}
	
    @Override  
    public void onConfigurationChanged(Configuration newConfig) {  
    	super.onConfigurationChanged(newConfig);  
    }         

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
               
        // Item ids 0 and 1 are the cases handled in onOptionsItemSelected.
        MenuItem add1 = menu.add(0,0,0,getText(R.string.str_about));
        add1.setIcon(android.R.drawable.ic_menu_info_details);
        
        MenuItem add2 = menu.add(0,1,1,getText(R.string.str_setting));
        add2.setIcon(android.R.drawable.ic_menu_preferences);

        return super.onCreateOptionsMenu(menu);
    }

   
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {    	   
    	Intent  it = new Intent();  
    	
        switch (item.getItemId()) {

        case 0: it.setClass(c02menu.this, b01about.class);              startActivity(it); break;
        case 1: it.setClass(c02menu.this, b02config.class);  			startActivity(it); break;
        }
        return super.onOptionsItemSelected(item);
    }

    
    @Override
	protected void onStart() {
    	super.onStart() ;
    	getConfig() ;
		// Building a new adapter on every start makes icons, highlight and font size follow the
		// settings just reloaded by getConfig.
		setListAdapter(new MyCustomAdapter(this, R.layout.row01b, TitleOfArray));
		
		// Scrolls so the stored row is on screen. A stored 5 selects row 4, leaving one row above
		// it; a stored 0 selects row 0; 9999 skips scrolling.
		if( a02position < unusePOSITION ){
			if( a02position > 0){
				setSelection( a02position - 1 );
			}else {
				setSelection( a02position );
			}
		}
		
		if(var_text_play == 1) 
			btn_text_play.setImageResource(R.drawable.icon_sw_text); // 文字 
		else 
			btn_text_play.setImageResource(R.drawable.icon_sw_play); // 播放	
    	
    	// Runs last, so it can override the var_text_play just loaded and hide the mode button.
    	purchase_check() ;
    }
    
    /**
     * Calls b03player.purchase_info with the files directory, then compares b03player.isBuyTEXT
     * against the MD5 of ANDROID_ID joined with DCSTools.SKU_PREMIUM. A match, or book 1 or 40,
     * shows the text/audio switch. Otherwise the switch is hidden and text mode is turned off in
     * memory only.
     */
    public void purchase_check() { // 檢查高級功能是否購買
		b03player.purchase_info( getFilesDir().getPath()) ;
		String android_id =  Settings.Secure.getString( getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID ) ;
		String codeMD5 = DCSTools.getMD5( ( android_id+ DCSTools.SKU_PREMIUM).getBytes() ) ;
		
		// 已購買或特定書卷時才顯示 文字跟音檔功能 轉換按鈕
		if(b03player.isBuyTEXT.equals(codeMD5)  || a01position == 1 || a01position == 40 ){ 
			btn_text_play.setVisibility(View.VISIBLE);
		}else {
			btn_text_play.setVisibility(View.INVISIBLE);
			var_text_play = 0 ;
		}
	}
    
    /**
     * Reads the settings rows from FIELDS into fields. Only a02position, saveToSDCard,
     * MediaServer, var_FONT_SIZE and var_text_play change state. Numeric values go through
     * parseInt, which throws on non-numeric data. The database is closed at the end, and the other
     * methods reopen it through the helper.
     */
    public void getConfig() {
    	
    	String sqlSTR = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN " +
    			"( 'a02position' , " +
    				"'saveToSDCard_bat' , " + 
    				"'MediaServer' ,  " +
    				"'store_extsd_path' , " + 
    				"'saveToSDCard'  , " + 
    				"'var_FONT_SIZE' , " +
    				"'var_text_play' )" ;
		
    	db = DBhelper.getWritableDatabase() ;
    	// If the database is not open, the fields keep their previous values.
    	if(db.isOpen() == false){
    		System.out.println("讀取失敗，getConfig") ;
    		return ;
    	}
    	
		Cursor c = db.rawQuery(sqlSTR, null);
		String FIELD_NAME, FIELD_DATA;

		while (c.moveToNext()) {
			int _cFIELD_NAME = c.getColumnIndex("FIELD_NAME");
			int _cFIELD_DATA = c.getColumnIndex("FIELD_DATA");
			FIELD_NAME = c.getString(_cFIELD_NAME); 
			FIELD_DATA = c.getString(_cFIELD_DATA);
			
			if( FIELD_NAME.equals("a02position") ){
				a02position = Integer.parseInt(FIELD_DATA) ;
				System.out.println("getConfig (c02) a02position: " +  FIELD_DATA );
			}
			
			if( FIELD_NAME.equals("saveToSDCard") ){
				saveToSDCard = FIELD_DATA ;
				System.out.println("getConfig (c02) saveToSDCard: " +  FIELD_DATA );
			}
			
			if( FIELD_NAME.equals("MediaServer") ){
				AudioServer = FIELD_DATA ;
			}
			
			if( FIELD_NAME.equals("store_extsd_path") ){
				System.out.println("getConfig (c02) store_extsd_path: " +  FIELD_DATA );
			}
			
			if( FIELD_NAME.equals("var_FONT_SIZE") ){
				var_FONT_SIZE = Integer.parseInt(FIELD_DATA) ;
			}
			
			if( FIELD_NAME.equals("var_text_play") ){
				var_text_play = Integer.parseInt(FIELD_DATA) ;
			}
		}
		c.close() ;
		db.close() ;
    }
    
    /**
     * Renders each row with its number, title, download icon and highlight, using the outer
     * activity's fields at draw time.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {
			
		  public MyCustomAdapter(Context context, int textViewResourceId,String[] objects) {
			  
			  super(context, textViewResourceId, objects);
		  }

		  @Override
		  public boolean isEnabled(int position) {	  return true; } // 此處為false時 為停用 , 無法點選  
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		    ViewHolder holder = null;
		    // Inflates and caches the child views only for a new row view; recycled views reuse
		    // the ViewHolder stored in their tag.
		    if (convertView == null) {
		      LayoutInflater inflater = getLayoutInflater();
		      convertView = inflater.inflate(R.layout.row01b, parent, false);
		      holder = new ViewHolder();
		      holder.labTXT   = (TextView) convertView.findViewById(R.id.weekofday);
		      holder.labImage = (ImageView) convertView.findViewById(R.id.icon);
		      convertView.setTag(holder); }
		    else {
		      holder = (ViewHolder) convertView.getTag();
		    }
		    
		    // Both branches set colors, because a recycled view may still carry the highlight of
		    // another row.
		    if ( position == a02position ){
		    	holder.labTXT.setBackgroundColor(Color.parseColor("#87ceeb")); // 當操作 十六進位 字型色彩
			    holder.labTXT.setTextColor(Color.parseColor("#000000")) ;
		    }else {
		    	holder.labTXT.setBackgroundColor(Color.parseColor("#000000")); // 當操作 十六進位 字型色彩
		 	    holder.labTXT.setTextColor(Color.parseColor("#FFFFFF")) ;
		    }
		    
		    // This runs a file-system check for every row drawn, so the save icon matches what is
		    // on disk.
		    String  Image_STR = CheckDownLoad(position);
		   	if (Image_STR.equals("null")){
		    		holder.labImage.setImageResource(R.drawable.icon_right) ;
		   	}else {
		    		holder.labImage.setImageResource(R.drawable.icon_save) ;
		   	}    
			if ( position == a02position )
				holder.labImage.setBackgroundColor(Color.parseColor("#87ceeb"));
			else
				holder.labImage.setBackgroundColor(Color.parseColor("#000000"));
		    

		    // Row 0 with a stored title shows "1." followed by the title from its fifth character
		    // on.
		    holder.labTXT.setText(String.format("%d.", position + 1) + TitleOfArray[position].substring(4)) ;
		    holder.labTXT.setTextSize( var_FONT_SIZE ) ;
		    return convertView;
		  } 
	} 
	public static class ViewHolder {
		public TextView labTXT ;
		public ImageView labImage;
	}

  /**
   * Drops the first four characters of element 1, puts AudioServer in place of SERVERIP2, and
   * passes that with element 2 to IsDownloaded.
   */
  public String CheckDownLoad(int Ix){
	  NSArray tmpArray = (NSArray) rootArray.objectAtIndex(Ix);
	  String URL_mp3 = tmpArray.objectAtIndex(1).toString() ;
	  String checkFileMP3= tmpArray.objectAtIndex(2).toString() ;
	  checkFileMP3 = IsDownloaded( URL_mp3.substring(4).replace("SERVERIP2", AudioServer) , checkFileMP3 ) ;
	  return  checkFileMP3 ;
  }
   
  /**
   * Returns the absolute path of a saved file, or "null" when saving is off, the file is absent,
   * or it is under 10 bytes and so counts as a failed download and is deleted. For "B01,001.mp3"
   * the folder is the first three characters, "B01", and the name starts at index 4, "001.mp3".
   */
  public String IsDownloaded(String URL_mp3, String checkFileMP3) {
	  // 用 c02menu 判斷檔案是否下載 以控制 圖庫圖示
	  if(!saveToSDCard.equals("1")){ System.out.println("saveToSDCard.equals(0)") ; return "null" ; }
	  String Download_folder = checkFileMP3.substring(0, 3) ;
	  File f2 = new File(store_extsd_path + "/" + Download_folder);
	  final  File f3 = new File(f2,  checkFileMP3.substring(4, checkFileMP3.length())) ;
	  if(f3.exists()){
		  if(f3.length() < 10){
			  // 檔案過小視為下載失敗, 刪除
			  try {
				  f3.delete();
			  } catch (Exception e) {
				  Toast.makeText(c02menu.this, "Delete File Fail " + f3.toString(), Toast.LENGTH_SHORT).show();
			  }
			  return "null" ;   
		  }else {
			  return f3.toString() ;
		  }
	  }else {
		  return "null" ; 
	  }
  }
    
  /**
   * Opening a chapter writes the whole book plist to the private file named by a01toa02_plist. It
   * records the title, chapter index and list position in FIELDS, stops b05PlayService, then
   * starts the text or the audio screen.
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
        
	  OutputStream out;
	  
	  String file_a01toa02 = getString(R.string.a01toa02_plist) ;
	  
		try { // 當 點出聽經,利用 plist 代入內文 代入 b04ShowText
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) { // android 6.0 + 
				out = c02menu.this.openFileOutput(file_a01toa02, Context.MODE_PRIVATE);
			} else {
				out = c02menu.this.openFileOutput(file_a01toa02, Context.MODE_PRIVATE);
			}
			// The whole book is written, not just the tapped row, so the next screen receives the
			// full chapter array.
			out.write(rootArray.toXMLPropertyList().getBytes());
			out.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

        db = DBhelper.getWritableDatabase() ;
        
        // 紀錄 此時要播放的 書籍 標題 --> PlayTitleSTR
        String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayTitleSTR' ,  ? )" ;
    	// The title goes in as a bound parameter, so quotes inside it do not break the statement.
    	db.execSQL(sql, new Object[] { c02menu.TitleSTR });
    	System.out.println(sql);
        
        // 紀錄此時播放的卷章索引 --> PlayIndexID
        sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayIndexID' ,  '" + String.valueOf(position) + "' )" ;
    	db.execSQL(sql);
    	System.out.println(sql);

    	// 紀錄 此時打開的 卷章索引, 下次開啟 c02 時用來定位清單
    	sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a02position' ,  '" + String.valueOf(position) + "' )" ;
    	db.execSQL(sql);
    	System.out.println("保存頁面點選記錄:" + sql);
    	
    	db.close();
    	
        // 停止 b05PlayService 服務
        Intent intent01 = new Intent(this, b05PlayService.class);
        // Stops any running playback before the next screen starts.
        stopService(intent01);
        
        if(var_text_play == 1 ){
        	// 跳出到聽經文字檔
            Intent  it = new Intent(); 
            it.setClass(c02menu.this, b04ShowText.class);
            NSArray tmpArray = (NSArray) rootArray.objectAtIndex(position);
            
            NSDictionary OutDict = new NSDictionary();
            // Wraps the chosen row under the key PlayIndexID and sends it to b04ShowText as XML
            // text in the OutDict extra.
            OutDict.put("PlayIndexID", tmpArray);
            
            
            String chapName = tmpArray.objectAtIndex(0).toString().substring(4) ; 
            String chapVers = tmpArray.objectAtIndex(3).toString(); 
            
    	    Bundle bundleOUT = new Bundle();
    	    bundleOUT.putString("CHAP_NAME", chapName);
    	    bundleOUT.putString("CHAP_VERS", chapVers);
    	    bundleOUT.putInt("PlayIndexID", position);
    	    bundleOUT.putString("OutDict",  OutDict.toXMLPropertyList().toString());
    	    it.putExtras(bundleOUT);        
            
            startActivity(it);
        }else  {   
	    	// 跳出到音檔播放點
	        Intent  it = new Intent();  
	        it.setClass(c02menu.this, b03player.class);
	        startActivity(it);
        }
  }

  /**
   * Reads the stream to its end in 1 KB chunks, closes the stream and decodes the bytes with the
   * platform default charset.
   */
  public String read(InputStream inStream) throws IOException {
    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int len = -1;
    while ((len = inStream.read(buffer)) != -1) {
      outStream.write(buffer, 0, len);
    }
    byte[] data = outStream.toByteArray();
    outStream.close();
    inStream.close();
    return new String(data);
  }

  public void btn_back(View v) {      finish();}  
  public void btn_config(View v) { 
	  Intent  it = new Intent();  
	  it.setClass(c02menu.this, b02config.class);              
      startActivity(it); 
  }
  
  /**
   * Flips between audio and text mode, changes the icon and saves the new value. Entering text
   * mode also stops b05PlayService.
   */
  public void btn_text_play(View v) {
	  if(var_text_play == 0 ) { // 音檔
		  btn_text_play.setImageResource(R.drawable.icon_sw_text); // 文字
		  var_text_play = 1 ;
		
		  Intent intent01 = new Intent(this, b05PlayService.class);
	      stopService(intent01);
		  
	  }else { // 文字
		  btn_text_play.setImageResource(R.drawable.icon_sw_play); // 播放
		  var_text_play = 0 ;
	  }
	  
	  db = DBhelper.getWritableDatabase() ;
      String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'var_text_play' ,  '" + String.valueOf(var_text_play) + "' )" ;
	  db.execSQL(sql);
	  System.out.println(sql);
	  db.close();
  }
  
}
