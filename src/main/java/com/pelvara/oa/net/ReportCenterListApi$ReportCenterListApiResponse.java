/*
 * Turns a chat history reply into ReportCenterItem objects, one for each message whose content
 * carries a non-empty notice. Each message is decoded in three layers. First the item's "content"
 * string is parsed as JSON, then its "notice" string is parsed again, and last the notice's
 * "object" supplies id, title, content and type, while the notice itself supplies the notice text
 * and creation data. Messages with empty content or notice are skipped, not added as empty items.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.dao.ReportCenterItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportCenterListApi$ReportCenterListApiResponse extends BasicResponse
{
    final ReportCenterListApi api;
    public final List<ReportCenterItem> mList = new ArrayList<>();
    
	public ReportCenterListApi$ReportCenterListApiResponse(ReportCenterListApi api, JSONObject inFullJsonObj) throws JSONException {
		super(inFullJsonObj);
		this.api = api;
		// The response root is replaced by its "data" object. A missing "data" or "items" throws,
		// and the request then returns null.
		inFullJsonObj = inFullJsonObj.getJSONObject("data");
		JSONArray jsonArray = inFullJsonObj.getJSONArray("items");
		for(int i = 0;i < jsonArray.length(); i++){
			ReportCenterItem item = new ReportCenterItem();
			JSONObject object = jsonArray.getJSONObject(i);
			item.setReportCenterId(JsonUtils.getString(object, "id"));
            // "content" and its "notice" field are JSON encoded as strings
            String content = object.getString("content");
            // Empty content is skipped. If the content key is absent altogether, getString throws
            // and no list is produced at all.
            if(!TextUtils.isEmpty(content)) {
                JSONObject contentObject = new JSONObject(content);
                if (contentObject.has("notice")) {
                    String notice = contentObject.getString("notice");
                    if (!TextUtils.isEmpty(notice)) {
                        JSONObject noticeObject = new JSONObject(notice);
                        // An empty notice object "{}" is skipped. A non-empty one must contain
                        // "object", or getJSONObject throws and the whole parse fails.
                        if (noticeObject.length() > 0) {
                            JSONObject noticeTarget = noticeObject.getJSONObject("object");
                            // isNull is true both for an absent key and for JSON null, so such
                            // fields keep their default values.
                            if (!noticeTarget.isNull("id"))
                                item.setReportCenterContentId(noticeTarget.getString("id"));
                            if (!noticeTarget.isNull("title"))
                                item.setTitle(noticeTarget.getString("title"));
                            if (!noticeTarget.isNull("content"))
                                item.setContent(noticeTarget.getString("content"));
                            if (!noticeTarget.isNull("type"))
                                item.setType(noticeTarget.getString("type"));

                            if (!noticeObject.isNull("notice"))
                                item.setNotice(noticeObject.getString("notice"));
                            if (!noticeObject.isNull("createdAt"))
                                item.setCreatedAt(noticeObject.getString("createdAt"));
                            if (!noticeObject.isNull("createdBy"))
                                item.setCreatedBy(noticeObject.getString("createdBy"));

                            // Stamped with the device clock at parse time, not with a value from
                            // the server.
                            item.setCreateTime(System.currentTimeMillis());
                            mList.add(item);
                        }
                    }
                }
            }
		}
	}    
}
