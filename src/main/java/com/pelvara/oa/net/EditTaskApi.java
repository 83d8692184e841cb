/*
 * Edits an existing task with a JSON PUT to v2/tasks/<id>/edit. The constructors only store the
 * values; getPostString turns them into one JSON body. It always attempts title, content,
 * customerId and receiptRequired, and adds lists only when they are non-null. There is no
 * parseResponse override here, so reply handling comes from PelvaraServerAPI.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditTaskApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "v2/tasks/%s/edit";


    private String title;
    private String content;
    private String dueDate;
    private ArrayList<String> principalIds;
    private ArrayList<String> userScope;
    private ArrayList<String> groupScope;
    private String[] attachments;
    private ArrayList<MyFile> files;

    private ArrayList<String> mAtUser;
    private ArrayList<String> mAtGroup;
    private String customerId;
    /**
     * The receipt flag is sent on every request, so an edit always sets it.
     */
    private boolean mBooleanReceiptRequired;

    public EditTaskApi(String id, String title, String content, String dueDate,
                       ArrayList<String> principalIds, ArrayList<String> userScope,
                       ArrayList<String> groupScope, String[] attachments, ArrayList<MyFile> files, boolean booleanReceiptRequired) {

        // This shorter form delegates with atUser, atGroup and customerId all null, so those keys
        // are left out of the body.
        this(id, title, content, dueDate, principalIds, userScope, groupScope, attachments, files, null, null, null,booleanReceiptRequired);
    }

    public EditTaskApi(String id, String title, String content, String dueDate,
                       ArrayList<String> principalIds, ArrayList<String> userScope,
                       ArrayList<String> groupScope, String[] attachments,
                       ArrayList<MyFile> files, ArrayList<String> atUser,
                       ArrayList<String> atGroup,
                       String customerId,boolean booleanReceiptRequired) {
        super(String.format(RELATIVE_URL, id));
        this.title = title;
        this.content = content;
        this.dueDate = dueDate;
        this.principalIds = principalIds;
        this.userScope = userScope;
        this.groupScope = groupScope;
        this.attachments = attachments;
        this.files = files;
        this.mAtUser = atUser;
        this.mAtGroup = atGroup;
        this.customerId = customerId;
        this.mBooleanReceiptRequired = booleanReceiptRequired;
    }

    @Override
    public String getPostString() {
        JSONObject postJson = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null title or content is omitted
            // rather than sent as null.
            postJson.put("title", title);
            postJson.put("content", content);
            if (!TextUtils.isEmpty(dueDate))
                postJson.put("dueDate", dueDate);
            // A non-null list is always written, even when empty; for example, an empty
            // principalIds list sends "principalIds":[].
            if (principalIds != null) {
                JSONArray principalIdsArray = new JSONArray();
                for (String principalId : principalIds)
                    principalIdsArray.put(principalId);
                postJson.put("principalIds", principalIdsArray);
            }

            // customerId is put unconditionally, but a null value, as from the shorter
            // constructor, removes the key.
            postJson.put("customerId", customerId);

            // add userScope, groupScope
            JSONArray us = new JSONArray();
            if (userScope != null) {
                for (String s : userScope)
                    us.put(s);
                postJson.put("userScope", us);
            }

            JSONArray gs = new JSONArray();
            if (groupScope != null) {
                for (String s : groupScope)
                    gs.put(s);
                postJson.put("groupScope", gs);
            }
            // add attachments
            JSONArray ats = new JSONArray();
            if (attachments != null) {
                for (String at : attachments)
                    ats.put(at);
                postJson.put("attachments", ats);
            }
            // The flag is sent as the string "1" or "0", not as a JSON boolean.
            postJson.put("receiptRequired", mBooleanReceiptRequired ? "1" : "0");

            // add files
            JSONArray attachments = new JSONArray();
            if (files != null) {
                // Each MyFile becomes one object; version is always "1" and the rest is copied
                // from the file's getters. For example, two files give a two-element
                // newAttachments array.
                for (MyFile myFile : files) {
                    JSONObject adder = new JSONObject();
                    adder.put("id", myFile.getFileid());
                    adder.put("version", "1");
                    adder.put("name", myFile.getFname());
                    adder.put("type", myFile.getType());
                    adder.put("length", myFile.getFsize());
                    adder.put("createdAt", myFile.getFtime());
                    adder.put("url", myFile.getRemotesrc());
                    attachments.put(adder);
                }
                postJson.put("newAttachments", attachments);
            }


            JSONArray atPerson = new JSONArray();
            if (mAtUser != null) {
                for (String at : mAtUser)
                    atPerson.put(at);
                postJson.put("atUser", atPerson);
            }

            JSONArray atGroups = new JSONArray();
            if (mAtGroup != null) {
                for (String at : mAtGroup)
                    atGroups.put(at);
                postJson.put("atGroup", atGroups);
            }

        } catch (JSONException e) {
            // If any put throws, the remaining fields are skipped and the partially built body is
            // still returned.
            e.printStackTrace();
        }
        return postJson.toString();
    }


    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_PUT_JSON;
    }


}
