/*
 * Stores the chat list's column count as text in a single-table SQLite file, opened before and
 * closed after each use. getGridSize reads whichever row comes first and falls back to a marker
 * string, so readers must check for that marker before treating the result as a number.
 */
package com.spark.teminiproject.spark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local SQLite store of the chat list's column count.
 */
public class recyclerDatabase {
    public static final String KEY_ID="id";
    public static final String SIZE="size";
    private static final String DATABASE_NAME="rDB";
    private static final int DATABASE_VERSION=1;
    private static final String DATABASE_LIST="grid";
    private final Context ourContext;
    private DbHelper ourHelper;
    private SQLiteDatabase ourDatabase;
    private static class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // id is the primary key, so saving again under the same id fails rather than updating.
            db.execSQL(" CREATE TABLE "+ DATABASE_LIST + " ("+ KEY_ID+ " TEXT PRIMARY KEY , "+ SIZE + " TEXT NOT NULL" + ");");
        }
        @Override
        public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
            // Upgrading the version forgets the saved size.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_LIST);
            onCreate(db);
        }
    }
    public recyclerDatabase(Context context){
        ourContext=context;
    }
    public recyclerDatabase open() throws SQLException {
        ourHelper=new DbHelper(ourContext);
        ourDatabase=ourHelper.getWritableDatabase();
        return this;
    }
    public void close(){
        ourHelper.close();
    }
    public long createInsert(String id,String size){
        ContentValues cv=new ContentValues();
        cv.put(KEY_ID,id);
        cv.put(SIZE,size);
        // Returns -1 when the id already exists.
        return ourDatabase.insert(DATABASE_LIST,null,cv);
    }
    /**
     * Returns the saved column count, or the marker "No Value" when none is saved.
     */
    public String getGridSize(){
        // The marker is not numeric, so Integer.parseInt on it would throw; compare against it
        // first.
        String size="No Value";
        Cursor c=ourDatabase.rawQuery("SELECT size FROM grid",null);
        if(c.moveToFirst()){
            size=c.getString(0);
        }
        c.close();
        return size;
    }
    public boolean removeLogin(){
        // Clears every row, after which getGridSize returns the marker again.
        return ourDatabase.delete(DATABASE_LIST,null,null)>0;
    }
}
