/*
 * Turns notification JSON into flat NotificationData records. builder reads a server item whose
 * latest message sits in a nested lastSubjectMessage object, while gernerateChatData reads a JSON
 * string whose keys already match the field names. Both paths look up the message author through
 * UserModel to fill avatar and desc, and both set isLikeType when objectType equals
 * likeObjectType. LastSubject only holds the nested message fields, which builder copies into the
 * outer record.
 */
package com.pelvara.oa.model;

import android.text.TextUtils;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class NotificationData implements Serializable {

    public static final String likeObjectType = "302";
    public String id;
    public String avatar;
    public String title;
    public String desc;
    public String objectId;
    public String objectType;
    public String subType;
    public String status;
    public String unread;
    public String createAt;
    public String createdById;
    public String operation;
    public boolean atFlag;
    public boolean isLikeType;

    /**
     * Returns null only for a null object. Plain fields are copied directly, while avatar, desc,
     * createAt, createdById and operation all depend on the nested message and stay unset when it
     * is absent.
     */
    public static NotificationData builder(JSONObject obj) {
        if (null == obj) return null;
        NotificationData data = new NotificationData();
        data.id = JsonUtils.getString(obj, "id");
        data.objectId = JsonUtils.getString(obj, "objectId");
        data.objectType = JsonUtils.getString(obj, "objectType");
        data.subType = JsonUtils.getString(obj, "subType");
        // The nested message is read as a string and then parsed on its own. If that parse yields
        // null, LastSubject.builder returns null and the author-dependent block below is skipped.
        JSONObject lastMsgJson = JsonUtils.parseObject(JsonUtils.getString(obj, "lastSubjectMessage"));

        LastSubject lastSubject = LastSubject.builder(lastMsgJson);
        data.title = JsonUtils.getString(obj, "title");
        data.status = JsonUtils.getString(obj, "status");
        data.unread = JsonUtils.getString(obj, "unread");
        if (lastSubject != null) {
            // If no local user matches createdById, avatar and desc stay unset, but the time,
            // author id and operation are still copied. With fullname X and operation Y, desc
            // becomes "X  Y", with two spaces between them.
            User user = UserModel.getInstance(PelvaraOAApplication.getAppContext()).queryUserByUserId(lastSubject.createdById);
            if (user != null) {
                data.avatar = user.getAvatar() + "/small";
                data.desc = user.getFullname() + "  " + lastSubject.operation;
            }
            data.createAt = lastSubject.createdAt;
            data.createdById = lastSubject.createdById;
            data.operation = lastSubject.operation;

        }
        if (likeObjectType.equals(data.objectType)) {
            data.isLikeType = true;
        }

        if (null != obj && obj.has("atFlag")) {
            String atFlagStr = JsonUtils.getString(obj, "atFlag");
            // A missing key or an empty string gives false. Any other value is parsed as an
            // integer and is true unless it is 0, so "2" gives true. A non-numeric string makes
            // Integer.parseInt throw NumberFormatException out of builder.
            data.atFlag = TextUtils.isEmpty(atFlagStr) ? false : (Integer.parseInt(atFlagStr) == 0 ? false : true);
        }else{
            data.atFlag = false;
        }
        return data;
    }

    /**
     * Returns null when the string does not parse to an object. Unlike builder, it reads createAt
     * under that exact key and atFlag as a boolean.
     */
    public static NotificationData gernerateChatData(String json){
        JSONObject obj = JsonUtils.parseObject(json);
        if (null == obj) return null;
        NotificationData data = new NotificationData();
        data.id = JsonUtils.getString(obj, "id");
        data.title = JsonUtils.getString(obj, "title");
        data.avatar = JsonUtils.getString(obj, "avatar");
        data.desc =  JsonUtils.getString(obj, "desc");
        data.objectId = JsonUtils.getString(obj, "objectId");
        data.objectType = JsonUtils.getString(obj, "objectType");
        data.subType = JsonUtils.getString(obj, "subType");
        data.status = JsonUtils.getString(obj, "status");
        data.unread = JsonUtils.getString(obj, "unread");
        data.createAt = JsonUtils.getString(obj, "createAt");
        data.createdById = JsonUtils.getString(obj, "createdById");
        data.operation = JsonUtils.getString(obj, "operation");
        data.atFlag = JsonUtils.getBoolean(obj, "atFlag");
        //avatar或desc为空时从UserModel中取；取不到用户时desc只用operation。
        if (TextUtils.isEmpty(data.avatar)||TextUtils.isEmpty(data.desc)){
            User user = UserModel.getInstance(PelvaraOAApplication.getAppContext()).queryUserByUserId(data.createdById);
            if (user != null) {
                data.avatar = user.getAvatar() + "/small";
                data.desc = user.getFullname() + "  " + data.operation;
            }else{
                data.desc = data.operation;
            }
        }
        if (likeObjectType.equals(data.objectType)) {
            data.isLikeType = true;
        }
        return data;
    }

    /**
     * builder reads the time under createdAt here, while the flat JSON read by gernerateChatData
     * uses createAt.
     */
    public static class LastSubject {
        public String createdById;
        public String createdAt;
        public String operation;


        public static LastSubject builder(JSONObject obj) {
            if (null == obj) return null;
            LastSubject msg = new LastSubject();
            msg.createdById = JsonUtils.getString(obj, "createdById");
            msg.createdAt = JsonUtils.getString(obj, "createdAt");
            msg.operation = JsonUtils.getString(obj, "operation");
            return msg;
        }
    }

}
