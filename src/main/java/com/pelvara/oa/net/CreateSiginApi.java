/*
 * Builds the POST request to the OA server's "attendances" path for an in-company check-in.
 * getPostString packs content, coordinate, place and poi as strings, the user and group scope id
 * arrays, and, when present, the attachment ids into one JSON object. parseResponse is not
 * overridden here, so response handling comes from the base class.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司内部打卡
 */
public class CreateSiginApi extends PelvaraServerAPI {

	private static final String RELATIVE_URL = "attendances";
	private String content;
	private String coordinate;
	private String place;
	private String poi;
	private ArrayList<String> userScope;
	private ArrayList<String> groupScope;
	private String[] attachments;

	public CreateSiginApi(String content, String coordinate, String place, String poi, ArrayList<String> userScope,
			ArrayList<String> groupScope, String[] attachments) {
		super(RELATIVE_URL);
		this.content = content;
		this.coordinate = coordinate;
		this.place = place;
		this.poi = poi;
		this.userScope = userScope;
		this.groupScope = groupScope;
		this.attachments = attachments;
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
			// Null string fields drop out of the body, since org.json removes a key when its value
			// is null.
			object.put("content", content);
			object.put("coordinate", coordinate);
			object.put("place", place);
			object.put("poi", poi);
			JSONArray ar = new JSONArray();
			// userScope and groupScope must be non-null; each id is copied in list order.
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
			if (attachments != null) {
				for (String fileid : attachments) {
					arfile.put(fileid);
				}
				object.put("attachments", arfile);
			}
		} catch (JSONException e) {
			// On a JSONException the stack trace is printed and the partly filled object is still
			// returned.
			e.printStackTrace();
		}
		return object.toString();
	}

}
