/*
 * Builds a sectioned list of Bible books and their chapters from a plist asset, picked by the
 * system locale. It remembers the last tapped row and the font size in an SQLite FIELDS table, and
 * opens c02menu for the chosen chapter. onCreate parses the plist into listdata and three arrays
 * indexed by list position: sectionOfposition, TitleOfLocal and TitleOfArray. onStart then reloads
 * the saved settings, sets the adapter and scrolls, and getView reads those arrays row by row.
 * These arrays must stay aligned with listdata, because the adapter's row count comes from
 * listdata while each row's content comes from the arrays.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

public class c01menu extends ListActivity {

	private NSDictionary rootDict = null;
	private String names1ST[] = null;
	private String names2nd[] = null;

	private String TitleOfArray[] = null;
	private String TitleOfLocal[] = null;
	/**
	 * Caps the total number of rows, header and chapter rows together, that the fixed-size arrays
	 * can hold; writing row index 3000 or higher throws ArrayIndexOutOfBoundsException.
	 */
	private static final int NONEGRP = 3000; // 表頭處理以全域變數設定
	/**
	 * A null entry marks a book header row and a non-null entry marks a chapter row; getView,
	 * isEnabled and the highlight logic all branch on this.
	 */
	private String sectionOfposition[] = new String[NONEGRP];

	private Typeface faceTYPE_6 = null;
	private static final int unusePOSITION = 9999; // 初始等於沒使用
	/**
	 * Holds the list position of the last tapped row, loaded by getConfig; any value of 9999 or
	 * more means nothing is saved, and onStart then does not scroll.
	 */
	private int a01position = unusePOSITION; // 設定上次看到的位置,初始9999沒用，

	/**
	 * Used until getConfig finds a stored var_FONT_SIZE row.
	 */
	private int var_FONT_SIZE = 15; // 設定：文字大小

	
    private static final String dbDBNAME = "b02config.db";// 資料庫名稱，包括副檔名
    private static final int dbVERSION = 1; // 資料庫版本，資料結構變更時要變更版本
    private DBOpenHelper helper = null;
    private SQLiteDatabase db = null;
    //=============================================
	
	private LinkedList listdata = new LinkedList(); // ：ListAdap 資料宣告尾段

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, which is why the custom title is
		// requested first and its layout applied afterwards.
		super.onCreate(savedInstanceState);
		System.out.println("c01menu.java");

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.c01menu);
		getWindow()	.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);
		
		ImageButton btnConfig = (ImageButton) findViewById(R.id.btn_config);
		// Hides the title-bar config button; the settings screen stays reachable through options
		// menu item 1.
		btnConfig.setVisibility(android.view.View.GONE);
		
		//----------------------------------------------------------
		helper = new DBOpenHelper(c01menu.this, dbDBNAME, null, dbVERSION);
		//----------------------------------------
		
		//----------------------------------------
		try {
			
			//------------------------------------------
			// 由系統語言決定使用繁體或簡體聖經目錄
			//------------------------------------------
			if( Locale.getDefault()
					.equals(Locale.SIMPLIFIED_CHINESE)           ){
				
				// Only a default locale exactly equal to Locale.SIMPLIFIED_CHINESE loads the cn
				// plist; every other locale, including other Chinese variants, loads the zh plist.
				rootDict = (NSDictionary) PropertyListParser.parse ( 
						c01menu.this.getAssets().open("tra_books_66_cn.plist") );
				
			}
			else{
				
				rootDict = (NSDictionary) PropertyListParser.parse ( 
						c01menu.this.getAssets().open("tra_books_66_zh.plist") );
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
			
			Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗",Toast.LENGTH_LONG).show();
		}
		
		//-------------------------------------------
		// 取出第一層的健，即書名
		//-------------------------------------------
		names1ST = rootDict.allKeys();

		int i = 0, j = 0; // 計數
		

		//---------------------------------------------------
		// 每書組一段資料下去
		//---------------------------------------------------
		int bookCount = names1ST.length;
		String rowKeys[] = new String[NONEGRP];
		TitleOfLocal = new String[NONEGRP];             // tab 左邊欄

		// Each book adds one header row (null in sectionOfposition and TitleOfLocal, book key in
		// rowKeys), then one row per chapter whose marker is "<book index>###". So j counts header
		// and chapter rows together and is the index shared by all three arrays.
		for (i = 0, j = 0; i < bookCount; i++) {

			//---------------------------------------------------
			// 組表頭資料，（書名）
			//---------------------------------------------------
			NSDictionary dictLV1st = (NSDictionary) rootDict
					.objectForKey(names1ST[i]);
			//
			// ----------------------------------------
			// 表頭所在資料位置
			// ----------------------------------------
			sectionOfposition[j] = null;
			TitleOfLocal[j]      = null;
			// The header row keeps the raw book key, which getView later cuts and splits for
			// display.
			rowKeys[j] = names1ST[i];
			listdata.add(new HashMap<String, Object>());
			//							
			//---------------------------------------------------
			// 每章資料組
			//---------------------------------------------------
			names2nd = dictLV1st.allKeys();
			// Moves past the header slot so the first chapter of this book lands at the next
			// index.
			j += 1;
			
			//---------------------------------------------------
			// 每次一項章名下去
			//---------------------------------------------------
			for (int k = 0; k < names2nd.length; k++) {

				// ----------------------------------------
				// 記錄一次表題下角標
				// ----------------------------------------
				sectionOfposition[j] = String.valueOf(i) + "###";

				//---------------------------------------------------
				//抓出單元資料
				//---------------------------------------------------
				NSArray array = (NSArray) dictLV1st
						.objectForKey(names2nd[k]);				
				//本地化章名，章資料編號				
				TitleOfLocal[j] = array.objectAtIndex(0).toString();

				//保留原四位章名格式供程式用
				rowKeys[j] = names2nd[k];
				
				//---------------------------------------------------
				// 加條一列
				//---------------------------------------------------
		        HashMap<String, Object> hashMap = new HashMap();
		
		        // "first" is the localized chapter title and "second" the raw chapter key; getView
		        // reads the same values through TitleOfLocal and TitleOfArray.
		        hashMap.put("first", array.objectAtIndex(0).toString());
		        hashMap.put("second",names2nd[k]);
		        listdata.add(hashMap);
				
				j += 1;
			}

		}

		// Example: two books with 3 and 2 chapters give headers at 0 and 4, chapters at 1-3 and
		// 5-6, and j = 7, so TitleOfArray has 7 entries.
		TitleOfArray = new String[j];
		for (i = 0; i < j; i++) {
			TitleOfArray[i] = rowKeys[i];
		}
	}

	// ----------------------------------------
	// Menu :初始設定建立
	// ----------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// add(.groupId, .itemId, .order, titleRes)
		//插入選單文字標題，「關於、設定」功能
		//在 res/values/strings.xml  設定
		//編次由０開始，對照同頁下面的「 selected 」開關//
		        menu.add(0, 0, 0, getText(R.string.str_about)).setIcon(android.R.drawable.ic_menu_info_details); 
		        // Item ids 0 and 1 are the values switched on in onOptionsItemSelected.
		        menu.add(0, 1, 1, getText(R.string.str_setting)).setIcon(android.R.drawable.ic_menu_preferences);

		return super.onCreateOptionsMenu(menu);
	}

	// ---------------------------------------------
	//  :程式回應入口
	// ---------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any other item id starts nothing and falls through to the superclass handler.
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case 0: // 選單:關於
			intent.setClass(c01menu.this, b01about.class);	
			startActivity(intent);
			break;
		case 1: // 選單:建立設定
			intent.setClass(c01menu.this, b02config.class);
			startActivity(intent);
	    break;
		}
		return super.onOptionsItemSelected(item);
	}
	
		//---------------------------------------------
		// 初始自訂Adapter類別
		//---------------------------------------------
		//自訂項目layout包含TextView，以供讓外部呼叫指定文字//
		//設定：顯示內容，圖形等內容要在 MyCustomAdapter 改寫其中//
		//上下欄顯示一排文字，： 其間採固定間隱設定//
		//---------------------------------------------
		public class MyCustomAdapter extends ArrayAdapter<String> {

		 /**
		  * The row count comes from the size of the objects list, so it must match the number of
		  * entries filled into the position arrays.
		  */
		 public MyCustomAdapter(Context context, int textViewResourceId, LinkedList objects) {	
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// --------------------------------------------------
			// 自製的圖示設計
			// --------------------------------------------------
			ViewHolder  holder =null;		
			View rowView = convertView;
			// Rows are recycled. A reused view keeps the colors and visibility set for an earlier
			// position, so every branch below must set each property it relies on.
			if (rowView == null) {
			// 新建列，並以 holder 記住各 child views
				LayoutInflater inflater = getLayoutInflater();
				rowView = inflater.inflate(R.layout.row_c01b, parent, false);
			
			// 建立詳細描述的view holder object
				holder = new ViewHolder();
				holder.labTXT  = (TextView) rowView.findViewById(R.id.weekofday );
				holder.labCHT  = (TextView) rowView.findViewById(R.id.textChina);
				holder.labImage= (ImageView)rowView.findViewById(R.id.icon      );
			// storing for a later use
				rowView.setTag(holder);
			} else {
			// recycle 用 row views;
				holder = (ViewHolder) rowView.getTag();
			}

			
		
			// Header rows show the book key split into two labels on a grey background, with the
			// icon hidden.
			if( sectionOfposition[position] == null ) {
			// ----------------------------------------
			// 表頭：加工處理
			// ----------------------------------------
				// A header key must have four leading characters before the title and contain "
				// ### ". Without " ### ", parts has one element and parts[1] throws.
				String readTITLE = TitleOfArray[position].substring(4);
				String parts[]   = readTITLE.split(" ### ");
				
				holder.labTXT.setText(parts[1]);
				holder.labCHT.setText(parts[0]);
	
			  	holder.labTXT.setBackgroundColor( Color.parseColor("#c0c0c0") );
			  	holder.labCHT.setBackgroundColor( Color.parseColor("#c0c0c0") );		  	
		 
				holder.labTXT.setTextColor(Color.parseColor("#4169e1"));
				holder.labCHT.setTextColor(Color.parseColor("#4169e1"));
	
				// The chapter branch sets the icon back to VISIBLE, so a recycled header view does
				// not hide a chapter's icon.
				holder.labImage.setVisibility(android.view.View.GONE);         //不使用
				
	
			}
			else {
			  // ----------------------------------------
			  // 單元條目內容
			  // ----------------------------------------

				holder.labTXT.setText( TitleOfLocal[position] );
				
				// Takes the first three characters of the chapter key as a number. For example,
				// "012" shows as "12." followed by the key text from index 4, skipping the fourth
				// character; non-numeric characters throw NumberFormatException.
				int newREC = Integer.parseInt( TitleOfArray[position].substring(0, 3) );
				holder.labCHT.setText( String.format("%d.",  newREC   ) + 
						TitleOfArray[position].substring(4)      );
	
				// ----------------------------------------
				// 背景不透明
				// ----------------------------------------
				holder.labCHT.setBackgroundColor( Color.parseColor("#000000") );
				holder.labTXT.setBackgroundColor( Color.parseColor("#000000") );
				holder.labTXT.setTextColor(       Color.parseColor("#FFFF00")   );
				
				holder.labImage.setVisibility(android.view.View.VISIBLE);           //開啟
				
			}
			
			  // ----------------------------------------
			  // 上次閱讀記錄
			  // ----------------------------------------
			if( sectionOfposition[position] != null ){
				// Only chapter rows reach this test, because the enclosing check excludes headers.
				// The saved position is compared directly with the list position, so it points at
				// the same row only while the plist keeps its row order.
				if( position == a01position ){  // 加工重點顏色，圖示不卡底
					holder.labCHT.setBackgroundColor( Color.parseColor("#87ceeb") );
					holder.labTXT.setBackgroundColor( Color.parseColor("#87ceeb") );
					holder.labImage.setBackgroundColor( Color.parseColor("#87ceeb") ); 
					
					holder.labCHT.setTextColor(       Color.parseColor("#000000") ); 
					holder.labTXT.setTextColor(       Color.parseColor("#FF0000") ); 
															
					holder.labImage.setImageResource( R.drawable.icon_right );				
				}
				else{
					
					// Resets every color the highlight branch can set, so a recycled highlighted
					// row does not keep the sky-blue look.
					holder.labCHT.setBackgroundColor( Color.parseColor("#000000") );
					holder.labTXT.setBackgroundColor( Color.parseColor("#000000") );
					holder.labImage.setBackgroundColor( Color.parseColor("#000000") ); 
					
					holder.labCHT.setTextColor(       Color.parseColor("#FFFFFF") );
					holder.labTXT.setTextColor(       Color.parseColor("#FFFF00") );
					
					holder.labImage.setImageResource( R.drawable.icon_right );
					
				}
			}
		  // ----------------------------------------
		  // 變更成整理好的字型
		  // ----------------------------------------
			if( faceTYPE_6 != null ){
			 holder.labTXT.setTypeface( faceTYPE_6 );
			}
		  // ----------------------------------------
		  // 這裡的設計，預設：文字大小
		  // ----------------------------------------
			holder.labCHT.setTextSize(var_FONT_SIZE);
			// TextView.setTextSize(float) treats the value as scaled pixels (sp).
			holder.labTXT.setTextSize(var_FONT_SIZE);
			
			return rowView;
		}
		

// -----------------------------------
// 表頭列不可點選
// -----------------------------------
		@Override
		public boolean isEnabled(int position) {
			// Disabled header rows ignore taps, so onListItemClick only ever receives chapter
			// positions.
			if( sectionOfposition[position] == null)
				 return false;
			else return true;
		}

		
		
	} // ：自製MyCustomAdapter

	// ---------------------------------------------
	// 自製的圖示設計
	// ---------------------------------------------
	public static class ViewHolder {
		/**
		 * Caches a row's child views through setTag, so recycled rows skip the findViewById
		 * lookups.
		 */
		public TextView labTXT;
		public TextView labCHT;
		public ImageView labImage;
	}


//##################################################################
// 以下是處理：預設捲動到上次位置功能
//―――――――――――――――――――――――――――― 

	  @Override
	  protected void onStart() {
	    // onStart also runs when returning from c02menu or b02config. Reloading the settings and
	    // rebuilding the adapter here applies a changed font size and the latest tapped position.
	    super.onStart();
		// ----------------------------------------
		// 讀回設定的字號與上次位置
		// ----------------------------------------
        getConfig();
		System.out.println("c01menu.java  onStart()");
		//----------------------------------------
 		setListAdapter( new MyCustomAdapter(c01menu.this, R.layout.row_c01b, listdata) );
	  	
	    //a01position：預設捲動:到上次結束位置
	    if (a01position < unusePOSITION ) {
	      if (a01position > 0) {
	    	  // Scrolls to one row above the saved one so the previous row stays visible at the
	    	  // top; position 0 is used as is because -1 is not a valid position.
	    	  setSelection(a01position - 1);  //頂端留空１列  
	      }
	      else{
	    	  setSelection(a01position);
	      }
	    }

	  }
	  
	  
	  	  
// ------------------------------------------
// 讀回需要的欄位
// ------------------------------------------
	  public void getConfig() {
		    
		  
		  	// Reads only the two settings this screen uses; a name with no row leaves its field at
		  	// the current value.
		  	String strSQL = "SELECT FIELD_NAME , FIELD_DATA " +
		  			        " FROM FIELDS " +
		  			        " WHERE FIELD_NAME IN " +
		  			        "( 'a01position' , 'var_FONT_SIZE' )";
			
		    // The database opened here is closed at the end of this method and reopened on each
		    // call.
		    db = helper.getWritableDatabase();
		    if(false == db.isOpen())
		     { 
		    	System.out.println("讀取失敗，getConfig");
		    	return;
		     }
		    //----------------------------------------
		    Cursor cursor=db.rawQuery(strSQL, null);
		    
		    int    nameColum = -1, dataColum = -1;
		    String strName   = "", strData   = "";
		    while( cursor.moveToNext() ) {

		      nameColum = cursor.getColumnIndex("FIELD_NAME");
		      dataColum = cursor.getColumnIndex("FIELD_DATA");
		    
		      strName = cursor.getString(nameColum);
		      strData = cursor.getString(dataColum);
		      //-------------------------------------
		      if( strName.equals("a01position") ){
		    	  // Values are stored as text and parsed here; a non-numeric value throws
		    	  // NumberFormatException.
		    	  a01position=Integer.parseInt(strData);
		      }
		      if( strName.equals("var_FONT_SIZE") ){

			      var_FONT_SIZE =Integer.parseInt(strData);
		      }
		      
		    } 
		     //--------------------------------------
			 cursor.close();
			 db.close();
	  }
	//---------------------------------------------------
	//##################################################################
	  

//##################################################################	  
//---------------------------------------------------	  
// 「選定項目記錄」到資料庫
	  
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		//記錄選了那一項//		
	    String sqlSave = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES " +
	    		"( 'a01position' ,  '" + String.valueOf(position)  + "' )" ;
		
        // The position is an int turned into a string, so the concatenated SQL only ever contains
        // digits in the value. The saved position is what onStart and getView later compare and
        // scroll to.
        db = helper.getWritableDatabase();
        db.execSQL(sqlSave);
        System.out.println("保存頁面點選記錄:" + sqlSave);
		db.close();	
		
		//------------------------------------------------------------
		Intent it2 = new Intent();
		// Passes two extras to c02menu: the full row key as "TitleSTR" and, under "a01position",
		// the chapter number parsed from the key's first three characters. This number is not the
		// list position that was saved under the same name just above.
		Bundle bdTitle = new Bundle();
		//##################################################################
		//放值,AA--------->BB
		//------------------------------------------------------------
		bdTitle.putString("TitleSTR", TitleOfArray[position]);		
		
		//##################################################################
		int newF1ID = Integer.parseInt(TitleOfArray[position].substring(0, 3));
		// Example: a key starting with "012" sends the string "12".
		bdTitle.putString("a01position", String.valueOf(newF1ID) );
		
		//##################################################################
		//跳頁
		//------------------------------------------------------------
		it2.setClass(c01menu.this, c02menu.class);
        it2.putExtras(bdTitle);
        startActivity(it2);
	}
	//-------------------------------------
// ----------------------------------------
// 按鈕動作：回上層
// ----------------------------------------
	public void btn_back(View v) {
		// Closes this screen and returns to whichever activity started it.
		finish();
	}

// ----------------------------------------
// 按鈕動作：至初始設定
// ----------------------------------------
	public void btn_config(View v) {
		// Opens the same settings screen as options menu item 1.
		Intent it =new Intent();		
		it.setClass(c01menu.this, b02config.class);
		startActivity(it);
	}

	
} // ：class 結束
