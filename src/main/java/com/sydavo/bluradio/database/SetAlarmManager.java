/*
 * Represents one alarm row, with a text value for each weekday, an activation flag and a time, and
 * also stores and loads those rows. After open() takes a writable database from its own adapter,
 * insert and update copy all nine value columns from another instance. getListOfSetAlarm turns
 * each row into a new instance, and delete removes rows by a raw where clause. close() releases
 * the database through the adapter.
 */
package com.sydavo.bluradio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SetAlarmManager {
    DatabaseAdapter dbAdapter;
    String pkId,txtSunday,txtMonday,txtTuesday,txtWednesday,
            txtThursday,txtFriday,txtSaturday,txtTime;
    int isActivate;
    /**
     * Null until open() runs; insert, update, getListOfSetAlarm and delete all need it.
     */
    SQLiteDatabase db;
    Context objContext;

    /**
     * Only stores the context and builds an adapter; no database is opened here.
     */
    public SetAlarmManager(Context c) {
        this.objContext=c;
        this.dbAdapter=new DatabaseAdapter(c);

    }

    public void open(){
        db=dbAdapter.openDatabase();
    }

    public void close(){
        dbAdapter.close();
    }

    public int getIsActivate() {
        return isActivate;
    }

    public void setIsActivate(int isActivate) {
        this.isActivate = isActivate;
    }

    public String getTxtTime() {
        return txtTime;
    }

    public void setTxtTime(String txtTime) {
        this.txtTime = txtTime;
    }

    public String getTxtSaturday() {
        return txtSaturday;
    }

    public void setTxtSaturday(String txtSaturday) {
        this.txtSaturday = txtSaturday;
    }

    public String getTxtFriday() {
        return txtFriday;
    }

    public void setTxtFriday(String txtFriday) {
        this.txtFriday = txtFriday;
    }

    public String getTxtThursday() {
        return txtThursday;
    }

    public void setTxtThursday(String txtThursday) {
        this.txtThursday = txtThursday;
    }

    public String getTxtWednesday() {
        return txtWednesday;
    }

    public void setTxtWednesday(String txtWednesday) {
        this.txtWednesday = txtWednesday;
    }

    public String getTxtTuesday() {
        return txtTuesday;
    }

    public void setTxtTuesday(String txtTuesday) {
        this.txtTuesday = txtTuesday;
    }

    public String getTxtMonday() {
        return txtMonday;
    }

    public void setTxtMonday(String txtMonday) {
        this.txtMonday = txtMonday;
    }

    public String getTxtSunday() {
        return txtSunday;
    }

    public void setTxtSunday(String txtSunday) {
        this.txtSunday = txtSunday;
    }


    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    /**
     * Writes the seven day columns, isActivate and the time. pkId is left out so SQLite assigns
     * the key, and the new row id, or -1 on failure, is returned.
     */
    public long insert(SetAlarmManager objRecipe) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(DatabaseAdapter.KEY_SUNDAY, objRecipe.getTxtSunday());
        initialValues.put(DatabaseAdapter.KEY_MONDAY, objRecipe.getTxtMonday());
        initialValues.put(DatabaseAdapter.KEY_TUESDAY, objRecipe.getTxtTuesday());

        initialValues.put(DatabaseAdapter.KEY_WEDNESDAY, objRecipe.getTxtWednesday());
        initialValues.put(DatabaseAdapter.KEY_THURSDAY, objRecipe.getTxtThursday());
        initialValues.put(DatabaseAdapter.KEY_FRIDAY, objRecipe.getTxtFriday());
        initialValues.put(DatabaseAdapter.KEY_SATURDAY, objRecipe.getTxtSaturday());
        initialValues.put(DatabaseAdapter.KEY_ISACTIVATE,objRecipe.getIsActivate());
        initialValues.put(DatabaseAdapter.KEY_TIME,objRecipe.getTxtTime());

        long inserted_id = db.insert(DatabaseAdapter.TABLE_ALARM, null, initialValues);
        return inserted_id;
    }

    /**
     * Overwrites all nine value columns of the row whose pkId matches, so fields left unset on the
     * object clear those columns to NULL. Returns true when at least one row changed; a null pkId
     * becomes "null" and matches nothing.
     */
    public boolean update(SetAlarmManager objRecipe) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(DatabaseAdapter.KEY_SUNDAY, objRecipe.getTxtSunday());
        initialValues.put(DatabaseAdapter.KEY_MONDAY, objRecipe.getTxtMonday());
        initialValues.put(DatabaseAdapter.KEY_TUESDAY, objRecipe.getTxtTuesday());

        initialValues.put(DatabaseAdapter.KEY_WEDNESDAY, objRecipe.getTxtWednesday());
        initialValues.put(DatabaseAdapter.KEY_THURSDAY, objRecipe.getTxtThursday());
        initialValues.put(DatabaseAdapter.KEY_FRIDAY, objRecipe.getTxtFriday());
        initialValues.put(DatabaseAdapter.KEY_SATURDAY, objRecipe.getTxtSaturday());
        initialValues.put(DatabaseAdapter.KEY_ISACTIVATE,objRecipe.getIsActivate());
        initialValues.put(DatabaseAdapter.KEY_TIME,objRecipe.getTxtTime());

        return db.update(DatabaseAdapter.TABLE_ALARM, initialValues, DatabaseAdapter.KEY_ID + "=?",
                new String[]{String.valueOf(objRecipe.getPkId())}) > 0;
    }



    /**
     * where is raw SQL placed after WHERE. "" returns every alarm, and null gives WHERE null,
     * which returns none. For example, "isActivate=1" returns only active alarms.
     */
    public ArrayList<SetAlarmManager> getListOfSetAlarm(String where) {
        ArrayList<SetAlarmManager> list = new ArrayList<SetAlarmManager>();
        SetAlarmManager objRecipe;
        String query = "";
        try {
            query = "SELECT * FROM `"+ DatabaseAdapter.TABLE_ALARM +"` ";
            if (!"".equals(where)) {
                query = query + " where " + where;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                // Each row gets a fresh instance with its own adapter, which is not opened.
                objRecipe = new SetAlarmManager(objContext);
                // Indexes 0 to 9 follow the CREATE TABLE order: pkId, Sunday to Saturday,
                // isActivate, settime.
                objRecipe.setPkId(cursor.getString(0));
                objRecipe.setTxtSunday(cursor.getString(1));
                objRecipe.setTxtMonday(cursor.getString(2));
                objRecipe.setTxtTuesday(cursor.getString(3));
                objRecipe.setTxtWednesday(cursor.getString(4));
                objRecipe.setTxtThursday(cursor.getString(5));
                objRecipe.setTxtFriday(cursor.getString(6));

                objRecipe.setTxtSaturday(cursor.getString(7));
                objRecipe.setIsActivate(cursor.getInt(8));
                objRecipe.setTxtTime(cursor.getString(9));

                list.add(objRecipe);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
    /**
     * where is raw SQL with no bound arguments; null deletes every alarm row.
     */
    public void delete(String where) {
        db.delete(DatabaseAdapter.TABLE_ALARM, where, null);
    }
}
