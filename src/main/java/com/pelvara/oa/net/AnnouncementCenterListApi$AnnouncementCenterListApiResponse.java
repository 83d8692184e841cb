/*
 * Turns an announcement list reply into AnnouncementCenterItem objects. The constructor logs the
 * raw JSON, then walks data.items in order and copies each present, non-null field onto a fresh
 * item, so a missing field simply leaves that setter uncalled. Numeric fields such as createdAt
 * and the counts are stored as decimal text. Callers read the finished list through mList once
 * construction is done. A missing data object or items array throws JSONException out of the
 * constructor.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.AnnouncementCenterItem;
import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementCenterListApi$AnnouncementCenterListApiResponse extends BasicResponse {

    /**
     * Filled once in the constructor in server order; stays empty when items is an empty array.
     */
    public final List<AnnouncementCenterItem> mList = new ArrayList<>();
    final AnnouncementCenterListApi api;

    public AnnouncementCenterListApi$AnnouncementCenterListApiResponse(AnnouncementCenterListApi api, JSONObject data) throws JSONException {
        super(data);
        this.api = api;
        AppLogger.log("Json", data.toString());
        JSONObject dataJson = data.getJSONObject("data");
        JSONArray jsonArray = dataJson.getJSONArray("items");
        for(int i = 0; i < jsonArray.length(); i++){
            AnnouncementCenterItem corporateNoticeCenterItem = new AnnouncementCenterItem();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (!jsonObject.isNull("id")) {
                // The same id is kept twice: as a number, and as decimal text for the content id.
                // For example, id 42 gives setId(42) and content id "42".
                corporateNoticeCenterItem.setId(JsonUtils.getLong(jsonObject, "id"));
                corporateNoticeCenterItem.setAnnouncementCenterContentId("" + JsonUtils.getLong(jsonObject, "id"));
            }
            //标题
            if (!jsonObject.isNull("title")) {
                corporateNoticeCenterItem.setTitle(jsonObject.getString("title"));
            }
            //内容
            if (!jsonObject.isNull("content")) {
                corporateNoticeCenterItem.setContent(jsonObject.getString("content"));
            }
            //发起时间
            if (!jsonObject.isNull("createdAt")) {
                // createdAt is read as a long and stored as its decimal text, so 1700000000000
                // becomes "1700000000000".
                corporateNoticeCenterItem.setCreatedAt("" + jsonObject.getLong("createdAt"));
            }
            //评论数
            if (!jsonObject.isNull("commentCount")) {
                corporateNoticeCenterItem.setCommentCount("" + jsonObject.getInt("commentCount"));
            }
            //发起人
            if (!jsonObject.isNull("createdById")) {
                corporateNoticeCenterItem.setCreatedById("" + jsonObject.getLong("createdById"));
            }
            //点赞数
            if (!jsonObject.isNull("likeCount")) {
                corporateNoticeCenterItem.setLikeCount("" + jsonObject.getInt("likeCount"));
            }
            if (!jsonObject.isNull("attachments")) {
                // Attachments are kept as the raw JSON array text, for example [] for an empty
                // array, and are not parsed into objects here.
                corporateNoticeCenterItem.setAttachments(jsonObject.getJSONArray("attachments").toString());
            }
            // Stamped with the local clock at parse time, not with a server value, so all items of
            // one reply get near-identical stamps.
            corporateNoticeCenterItem.setCreateTime(System.currentTimeMillis());
            mList.add(corporateNoticeCenterItem);
        }
    }
}
