/*
 * Builds the POST request to the "tasks" path that creates a task on the OA server. The short
 * constructor forwards to the long one with no at-lists and no customer id. getPostString then
 * turns these into one JSON object: title, content, an optional due date and principal ids, the
 * customer id, the user and group scopes, the receipt flag, attachment ids, new file descriptors
 * and the optional atUser and atGroup arrays.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateTaskApi extends PelvaraServerAPI {

	private static final String RELATIVE_URL = "tasks";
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
	private boolean mBooleanReceiptRequired;

	public CreateTaskApi(String title, String content, String dueDate, ArrayList<String> principalIds,
	                     ArrayList<String> userScope, ArrayList<String> groupScope, String[] attachments,
	                     ArrayList<MyFile> files, boolean bRequired) {
		// Passes null for userList, groupList and id, so atUser, atGroup and customerId are left
		// out of the body.
		this(title, content, dueDate, principalIds, userScope, groupScope, attachments, files, null, null, null,
				bRequired);
	}

	public CreateTaskApi(String title, String content, String dueDate, ArrayList<String> principalIds,
	                     ArrayList<String> userScope, ArrayList<String> groupScope, String[] attachments,
	                     ArrayList<MyFile> files, ArrayList<String> userList, ArrayList<String> groupList,
	                     String id, boolean bRequired) {
		super(RELATIVE_URL);
		this.title = title;
		this.content = content;
		this.dueDate = dueDate;
		this.principalIds = principalIds;
		this.userScope = userScope;
		this.groupScope = groupScope;
		this.attachments = attachments;
		this.files = files;
		mAtUser = userList;
		mAtGroup = groupList;
		customerId = id;
		mBooleanReceiptRequired = bRequired;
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
			object.put("title", title);
			object.put("content", content);
			// TextUtils.isEmpty is true for null and for "", so in both cases no dueDate key is
			// sent.
			if (!TextUtils.isEmpty(dueDate)) {
				object.put("dueDate", dueDate);
			}
			// principalIds is optional: null omits the key, while an empty list sends an empty
			// array.
			if(principalIds != null) {
				JSONArray arrayPrincipalIds = new JSONArray();
				for (String userId : principalIds) {
					arrayPrincipalIds.put(userId);
				}
				object.put("principalIds", arrayPrincipalIds);
			}
			// A null customerId removes the key instead of writing JSON null, by org.json's put
			// rule.
			object.put("customerId", customerId);
			JSONArray ar = new JSONArray();
			// userScope and groupScope must be non-null, unlike the optional lists, since these
			// for-each loops dereference them directly.
			for (String userId : userScope) {
				ar.put(userId);
			}
			object.put("userScope", ar);

			JSONArray arGroup = new JSONArray();
			for (String groupId : groupScope) {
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
			// Sent as the string "1" when a receipt is required and "0" otherwise.
			object.put("receiptRequired", mBooleanReceiptRequired ? "1" : "0");

			JSONArray arrayNewAttachments = new JSONArray();
			if (files != null) {
				for (MyFile file : files) {
					JSONObject obj = new JSONObject();
					obj.put("id", file.getFileid());
					// Each new attachment is tagged version "1" regardless of the MyFile's own
					// data.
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

			JSONArray arrayAtUser = new JSONArray();
			if (mAtUser != null) {
				for (String userid : mAtUser) {
					arrayAtUser.put(userid);
				}
				object.put("atUser", arrayAtUser);
			}

			JSONArray arrayAtGroup = new JSONArray();
			if (mAtGroup != null) {
				for (String groupId : mAtGroup) {
					arrayAtGroup.put(groupId);
				}
				object.put("atGroup", arrayAtGroup);
			}
		} catch (JSONException e) {
			// A JSONException is logged, and the partly built object is still returned.
			e.printStackTrace();
		}
		return object.toString();
	}

}
