package com.pelvara.oa.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Basic info (name, avatar) of a person who is not in the local contacts, e.g. someone who left
 * the company, as the server's contacts/batchgetbasicinfo answers it. Fetched ones are kept in
 * memory by id.
 */
public class EmptyContactModel {

    private static final Map<String, EmptyContactModel> sCache = new HashMap<String, EmptyContactModel>();

    private String id;
    private String fullname;
    private String avatar;

    public EmptyContactModel(String id, String fullname, String avatar) {
        this.id = id;
        this.fullname = fullname;
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public String getFullname() {
        return fullname;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Reads one entry ({"id", "fullname", "avatar"}) and keeps it.
     */
    public static EmptyContactModel fromJson(JSONObject json) {
        EmptyContactModel model = new EmptyContactModel(json.optString("id"), json.optString("fullname"),
                json.optString("avatar"));
        synchronized (sCache) {
            sCache.put(model.id, model);
        }
        return model;
    }

    /**
     * The kept entry of this id, or null.
     */
    public static EmptyContactModel find(String id) {
        synchronized (sCache) {
            return sCache.get(id);
        }
    }
}
