/*
 * Persists the signed-in user's phone, email and name in one local SQLite table so Login can skip
 * the form on later launches. Each use follows open(), then the calls, then close(); open() makes
 * a fresh helper, so a closed instance can be opened again. Phone is the primary key, so one
 * number has at most one row.
 */
package com.spark.teminiproject.spark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local SQLite store of the logged-in user (phone, email, name), so the launcher can skip the login
 * form until logout removes it.
 */
public class loginDatabase {
    public static final String KEY_PHONE="phone";
    public static final String EMAIL="email";
    public static final String NAME="name";
    private static final String DATABASE_NAME="lDB";
    private static final int DATABASE_VERSION=1;
    private static final String DATABASE_LIST="login";
    private final Context ourContext;
    private DbHelper ourHelper;
    private SQLiteDatabase ourDatabase;
    private static class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Email and name may be null; only phone must be unique.
            db.execSQL(" CREATE TABLE "+ DATABASE_LIST + " ("+ KEY_PHONE+ " TEXT PRIMARY KEY , "+ EMAIL + " TEXT, " + NAME + " TEXT" + ");");
        }
        @Override
        public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
            // A version bump drops the saved login, so the next launch shows the form.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_LIST);
            onCreate(db);
        }
    }
    public loginDatabase(Context context){
        ourContext=context;
    }
    public loginDatabase open() throws SQLException {
        ourHelper=new DbHelper(ourContext);
        ourDatabase=ourHelper.getWritableDatabase();
        return this;
    }
    public void close(){
        ourHelper.close();
    }
    public long createInsert(String phone,String email,String name){
        ContentValues cv=new ContentValues();
        cv.put(KEY_PHONE,phone);
        cv.put(EMAIL,email);
        cv.put(NAME,name);
        // Inserting a phone that is already saved fails on the key and returns -1 instead of
        // replacing the row.
        return ourDatabase.insert(DATABASE_LIST,null,cv);
    }
    /**
     * Returns {phone, email, name} of the saved login, or null when nobody is logged in.
     */
    public String[] getLogin(){
        String[] login=null;
        // Takes whichever row SQLite returns first; if several numbers were saved, the query does
        // not fix which one wins.
        Cursor c=ourDatabase.rawQuery("SELECT phone, email, name FROM login",null);
        if(c.moveToFirst()){
            login=new String[]{c.getString(0),c.getString(1),c.getString(2)};
        }
        c.close();
        return login;
    }
    public boolean removeLogin(String phone){
        // Removes only the row for this phone; true when one was deleted.
        return ourDatabase.delete(DATABASE_LIST,KEY_PHONE+"=?",new String[]{phone})>0;
    }
}
