/*
 * Shows a menu list read from the bundled tra_menu_01.plist, remembers which row was tapped, and
 * opens the screen that belongs to that row. Row 3 also picks one day's entry from a monthly
 * plist, saves it, and opens either the player or the text view. Settings are name/value rows in
 * the FIELDS table of b02config.db, written with INSERT OR REPLACE so each name keeps one value.
 * onStart reads them through getConfig, rebuilds the list with showList, and then purchase_check
 * decides whether the text/play toggle is shown. The date buttons move acc_date by whole days and
 * redraw the list, so the labels of rows 1 and 3 change with them.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class d00menu    extends ListActivity {
    
    /**
     * Filled in showList with one title per plist row; rows 1 and 3 are built by String.format
     * with a date.
     */
    private String[] TitleOfArray = null;
    
    /**
     * The app's internal files directory, set in onCreate.
     */
    private String MEDIA_PATH;
    
	// 選取
	private static final int unusePOSITION   = 9999;		// 不使用
	/**
	 * Last tapped row as read back by getConfig; while it stays 9999 no list position equals it,
	 * so getView highlights no row.
	 */
	private int d00position = unusePOSITION;
 			
	private DBOpenHelper helper = null;
    private SQLiteDatabase db = null;
	private static final int dbVERSION = 1;
	private static final String dbDBNAME = "b02config.db";
	
	// 記錄日期
	private int acc_date = 0;
	
	/**
	 * Default text size until getConfig finds a stored var_FONT_SIZE row; getView applies it to
	 * both text views of a row.
	 */
	private int var_FONT_SIZE =15;
	
    // 主按鈕之存檔
    private ImageButton		btn_text_play=null;
    /**
     * Saved as the var_text_play row; purchase_check sets it back to 0 and stores that whenever
     * its check does not match.
     */
    private int	var_text_play =0;          // 0:播放，1:文字

    /**
     * Set to the files directory in onCreate; getConfig only logs the stored store_extsd_path
     * value and does not change this field.
     */
    private String store_extsd_path;


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// The position is saved first, as text, so the highlight and scroll survive; getConfig
		// turns it back into an int with Integer.parseInt.
		String upd_sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'd00position' ,  '" + String.valueOf(position) +  "' )";
		db = helper.getWritableDatabase();
		db.execSQL(upd_sql);
		System.out.println(upd_sql);
		db.close();
		
		Intent intent = new Intent();
		
	    if (position == 0) { intent.setClass(this,c01menu.class);}
	    if (position == 1) { intent.setClass(this,d01menu.class);}
	    if (position == 2) { intent.setClass(this,E01menu.class);}
	    if (position == 3) { 
	    	// getToday returns "MM-dd", so characters 0-1 are the month and 3-4 the day: with
	    	// acc_date 0 on 07-15 this gives month "07" and day "15".
	    	String sDate;
	    	sDate = getToday(acc_date);     
	    	
	        String month = sDate.substring(0,2);  ////月
	        String day = sDate.substring(3,5);  //// 日	       
	        
	        // Parsing and re-padding keeps two digits, so month "07" gives the file name
	        // tra_daily_07.plist.
	        String formattedString = String.format("%02d", Integer.parseInt(  month ) );
	        String fileName = "tra_daily_"+formattedString+".plist";
	        
	      System.out.println(fileName );
	      
	      // 讀 plist 檔案
	      NSDictionary rootDict = null;
	      try {
	    	  rootDict = (NSDictionary) PropertyListParser.parse ( getAssets().open(fileName)  );
	      } catch (Exception e) {
	           e.printStackTrace();
	           Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗",Toast.LENGTH_LONG).show();
	      }  
	      
	      
	      	// 取第 (day) 個 key	            
	      	String[] dictKeys = rootDict.allKeys();	    
			
			// The day number minus one is used as an index into allKeys: day 15 reads
			// dictKeys[14], so the monthly dictionary needs at least as many keys as the month has
			// days.
			NSArray subitem  = (NSArray) rootDict.objectForKey( dictKeys[Integer.parseInt( day ) - 1 ]);
			
			// The day's array is written as an XML plist to a private file named by this string
			// resource; MODE_PRIVATE replaces whatever an earlier pick wrote there.
			String readPlist = getString(R.string.a01toa02_plist);	     
	        OutputStream outStream;
	        try {
	        	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {    
	        		outStream = openFileOutput(readPlist ,Context.MODE_PRIVATE); 
	        	}else{
	        		outStream = openFileOutput(readPlist ,Context.MODE_PRIVATE); 
	        	}
	        	outStream.write(  subitem.toXMLPropertyList() .getBytes() );
	            outStream.close();       
	          }catch(Exception e){
	            e.printStackTrace();
	          } 
	        
    		// -----------------------------------------------------------------------------
            // 儲存 資料庫資料
    		// -----------------------------------------------------------------------------
    		db = helper.getWritableDatabase();
    		String ins_sql;
    		// Records the chosen key as PlayTitleSTR and resets PlayIndexID to 0, so the next
    		// screen starts from the day's first entry.
    		ins_sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayTitleSTR' ,  '" + dictKeys[Integer.parseInt( day ) - 1 ] +  "' )";
    		db.execSQL(ins_sql);
    		System.out.println(ins_sql);
    		
    		ins_sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( '" + "PlayIndexID" + "' ,  '" + "0" + "' )";
    		db.execSQL(ins_sql);
    		System.out.println(ins_sql);
    		

    		db.close();  // 關閉資料庫物件
    		// Stops b05PlayService before the new day's list opens.
    		stopService(new Intent(d00menu.this , b05PlayService.class));
    		// PLAY 直接進文字模式
    		if (var_text_play == 1) {
    			Intent b04 = new Intent();
    			b04.setClass(this, b04ShowText.class);   
    	            			
    			// Each entry of the day's array is itself an array: element 0 with its first four
    			// characters dropped becomes CHAP_NAME, and element 3 becomes CHAP_VERS.
    			NSArray firstEntry = (NSArray) subitem.objectAtIndex( 0 ); 
    			NSDictionary rootDict2 = new NSDictionary();   
    			// The whole day's array goes under the key PlayIndexID and is passed on as the XML
    			// string OutDict.
    			rootDict2.put("PlayIndexID", subitem);
    			
    			String PlayTitleSTR =firstEntry.objectAtIndex(0).toString().substring(4) ;
    			String TitleCHT =firstEntry.objectAtIndex(3).toString();
	            Bundle b01Bundle = new Bundle();
	            b01Bundle.putString("CHAP_NAME", PlayTitleSTR);
	            b01Bundle.putString("CHAP_VERS", TitleCHT);
	            b01Bundle.putInt("PlayIndexID", 0);            
	            b01Bundle.putString("OutDict", rootDict2.toXMLPropertyList().toString());	            
	            
	            b04.putExtras(b01Bundle);		
				startActivity(b04);
				// Returns here because b04 has already been started, so the startActivity at the
				// end of the method is skipped.
				return ;
    		
    		}else{
    			// Otherwise the shared intent is pointed at b03player and started at the end of
    			// the method.
    			intent.setClass(this,b03player.class);
    		}
	    
	    }    
	    if (position == 4) { intent.setClass(this,s00search.class);}    
	    if (position == 5) { 
	    	intent.setClass(this,a04book.class);
	    }    
	    if (position == 6) { intent.setClass(this,B10note.class);}
	    if (position == 7) { intent.setClass(this,c10menu.class);}
		
	    if (position == 80) {
	    	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=tfkyweLr4G0"));
	    }
	    
	    
	    if (position == 8) { intent.setClass(this,D04moreapps.class);}
	    
	    
	    if (position == 100) {
	    	intent.setClass(this,d03webpage.class);
	    }
	    
	    
	    startActivity(intent);
	  
	}

    /**
     * Subtracts the argument times one day from the current time and formats the result as MM-dd.
     * DAY_IN_MILLIS is a long, so the product is computed as a long. Example: 2 on 03-01 of a
     * non-leap year returns "02-27", and a negative argument gives a later date.
     */
    public String getToday( int Weeks )   
	{      
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("MM-dd");  
        long getDay =  System.currentTimeMillis() -  ( Weeks * DateUtils.DAY_IN_MILLIS );   //86400000 為一天
        String getnow =  sdfDateTime.format(  new Date( getDay )  ); 

        return getnow;     
	}	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        MEDIA_PATH = this.getFilesDir().getPath();
		store_extsd_path = MEDIA_PATH;
                
        System.out.println("d00menu.java");      

		// Android needs the custom title feature to be requested before setContentView, and
		// setFeatureInt then sets the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.d01menu);		
 
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.my_title_date);                  
		
		// 主按鈕
		btn_text_play = (ImageButton) findViewById(R.id.btn_text_play);
    	
    	
    	// ---------------------------------------------------    	
    	// 連接資料庫    	
    	// ---------------------------------------------------    	
    	helper = new DBOpenHelper(d00menu.this,dbDBNAME, null, dbVERSION);

    }

    /**
     * Item ids 0 and 1 are the ones onOptionsItemSelected maps to the about and settings screens.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 印出選單，設定按鈕順序
		menu.add(0, 0, 0, getText(R.string.str_about));
		menu.add(0, 1, 1, getText(R.string.str_setting));
		
		return super.onCreateOptionsMenu(menu); 		

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        switch (item.getItemId()) {
	        case 0 : {				
		    	intent.setClass(this,b01about.class);
		    	startActivity(intent);
			}	
		break;
		
		case 1: {	
			intent.setClass(this,b02config.class);
			startActivity(intent);
		}	
			break;
		}	
        
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs each time the screen comes back, so values changed on the settings or other screens are
     * read again. getConfig comes before showList so the font size and stored row are current.
     * purchase_check runs last and can hide the toggle and reset var_text_play.
     */
    @Override
	protected void onStart() {

		super.onStart();
		getConfig();
		
    	showList();
    	// ---------------------------------------
    	// 主按鈕
    	// ---------------------------------------                
        if (var_text_play == 1) {
    	    btn_text_play.setImageResource(R.drawable.icon_sw_text );       	
        }else{        	
    	    btn_text_play.setImageResource(R.drawable.icon_sw_play   );
        }
    	
    	purchase_check();
	
    }
    /**
     * Calls b03player.purchase_info to load the stored purchase data, then compares
     * b03player.isBuyTEXT with the MD5 of the device's ANDROID_ID followed by SKU_PREMIUM. If they
     * match, the toggle is shown. Otherwise it is hidden and var_text_play 0 is stored, so row 3
     * opens the player.
     */
    public void purchase_check() {
		// -----------------------------------------------------------------------------
		// 重要變數：isBuyTEXT , 購買資訊還原後的檢查值 (MD5)
		// -----------------------------------------------------------------------------
		// 取出購買資訊
		b03player.purchase_info( getFilesDir().getPath() );		
		// 取出裝置ID

    	String android_id =  Settings.Secure.getString(getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID )  ; 
    	String account = DCSTools.SKU_PREMIUM;
    	// 計算 MD5
    	String md5str = android_id + account;
    	byte[] bytesOfMessage = md5str.getBytes();	

    	String md5id = DCSTools.getMD5( bytesOfMessage  );   

    	if ( b03player.isBuyTEXT.equals(md5id ) ){
    		btn_text_play.setVisibility(View.VISIBLE);    		
    	}else{
    		btn_text_play.setVisibility(View.INVISIBLE);
    		var_text_play = 0;
    		String upd_sql;
    		upd_sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( '" + "var_text_play" + "' ,  '" + var_text_play + "' )";
    		db = helper.getWritableDatabase();
    		db.execSQL(upd_sql);
    		db.close();  // 關閉資料庫物件
    	}

		 
    }
    
    /**
     * Each element of the menu plist is an array whose element 0 becomes the row title and element
     * 1 the info text. Rows 1 and 3 get a date appended. After building the rows, it reloads
     * settings, sets a new adapter and scrolls to the stored row.
     */
    public void showList()  {
    	
    	
    	// 讀 plist 檔案
        NSArray menuList = null;        
        try {
            Locale getL = Locale.getDefault();            
 
    		if ( getL.equals( Locale.SIMPLIFIED_CHINESE  ) ){
        		menuList = (NSArray) PropertyListParser.parse ( getAssets().open("tra_menu_01.plist")  );
        		
    		}else{ 
        		menuList = (NSArray) PropertyListParser.parse ( getAssets().open("tra_menu_01.plist")  );
    		}   
    		
        } catch (Exception e) {
             e.printStackTrace();
             Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗",Toast.LENGTH_LONG).show();
        }  
        
        String UseTit2;
        String acc_toaday;
    	// UseTit2 is always today's date, while acc_toaday follows acc_date. With acc_date 1 on
    	// 07-15, row 1 shows 07-15 and row 3 shows 07-14.
    	UseTit2 = (String) DateFormat.format("MM-dd", Calendar.getInstance().getTime() );    	    	
    	acc_toaday = getToday( acc_date  );
        
        ArrayList<rowdata> list = new ArrayList<rowdata>();

        for (int i=0; i < menuList.count(); i++  ) {       	
            NSArray a2 =  (NSArray) menuList.objectAtIndex(i);
            
        	String SortName = a2.objectAtIndex(0).toString();
        	if (i == 1 || i == 3) {
	        	if ( i==1 ){SortName += " " + UseTit2; }// 月
	        	if ( i==3 ){SortName += " " + acc_toaday ; }// 日
        	}
            
            list.add (new rowdata(SortName, a2.objectAtIndex(1).toString() ));
        }        
 	    
        // 增加主List中的每個節點---------------------------------
        TitleOfArray = new String[menuList.count() ];
        // 進入字典
    	for (int i=0; i < menuList.count(); i++  ) {
    		
    		if ( i==1 || i==3    ) {

    		    // The element's string form is used as the format pattern, with the date as its
    		    // only argument.
    		    if (  i==1 ) {TitleOfArray[i] = String.format(  menuList.objectAtIndex(i).toString(), UseTit2); }// 月;
    			if (  i==3 ) {TitleOfArray[i] = String.format(  menuList.objectAtIndex(i).toString(), acc_toaday       ); }// 日;
    			
    		}else{
    			TitleOfArray[i] = menuList.objectAtIndex(i).toString();	
    		}

    	}
        
    	// 取設定
    	getConfig();

    	
    	// adapter 用日期
	    setListAdapter(new MyCustomAdapter(this, R.layout.row01a, list));	    
	    
	    System.out.println("onStart()，d00position"+ String.valueOf(d00position) );

    	// Puts the row above the stored one at the top, so the highlighted row appears second:
    	// stored row 5 scrolls to 4.
    	setSelection( d00position    -1 );    	
    	
    }    

	
	/**
	 * Reads only four names. A name with no row leaves its field at the value it already had, such
	 * as 15 for the font size. Numeric values go through Integer.parseInt.
	 */
	public void getConfig()    {  
		// 依需求連接資料庫
		String query = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN " +		
				"( 'd00position' , 'var_FONT_SIZE' , 'var_text_play' , 'store_extsd_path' )";  
		String data0 = null, data1 = null;			
		
		db = helper.getWritableDatabase();

		// 如果資料庫無法開啟，印出Log提示，並離開getConfig()
		if(!db.isOpen()){
			System.out.println("讀取失敗，getConfig");
			return;
		};

		// 建立Cursor物件，透過查詢資料庫後的結果資料集合放進Database Cursor
		Cursor cursor = db.rawQuery(query,null);
		
		while (cursor.moveToNext()) {
		// 取得欄位索引
		int column0 = cursor.getColumnIndex("FIELD_NAME");
		int column1 = cursor.getColumnIndex("FIELD_DATA");			
		
			data0 = cursor.getString(column0);
			data1 = cursor.getString(column1);
			
			if ( data0.equals("d00position")) {
	            d00position = Integer.parseInt( data1 );   
	            System.out.println("getConfig (d01) d00position: " + data1  );
			}		
			
			if ( data0.equals("var_FONT_SIZE")) {
				var_FONT_SIZE = Integer.parseInt( data1 );        	        	
			}		
			
		    if ( data0.equals("var_text_play"))    {
			    	var_text_play  = Integer.parseInt( data1 );            		
		    }
		    if ( data0.equals("store_extsd_path"))    {
			    System.out.println("getConfig (b03) store_extsd_path: " + data1  );                
		    }
		}
		// The cursor is closed before the database so the database is not closed under an open
		// result set.
		cursor.close();	
		db.close();				
		
	}   	    
	/**
	 * Ends this activity and returns to the previous screen.
	 */
	public void btn_back(View view) {
		
		finish();		
		
	}	    
	
	
	/**
	 * Adds one day because getToday subtracts acc_date, so going from 0 to 1 shows yesterday's
	 * date on row 3.
	 */
	public void btn_date_pre(View view) {    	
		System.out.println("btn_date_pre");
		acc_date = acc_date + 1;		
    	showList();    	
	}    
	/**
	 * Takes one day off, and below 0 this moves to dates after today.
	 */
	public void btn_date_nex(View view) {    	
		System.out.println("btn_date_nex");
		acc_date = acc_date - 1;		
    	showList();    	
	}    	
	/**
	 * Goes back to today's date.
	 */
	public void btn_date_rst(View view) {
		System.out.println("btn_date_rst");
		acc_date = 0;
    	showList();
	}    	
	
	/**
	 * Opens the settings screen directly, the same target as options item 1.
	 */
	public void btn_config(View view) {
		
		Intent setting = new Intent();
		setting.setClass(this, b02config.class);    														
		startActivity(setting);
	}
	
	/**
	 * Switches between 0 (play) and 1 (text), changes the icon to match, and saves the value at
	 * once. Switching to text also stops b05PlayService.
	 */
	public void btn_text_play(View view) {		
    	    
	        if (var_text_play == 0) {
	    	    btn_text_play.setImageResource(R.drawable.icon_sw_text );       
	    	    var_text_play = 1;
	    	    
	    	    stopService(new Intent(d00menu.this,b05PlayService.class));		
	    	    
	    	    
	        }else{
		    	    btn_text_play.setImageResource(R.drawable.icon_sw_play);
		    	    var_text_play = 0;			          	    	    
	        }
	        
    		db = helper.getWritableDatabase();
    		String upd_sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'var_text_play' ,  '" + String.valueOf(var_text_play) +  "' )";    		
    		db.execSQL(upd_sql);
    		System.out.println(upd_sql);  
    		db.close();    		    		
	}	
	
    /**
     * Keeps the three views of a row_c01b row in the view's tag, so a recycled row skips
     * findViewById.
     */
    public static class ViewHolder {
        public TextView labTXT;
        public ImageView  labImage;
        public TextView labCHT;
    }	    
	
	
	
	
 // ----------------------------------------------------------------------------------
    // 單節點多重資料類別
    // ----------------------------------------------------------------------------------
    public class rowdata
    {
    	/**
    	 * Holds the plist entry's first string, with a date appended for rows 1 and 3; infotext
    	 * holds its second string.
    	 */
    	private String     title;
    	private String     infotext;

    	public rowdata(String Title, String text )
    	{
    		title      = Title;
    		infotext   = text;
    	}
    	public void setTitle(String Title){
			this.title=Title;
		}
    	public void setInfotext(String text){
			this.infotext=text;
		}
		public String getTitle(){
			return title;
		}
		public String getInfotext(){
			return infotext;
		}
		
    }
 
    
 // ----------------------------------------------------------------------------------
    // 重要!!! 客製化list小圖--
    // ----------------------------------------------------------------------------------
    public class MyCustomAdapter extends ArrayAdapter<rowdata> {
	 
	  private Context mContext;
	  private int mResource;	  
	  
	  /**
	   * getView inflates row_c01b itself, so the resource given here is only passed to
	   * ArrayAdapter.
	   */
	  public MyCustomAdapter(Context context, int resource, ArrayList<rowdata> objects) {
	   super(context, resource, objects);
	    mContext = context;	 
	   mResource = resource;
	   
	  }	 
	  /**
	   * Every row reports enabled, so every row can be tapped.
	   */
	  @Override
	  public boolean isEnabled(int position) {
	    return true;
	  }	 
	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {	    
		  
	      final String title    	 = getItem(position).getTitle();
	      final String infotext  	 = getItem(position).getInfotext();	    
    	  
		  ViewHolder viewHolder;		  
		  if (convertView == null){
			  convertView = getLayoutInflater().inflate(R.layout.row_c01b , parent, false);     	          
   		      viewHolder = new ViewHolder();		          
   		      viewHolder.labTXT = (TextView)convertView.findViewById(R.id.weekofday);      
   		      viewHolder.labCHT = (TextView)convertView.findViewById(R.id.textChina);      		          
   		      viewHolder.labImage   = (ImageView) convertView.findViewById(R.id.icon);		         
   		      
   		      convertView.setTag(viewHolder);              
		  }else{
              viewHolder = (ViewHolder) convertView.getTag();
          }		  
		  
		  
			// 註解點選的項目
		  	if (position  == d00position) {
					viewHolder.labTXT.setBackgroundColor  (   Color.parseColor ("#0282EF")        );							
					viewHolder.labTXT.setTextColor        (   Color.parseColor ("#FFFFFF")        );					
					convertView  .setBackgroundColor  (   Color.parseColor ("#0282EF")        );					
					viewHolder.labImage  .setBackgroundColor  (   Color.parseColor ("#0282EF")        );					
		  	}else{
		  			// Sets colours again for rows that are not selected because a recycled view
		  			// may still carry the blue highlight of another position.
		  			viewHolder.labTXT.setBackgroundColor  ( Color.parseColor ("#000000") );
					viewHolder.labTXT.setTextColor        ( Color.parseColor ("#FFFFFF") );
					convertView  .setBackgroundColor  ( Color.parseColor ("#000000") );					
					viewHolder.labImage  .setBackgroundColor  (   Color.parseColor ("#000000")        );
					
		  	}  
		  	
		    // The same stored size is used for both text views of the row.
		    float FontSize = var_FONT_SIZE ;     		  		
			viewHolder.labTXT.setTextSize(  FontSize  );			
			
			// labTXT shows the info text and labCHT the title, the reverse of the order the
			// rowdata fields are filled.
			viewHolder.labTXT  .setText(infotext); 
			viewHolder.labCHT   .setTextSize ( FontSize );     

			viewHolder.labCHT  .setText( title ); 
			// Set last, so the yellow text colour replaces the white set above on both highlighted
			// and normal rows.
			viewHolder.labTXT.setTextColor        (   Color.parseColor ("#FFFF00")        );					

					    	    		
			return convertView;			  
	      
	  }
	}	    
    
}
