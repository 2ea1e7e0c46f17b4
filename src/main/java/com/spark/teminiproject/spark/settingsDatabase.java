/*
 * Saves the chat bubble colour choice and a companion x value in a local SQLite table, opened
 * before and closed after each use. getbubble joins the two with "_", so readers split the result;
 * when nothing is saved the bare code "4" comes back with no underscore at all.
 */
package com.spark.teminiproject.spark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local SQLite store of the chat bubble colour code (0 to 3 fixed colours, above 3 random).
 */
public class settingsDatabase {
    public static final String KEY_ID="id";
    public static final String BUBBLE="bubble";
    public static final String X="x";
    private static final String DATABASE_NAME="sDB";
    private static final int DATABASE_VERSION=1;
    private static final String DATABASE_LIST="settings";
    private final Context ourContext;
    private DbHelper ourHelper;
    private SQLiteDatabase ourDatabase;
    private static class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // bubble is required, while x may be left null.
            db.execSQL(" CREATE TABLE "+ DATABASE_LIST + " ("+ KEY_ID+ " TEXT PRIMARY KEY , "+ BUBBLE + " TEXT NOT NULL, " + X + " TEXT" + ");");
        }
        @Override
        public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
            // Upgrading the version drops the saved colour, so getbubble falls back to "4".
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_LIST);
            onCreate(db);
        }
    }
    public settingsDatabase(Context context){
        ourContext=context;
    }
    public settingsDatabase open() throws SQLException {
        ourHelper=new DbHelper(ourContext);
        ourDatabase=ourHelper.getWritableDatabase();
        return this;
    }
    public void close(){
        ourHelper.close();
    }
    public long createInsert(String id,String bubble,String x){
        ContentValues cv=new ContentValues();
        cv.put(KEY_ID,id);
        cv.put(BUBBLE,bubble);
        cv.put(X,x);
        // A second insert with the same id fails and returns -1, so changing the colour means
        // deleting the row first.
        return ourDatabase.insert(DATABASE_LIST,null,cv);
    }
    /**
     * Returns the colour code and x joined by "_", or the random code "4" when nothing is saved.
     */
    public String getbubble(){
        String bubble="4";
        Cursor c=ourDatabase.rawQuery("SELECT bubble, x FROM settings",null);
        if(c.moveToFirst()){
            // E.g. a row saved as ("1", "2", "1") reads back as "2_1"; the id is not part of the
            // result.
            bubble=c.getString(0)+"_"+c.getString(1);
        }
        c.close();
        return bubble;
    }
    public boolean removeLogin(){
        // Deletes all settings rows; afterwards getbubble returns "4" again.
        return ourDatabase.delete(DATABASE_LIST,null,null)>0;
    }
}
