/*
 * Turns a chat message history reply into ApproveCenterItem objects. Each entry of data.items
 * carries its payload as JSON text in content, and the notice field inside that text is parsed as
 * JSON again, so the data sits two string layers deep. Fields from the notice and its object
 * sub-entry are copied onto the item when present and non-null. An entry is added to mList only
 * when its notice text exists, is non-empty and parses to a non-empty object. A missing data,
 * items, content or object key throws JSONException out of the constructor.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.dao.ApproveCenterItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApproveCenterListApi$ApproveCenterListApiResponse extends BasicResponse {

    public final List<ApproveCenterItem> mList = new ArrayList<>();
    final ApproveCenterListApi api;

    public ApproveCenterListApi$ApproveCenterListApiResponse(ApproveCenterListApi api, JSONObject data) throws JSONException {
        super(data);
        this.api = api;
        JSONObject dataJson = data.getJSONObject("data");
        JSONArray jsonArray = dataJson.getJSONArray("items");
        for (int i = 0; i < jsonArray.length(); i++) {
            ApproveCenterItem approveCenterItem = new ApproveCenterItem();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Set before any skip check; a skipped entry's item is simply discarded.
            approveCenterItem.setApproveCenterId(JsonUtils.getString(jsonObject, "id"));
            // content is itself JSON text, and an empty string skips the entry without adding
            // anything.
            String content = jsonObject.getString("content");
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObjectContent = new JSONObject(content);
                if (!jsonObjectContent.isNull("text")) {
                    // text is only a fallback: a non-null notice.notice below replaces it.
                    approveCenterItem.setNotice(jsonObjectContent.getString("text"));
                }
                if (!jsonObjectContent.has("notice")) {
                    // An entry without a notice key is dropped here, even if text was read.
                    continue;
                }
                String jsonStringNotice = jsonObjectContent.getString("notice");
                if (TextUtils.isEmpty(jsonStringNotice)) {
                    continue;
                }
                JSONObject jsonObjectNotice = new JSONObject(jsonStringNotice);
                // An empty object {} is dropped. A non-empty one must contain an object entry, or
                // getJSONObject throws.
                if (jsonObjectNotice.length() > 0) {
                    JSONObject jsonObjectNoticeObject = jsonObjectNotice.getJSONObject("object");
                    if (!jsonObjectNoticeObject.isNull("id")) {
                        approveCenterItem.setApproveCenterContntId(jsonObjectNoticeObject.getString("id"));
                    }
                    int objectType = 0;
                    if (!jsonObjectNotice.isNull("objectType")) {
                        approveCenterItem.setObjecttype(jsonObjectNotice.getString("objectType"));
                        // objectType is stored as text and also parsed as a decimal integer for
                        // the switch, so "202" gives 202; text that is not an integer throws
                        // NumberFormatException.
                        objectType = Integer.parseInt(jsonObjectNotice.getString("objectType"));
                    }
                    if (!jsonObjectNotice.isNull("notice")) {
                        approveCenterItem.setNotice(jsonObjectNotice.getString("notice"));
                    }
                    if (!jsonObjectNoticeObject.isNull("type")) {
                        approveCenterItem.setType(jsonObjectNoticeObject.getString("type"));
                    }
                    if (!jsonObjectNotice.isNull("createdAt")) {
                        // createdAt and createdBy are read from the notice itself, while type,
                        // status, comment and meta come from its object sub-entry.
                        approveCenterItem.setCreatedAt(jsonObjectNotice.getString("createdAt"));
                    }
                    if (!jsonObjectNotice.isNull("createdBy")) {
                        approveCenterItem.setCreatedBy(jsonObjectNotice.getString("createdBy"));
                    }
                    if (!jsonObjectNoticeObject.isNull("status")) {
                        approveCenterItem.setStatus(jsonObjectNoticeObject.getString("status"));
                    }
                    if (!jsonObjectNoticeObject.isNull("comment")) {
                        approveCenterItem.setComment(jsonObjectNoticeObject.getString("comment"));
                    }
                    if (!jsonObjectNoticeObject.isNull("meta")) {
                        approveCenterItem.setMeta(jsonObjectNoticeObject.getString("meta"));
                    }
                    // Items of type 202 get a title and content before they are added to mList. Every
                    // other type is added, including a missing objectType, which stays 0.
                    switch (objectType) {
                        case 202:
                            if (!jsonObjectNoticeObject.isNull("amount")) {
                                // amount is appended as given, so "120.50" gives the title
                                // 总计：￥120.50.
                                approveCenterItem.setTitle("总计：￥" + jsonObjectNoticeObject.getString("amount"));
                            }
                            if (!jsonObjectNoticeObject.isNull("approver")) {
                                // For this type, the approver value becomes the item's content.
                                approveCenterItem.setContent(jsonObjectNoticeObject.getString("approver"));
                            }
                            // Stamped with the local clock at parse time, not with a server value.
                            approveCenterItem.setCreateTime(System.currentTimeMillis());
                            mList.add(approveCenterItem);
                            break;
                        default:
                            approveCenterItem.setCreateTime(System.currentTimeMillis());
                            mList.add(approveCenterItem);
                            break;
                    }
                }
            }
        }
    }
}
