/*
 * Creates a schedule with a POST to the OA host, writing a ScheduleData's content, times,
 * reminder, invitees, note and location into a JSON body. Attachments can be sent as a plain list
 * of ids, as full file records built from MyFile objects, or both, depending on which lists the
 * constructor received. The reply is parsed back into a ScheduleData.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.ScheduleData;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleCreateApi extends PelvaraServerAPI
{
    private static final String RELATIVE_URL = "schedule";


    /**
     * Leaves both attachment lists null, so neither attachment key is sent.
     */
    public ScheduleCreateApi(ScheduleData sd) {
        super(RELATIVE_URL);
        mData = sd;
    }

    public ScheduleCreateApi(ScheduleData sd, List<String> attachments, List<MyFile> myFiles) {
        super(RELATIVE_URL);
        mData = sd;
        this.attachments = attachments;
        this.files = myFiles;
    }

    /**
     * Must be non-null before getPostString runs. A null here throws NullPointerException, which
     * the JSONException handler does not catch.
     */
    private ScheduleData mData;
    private List<String> attachments;
    private List<MyFile> files;
	
	@Override
	public String getPostString() {
		JSONObject object = new JSONObject();
		try {
            object.put("content", mData.getContent());
            // startAt is sent as a string, while endAt keeps whatever type its getter returns.
            object.put("startAt", String.valueOf(mData.getStartAt()));
			object.put("endAt", mData.getEndAt());
			object.put("alert", mData.getRemind());
			object.put("alertTime", mData.getRemindOffset());
			object.put("invited", mData.getInvitedJson());
			object.put("note", mData.getNote());
			object.put("loc", mData.getLocation());

            if (attachments != null) { //附件旧版本
                JSONArray attachmentsArray = new JSONArray();
                // An empty list still produces an empty "attachments" array; only a null list
                // leaves the key out.
                for (String attachmentId : attachments) {
                    attachmentsArray.put(attachmentId);
                }
                object.put("attachments", attachmentsArray);
            }
            if (files != null) { //附件新版本
                JSONArray filesArray = new JSONArray();
                for (MyFile file : files) {
                    JSONObject fileObject = new JSONObject();
                    fileObject.put("id", file.getFileid());
                    // Every file record is tagged with version "1", whatever the MyFile holds.
                    fileObject.put("version", "1");
                    fileObject.put("name", file.getFname());
                    fileObject.put("type", file.getType());
                    fileObject.put("length", file.getFsize());
                    fileObject.put("createdAt", file.getFtime());
                    fileObject.put("url", file.getRemotesrc());
                    filesArray.put(fileObject);
                }
                object.put("newAttachments", filesArray);
            }

		} catch (JSONException e) {
			// If a put fails, the fields written before it are still returned as the body.
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	public ScheduleCreateApi$ScheduleCreateApiResponse parseResponse(JSONObject inFullJsonObj) {
		ScheduleCreateApi$ScheduleCreateApiResponse r = null;
		try {
			r = new ScheduleCreateApi$ScheduleCreateApiResponse(this, inFullJsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}

	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_POST;
	}

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }
}
