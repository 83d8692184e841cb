/*
 * Turns a report list reply into ReportAllItem records in mList, one per element of data.items and
 * in the same order. Optional scalar fields are copied only when present and non-null, with id,
 * type, createdAt and createdById converted to decimal strings. The reportToIds, attachments,
 * newAttachments and scope arrays are kept as JSON text. A structural error is thrown as
 * JSONException to the owning api.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.ReportAllItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReportAllListApi$MyReportAllListApiResponse extends BasicResponse {
    public final List<ReportAllItem> mList = new ArrayList<>();
    final MyReportAllListApi api;

    public MyReportAllListApi$MyReportAllListApiResponse(final MyReportAllListApi api, final JSONObject json) throws JSONException {
        super(json);
        this.api = api;
        JSONObject jObj = json.getJSONObject("data");
        // Either lookup throws JSONException when its key is missing or not of the expected kind,
        // so a reply without data.items yields no response at all.
        JSONArray jn = jObj.getJSONArray("items");
        for (int i = 0; i < jn.length(); i++) {
            ReportAllItem myReport = new ReportAllItem();
            JSONObject object = jn.getJSONObject(i);
            if (!object.isNull("id")) {
                myReport.setReportId("" + JsonUtils.readLong(object, "id"));
            }
            if (!object.isNull("title")) {
                myReport.setTitle(object.getString("title"));
            }
            if (!object.isNull("type")) {
                // type is read as an int and then made into text, so a type of 2 is stored as "2".
                myReport.setType("" + JsonUtils.readInt(object, "type"));
            }
            if (!object.isNull("createdAt")) {
                myReport.setCreatedAt("" + JsonUtils.readLong(object, "createdAt"));
            }
            if (!object.isNull("createdById")) {
                myReport.setCreatedById("" + JsonUtils.readLong(object, "createdById"));
            }
            if (!object.isNull("createdBy")) {
                myReport.setCreatedBy(object.getString("createdBy"));
            }
            if (!object.isNull("reportToIds")) {
                // Only reportToIds is guarded by isNull; the counts, the content and the other
                // arrays below are read through JsonUtils without that check.
                myReport.setReportTo(JsonUtils.readArray(object, "reportToIds").toString());
            }
            myReport.setCommentCount(JsonUtils.readValue(object, "commentCount"));
            myReport.setLikeCount(JsonUtils.readValue(object, "likeCount"));
            myReport.setAttachments(JsonUtils.readArray(object, "attachments").toString());
            myReport.setNewAttachments(JsonUtils.readArray(object, "newAttachments").toString());
            myReport.setScope(JsonUtils.readArray(object, "scope").toString());
            myReport.setContent(JsonUtils.readValue(object, "content"));
            myReport.setCreateTime(System.currentTimeMillis());
            mList.add(myReport);
        }
    }
}
