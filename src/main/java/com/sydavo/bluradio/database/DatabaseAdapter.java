/*
 * Defines the SQLite schema for alarms and for podcast parent and child rows, and hands out
 * connections to it. The constructor builds a DatabaseHelper, which creates the three tables on
 * first use. open() or openDatabase() then fetch the writable database, and close() releases it
 * through the same helper. The column-name constants are shared with the row classes, which build
 * ContentValues and read cursors by position, so those positions follow the CREATE TABLE order
 * below. getData runs a raw query and reports its outcome through a second, message cursor.
 */
package com.sydavo.bluradio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseAdapter {
    /**
     * An exception while building the helper is printed and not rethrown, and dbh then stays null.
     */
    public DatabaseAdapter(Context context) {
        try {
            this.context = context;
            dbh = new DatabaseHelper(context);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    Context context;
    public static final String KEY_ID = "pkId";

    public static final String TABLE_ALARM = "tbl_alarm";
    public static final String KEY_SUNDAY = "sunday";
    public static final String KEY_MONDAY = "monday";
    public static final String KEY_TUESDAY = "tuesday";
    public static final String KEY_WEDNESDAY = "wednesday";
    public static final String KEY_THURSDAY = "thursday";
    public static final String KEY_FRIDAY = "friday";
    public static final String KEY_SATURDAY = "saturday";
    public static final String KEY_ISACTIVATE = "isActivate";
    public static final String KEY_TIME = "settime";


    public static final String TABLE_PODCAST_PARENT = "tbl_podcast_parent";
    public static final String KEY_TID = "tid";
    public static final String KEY_NAME = "name";
    public static final String KEY_IMAGE = "image";

    public static final String TABLE_PODCAST_CHILD = "tbl_podcast_child";
    public static final String KEY_MEDIASTREAM = "field_audio_mediastream__id";
    public static final String KEY_PARENTID = "parentidFK";
    public static final String KEY_TITLE = "title";
    public static final String KEY_PATH = "podcastpath";
    public static final String KEY_BRIGHTCOVE = "brightcoveId";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_ISPLAY_BUTTON_VISIBLE = "isPlayButtonVisible";
    public static final String KEY_NID = "keynid";

    /**
     * The helper compares version 1 with the version stored in the file to choose between onCreate
     * and onUpgrade.
     */
    public static final String DB_NAME = "bluraio.db";
    public static final int DB_VERSION = 1;
    /**
     * Set only by open() or openDatabase(); drop() reads it, so one of those must run first.
     */
    private SQLiteDatabase db;
    private DatabaseHelper dbh;

    /**
     * Columns pkId through settime sit at positions 0 to 9, the indexes SetAlarmManager reads.
     */
    public static final String DB_TABLE_ALARM = "CREATE TABLE IF NOT EXISTS `"+TABLE_ALARM+"` (\n"+
            KEY_ID +" INTEGER NOT NULL primary key,\n"+
            KEY_SUNDAY+" text,\n"+
            KEY_MONDAY+" text,\n"+
            KEY_TUESDAY+" text,\n"+
            KEY_WEDNESDAY+" text,\n"+
            KEY_THURSDAY+" text,\n"+
            KEY_FRIDAY+" text,\n"+
            KEY_SATURDAY+" text,\n" +
            KEY_ISACTIVATE+" int,\n"+
            KEY_TIME+" text)";


    /**
     * IF NOT EXISTS lets this statement run from both onCreate and upgradeto2 without failing on a
     * table that is already there.
     */
    public static final String DB_TABLE_PODCAST_PARENT = "CREATE TABLE IF NOT EXISTS `"+TABLE_PODCAST_PARENT+"` (\n"+
            KEY_ID +" INTEGER NOT NULL primary key,\n"+
            KEY_TID+" text,\n"+
            KEY_NAME+" text,\n"+
            KEY_IMAGE+" text)";

    /**
     * Positions 0 to 7 here are the indexes PodcastChild.getList reads.
     */
    public static final String DB_TABLE_PODCAST_CHILD = "CREATE TABLE IF NOT EXISTS `"+TABLE_PODCAST_CHILD+"` (\n"+
            KEY_ID +" INTEGER NOT NULL primary key,\n"+
            KEY_PARENTID+" text,\n"+
            KEY_TITLE+" text,\n"+
            KEY_BRIGHTCOVE+" text,\n"+
            KEY_PATH+" text,\n"+
            KEY_ISPLAY_BUTTON_VISIBLE+" INTEGER,\n"+
            KEY_DURATION+" text"+","+
            KEY_NID+" text)";


    /**
     * Returns this so a caller can chain open() onto the constructor.
     */
    public DatabaseAdapter open() throws SQLException {
        db = dbh.getWritableDatabase();
        return this;
    }

    /**
     * Same as open() but returns the database itself; the row classes keep it as their own handle.
     */
    public SQLiteDatabase openDatabase() throws SQLException {
        db = dbh.getWritableDatabase();
       return db;
    }
    /**
     * Closes through the helper, which closes the database it handed out, so handles taken from
     * openDatabase() should not be used afterwards.
     */
    public void close() {
        dbh.close();
    }
    /**
     * Removes every alarm row but keeps the table, since a null where clause matches all rows.
     */
    public void drop(){
        db.delete("tbl_alarm",null,null);
    }

    /** Inner class that is responsible for deploying /
    * upgrading the database **/
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_TABLE_ALARM);
            db.execSQL(DB_TABLE_PODCAST_PARENT);
            db.execSQL(DB_TABLE_PODCAST_CHILD);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only an old version of 1 has a step; case 1 falls into default with nothing more,
            // and any other value does nothing.
            switch (oldVersion) {
                case 1:
                    upgradeto2(db);
                default:
                    break;
            }
        }

        /**
         * Reruns the podcast CREATE statements; because of IF NOT EXISTS, existing tables and
         * their rows are kept and only absent ones are added.
         */
        private void upgradeto2(SQLiteDatabase db) {
            db.execSQL(DB_TABLE_PODCAST_PARENT);
            db.execSQL(DB_TABLE_PODCAST_CHILD);
        }
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }
    }


    /**
     * Returns a two-item list. Index 0 holds the result cursor, moved to its first row, or null
     * when the query yields no rows or fails. Index 1 holds a one-column cursor whose row is
     * "Success" or the exception message.
     */
    public  ArrayList<Cursor> getData(String Query){
        //get writable database
        SQLiteDatabase sqlDB = dbh.getWritableDatabase();
        String[] columns = new String[] { "mesage" };
        //an array list of cursor to save two cursors one has results from the query
        //other cursor stores error message if any errors are triggered
        ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
        MatrixCursor Cursor2= new MatrixCursor(columns);
        // Both slots are filled with null first so that set(0) and set(1) below are valid on every
        // path.
        alc.add(null);
        alc.add(null);
        try{
            String maxQuery = Query ;
            //execute the query results will be save in Cursor c
            Cursor c = sqlDB.rawQuery(maxQuery, null);

            //add value to cursor2
            Cursor2.addRow(new Object[] { "Success" });

            alc.set(1,Cursor2);
            // An empty result is closed here and slot 0 stays null; for example, a SELECT on an
            // empty table gives [null, Success].
            if (null != c && c.getCount() > 0) {

                alc.set(0,c);
                c.moveToFirst();

                return alc ;
            }
            if (c != null) {
                c.close();
            }
            return alc;
        } catch(SQLException sqlEx){
            // Errors are logged and returned in slot 1 rather than thrown, so callers must check
            // the message cursor.
            Log.d("printing exception", sqlEx.getMessage());
            //if any exceptions are triggered save the error message to cursor an return the arraylist
            Cursor2.addRow(new Object[] { ""+sqlEx.getMessage() });
            alc.set(1,Cursor2);
            return alc;
        } catch(Exception ex){

            Log.d("printing exception", ex.getMessage());

            //if any exceptions are triggered save the error message to cursor an return the arraylist
            Cursor2.addRow(new Object[] { ""+ex.getMessage() });
            alc.set(1,Cursor2);
            return alc;
        }
    }


}
