/*
 * Lists the twelve months, each followed by a fixed range text, and opens d02menu for the tapped
 * month. The tapped index is saved as d01position in the FIELDS table of b02config.db. onStart
 * reads it back with the font size through getConfig, rebuilds the adapter and scrolls near it,
 * and getView paints that row blue. The month passed on is one-based, while the saved position is
 * zero-based.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

public class d01menu   extends ListActivity {
    
    /**
     * Twelve labels from "01 月 " to "12 月 ", built in onCreate; the tapped one is passed to
     * d02menu as TitleSTR.
     */
    private String[] TitleOfArray = null;
    
    /**
     * Range text for each month, same index as TitleOfArray, shown after the month label in each
     * row.
     */
    private String[] MonthOfArray = null;
    
	// 選取
	private static final int unusePOSITION   = 9999;		// 不使用
	/**
	 * While this stays 9999 no list position equals it, so no row is highlighted and onStart does
	 * not scroll.
	 */
	private int d01position = unusePOSITION;
 			
	private DBOpenHelper helper = null;
    private SQLiteDatabase db = null;
	private static final int dbVERSION = 1;
	private static final String dbDBNAME = "b02config.db";
	
	/**
	 * Default until getConfig finds var_FONT_SIZE; getView uses 0.8 of it.
	 */
	private int var_FONT_SIZE =15;	
	


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		
		db = helper.getWritableDatabase();
		// Saves the zero-based position, while the bundle gets it plus one: tapping the third row
		// stores 2 and sends "3".
		String upd_sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'd01position' ,  '" + String.valueOf(position) +  "' )";
		db.execSQL(upd_sql);
		System.out.println("保存頁面點選記錄:" + upd_sql);
		db.close();
		
		Intent intent = new Intent();

		intent.setClass(this,d02menu.class);
		
	    Bundle b02Bundle = new Bundle();
	    b02Bundle.putString("d01position", String.valueOf(position + 1  ));	    
	    
	    b02Bundle.putString("TitleSTR", TitleOfArray[position]);	            
	    

	    intent.putExtras(b02Bundle);
		
		startActivity(intent);

	}


	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	                
        System.out.println("d01menu.java");      

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.d01menu);		
 
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.my_title);  
                
		String tmp;
		// Today's date is added to the app name in the custom title bar.
		tmp = (String) DateFormat.format("MM-dd", Calendar.getInstance().getTime() );    		
		
		TextView title_textview = (TextView) findViewById(R.id.title_txt);
		title_textview.setText(  getText(R.string.app_name)   + " (" + tmp + ")" );   
    	
    	
    	// ---------------------------------------------------    	
    	// 連接資料庫    	
    	// ---------------------------------------------------    	
    	helper = new DBOpenHelper(d01menu.this,dbDBNAME, null, dbVERSION);

	    // months and acc_month are parallel arrays: index i belongs to month i + 1.
	    String[]	months       =    new String[]  
	           { "01"   , "02"  , "03"  , "04"  , "05"  , "06"  , "07"   	,"08"    ,"09"    ,"10"   ,"11"   ,"12" };
	    String[] acc_month=    new String[]  
               { "創)1-出)26; 太)1-太)20"     
	    		 ,"出)27-民)19; 太)21-可)6"
	    		 ,"民)20-士)12; 可)7-路)6"
	    		 ,"士)13-王上)9; 路)6-路)21"
	    		 ,"王上)10-代下)14; 路)21-約)12"
	    		 ,"代下)15-伯)19; 約)12-徒)10"
	    		 ,"伯)20-詩)56; 徒)10-羅)3"
	    		 ,"詩)57-詩)134; 羅)4-林前)11"
	    		 ,"詩)135-賽)10; 林前)12-弗)3"
	    		 ,"賽)11-耶)23; 弗)4-提多)1" 
	    		 ,"耶)24-結)39; 提多)2-彼後)2" 
	    		 ,"結)40-瑪)4; 彼後)3-啟)22"
	    		 };
        MonthOfArray = new String[12];               
        TitleOfArray = new String[12];
        for (int i=0; i < 12; i++) {	    		    	 
        	TitleOfArray[i]= months[i] + " 月 " ;       
        	MonthOfArray[i] = acc_month[i];
        }        	    
	    // The list is first filled here, and onStart replaces the adapter after the settings are
	    // loaded.
	    setListAdapter(new MyCustomAdapter(this, R.layout.row01a, TitleOfArray));	    

    }	
    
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

    @Override
	protected void onStart() {		
		
	    // ---------------------------------------
		// 上次註解點選的項目位移
	    // ---------------------------------------
		super.onStart();
    	getConfig();
    	
	    // A fresh adapter makes getView use the d01position and font size that getConfig just
	    // loaded.
	    setListAdapter(new MyCustomAdapter(this, R.layout.row01a, TitleOfArray));	    
	    
	    System.out.println("onStart()，d01position"+ String.valueOf(d01position) );		
	    // A stored row above 0 scrolls one row higher so the row above it stays visible: stored 5
	    // calls setSelection(4). Row 0 scrolls to 0.
	    if (d01position < unusePOSITION) {
		    if (d01position > 0) {
		    	setSelection( d01position-1 );
		    }else{
		    	setSelection( d01position   );		    	
		    }
	    }    
	
    }
    /**
     * Reads only d01position and var_FONT_SIZE. A name with no row leaves its field unchanged, and
     * both values go through Integer.parseInt.
     */
    public void getConfig()    {  
		// 依需求連接資料庫
		String query = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN " +		
				"( 'd01position' , 'var_FONT_SIZE' )";  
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
			
			if ( data0.equals("d01position")) {
	            d01position = Integer.parseInt( data1 );   
	            System.out.println("getConfig (d01) d01position: " + data1  );
			}		
			
			if ( data0.equals("var_FONT_SIZE")) {
				var_FONT_SIZE = Integer.parseInt( data1 );        	        	
			}		
		}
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
	 * Opens the settings screen, the same target as options item 1.
	 */
	public void btn_config(View view) {
		
		Intent setting = new Intent();
		setting.setClass(this, b02config.class);    														
		startActivity(setting);
	}
	

	
    /**
     * Keeps the row's text and icon views in the view's tag, so a recycled row skips findViewById.
     */
    public static class ViewHolder {
        TextView textView;
        ImageView icon;
    }	    
	
	
	
	
 // ----------------------------------------------------------------------------------
    // 重要!!! 客製化list小圖--
    // ----------------------------------------------------------------------------------
	public class MyCustomAdapter extends ArrayAdapter<String> {
	    public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
	        super(context, textViewResourceId, objects);
	    }
	 
	    @Override
		public boolean isEnabled(int position) {
	       return true;
	    }
	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder viewHolder;
	        
	        if (convertView == null) {
	            convertView = getLayoutInflater().inflate(R.layout.row01b , parent, false);
	            viewHolder = new ViewHolder();
	            viewHolder.textView = (TextView) convertView.findViewById(R.id.weekofday);
	            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
	            convertView.setTag(viewHolder);
	        } else {
	            viewHolder = (ViewHolder) convertView.getTag();
	        }

	        // Reads the activity's arrays by position rather than getItem, so the row shows the
	        // month label followed by its range text.
	        viewHolder.textView.setText( TitleOfArray[ position] + " "+ MonthOfArray[ position] );	        
	        
	        // The size is cut to an int after scaling: 15 gives 12 and 17 gives 13 (13.6
	        // truncated).
	        int FontSize = (int)   (   var_FONT_SIZE * 0.8     );      
    		viewHolder.textView.setTextSize(FontSize);
			// 註解點選的項目
		  	if (position  == d01position) {
					viewHolder.textView.setBackgroundColor  (   Color.parseColor ("#0282EF")        );							
					viewHolder.textView.setTextColor        (   Color.parseColor ("#FFFFFF")        );					
					viewHolder.icon.setBackgroundColor  (   Color.parseColor ("#0282EF")        );						
					convertView    .setBackgroundColor  (   Color.parseColor ("#0282EF")        );	  
	  		}else{
					// Sets colours again for rows that are not selected because a recycled view
					// may still carry the blue highlight of another position.
					viewHolder.textView.setBackgroundColor  ( Color.parseColor ("#000000") );
					viewHolder.textView.setTextColor        ( Color.parseColor ("#FFFFFF")  );					
					viewHolder.icon.setBackgroundColor  (   Color.parseColor ("#000000")        );					
					convertView    .setBackgroundColor  ( Color.parseColor ("#000000") );
	  		}                
	    	    		
			return convertView;	        
	    }
	}
	// ----------------------------------------------------------------------------------
    
}
