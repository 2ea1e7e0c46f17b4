/*
 * Keeps pinned messages in a local SQLite table of two text columns, the pin's key and its value.
 * Callers open() before any insert, search or delete and close() afterwards; open() builds a fresh
 * helper each time, so an instance can be reopened after close(). Rows have no primary key, so the
 * same value can be pinned twice.
 */
package com.spark.teminiproject.spark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local SQLite store of pinned messages: each value is the message and its conversation, joined by
 * "[".
 */
public class Database_pinned {
    public static final String KEY="pkey";
    public static final String VALUE="value";
    private static final String DATABASE_NAME="pDB";
    private static final int DATABASE_VERSION=1;
    private static final String DATABASE_LIST="pinned";
    private final Context ourContext;
    private DbHelper ourHelper;
    private SQLiteDatabase ourDatabase;
    private static class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both columns are NOT NULL, so an insert with either one null fails and createInsert
            // returns -1.
            db.execSQL(" CREATE TABLE "+ DATABASE_LIST + " ("+ KEY+ " TEXT NOT NULL, "+ VALUE + " TEXT NOT NULL" + ");");
        }
        @Override
        public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
            // Raising DATABASE_VERSION drops every pin rather than carrying it over.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_LIST);
            onCreate(db);
        }
    }
    public Database_pinned(Context context){
        ourContext=context;
    }
    public Database_pinned open() throws SQLException {
        ourHelper=new DbHelper(ourContext);
        ourDatabase=ourHelper.getWritableDatabase();
        return this;
    }
    public void close(){
        ourHelper.close();
    }
    public long createInsert(String key,String value){
        ContentValues cv=new ContentValues();
        cv.put(KEY,key);
        cv.put(VALUE,value);
        // Returns the new row id, or -1 when the insert fails.
        return ourDatabase.insert(DATABASE_LIST,null,cv);
    }
    /**
     * Returns the key of the row holding value, or "-1" when it is not pinned.
     */
    public String search(String value){
        String key="-1";
        // Matches the whole stored value exactly; when a value is pinned twice, the key of the
        // first row SQLite returns wins.
        Cursor c=ourDatabase.rawQuery("SELECT pkey FROM pinned WHERE value=?",new String[]{value});
        if(c.moveToFirst()){
            key=c.getString(0);
        }
        c.close();
        return key;
    }
    public boolean removeLogin(){
        // Deletes every pin, not just one; true when at least one row went.
        return ourDatabase.delete(DATABASE_LIST,null,null)>0;
    }
}
