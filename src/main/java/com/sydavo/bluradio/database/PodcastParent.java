/*
 * Holds one row of the podcast parent table and also reads and writes those rows, in the same
 * open, use, close order as the child class. open() takes a writable database from this object's
 * own adapter, and insert, update, getList and delete then use it. getList returns at most one
 * entry per tid.
 */
package com.sydavo.bluradio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class PodcastParent {
    DatabaseAdapter dbAdapter;
    String pkId,tid,name,image;
    SQLiteDatabase db;
    Context objContext;


    public PodcastParent(Context context) {
        this.objContext=context;
        this.dbAdapter=new DatabaseAdapter(context);

    }

    public void open(){
        db=dbAdapter.openDatabase();
    }

    public void close(){
        dbAdapter.close();
    }


    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }


    /**
     * Returns the new row id, or -1 if the insert fails. pkId is not written, so SQLite assigns
     * the key.
     */
    public long insert(PodcastParent obj) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(DatabaseAdapter.KEY_TID, obj.getTid());
        initialValues.put(DatabaseAdapter.KEY_NAME, obj.getName());
        initialValues.put(DatabaseAdapter.KEY_IMAGE, obj.getImage());
        long inserted_id = db.insert(DatabaseAdapter.TABLE_PODCAST_PARENT, null, initialValues);
        return inserted_id;
    }

    /**
     * Rewrites tid, name and image for the row whose pkId matches; true means at least one row
     * changed.
     */
    public boolean update(PodcastParent obj) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(DatabaseAdapter.KEY_TID, obj.getTid());
        initialValues.put(DatabaseAdapter.KEY_NAME, obj.getName());
        initialValues.put(DatabaseAdapter.KEY_IMAGE, obj.getImage());

        return db.update(DatabaseAdapter.TABLE_PODCAST_PARENT, initialValues, DatabaseAdapter.KEY_ID + "=?",
                new String[]{String.valueOf(obj.getPkId())}) > 0;
    }



    public ArrayList<PodcastParent> getList(String where) {
        ArrayList<PodcastParent> list = new ArrayList<PodcastParent>();
        PodcastParent objPodcast;
        String query = "";
        try {
            query = "SELECT * FROM `"+ DatabaseAdapter.TABLE_PODCAST_PARENT +"` ";
            if (!"".equals(where)) {
                query = query + " where " + where;
            }
            // GROUP BY tid collapses duplicates: two rows with tid "7" give one list entry, with
            // pkId, name and image taken from one of them. It comes after the optional WHERE, as
            // SQL requires.
            query = query + " GROUP BY "+DatabaseAdapter.KEY_TID+"  ";
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                objPodcast = new PodcastParent(objContext);
                // Indexes 0 to 3 match pkId, tid, name and image in the CREATE TABLE order.
                objPodcast.setPkId(cursor.getString(0));
                objPodcast.setTid(cursor.getString(1));
                objPodcast.setName(cursor.getString(2));
                objPodcast.setImage(cursor.getString(3));

                list.add(objPodcast);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * A null where deletes all parent rows; child rows are not touched.
     */
    public void delete(String where) {
        db.delete(DatabaseAdapter.TABLE_PODCAST_PARENT, where, null);
    }
}
