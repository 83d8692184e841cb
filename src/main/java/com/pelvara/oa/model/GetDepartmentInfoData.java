/*
 * Builds a department view from JSON: its full name, plus User records for the manager and for
 * each id in contactIds. Those User records come from lookups through UserModel, not from the JSON
 * itself. builder returns null when data is null. The private setUserData copies a JSON user
 * object field by field into a User, then works out its sort key and department id.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.util.ContactKeyUtil;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDepartmentInfoData {
	public String fullname;
	public User manager;
	public ArrayList<User> contacts;
	
	/**
	 * Private constructor, so instances come only from builder.
	 */
	private GetDepartmentInfoData(){}
	
	public static GetDepartmentInfoData builder(Context context, JSONObject data) throws JSONException{
	  GetDepartmentInfoData obj = null;
	  if (data != null){
		  obj = new GetDepartmentInfoData();
		  //此目录的名称
		  obj.fullname = JsonUtils.getString(data, "fullname");
		  obj.contacts = new ArrayList<User>();
		  JSONArray contactIds = JsonUtils.getJSONArray(data, "contactIds");
		  // Ids are looked up in array order, and whatever each lookup returns is added to
		  // contacts without a check.
		  for (int i = 0; i < contactIds.length(); i++) {
			  User contact = UserModel.getInstance(context).queryUserByUserId(contactIds.getString(i));
			  obj.contacts.add(contact);
		  }
		  //见组的负责人信息
		  final JSONObject manager = JsonUtils.getJSONObject(data, "manager");
		  // Only the id of the manager object is used; the User itself comes from the same local
		  // lookup as the contacts.
		  obj.manager = UserModel.getInstance(context).queryUserByUserId(JsonUtils.getString(manager, "id"));
	  }
	  return obj;
	}
	
	private static void setUserData(JSONObject userObjet, User user) throws JSONException{
		user.setUserId(JsonUtils.getString(userObjet, "id"));
		user.setAvatar(JsonUtils.getString(userObjet, "avatar"));
		user.setPhone(JsonUtils.getString(userObjet, "phone"));
		user.setSex(JsonUtils.getString(userObjet, "sex"));
		user.setEmail(JsonUtils.getString(userObjet, "email"));
		user.setDepartment(JsonUtils.getString(userObjet, "department"));
		user.setName(JsonUtils.getString(userObjet, "name"));
		user.setFullname(JsonUtils.getString(userObjet, "fullname"));
		user.setMobile(JsonUtils.getString(userObjet, "mobile"));
		user.setOrganization(JsonUtils.getString(userObjet, "organization"));
		user.setJobTitle(JsonUtils.getString(userObjet, "jobTitle"));
		user.setStatus(JsonUtils.getString(userObjet, "status"));
		user.setAllDepartmentIds(JsonUtils.getString(userObjet, "allDepartmentIds"));
		user.setBirthday(JsonUtils.getString(userObjet, "birthday"));
		user.setEntryDate(JsonUtils.getString(userObjet, "joinedAt"));
		user.setQq(JsonUtils.getString(userObjet, "qq"));
		// A null full name is replaced by empty text before the sort key is computed, so setKey is
		// always given a computed key.
		if (user.getFullname() != null) {
			user.setKey(ContactKeyUtil.getSortKey(user.getFullname()));
		} else {
			user.setKey(ContactKeyUtil.getSortKey(""));
		}
		String dept = user.getDepartment();
		// department holds a JSON object as text, and its id field becomes departmentId. Text that
		// is not a JSON object, or that has no id, throws JSONException to the caller.
		if (dept != null && !TextUtils.isEmpty(dept)) {
			user.setDepartmentId(new JSONObject(dept).getString("id"));
		}
	}
	
}
