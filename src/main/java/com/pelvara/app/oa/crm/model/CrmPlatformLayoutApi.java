/*
 * Turns a list of layouts into an org.json object of the form {"items": [...]}. Each layout adds
 * its id, defaultCheck and an "item" array built from each CrmPlatformItem's own toJsonObject.
 */
package com.pelvara.app.oa.crm.model;

import com.pelvara.app.oa.crm.utils.ArrayUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmPlatformLayoutApi implements Serializable {
    public List<CrmPlatformLayoutModel> items;

    public JSONObject toJsonObject() {
        final JSONObject jsonObject = new JSONObject();
        try {
            int contactLayoutListSize = ArrayUtils.sizeOf(items);
            JSONArray layoutsJsonArray = new JSONArray();
            for (int i = 0; i < contactLayoutListSize; i++) {
                CrmPlatformLayoutModel layoutModel = items.get(i);
                layoutsJsonArray.put(layoutModel.toJsonObject());
            }
            jsonObject.put("items", layoutsJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public class CrmPlatformLayoutModel implements Serializable {

        public int id;
        public int defaultCheck;
        public List<CrmPlatformItem> item;


        public JSONObject toJsonObject() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("defaultCheck", defaultCheck);
            JSONArray itemsJsonArray = new JSONArray();
            int itemMapSize = item.size();
            for (int j = 0; j < itemMapSize; j++) {
                CrmPlatformItem item = this.item.get(j);
                itemsJsonArray.put(item.toJsonObject());
                // Placed inside the loop, so the "item" key appears only when the list has at
                // least one element. Each pass puts the same growing array again.
                jsonObject.put("item", itemsJsonArray);
            }
            return jsonObject;
        }
    }
}
