/*
 * Lists saved search bookmarks and lets the user either open one or pick several to delete.
 * onCreate parses KeyBookMark.plist into markDict and copies its keys into markKeys, whose
 * positions index both the list rows and ListState. onStart reads the font size from the SQLite
 * config table and binds MyCustomAdapter. Tapping a row in normal mode writes that bookmark's
 * settings into the config database, copies its range file over BooksInfo.plist or
 * GroupInfo.plist, and closes the screen. btn_bookmark_add switches to remove mode, where taps
 * toggle ListState; btn_mark_pt then deletes the selected entries and rewrites the plist.
 */
package org.prinerix.AudioBibleAmharic;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class s02MarkSearch extends Activity {

    /**
     * App-private files directory; the optional font files are looked up under its bibledb
     * subfolder.
     */
    private String store_extsd_path;
    /**
     * Maps each bookmark key to an NSArray: index 0 is the name of a file holding a book-range
     * plist, index 1 is a '#'-separated settings string.
     */
    private NSDictionary markDict = null;
    /**
     * Row order for the list; must be reloaded from markDict whenever entries are removed, or
     * positions stop matching the dictionary.
     */
    private String[] markKeys = null;

    /**
     * Text size used for all three row labels; getConfig overwrites it from the var_FONT_SIZE
     * config row.
     */
    private int var_FONT_SIZE = 15;
    /**
     * Static and shared: getView sets it for each row just before init_font reads it.
     */
    private static String FACE_SET = "0";

    private static final String dbDBNAME = "b02config.db";
    private static final int dbVERSION = 1;
    private DBOpenHelper DBhelper = null;
    private SQLiteDatabase database = null;

    public ListView mainListView;
    private ListAdapter listAdapter;

    /**
     * 1 while the list is in remove-selection mode, 0 otherwise.
     */
    private int var_remove = 0;
    public ImageButton btn_remove;
    public ImageButton btn_commit;
    /**
     * Per-position selection flags, 1 meaning marked for removal; fixed at 1000 slots, so
     * positions are expected to stay below that.
     */
    private int ListState[] = new int[1000];

    /**
     * Each typeface stays null when its file is absent, so init_font then yields null and the row
     * keeps the default font.
     */
    private Typeface faceTYPE_1 = null;
    private Typeface faceTYPE_2 = null;
    private Typeface faceTYPE_3 = null;
    private Typeface faceTYPE_4 = null;
    private Typeface faceTYPE_5 = null;
    private Typeface faceTYPE_6 = null;
    private Typeface faceTYPE_7 = null;
    private Typeface faceTYPE_8 = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        System.out.println("s02MarkSearch.java");
        store_extsd_path = getFilesDir().getPath();

        // The custom title feature must be requested before setContentView, and its layout set
        // only after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.s02marksearch);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_play);

        btn_remove = (ImageButton) findViewById(R.id.btn_bookmark);
        btn_remove.setImageResource(R.mipmap.icon_remove);
        btn_commit = (ImageButton) findViewById(R.id.btn_mark_pt);
        btn_commit.setImageResource(R.mipmap.ic_bookmark_add);
        // The commit button stays hidden until btn_bookmark_add enters remove mode.
        btn_commit.setVisibility(View.INVISIBLE);
        mainListView = (ListView) findViewById( R.id.list );

        // If parsing throws, this empty dictionary is kept, so the list simply shows no rows.
        markDict = new NSDictionary();
        String KeyBookMark = DCSTools.read_file(this, "KeyBookMark.plist");
        try { markDict = (NSDictionary) PropertyListParser.parse(KeyBookMark.getBytes()); }
        catch (IOException e) { e.printStackTrace(); }
        catch (PropertyListFormatException e) { e.printStackTrace(); }
        catch (ParseException e) { e.printStackTrace(); }
        catch (ParserConfigurationException e) { e.printStackTrace(); }
        catch (SAXException e) { e.printStackTrace(); }
        if (markDict == null) {
            markDict = new NSDictionary();
            System.out.println("markDict != null");
        } else {
            System.out.println("markDict Is null");
        }

        // Snapshot of the keys; row positions in the adapter and ListState refer to this array.
        markKeys = markDict.allKeys();

        DBhelper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);

        // Eight optional fonts, numbered 1 to 8 to match the FACE_SET values tested in init_font.
        if((new File(store_extsd_path, "/bibledb/HKSCSM3U.ttf")).exists())
            faceTYPE_1 = Typeface.createFromFile(store_extsd_path+"/bibledb/HKSCSM3U.ttf");
        if((new File(store_extsd_path, "/bibledb/LucidaGrande.ttc")).exists())
            faceTYPE_2 = Typeface.createFromFile(store_extsd_path+"/bibledb/LucidaGrande.ttc");
        if((new File(store_extsd_path, "/bibledb/ZawgyiOne.ttf")).exists())
            faceTYPE_3 = Typeface.createFromFile(store_extsd_path+"/bibledb/ZawgyiOne.ttf");
        if((new File(store_extsd_path, "/bibledb/Defadroid.ttf")).exists())
            faceTYPE_4 = Typeface.createFromFile(store_extsd_path+"/bibledb/Defadroid.ttf");
        if((new File(store_extsd_path, "/bibledb/mylai.ttf")).exists())
            faceTYPE_5 = Typeface.createFromFile(store_extsd_path+"/bibledb/mylai.ttf");
        if((new File(store_extsd_path, "/bibledb/InaiMathi.ttf")).exists())
            faceTYPE_6 = Typeface.createFromFile(store_extsd_path+"/bibledb/InaiMathi.ttf");
        if((new File(store_extsd_path, "/bibledb/Hanuman.ttf")).exists())
            faceTYPE_7 = Typeface.createFromFile(store_extsd_path+"/bibledb/Hanuman.ttf");
        if((new File(store_extsd_path, "/bibledb/twu.ttf")).exists())
            faceTYPE_8 = Typeface.createFromFile(store_extsd_path+"/bibledb/twu.ttf");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Config is read before the adapter is built so rows bind with the current font size.
        getConfig();

        // row_c01b goes to the superclass, but getView inflates row_marksearch itself.
        listAdapter = new MyCustomAdapter(this, R.layout.row_c01b, markKeys);
        mainListView.setAdapter(listAdapter);
        mainListView.setOnItemClickListener( new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(var_remove == 1) {
                    ImageView btn_bg = (ImageView) view.findViewById(R.id.icon);

                    // A selected row is unmarked; an unselected one is marked only if its icon is
                    // visible.
                    if(ListState[position] == 1) {
                        btn_bg.setImageResource(R.mipmap.icon_right);
                        ListState[position] = 0;
                    } else {
                        if(btn_bg.getVisibility() == View.VISIBLE) {
                            ListState[position] = 1;
                            btn_bg.setImageResource(R.mipmap.icon_remove_press);
                        }
                    }
                } else {
                    System.out.println("s02MarkSearch.java: " + position );
                    // Normal mode: restore the tapped bookmark and leave the screen.
                    NSArray markEntry = (NSArray) markDict.objectForKey(markKeys[position]);
                    NSString BookFile = (NSString) markEntry.objectAtIndex(0);
                    NSString SaveBook = (NSString) markEntry.objectAtIndex(1);
                    // Example: "a,b,c,d#1#love#3" splits into four items, giving mode "1" and
                    // keyword "love"; a string with fewer than three '#' parts makes items[2]
                    // throw.
                    String[] items = SaveBook.toString().split("#");
                    //items[1]: Mode Switch # (0:Book / 1:Group)
                    //items[2]: Search KeyWord #
                    database = DBhelper.getWritableDatabase();
                    DCSTools.update_database(database, "modeSwitch", items[1]);
                    DCSTools.update_database(database, "SearchKeyWord", items[2]);
                    String[] ar = items[0].split(",");

                    // Only the first comma-separated field of items[0] is stored, under VERLANG_5.
                    DCSTools.update_database(database, "VERLANG_5", ar[0]);
                    database.close();

                    String xmlFile = "BooksInfo.plist";

                    // Mode "0" restores into BooksInfo.plist; any other value restores into
                    // GroupInfo.plist.
                    if(items[1].equals("0"))
                        xmlFile = "BooksInfo.plist";
                    else
                        xmlFile = "GroupInfo.plist";

                    // The bookmark's saved range file is copied over the chosen plist, replacing
                    // its contents.
                    String bookfileinfo = DCSTools.read_file(s02MarkSearch.this, BookFile.toString());
                    DCSTools.write_file(s02MarkSearch.this, xmlFile, bookfileinfo);

                    finish();
                }
            }


        });
    }

    /**
     * Holds a row's child views in the view tag so recycled rows skip repeated findViewById calls.
     */
    public static class ViewHolder
    {
        public TextView labTXT;
        public TextView labCHT;
        public TextView labBOOK;
        public ImageView labImage;
    }

    public class MyCustomAdapter extends ArrayAdapter<String>
    {
        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects)
        {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent)
        {
            final ViewHolder holder;

            // First let's verify the convertView is not null
            if (convertView == null)
            {
                // This a new view we inflate the new layout
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.row_marksearch, parent, false);
                // Now we can fill the layout with the right values
                holder = new ViewHolder();

                holder.labTXT = (TextView) convertView.findViewById(R.id.weekofday);
                holder.labCHT = (TextView) convertView.findViewById(R.id.textChina);
                holder.labBOOK = (TextView) convertView.findViewById(R.id.booklist);
                holder.labImage = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // The icon is set on every bind because a recycled view still carries the previous
            // row's selection image.
            holder.labImage.setImageResource(ListState[position] == 1 ? R.mipmap.icon_remove_press : R.mipmap.icon_right);
            NSArray markEntry = (NSArray) markDict.objectForKey(markKeys[position]);
            NSString SaveBook = (NSString) markEntry.objectAtIndex(1);
            NSString BookFile = (NSString) markEntry.objectAtIndex(0);
            String[] items = SaveBook.toString().split("#");
            //items[1]: Mode Switch # (0:Book / 1:Group)
            //items[2]: Search KeyWord #
            //items[3]: Font Type #
            holder.labCHT.setTypeface(null);

            // The font field exists only with four '#' parts; for "x#0#kw#2", FACE_SET becomes "2"
            // and init_font returns faceTYPE_2.
            if(items.length == 4) {
                FACE_SET = items[3];
                if(FACE_SET != "")
                    holder.labCHT.setTypeface(init_font());
            }

            String bookfileinfo = DCSTools.read_file(s02MarkSearch.this, BookFile.toString());
            try {
                String modeSwitch = "Books";
                if(items[1].equals("0"))
                    modeSwitch = "Books";
                else
                    modeSwitch = "Group";

                // If parsing throws, labBOOK is not updated and keeps whatever text the recycled
                // view had.
                NSDictionary BookRangeDict = (NSDictionary) PropertyListParser.parse(bookfileinfo.getBytes());
                String Booktext = ShowRangeText( BookRangeDict );
                holder.labBOOK.setText(modeSwitch + ": " + Booktext);
                holder.labBOOK.setTextColor(Color.parseColor("#3cb371"));
            }
            catch (IOException e) { e.printStackTrace(); }
            catch (PropertyListFormatException e) { e.printStackTrace(); }
            catch (ParseException e) { e.printStackTrace(); }
            catch (ParserConfigurationException e) { e.printStackTrace(); }
            catch (SAXException e) { e.printStackTrace(); }
            holder.labCHT.setText(items[2]);
            holder.labCHT.setTextColor(Color.parseColor("#FFFFFF"));
            // items[0] needs at least four comma-separated fields, since the fourth is shown here.
            String[] ar = items[0].split(",");
            holder.labTXT.setText(ar[3]);
            holder.labTXT.setTextColor(Color.parseColor("#228b22"));

            holder.labCHT.setTextSize(var_FONT_SIZE);
            holder.labTXT.setTextSize(var_FONT_SIZE);
            holder.labBOOK.setTextSize(var_FONT_SIZE);

            return convertView;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // Every row stays clickable, in both normal and remove mode.
            return true;
        }
    }

    /**
     * Maps FACE_SET "1" to "8" to the loaded typefaces; any other value gives null, which
     * setTypeface treats as the default font.
     */
    public Typeface init_font() {
        if(FACE_SET.equals("1"))
            return faceTYPE_1;
        else if(FACE_SET.equals("2"))
            return faceTYPE_2;
        else if(FACE_SET.equals("3"))
            return faceTYPE_3;
        else if(FACE_SET.equals("4"))
            return faceTYPE_4;
        else if(FACE_SET.equals("5"))
            return faceTYPE_5;
        else if(FACE_SET.equals("6"))
            return faceTYPE_6;
        else if(FACE_SET.equals("7"))
            return faceTYPE_7;
        else if(FACE_SET.equals("8"))
            return faceTYPE_8;
        else
            return null;
    }

    /**
     * Joins characters 1 and 2 of each key with commas, in the order allKeys returns; keys "B01x"
     * and "B40y" give "01,40". A key shorter than three characters makes substring throw.
     */
    public String ShowRangeText(NSDictionary BookSelectDict) {
        System.out.println("ShowRangeText");

        String outText = "";
        if (BookSelectDict == null) { return ""; }
        String[] strBKey = BookSelectDict.allKeys();
        if(strBKey.length > 0) {
            for (int i = 0; i < strBKey.length; i++) {
                String Book = strBKey[i].substring(1,3);
                if(i == 0)
                    outText += Book;
                else
                    outText += "," + Book;
            }
        }
        return outText;
    }

    /**
     * Three config rows are selected, but only var_FONT_SIZE changes state here; a non-numeric
     * value makes parseInt throw.
     */
    public void getConfig() {
        String selectSQL = "SELECT " +
                "FIELD_NAME , " +
                "FIELD_DATA " +
                "FROM FIELDS WHERE FIELD_NAME IN " +
                "( 'modeSwitch' , 'SearchRange' , 'var_FONT_SIZE' )";

        database = DBhelper.getWritableDatabase();
        System.out.println(selectSQL);
        Cursor cur = database.rawQuery(selectSQL, null);
        while (cur.moveToNext()) {
            int idx1 = cur.getColumnIndex("FIELD_NAME");
            int idx2 = cur.getColumnIndex("FIELD_DATA");
            String fieldName = cur.getString(idx1);
            String fieldData = cur.getString(idx2);
            if(fieldName.equals("var_FONT_SIZE")) {
                var_FONT_SIZE = Integer.parseInt(fieldData);
                System.out.println("getConfig var_FONT_SIZE: " + fieldData)  ;
            }
        }
        cur.close();
        // The database is closed after each read, and the click handler reopens it through the
        // helper.
        database.close();
    }

    public void btn_back(View currentBtn) {
        this.finish();
    }

    /**
     * Leaves remove mode, then deletes every entry marked in ListState along with its range file.
     * Outside remove mode ListState is all zeros, because selection happens only in remove mode
     * and is cleared below.
     */
    public void btn_mark_pt(View currentBtn) {
        if(btn_commit.getVisibility() == View.VISIBLE) {
            btn_commit.setVisibility(View.INVISIBLE);
            btn_remove.setVisibility(View.VISIBLE);
            var_remove = 0;
        }

        // markKeys is still the old snapshot during this loop, so index i in ListState refers to
        // the same entry.
        for(int i=0; i < markKeys.length; i++) {
            if(ListState[i] == 1) {
                NSArray markEntry = (NSArray) markDict.objectForKey(markKeys[i]);
                NSString BookFile = (NSString) markEntry.objectAtIndex(0);
                DCSTools.remove_file(this, BookFile.toString());
                markDict.remove(markKeys[i]);
            }
        }
        // Positions shift after removal, so clear the old selection
        Arrays.fill(ListState, 0);

        // Keys and adapter are rebuilt so positions match the shortened dictionary before it is
        // written back to KeyBookMark.plist.
        markKeys = markDict.allKeys();
        listAdapter = new MyCustomAdapter(this, R.layout.row_c01b, markKeys);
        mainListView.setAdapter(listAdapter);
        DCSTools.write_file(this, "KeyBookMark.plist", markDict.toXMLPropertyList().toString());
    }

    /**
     * Enters remove mode: swaps the remove button for the commit button, so taps now toggle
     * selection instead of opening bookmarks.
     */
    public void btn_bookmark_add(View currentBtn) {
        if(btn_remove.getVisibility() == View.VISIBLE) {
            btn_remove.setVisibility(View.INVISIBLE);
            btn_commit.setVisibility(View.VISIBLE);
            var_remove = 1;
        }
    }
}
