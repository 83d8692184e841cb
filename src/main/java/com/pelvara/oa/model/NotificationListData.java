/*
 * Parses one sync response into version, syncType, includeLastItemInRange and a list of
 * NotificationData, built one by one from the changes array.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationListData {

    public String version;
    public String syncType;
    public boolean includeLastItemInRange;
    public List<NotificationData> changes;

    public static NotificationListData builder(JSONObject obj){
        if (null == obj) return null;
        NotificationListData data = new NotificationListData();
        try {
            data.syncType = JsonUtils.getString(obj, "syncType");
            data.includeLastItemInRange = JsonUtils.getBoolean(obj, "includeLastItemInRange");
            data.version = JsonUtils.getString(obj, "version");
            // The list is created before the array is read, so a failure while reading the array
            // still leaves an empty or partial list.
            data.changes = new ArrayList<>();
            JSONArray arr = JsonUtils.getJsonArray(obj, "changes");
            // If getJsonArray gives no array, or an element is not a JSONObject, the exception is
            // caught and the object is returned holding the items parsed up to that point.
            for (int i = 0; i< arr.length(); i++){
               JSONObject itemObj = (JSONObject) arr.get(i);
               NotificationData ndata = NotificationData.builder(itemObj);
               data.changes.add(ndata);
            }
        } catch (Exception e) {

        }
        return data;
    }

}
