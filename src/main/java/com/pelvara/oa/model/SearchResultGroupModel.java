package com.pelvara.oa.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One group of a global search answer ("groupElements"): the document type (docTypeId, "1" to
 * "7"), how many hits there are in all (numFound, as text) and the first hits (elements).
 */
public class SearchResultGroupModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String docTypeId;
    public String numFound = "0";
    public ArrayList<Elements> elements = new ArrayList<Elements>();

    /** A hit: ids (id, dbId, docId), title and content (with highlight markup), creator and time, and the file's meta (JSON text with name and length) for documents. */
    public static class Elements implements Serializable {

        private static final long serialVersionUID = 1L;

        public String id;
        public String dbId;
        public String docId;
        public String type;
        public String title;
        public String content;
        public String brief;
        public String createBy;
        public String createAt;
        public String fileMeta;

        /** The hit of a JSON object, or null when there is none. */
        public static Elements readStr(JSONObject json) {
            if (json == null) {
                return null;
            }
            Elements element = new Elements();
            element.id = text(json, "id");
            element.dbId = text(json, "dbId");
            element.docId = text(json, "docId");
            element.type = text(json, "type");
            element.title = text(json, "title");
            element.content = text(json, "content");
            element.brief = text(json, "brief");
            element.createBy = json.has("createBy") ? text(json, "createBy") : text(json, "createdById");
            element.createAt = json.has("createAt") ? text(json, "createAt") : text(json, "createdAt");
            element.fileMeta = text(json, "fileMeta");
            if (element.id == null) {
                element.id = element.dbId;
            }
            return element;
        }

    }

    /** The group of a JSON object's text, or null when it is not JSON. */
    public static SearchResultGroupModel readStr(String json) {
        try {
            JSONObject object = new JSONObject(json);
            SearchResultGroupModel model = new SearchResultGroupModel();
            model.docTypeId = text(object, "docTypeId");
            String found = text(object, "numFound");
            model.numFound = found == null ? "0" : found;
            JSONArray array = object.optJSONArray("elements");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    Elements element = Elements.readStr(array.optJSONObject(i));
                    if (element != null) {
                        model.elements.add(element);
                    }
                }
            }
            return model;
        } catch (JSONException e) {
            return null;
        }
    }

    static String text(JSONObject json, String key) {
        if (!json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }
}
