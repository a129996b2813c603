/*
 * Serves both as one row of the podcast child table and as the object that reads and writes those
 * rows. A caller creates it with a Context and calls open() to take a writable database from its
 * own DatabaseAdapter. It then uses insert, the update methods, getList or delete, and finally
 * close(). getList builds a new PodcastChild for each row and fills it by column index, so those
 * indexes follow the table's column order. Rows are matched either by pkId or by brightcoveId.
 */
package com.sydavo.bluradio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class PodcastChild {
    DatabaseAdapter dbAdapter;
    String pkId,mediastreamId,parentidFK,path,brighcoveId,title,duration,nid;
    int isPlayButtonVisible;
    /**
     * Null until open() runs; every database method here uses it.
     */
    SQLiteDatabase db;
    Context objContext;


    /**
     * Each instance makes its own adapter, so objects returned by getList need their own open()
     * before they can query.
     */
    public PodcastChild(Context context) {
        this.objContext=context;
        this.dbAdapter=new DatabaseAdapter(context);

    }

    public void open(){
        db=dbAdapter.openDatabase();
    }

    public void close(){
        dbAdapter.close();
    }

    public String getMediastreamId() {
        return mediastreamId;
    }

    public void setMediastreamId(String mediastreamId) {
        this.mediastreamId = mediastreamId;
    }

    public String getParentidFK() {
        return parentidFK;
    }

    public void setParentidFK(String parentidFK) {
        this.parentidFK = parentidFK;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBrighcoveId() {
        return brighcoveId;
    }

    public void setBrighcoveId(String brighcoveId) {
        this.brighcoveId = brighcoveId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }


    /**
     * Writes every column but duration, so a new row's duration is NULL until updatePath sets it.
     * Returns the new row id, or -1 if the insert fails.
     */
    public long insert(PodcastChild obj) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(DatabaseAdapter.KEY_PARENTID, obj.getParentidFK());
        initialValues.put(DatabaseAdapter.KEY_TITLE, obj.getTitle());
        initialValues.put(DatabaseAdapter.KEY_BRIGHTCOVE, obj.getBrighcoveId());
        initialValues.put(DatabaseAdapter.KEY_PATH, obj.getPath());
        initialValues.put(DatabaseAdapter.KEY_ISPLAY_BUTTON_VISIBLE, obj.getIsPlayButtonVisible());
        initialValues.put(DatabaseAdapter.KEY_NID, obj.getNid());

        long inserted_id = db.insert(DatabaseAdapter.TABLE_PODCAST_CHILD, null, initialValues);
        return inserted_id;
    }

    /**
     * Matches on pkId and returns true when at least one row changed; the visibility flag,
     * duration and nid are left as they are. A null pkId becomes the text "null", which matches no
     * row, so the result is false.
     */
    public boolean update(PodcastChild obj) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(DatabaseAdapter.KEY_PARENTID, obj.getParentidFK());
        initialValues.put(DatabaseAdapter.KEY_TITLE, obj.getTitle());
        initialValues.put(DatabaseAdapter.KEY_BRIGHTCOVE, obj.getBrighcoveId());
        initialValues.put(DatabaseAdapter.KEY_PATH, obj.getPath());

        return db.update(DatabaseAdapter.TABLE_PODCAST_CHILD, initialValues, DatabaseAdapter.KEY_ID + "= ? ",
                new String[]{String.valueOf(obj.getPkId())}) > 0;
    }
    /**
     * Updates every row that shares the object's brightcoveId, not just one pkId. Values go
     * through String.valueOf, so a null duration or path is stored as the text "null" rather than
     * SQL NULL.
     */
    public void updatePath(PodcastChild obj) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(DatabaseAdapter.KEY_PATH, obj.getPath());

        String sql = "UPDATE "+  DatabaseAdapter.TABLE_PODCAST_CHILD +
                " SET "+DatabaseAdapter.KEY_DURATION+"=?,"+
                DatabaseAdapter.KEY_PATH +  "=? "+
                " WHERE " + DatabaseAdapter.KEY_BRIGHTCOVE + "=? ";

        db.execSQL(sql, new Object[]{String.valueOf(obj.getDuration()), String.valueOf(obj.getPath()),
                String.valueOf(obj.getBrighcoveId())});
    }

    /**
     * The flag is put into the SQL as a quoted number, for example '1', which the INTEGER column
     * stores as 1. The brightcoveId is bound as a parameter and can match several rows.
     */
    public void updateButtonVisibility(PodcastChild obj) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(DatabaseAdapter.KEY_PATH, obj.getPath());

        String sql = "UPDATE "+  DatabaseAdapter.TABLE_PODCAST_CHILD +
                " SET "+DatabaseAdapter.KEY_ISPLAY_BUTTON_VISIBLE+"='" + obj.getIsPlayButtonVisible() + "' "+
                " WHERE " + DatabaseAdapter.KEY_BRIGHTCOVE + "=? ";

        db.execSQL(sql, new Object[]{String.valueOf(obj.getBrighcoveId())});
    }
    /**
     * WHERE 1 is always true, so every child row gets this object's flag, for example 0 to reset
     * all rows.
     */
    public void updateDefaultButtn(PodcastChild obj) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(DatabaseAdapter.KEY_PATH, obj.getPath());

        String sql = "UPDATE "+  DatabaseAdapter.TABLE_PODCAST_CHILD +
                " SET "+DatabaseAdapter.KEY_ISPLAY_BUTTON_VISIBLE+"='" + obj.getIsPlayButtonVisible() + "' "+
                " WHERE " + " 1 ";

        db.execSQL(sql);
    }


    /**
     * where is raw SQL added after WHERE, and an empty string returns all rows. A null where is
     * concatenated as "null", giving WHERE null, which returns an empty list.
     */
    public ArrayList<PodcastChild> getList(String where) {
        ArrayList<PodcastChild> list = new ArrayList<PodcastChild>();
        PodcastChild objPodcast;
        String query = "";
        try {
            query = "SELECT * FROM `"+ DatabaseAdapter.TABLE_PODCAST_CHILD +"` ";
            if (!"".equals(where)) {
                query = query + " where " + where;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Cursor cursor = db.rawQuery(query, null);
        // moveToFirst is false for an empty result, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                objPodcast = new PodcastChild(objContext);
                // Indexes 0 to 7 follow the CREATE TABLE order: pkId, parentidFK, title,
                // brightcoveId, podcastpath, isPlayButtonVisible, duration, keynid.
                objPodcast.setPkId(cursor.getString(0));
                objPodcast.setParentidFK(cursor.getString(1));
                objPodcast.setTitle(cursor.getString(2));
                objPodcast.setBrighcoveId(cursor.getString(3));
                objPodcast.setPath(cursor.getString(4));
                objPodcast.setIsPlayButtonVisible(cursor.getInt(5));
                objPodcast.setDuration(cursor.getString(6));
                objPodcast.setNid(cursor.getString(7));

                list.add(objPodcast);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * where is raw SQL with no bound arguments; null deletes every child row.
     */
    public void delete(String where) {
        db.delete(DatabaseAdapter.TABLE_PODCAST_CHILD, where, null);
    }

    public int getIsPlayButtonVisible() {
        return isPlayButtonVisible;
    }

    public void setIsPlayButtonVisible(int isPlayButtonVisible) {
        this.isPlayButtonVisible = isPlayButtonVisible;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }
}
