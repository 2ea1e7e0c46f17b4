/*
 * Wraps a small SQLite database of blacklisted words, one row per slot with a text id. Callers
 * must call open() before createInsert, search or deleteAll, because those use the handle open()
 * gets, and close() afterwards. search returns at most five words in the order the query yields
 * them.
 */
package com.spark.teminiproject.spark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class blacklistDatabase {
    public static final String KEY_CONID="conid";
    public static final String WORD="word";
    private static final String DATABASE_NAME="bDB";
    private static final int DATABASE_VERSION=1;
    private static final String DATABASE_LIST="bwords";
    private final Context ourContext;
    private DbHelper ourHelper;
    private SQLiteDatabase ourDatabase;
    private static class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // The text id is the primary key, so inserting an id that already exists fails and
            // insert returns -1.
            String sqlCode=  " CREATE TABLE "+ DATABASE_LIST + " ("+ KEY_CONID+ " TEXT PRIMARY KEY , "+ WORD + " TEXT NOT NULL" + ");";
            db.execSQL(sqlCode);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
            // Any version change drops every stored word before the table is made again.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_LIST);
            onCreate(db);
        }
    }
    public blacklistDatabase(Context context){
        ourContext=context;
    }
    public blacklistDatabase open() throws SQLException {
        ourHelper=new DbHelper(ourContext);
        // Creates the database file and runs DbHelper.onCreate on first use.
        ourDatabase=ourHelper.getWritableDatabase();
        return this;
    }
    public void close(){
        ourHelper.close();
    }
    public long createInsert(String conID,String word){
        ContentValues cv=new ContentValues();
        cv.put(blacklistDatabase.KEY_CONID,conID);
        cv.put(blacklistDatabase.WORD,word);
        return ourDatabase.insert(DATABASE_LIST,null,cv);
    }
    /**
     * Always five slots. With three rows the result is [w1, w2, w3, null, null], and an empty
     * table gives "No Value" in slot 0 with nulls after it.
     */
    public String[] search(){String[] blacklistArray=new String[5];
        Cursor c=ourDatabase.rawQuery("SELECT word FROM bwords",null);
        int i=1;
        int w=c.getColumnIndex(WORD);

        if(c.getCount()>0){
            if(c.moveToFirst()){
                blacklistArray[0]=c.getString(w);
                // moveToNext runs before i<5 is tested, so with six or more rows the cursor moves
                // once more, but no more than five words are stored.
                while(c.moveToNext()&&i<5){
                    blacklistArray[i]=c.getString(w);
                    i++;
                }
            }
        }else {
            blacklistArray[0] = "No Value";
        }
        c.close();
        return blacklistArray;
    }
    public boolean deleteAll(){
        // The integer is compared against the text ids, and the ids "1" to "5" that
        // blacklistMessages writes all match, so every slot is cleared. Returns true when at least
        // one row was deleted.
        return ourDatabase.delete(DATABASE_LIST,KEY_CONID+">0",null)>0;
    }

}
