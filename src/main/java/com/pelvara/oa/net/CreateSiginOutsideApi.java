/*
 * Builds the POST request to the "outdoor" path for a customer visit report. The short constructor
 * feeds into the long one. getPostString then writes the location fields, title, map vendor and
 * customer id, the report-to, user and group id arrays, a receiptRequired flag, old attachment
 * ids, new file descriptors and the optional atUser and atGroup arrays. getHttpUrlType is not
 * overridden here, so the inherited URL type applies, unlike the other creating requests in this
 * package, which pick the OA type.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户拜访API
 */
public class CreateSiginOutsideApi extends PelvaraServerAPI {
	private static final String RELATIVE_URL = "outdoor";
    private String content;
    private String coordinate;
    private String place;
    private String poi;
    private ArrayList<String> userScope;
    private ArrayList<String> groupScope;
    private String[] attachments;
    private ArrayList<String> reportToIds; // 汇报人ids
    private String title;
    private String mapServiceVendor;
    private ArrayList<MyFile> files;
    private ArrayList<String> mAtUser;
    private ArrayList<String> mAtGroup;
    private String customerId;
    private boolean mBooleanReceiptRequired;

    public CreateSiginOutsideApi(String content, String coordinate, String place, String poi, String mapServiceVendor,
                                 ArrayList<String> userScope, ArrayList<String> groupScope, String[] attachments,
                                 String title, ArrayList<String> reportToIds, ArrayList<MyFile> files) {
        // Delegates with null at-lists, receipt not required and a null customer id, so the body
        // will have no atUser, atGroup or customerId keys.
        this(content, coordinate, place, poi, mapServiceVendor, userScope, groupScope, attachments, title, reportToIds, files, null, null, false, null);
    }

        public CreateSiginOutsideApi(String content, String coordinate, String place, String poi, String mapServiceVendor,
                                 ArrayList<String> userScope, ArrayList<String> groupScope, String[] attachments,
                                 String title, ArrayList<String> reportToIds, ArrayList<MyFile> files,
                                 ArrayList<String> userList, ArrayList<String> groupList, boolean bRequired, String id) {
        super(RELATIVE_URL);
        this.content = content;
        this.coordinate = coordinate;
        this.place = place;
        this.poi = poi;
        this.mapServiceVendor = mapServiceVendor;
        this.userScope = userScope;
        this.groupScope = groupScope;
        this.attachments = attachments;
        this.reportToIds = reportToIds;
        this.title = title;
        this.files = files;
        mAtUser = userList;
        mAtGroup = groupList;
        mBooleanReceiptRequired = bRequired;
            // Constructor arguments are stored as given, with no null checks.
            customerId = id;
    }
    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }
    @Override
    public String getPostString() {
        JSONObject object = new JSONObject();
        try {
            object.put("content", content);
            object.put("coordinate", coordinate);
            object.put("place", place);
            object.put("poi", poi);
            object.put("mapServiceVendor",mapServiceVendor);
            object.put("title",title);
               // A null customerId is dropped from the body, because org.json removes keys put
               // with a null value.
               object.put("customerId",customerId);

            JSONArray arrayReportTos = new JSONArray();
            // reportToIds must be non-null: the short constructor forwards the caller's list
            // unchanged and this loop has no check.
            for (String userId : reportToIds){
                arrayReportTos.put(userId);
            }
            object.put("reportToIds",arrayReportTos);

            JSONArray ar = new JSONArray();
            Iterator<String> iterator = userScope.iterator();
            while (iterator.hasNext()) {
                String userId = iterator.next();
                ar.put(userId);
            }
            object.put("userScope", ar);
            // The boolean is sent as the string "1" or "0", not as a JSON boolean; for example,
            // true gives "receiptRequired":"1".
            object.put("receiptRequired", mBooleanReceiptRequired ? "1" : "0");

            JSONArray arGroup = new JSONArray();
            // groupScope, like userScope above, must be non-null; an empty list yields an empty
            // array.
            Iterator<String> iteratorgrp = groupScope.iterator();
            while (iteratorgrp.hasNext()) {
                String groupId = iteratorgrp.next();
                arGroup.put(groupId);
            }
            object.put("groupScope", arGroup);
            JSONArray arfile = new JSONArray();
            if (attachments != null) {
                for (String fileid : attachments) {
                    arfile.put(fileid);
                }
                object.put("attachments", arfile);
            }

            // Each newAttachments object carries id, name, type, length, createdAt and url, all
            // taken from one MyFile.
            JSONArray arrayNewAttachments = new JSONArray();
            if (files != null) {
                Iterator<MyFile> it = files.iterator();
                while (it.hasNext()) {
                    MyFile file = it.next();
                    JSONObject obj = new JSONObject();
                    obj.put("id", file.getFileid());
                    // The version of each new attachment is always the string "1".
                    obj.put("version", "1");
                    obj.put("name", file.getFname());
                    obj.put("type", file.getType());
                    obj.put("length", file.getFsize());
                    obj.put("createdAt", file.getFtime());
                    obj.put("url", file.getRemotesrc());
                    arrayNewAttachments.put(obj);
                }
                object.put("newAttachments", arrayNewAttachments);
            }

            // The array is always built, but atUser is written only when mAtUser is non-null; an
            // empty list sends an empty array.
            JSONArray arrayAtUser = new JSONArray();
            if(mAtUser != null) {
                for (String userid : mAtUser) {
                    arrayAtUser.put(userid);
                }
                object.put("atUser", arrayAtUser);
            }

            JSONArray arrayAtGroup = new JSONArray();
            if(mAtGroup != null) {
                for (String groupId : mAtGroup) {
                    arrayAtGroup.put(groupId);
                }
                object.put("atGroup", arrayAtGroup);
            }
        } catch (JSONException e) {
            // A JSONException is only logged, and the body built up to that point is returned.
            e.printStackTrace();
        }
        return object.toString();
    }

}
