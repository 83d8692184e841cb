/*
 * Builds the POST request that creates a shared post on the OA server under the relative path
 * "posts". The constructors only store their arguments. getPostString later turns them into one
 * JSON body: title, content and type, the user and group scope arrays, old attachment ids, new
 * file descriptors and the optional atUser and atGroup id arrays. parseResponse wraps the server's
 * JSON in a CreateGroupApiResponse that keeps a link back to this request.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateShareApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "posts";
    private String title;
    private String content;
    private int type;
    /**
     * userScope and groupScope must not be null, because getPostString iterates them without a
     * check. An empty list sends an empty array.
     */
    private ArrayList<String> userScope;
    private ArrayList<String> groupScope;
    private String[] attachments;
    private ArrayList<MyFile> files;
    private List<String> mAtUser;
    private List<String> mAtGroup;


    /**
     * Leaves mAtUser and mAtGroup null, so the body carries no atUser or atGroup keys.
     */
    public CreateShareApi(String title, String content, int type, ArrayList<String> userScope,
                           ArrayList<String> groupScope, String[] attachments, ArrayList<MyFile> files) {
        super(RELATIVE_URL);
        this.title = title;
        this.content = content;
        this.type = type;
        this.userScope = userScope;
        this.groupScope = groupScope;
        this.attachments = attachments;
        this.files = files;
    }


    public CreateShareApi(String title, String content, int type, ArrayList<String> userScope,
                          ArrayList<String> groupScope, String[] attachments, ArrayList<MyFile> files,
                          List<String> userList, List<String> groupList) {
        super(RELATIVE_URL);
        this.title = title;
        this.content = content;
        this.type = type;
        this.userScope = userScope;
        this.groupScope = groupScope;
        this.attachments = attachments;
        this.files = files;
        mAtUser = userList;
        mAtGroup = groupList;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    public String getPostString() {
        JSONObject object = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a null title or content is
            // simply absent from the body.
            object.put("title", title);
            object.put("content", content);
            // type is an int and goes into the JSON as a number, not a string.
            object.put("type", type);
            JSONArray ar = new JSONArray();
            Iterator<String> iterator = userScope.iterator();
            while (iterator.hasNext()) {
                String userId = iterator.next();
                ar.put(userId);
            }
            object.put("userScope", ar);

            JSONArray arGroup = new JSONArray();
            Iterator<String> iteratorgrp = groupScope.iterator();
            while (iteratorgrp.hasNext()) {
                String groupId = iteratorgrp.next();
                arGroup.put(groupId);
            }
            object.put("groupScope", arGroup);
            JSONArray arfile = new JSONArray();
            // The attachments key is written only for a non-null array; an empty array still sends
            // "attachments": [].
            if (attachments != null) {
                for (String fileid : attachments) {
                    arfile.put(fileid);
                }
                object.put("attachments", arfile);
            }

            JSONArray arrayNewAttachments = new JSONArray();
            if (files != null) {
                Iterator<MyFile> it = files.iterator();
                while (it.hasNext()) {
                    MyFile file = it.next();
                    JSONObject obj = new JSONObject();
                    obj.put("id", file.getFileid());
                    // Every new attachment is sent with version fixed to the string "1", whatever
                    // the file holds.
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

            // atUser and atGroup appear only when the long constructor was given non-null lists.
            if (mAtUser != null) {
                JSONArray arrayAtUser = new JSONArray();
                for (String userid : mAtUser) {
                    arrayAtUser.put(userid);
                }
                object.put("atUser", arrayAtUser);
            }

            if (mAtGroup != null) {
                JSONArray arrayAtGroup = new JSONArray();
                for (String groupId : mAtGroup) {
                    arrayAtGroup.put(groupId);
                }
                object.put("atGroup", arrayAtGroup);
            }

        } catch (JSONException e) {
            // A JSONException is only logged, and the object built so far is still returned, so
            // the body may lack the keys that come after the failing put.
            e.printStackTrace();
        }


        return object.toString();
    }

    /**
     * Returns null when the response constructor throws a JSONException, so callers must check for
     * null.
     */
    @Override
    public CreateGroupApiResponse parseResponse(JSONObject json) {
        CreateGroupApiResponse resp = null;
        try {
            resp = new CreateGroupApiResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * Holds the base parse of the reply plus the request that produced it; it reads no extra
     * fields from the JSON.
     */
    public static class CreateGroupApiResponse extends BasicResponse {

        final CreateShareApi parentApi;

        public CreateGroupApiResponse(CreateShareApi parentApi, JSONObject data) throws JSONException {
            super(data);
            this.parentApi = parentApi;
        }
    }
}
