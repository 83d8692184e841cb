/*
 * Builds like records from JSON and enriches each one with a locally stored user. builder copies
 * eight string fields and then looks up the user whose id equals sourceId, through the UserModel
 * singleton bound to the application context. From that user it derives the avatar URL and a
 * display line. buildList walks the JSON array under a given key and collects each non-null
 * result.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikeData implements Serializable{
    public String id ;
    public String createdAt;
    public String sourceId ;
    public String targetId ;
    public String title ;
    public String content ;
    public String objectId ;
    public String objectType ;
    public String avatar;
    public String desc;

    public static LikeData builder(JSONObject jsonObject){
        if(jsonObject == null)return null;
        LikeData unread = new LikeData();
        unread.id = JsonUtils.getString(jsonObject, "id");
        unread.createdAt = JsonUtils.getString(jsonObject, "createdAt");
        unread.sourceId = JsonUtils.getString(jsonObject, "sourceId");
        unread.targetId = JsonUtils.getString(jsonObject, "targetId");
        unread.title =  JsonUtils.getString(jsonObject, "title");
        unread.content =  JsonUtils.getString(jsonObject, "content");
        unread.objectId =  JsonUtils.getString(jsonObject, "objectId");
        unread.objectType =  JsonUtils.getString(jsonObject, "objectType");
        // The lookup key is sourceId, so avatar and desc describe the source user; if no user is
        // found, both stay null.
        User user = UserModel.getInstance(PelvaraOAApplication.getContext()).queryUserByUserId(unread.sourceId);
        if(user != null){
            // Appends "/small" to the stored avatar, so a stored value ".../a1" becomes
            // ".../a1/small".
            unread.avatar = user.getAvatar() + "/small";
            if(user.getFullname() != null){
                // Two spaces separate name and content, so "Ann" and "liked" give "Ann  liked". A
                // null content is rendered as "null" by string concatenation.
                unread.desc = user.getFullname() + "  " + unread.content;
            }
        }
        return unread;

    }
    public static List<LikeData> buildList(JSONObject jsonObject,String key){
        List<LikeData> unReadListModels = new ArrayList<>();
        try {
            JSONArray array = JsonUtils.getJSONArray(jsonObject, key);
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject unreadObj = array.getJSONObject(i);
                    LikeData unreadDetail = builder(unreadObj);
                    if (unreadDetail != null) {
                        unReadListModels.add(unreadDetail);
                    }
                }
            }
        }catch (Exception e){

        }
        return unReadListModels;
    }
}
