/*
 * Holds a stored dictionary row. array is a JSON array text in which each element is a DictItem's
 * JSON kept as a string, and items is that text parsed into objects. builder rebuilds a row from a
 * database cursor, change2ContentValues turns a row back into column values, and the list
 * constructor builds the array text from the items.
 */
package com.pelvara.app.oa.crm.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pelvara.lib.sdk.convert.Convert;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DBDicts {
    public String array;
    public int id;
    public List<DictItem> items;

    public DBDicts() {}

    public static DBDicts builder(Cursor cursor) {
        // A null or closed cursor gives null; the caller must already have moved the cursor onto a
        // row.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        DBDicts data = new DBDicts();
        data.id = cursor.getInt(cursor.getColumnIndex("id"));
        data.array = cursor.getString(cursor.getColumnIndex("array"));
        data.items = new ArrayList<>();
        // A parse error is printed and swallowed, leaving items with whatever was parsed before
        // the failure.
        try {
            if (!TextUtils.isEmpty(data.array)) {
                JSONArray items = new JSONArray(data.array);
                for (int i = 0; i < items.length(); i++) {
                    // Each element is read as a string and then parsed, matching the string
                    // elements the list constructor writes.
                    data.items.add(Convert.fromJson(items.getString(i), DictItem.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Only id and array are stored, so array must already reflect items; changing items afterwards
     * is not saved.
     */
    public static ContentValues change2ContentValues(DBDicts data) {
        ContentValues values = new ContentValues();
        values.put("id", data.id);
        values.put("array", data.array);
        return values;
    }

    public DBDicts(int id, List<DictItem> items) {
        this.id = id;
        this.items = items;
        JSONArray array = new JSONArray();
        for (DictItem item : items) {
            // Each item goes in as its JSON string, not as a nested object, giving text like
            // ["{...}","{...}"].
            array.put(Convert.toJson(item));
        }
        this.array = array.toString();
    }
}
