/*
 * Shows a scrollable list of song titles taken from the keys of a bundled property-list asset and
 * opens a detail screen for the chosen title. Settings such as the last chosen row, font size,
 * download folder, audio server and the text/photo mode live as name/value rows in a small SQLite
 * table; getConfig reloads them on every onStart before the list adapter is rebuilt. A row click
 * writes that title's plist entry as XML to a private file, saves the row as a02position and
 * starts c11menu or c12menu according to var_text_hymns. Long-press handling checks for a
 * downloaded file and lets the user delete it.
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

public class c10menu extends ListActivity {

	private NSDictionary rootDict = null;
	private String[] names1ST = null;
	private NSArray rootArray = null;
	private String[] TitleOfArray  = null;
	/**
	 * These static settings are shared by every instance of the screen; "0" stays until getConfig
	 * reads a stored value.
	 */
	private static String TitleSTR , saveToSDCard = "0" , store_extsd_path = "0";
	/**
	 * unusePOSITION means no row has been chosen yet.
	 */
	private int a01position = unusePOSITION ;
	private int a02position = unusePOSITION ;
	private int var_FONT_SIZE = 15 ;
	private static final String dbDBNAME = "b02config.db" , dbTBNAME = "FIELDS" ;
	private static final int dbVERSION = 1 , unusePOSITION = 9999 ;
	private DBOpenHelper DBhelper = null;
	private SQLiteDatabase db = null;
	private static String AudioServer = "audio-server.example";
	private ImageButton btn_text_play = null ;
	
	/**
	 * 1 selects c11menu and the text icon, 0 selects c12menu and the photo icon; stored under the
	 * name var_text_hymns.
	 */
	private int var_text_hymns = 0 ;
	/**
	 * Row index captured on long press, read later by the delete dialogs.
	 */
	private int edit_position = 0 ;
		
	/**
	 * Loads the layout and custom title, then parses the plist asset; the top-level keys become
	 * the list titles in whatever order allKeys returns them, and each list position indexes that
	 * same order.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("c10menu.java");	
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.a02menu);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_chap);
	    TextView title_textview = (TextView)findViewById(R.id.title_txt);
	    title_textview.setText("台語歌詞");
	    btn_text_play = (ImageButton) this.findViewById(R.id.btn_text_play);
		DBhelper = new DBOpenHelper ( this , dbDBNAME , null , dbVERSION );	
		
		try {
			rootDict = (NSDictionary) PropertyListParser.parse(getAssets().open("taiyusong.plist"));
			names1ST = rootDict.allKeys() ;
	        System.out.println("rootDict.allKeys().length" + names1ST.length);
		
		} catch (Exception e) {	e.printStackTrace();}
		// TitleOfArray is a separate copy of the key array, so the adapter and the click handlers
		// share one fixed index-to-title mapping.
		TitleOfArray  = new String[names1ST.length];
		for (int i = 0 ; i < names1ST.length ; i++)
			TitleOfArray[i] = names1ST[i];
	}
	
	ListView lstChpNode = null;


	/**
	 * Installs a long-click listener on the list; returning true consumes the event so no ordinary
	 * click follows.
	 */
	public void LongPress() {
		lstChpNode = (ListView) findViewById(android.R.id.list);
        lstChpNode.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	@Override public boolean onItemLongClick(AdapterView<?>arg0, View arg1, int position, long arg3) {

            	// The "null" string is the sentinel from IsDownloaded for no usable file on
            	// storage, so nothing is offered.
            	if (CheckDownLoad(position).equals("null")) {
        			return true ;
        		}
        		
            	System.out.println("onItemLongClick position --> " + position);
            	edit_position = position ;

            	if ( edit_position == position ) {
					MSGBOX_DeleteFile();
        			return true ;

            	}

            	String [] strTextArray = getResources().getStringArray(R.array.str_row_delete);
    			final Dialog dialog = new Dialog(c10menu.this);				
        		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        		dialog.setContentView(R.layout.b04showtext_diag);
        		ListView list =(ListView) dialog.findViewById(R.id.listExample);
        		dialog.setCancelable(true);
        		
               list.setAdapter( new ArrayAdapter<String>( c10menu.this ,
    				android.R.layout.simple_list_item_1 ,   strTextArray     ) );
               
        		dialog.show();
				list.setOnItemClickListener(new ListView.OnItemClickListener(){
					@Override public void onItemClick(AdapterView<?> parent	,	View view , int position , long id) {
						System.out.println("list.setOnItemClickListener --->> " +  edit_position);
						dialog.dismiss();
			        	if (position == 0 ) 
			        		DeleteRowFile( edit_position );

					}
		    	});
        		registerForContextMenu(list);
            	return true ;

			}
		});
        registerForContextMenu(lstChpNode);

	}

	/**
	 * Asks for confirmation; the positive button records the row as a02position, deletes its file
	 * and reruns onStart so the list is rebuilt and scrolled back to that row.
	 */
	private void MSGBOX_DeleteFile( ) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle( getString(R.string.str_prompt) ) ;
		builder.setMessage( getString(R.string.msg_DeleteFile) )
			   .setCancelable(false)
		       .setPositiveButton(getString(R.string.str_DeleteFile), new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog , final int id) {
			        	   dialog.cancel();
			        	   // Whether an existing a02position row is replaced instead of duplicated
			        	   // depends on the FIELDS table's key constraint.
			        	   String	strSQL = "INSERT OR REPLACE INTO " + dbTBNAME + " (FIELD_NAME, FIELD_DATA) " ;
			    			strSQL += "VALUES ( 'a02position' ,  '"+ String.valueOf(edit_position) + "' )" ;
			    			db = DBhelper.getWritableDatabase();
			    			db.execSQL(strSQL);
			    			System.out.println("保存頁面點選記錄:" + strSQL);         		

			        	   DeleteRowFile( edit_position );
			        	   onStart();
			           }
		           });
		builder.setNegativeButton( getString(R.string.str_cancel) , new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int arg1) {
		                dialog.cancel();
		           }
		       });		builder.create().show();


	}


	/**
	 * Index 2 of the row's plist array is a storage path with commas in place of slashes, e.g.
	 * "abc,song.mp3" becomes store_extsd_path + "/abc/song.mp3".
	 */
	public void DeleteRowFile( int tRow ) {
		NSArray itemArray = (NSArray) rootArray.objectAtIndex( tRow  );
		String nameMP3 = itemArray.objectAtIndex(2).toString().replace(",", "/");
		File LfileName = new File( store_extsd_path + "/" + nameMP3 );
		if( LfileName.exists() )
			LfileName.delete(); 

		db = DBhelper.getWritableDatabase();
		String	strSQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) " ;
		strSQL += "VALUES ( 'a02position' ,  '"+ String.valueOf(tRow) + "' )" ;
		db.execSQL(strSQL);
		// Calling onStart directly rereads the config and rebuilds the adapter, refreshing the
		// highlight.
		onStart();

	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig); // 螢幕旋轉

    }
	
	

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, 0, 0 , getText(R.string.str_about)).setIcon(android.R.drawable.ic_menu_info_details);
    	menu.add(0, 1, 1 , getText(R.string.str_setting)).setIcon(android.R.drawable.ic_menu_preferences);
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Item ids 0 and 1 match those assigned in onCreateOptionsMenu.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent intent = new Intent(); 	        	
		switch (item.getItemId()) {
	        case 0:
	         intent.setClass(this, b01about.class);
	        	startActivity(intent);	
	         	break;
	        case 1: //選單
	         intent.setClass(this, b02config.class);
	        	startActivity(intent);	
	        	break;
		}
    	return super.onOptionsItemSelected(item);
    }
    
    /**
     * Runs each time the screen becomes visible, so changes made in b02config are applied on
     * return.
     */
    protected void onStart() {
    	super.onStart();	
    	getConfig(); 
		setListAdapter( new MyCustomAdapter(this, R.layout.row01b, TitleOfArray));

		// Scrolls to one row above the saved row so it is not pinned to the top: a02position 5
		// gives setSelection(4); row 0 stays at 0.
		if ( a02position < unusePOSITION ) { 
			if ( a02position > 0 ) setSelection( a02position -1 );
			else setSelection( a02position );
		}
		
		if ( var_text_hymns == 1 )
			btn_text_play.setImageResource(R.drawable.icon_sw_text);		
		else
			btn_text_play.setImageResource(R.drawable.icon_sw_photo);		
		
		
    }

	/**
	 * Selects only the named settings and copies each into its field; names that are absent leave
	 * the current value untouched. Integer.parseInt throws if a numeric setting holds non-numeric
	 * text.
	 */
	public void getConfig(){
        String	strSQL  = "SELECT FIELD_NAME , FIELD_DATA FROM " + dbTBNAME + " WHERE FIELD_NAME IN " ;
        strSQL +="( 'a02position' , 'saveToSDCard_bat' , 'MediaServer' ,  'store_extsd_path' , 'saveToSDCard'  , 'var_FONT_SIZE' , 'var_text_hymns' )" ;

        db = DBhelper.getWritableDatabase();
        if ( ! db.isOpen() ) {	System.out.println("讀取失敗，getConfig");		return; }
        Cursor cur = db.rawQuery( strSQL ,  null);
        
        while(cur.moveToNext()){
        	int nameColumn = cur.getColumnIndex("FIELD_NAME");
        	int dataColumn = cur.getColumnIndex("FIELD_DATA");
        	String fieldName = cur.getString(nameColumn);
        	String fieldData = cur.getString(dataColumn);
        	
        	if ( fieldName.equals("a02position") ) {
        		a02position = Integer.parseInt( fieldData );
        		System.out.println("getConfig (c02) a02position: " + fieldData );
        	}
        	
        	if ( fieldName.equals("saveToSDCard") ) {
        		saveToSDCard = fieldData ;
        		System.out.println("getConfig (c02) saveToSDCard: " +  fieldData);
        	}
        	// Used by CheckDownLoad to substitute the SERVERIP2 token in audio URLs.
        	if ( fieldName.equals("MediaServer") ) 
        		AudioServer = fieldData ;
        	
        	if ( fieldName.equals("store_extsd_path") ) {
        		store_extsd_path = fieldData ;
        		System.out.println("getConfig (c02) store_extsd_path: " + fieldData);
        	}

        	if( fieldName.equals("var_FONT_SIZE"))
        		var_FONT_SIZE = Integer.parseInt(fieldData);
        	
        	if( fieldName.equals("var_text_hymns"))
        		var_text_hymns = Integer.parseInt(fieldData);
        	
	      }
        cur.close();
        // Closing here means every writer later reopens the database through getWritableDatabase.
        db.close();
 	} 

	/**
	 * Reads index 1 (URL) and index 2 (file path) of the row's plist array; the URL loses its
	 * first four characters and SERVERIP2 is replaced with AudioServer.
	 */
	public String CheckDownLoad(int Ix) {
		String	  downloadMSG = "null";
		NSArray   itemArray = (NSArray) rootArray.objectAtIndex( Ix );
		
		String	  nameMP3 = itemArray.objectAtIndex(1).toString();
		String	  nameFile = itemArray.objectAtIndex(2).toString();
		String	  hostMP3 = nameMP3.substring(4);
		hostMP3 = hostMP3.replace("SERVERIP2", AudioServer);
		downloadMSG = IsDownloaded( hostMP3  ,  nameFile ) ;
		return downloadMSG;
	}

	
	/**
	 * Returns the local file path, or the string "null" when saving to storage is off, the file is
	 * missing, or it was too short and got deleted.
	 */
	public String IsDownloaded(String urlMP3 , String fileMP3 ) {
		File LfileName ;
		if ( ! saveToSDCard.equals("1") ) {System.out.println("saveToSDCard.equals(0)"); return "null"; }
		
		// The first three characters of fileMP3 name the folder and everything after index 4 is
		// the file name, so "abc,song.mp3" maps to store_extsd_path/abc/song.mp3; a name shorter
		// than four characters throws.
		File alb = new File ( store_extsd_path + "/" + fileMP3.substring(0, 3 ));
		LfileName = new File( alb , fileMP3.substring(4 , fileMP3.length()));

		if (LfileName.exists()) {
			// files shorter than 10 bytes are treated as broken downloads
			if ( LfileName.length() < 10 ) {
				try {			    	
					LfileName.delete(); 
				} catch (Exception e) {
        			Toast.makeText( this, "Delete File Fail " + LfileName.toString() , Toast.LENGTH_SHORT).show();
				}
				return "null";
			}
			return LfileName.toString();
		}
        return "null";
	}

	/**
	 * Builds each row from TitleOfArray, highlighting the row equal to a02position and applying
	 * the stored font size.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {
		
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their ViewHolder from the tag, so findViewById runs only when a
			// row view is first inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.row01b, parent, false);
				holder = new ViewHolder();
				holder.labTXT = (TextView) convertView.findViewById(R.id.weekofday);
				holder.labImage = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
				}else{
				holder = (ViewHolder) convertView.getTag();
			}

			// Both branches must set colors because recycled views keep the colors of their
			// previous row.
			if ( position == a02position ) {
				holder.labTXT.setBackgroundColor(Color.parseColor("#87ceeb"));
				holder.labTXT.setTextColor( Color.parseColor("#000000"));	
			}	else {
				holder.labTXT.setBackgroundColor(Color.parseColor("#000000"));
				holder.labTXT.setTextColor( Color.parseColor("#FFFFFF"));	
			}

		    holder.labImage.setImageResource(R.drawable.icon_right);	

		    if (   position == a02position )	{
					holder.labImage.setBackgroundColor(Color.parseColor("#87ceeb"));
			}else {
					holder.labImage.setBackgroundColor(Color.parseColor("#000000"));
			}
		    
			holder.labTXT.setText(   TitleOfArray[position] );

			// var_FONT_SIZE comes from getConfig, defaulting to 15 and interpreted by setTextSize
			// as scaled pixels.
			holder.labTXT.setTextSize( var_FONT_SIZE );

			return convertView;
		}
		
		@Override public boolean isEnabled(int position) {
			return true;
		}
		
		public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
		}
	 } 

	public static class ViewHolder {
		public TextView labTXT;
		public ImageView labImage;
	}
	
	/**
	 * Hands the chosen entry to the next screen through a private file whose name comes from the
	 * a01toa03_plist string resource; MODE_PRIVATE truncates any earlier content.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String a01ATO3 = getString(R.string.a01toa03_plist);

      try {
			OutputStream	  outputStream = null  ;
		   if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ){
				outputStream = openFileOutput ( a01ATO3 ,  Context.MODE_PRIVATE);
		   } else {
				outputStream = openFileOutput ( a01ATO3 ,  Context.MODE_PRIVATE);
		   }
			// The value under the clicked title is serialized back to XML plist text and written
			// with the platform default charset.
			outputStream.write(  ( rootDict.objectForKey(TitleOfArray[position]).toXMLPropertyList() ).getBytes() );
  			outputStream.close();
      } catch (Exception e) {  e.printStackTrace();  }		
 
		System.out.println(rootDict.objectForKey(TitleOfArray[position]).toXMLPropertyList().toString());
		
		db = DBhelper.getWritableDatabase();
		String	strSQL = "INSERT OR REPLACE INTO " + dbTBNAME + " (FIELD_NAME, FIELD_DATA) " ;
		// Saving the position first means returning here highlights and scrolls to this row.
		strSQL += "VALUES ( 'a02position' ,  '"+ String.valueOf(position) + "' )" ;
		db.execSQL(strSQL);
		System.out.println("保存頁面點選記錄:" + strSQL);
		db.close();

      	Intent intent = new Intent(); 
      	if ( var_text_hymns == 1)
      		intent.setClass(this, c11menu.class);
      	else
      		intent.setClass(this, c12menu.class);
      		
      	startActivity(intent);		
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, closes both streams and decodes
	 * the bytes with the platform default charset.
	 */
	public String read(InputStream inStream)throws IOException{   
	    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	    byte[] buffer = new byte[1024];
	    int len = 0;
	    while( ( len = inStream.read(buffer)) != -1){
	     outStream.write(buffer, 0, len);
	    }
	    byte[] data = outStream.toByteArray();
	    outStream.close();
	    inStream.close();
	    return new String(data);

	}
    
	public void btn_back(View view) {  finish(); 	}
	public void btn_config(View view) {
		Intent intent = new Intent(); 	
		intent.setClass(this,b02config.class );
    	startActivity(intent);	
    }
	
	/**
	 * Flips var_text_hymns between 0 and 1, updates the icon to match, and persists the value so
	 * onStart and the next row click use the new mode.
	 */
	public void btn_text_play(View view) {
		
		if ( var_text_hymns == 0 ) {
			btn_text_play.setImageResource(R.drawable.icon_sw_text);
			var_text_hymns = 1;
		}	else {
			btn_text_play.setImageResource(R.drawable.icon_sw_photo);
			var_text_hymns = 0;			
		}

		db = DBhelper.getWritableDatabase();
		String	strSQL = "INSERT OR REPLACE INTO " + dbTBNAME + " (FIELD_NAME, FIELD_DATA) " ;
		strSQL += "VALUES ( 'var_text_hymns' ,  '"+ String.valueOf(var_text_hymns) + "' )" ;
		db.execSQL(strSQL);
		System.out.println(strSQL);
		db.close();
		
	}

		
}
