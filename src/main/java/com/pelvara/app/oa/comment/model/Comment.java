/*
 * Holds one comment as received from the server and turns its addition string into typed entries
 * on demand. parsingObj reads addition as a JSON array and builds one AdditionModel per object.
 * For some entries it hands the link object to parsingObjModel, which fills a CommonFileModel.
 * Nothing is cached, so each parsingObj call parses the string again and returns a new list.
 */
package com.pelvara.app.oa.comment.model;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：通用评论model
 */

@JsonSerializable
public class Comment implements Serializable {

    public String id;    //	评论ID

    public String content;    //	评论内容

    public String createdAt;    //	创建时间

    public String unread;    //	是否已阅

    public String objectId;    //	对象ID

    public UserMeta replyToIdInfo;    //	回复人信息

    public ArrayList<UserMeta> validAtInfo;    //	有效@人和群信息

    public UserMeta createdByIdInfo;    //	评论人信息

    public String commentToId;    //	指定父id

    public ArrayList<String> attachments;    //	附件id

    public ArrayList<CommonFileModel> newAttachments;

    public ArrayList<UserMeta> atUserInfo;// @人信息

    public ArrayList<UserMeta> atGroupInfo;// @群信息

    public String objectType;    //	对象类型

    public String isSystemComment;    //	是否为系统产生的评论

    public String systemCommentType;    //	系统评论对应的类型

    /**
     * Raw JSON array text, kept as a string here and decoded only by parsingObj.
     */
    public String addition;

    /**
     * Returns an empty list, never null, when addition is null or empty, or yields no array items.
     */
    public List<AdditionModel> parsingObj() {
        List<AdditionModel> objs = new ArrayList<>();
        if (addition == null || "".equals(addition)) {
            return objs;
        }
        JSONArray jsonArray = JSONUtils.toJSONArray(addition);
        if (null == jsonArray || jsonArray.length() <= 0) {
            return objs;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            AdditionModel additionModel = new AdditionModel();
            // A JSONException on one element, such as an item that is not an object, is logged and
            // drops only that element; later elements still parse.
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (null == obj) {
                    continue;
                }
                additionModel.type = JSONUtils.getInt(obj, "type");
                additionModel.from = JSONUtils.getInt(obj, "from");
                additionModel.len = JSONUtils.getInt(obj, "len");
                JSONObject linkj = JSONUtils.getJSONObject(obj, "link");
                if (null != linkj) {
                    // link is parsed only for type 51 or 52; for other types it stays unset even
                    // when a link object is present.
                    if (additionModel.type == 52 || additionModel.type == 51) {
                        additionModel.link = parsingObjModel(linkj);
                    }
                }
                objs.add(additionModel);
            } catch (JSONException e) {
                PelvaraLog.logException(e);
            }
        }
        return objs;
    }

    public CommonFileModel parsingObjModel(JSONObject json) {
        if (json == null) {
            return null;
        }
        CommonFileModel cdm = new CommonFileModel();
        cdm.id = JSONUtils.getString(json, "id");
        cdm.name = JSONUtils.getString(json, "name");
        // Falls back to imageUrl when url is missing or empty, e.g. {"url":"","imageUrl":"a.png"}
        // gives url "a.png".
        String url = JSONUtils.getString(json, "url");
        if (url == null || "".equals(url)) {
            url = JSONUtils.getString(json, "imageUrl");
        }
        cdm.url = url;
        cdm.length = JSONUtils.getString(json, "length");
        cdm.createdAt = JSONUtils.getString(json, "createdAt");
        return cdm;
    }
}
