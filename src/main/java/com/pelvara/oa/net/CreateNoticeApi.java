/*
 * POSTs a new announcement to the OA server. The short constructor delegates to the full one with
 * no mentions and no receipt required. getPostString turns the fields into one JSON body: title,
 * content, type, user and group scopes, a receipt flag, ids of existing attachments, descriptions
 * of newly uploaded files, and the mentioned users and groups. The reply is wrapped by a nested
 * response class that keeps only the base parse, and a JSON error gives a null response.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateNoticeApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "announcements";
    private String title;
    private String content;
    private int type;
    private ArrayList<String> userScope;
    private ArrayList<String> groupScope;
    private String [] attachments;
    private ArrayList<MyFile> files;
    private ArrayList<String> mAtUser;
    private ArrayList<String> mAtGroup;
    private boolean mBooleanReceiptRequired;
    public CreateNoticeApi(String title, String content,int type, ArrayList<String> userScope,ArrayList<String> groupScope,String [] attachments,ArrayList<MyFile> files) {
        // Both mention lists are null here, so the body gets no "atUser" or "atGroup" key.
        this(title, content, type, userScope, groupScope, attachments, files, null, null, false);

    }
    public CreateNoticeApi(String title, String content,int type, ArrayList<String> userScope,ArrayList<String> groupScope,String [] attachments,ArrayList<MyFile> files,ArrayList<String> mAtUser,ArrayList<String> mAtGroup,boolean mBooleanReceiptRequired) {
        super(RELATIVE_URL);
        this.title = title;
        this.content = content;
        this.type = type;
        this.userScope = userScope;
        this.groupScope = groupScope;
        this.attachments = attachments;
        this.files = files;
        this.mAtUser = mAtUser;
        this.mAtGroup = mAtGroup;
        this.mBooleanReceiptRequired = mBooleanReceiptRequired;
    }

    @Override
    public String getPostString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title",title);
            jsonObject.put("content",content);
            jsonObject.put("type",type);

            JSONArray array = new JSONArray();
            // userScope and groupScope have no null check. A null list throws
            // NullPointerException, which the JSONException catch does not stop.
            for (String id : userScope) {
                array.put(id);
            }
            jsonObject.put("userScope",array);

            array = new JSONArray();
            for (String id : groupScope) {
                array.put(id);
            }
            jsonObject.put("groupScope",array);
            // The flag goes out as the string "1" or "0", not as a JSON boolean.
            jsonObject.put("receiptRequired", mBooleanReceiptRequired ? "1" : "0");

            array = new JSONArray();
            // The optional lists below follow one rule: null leaves the key out, and an empty list
            // or array sends [].
            if(attachments!=null){
                for (String id : attachments) {
                    array.put(id);
                }
                jsonObject.put("attachments",array);
            }
            array = new JSONArray();
            if(files!=null){
                for (MyFile file : files) {
                    JSONObject obj = new JSONObject();
                    // Each uploaded file becomes an object with a fixed version "1", and every
                    // other value is copied from the MyFile getters.
                    obj.put("id",file.getFileid());
                    obj.put("version","1");
                    obj.put("name",file.getFname());
                    obj.put("type",file.getType());
                    obj.put("length",file.getFsize());
                    obj.put("createdAt",file.getFtime());
                    obj.put("url",file.getRemotesrc());



                    array.put(obj);

                }
                jsonObject.put("newAttachments",array);
            }

            array = new JSONArray();
            if(mAtUser != null) {
                for (String id : mAtUser) {
                    array.put(id);
                }
                jsonObject.put("atUser", array);
            }

            array = new JSONArray();
            if(mAtGroup != null) {
                for (String id : mAtGroup) {
                    array.put(id);
                }
                jsonObject.put("atGroup", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
    @Override
    public CreateGroupApiResponse parseResponse(JSONObject jsonObject) {
        CreateGroupApiResponse response = null;
        try {
            response = new CreateGroupApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    /**
     * This nested type shares its simple name with CreateGroupApi's response but is a separate
     * class bound to CreateNoticeApi. It holds nothing beyond the base parse.
     */
    public static class CreateGroupApiResponse extends BasicResponse {

        final CreateNoticeApi parentApi;

        public CreateGroupApiResponse(CreateNoticeApi parentApi, JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            this.parentApi = parentApi;

        }

    }
}
