/*
 * Moves a type/items/version record between a database row and an object. change2ContentValues
 * writes the three fields under columns of the same names, and builder reads them back from a
 * cursor.
 */
package com.pelvara.app.oa.crm.model;

import android.content.ContentValues;
import android.database.Cursor;

public class TwoLinkageModel {
    public static ContentValues change2ContentValues(TwoLinkageModel model) {
        ContentValues values = new ContentValues();
        values.put("type", model.type);
        values.put("items", model.items);
        values.put("version", model.version);
        return values;
    }

    /**
     * Returns null for a null or closed cursor. Otherwise it reads the row the cursor currently
     * points at, so the caller must position the cursor first.
     */
    public static TwoLinkageModel builder(Cursor cursor) {
        TwoLinkageModel model = null;
        if (cursor != null && !cursor.isClosed()) {
            model = new TwoLinkageModel();
            model.type = cursor.getString(cursor.getColumnIndex("type"));
            model.items = cursor.getString(cursor.getColumnIndex("items"));
            model.version = cursor.getInt(cursor.getColumnIndex("version"));
        }
        return model;
    }

    public String type;
    public String items;
    public int version;

}
