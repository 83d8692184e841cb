/*
 * Models the signed-in user: read fills the fields from a server JSONObject, and save persists
 * them. getJSONString copies every field into a fresh instance and serialises it with Gson. save
 * stores that JSON together with the organisation id, the user id and one credential. currentUser
 * parses the stored JSON back into a new object, and isLogin, isAdmin and isCurrentUserId are
 * built on it. A user only becomes visible to those static helpers after save has run.
 */
package com.pelvara.oa.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.pelvara.oa.DraftStore;
import com.pelvara.oa.PelvaraOAApplication;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * save uses android.util.Base64, which needs API level 8. This annotation marks that level.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class YXUser implements Serializable {
	
	final static String TAG = "YXUser";
	/**
	 * One shared instance both writes (getJSONString) and reads (currentUser) the stored form.
	 * Gson skips static fields, so TAG and this field are not serialised.
	 */
	private static Gson gson = new Gson();
	
	/**
	 * Can return null on an object that read never filled, or whose read failed before this field
	 * was reached.
	 */
	public int[] getFeatureRoles() {
		return featureRoles;
	}

	public void setFeatureRoles(int[] featureRoles) {
		this.featureRoles = featureRoles;
	}

	public String getRoot() {
		return root;
	}




	public void setRoot(String root) {
		this.root = root;
	}





	public String[] getRoles() {
		return roles;
	}




	public void setRoles(String[] roles) {
		this.roles = roles;
	}




	public String getNationalId() {
		return nationalId;
	}




	public void setNationalId(String nationalId) {
		this.nationalId = nationalId;
	}




	public String getBankAccountName() {
		return bankAccountName;
	}




	public void setBankAccountName(String bankAccountName) {
		this.bankAccountName = bankAccountName;
	}




	public String getBankAccountNumber() {
		return bankAccountNumber;
	}




	public void setBankAccountNumber(String bankAccountNumber) {
		this.bankAccountNumber = bankAccountNumber;
	}




	public String getBankName() {
		return bankName;
	}




	public void setBankName(String bankName) {
		this.bankName = bankName;
	}




	public String getEmailPassword() {
		return emailPassword;
	}




	public void setEmailPassword(String emailPassword) {
		this.emailPassword = emailPassword;
	}




	public String getAccess_token() {
		return access_token;
	}




	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}




	public String getCreatedById() {
		return createdById;
	}




	public void setCreatedById(String createdById) {
		this.createdById = createdById;
	}




	public void setSex(String sex) {
		this.sex = sex;
	}




	public void setPhone(String phone) {
		this.phone = phone;
	}




	public void setQq(String qq) {
		this.qq = qq;
	}




	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}




	public String getStatus() {
		return status;
	}




	public void setStatus(String status) {
		this.status = status;
	}




	public String getActivedCount() {
		return activedCount;
	}




	public void setActivedCount(String activedCount) {
		this.activedCount = activedCount;
	}




	public String getOrganizationId() {
		return organizationId;
	}




	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}




	public String getAvatarId() {
		return avatarId;
	}




	public void setAvatarId(String avatarId) {
		this.avatarId = avatarId;
	}




	public String getCommentCount() {
		return commentCount;
	}




	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}




	public String getAvatar() {
		return avatar;
	}




	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}




	public String getFullname() {
		return fullname;
	}




	public void setFullname(String fullname) {
		this.fullname = fullname;
	}




	public void setId(String _id) {
		this.id = _id;
	}
	public String getId() {
		return id;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSex() {
		return sex;
	}
	public String getOrganizationName() {
		return organizationName;
	}
	public String getDepartmentName() {
		return departmentName;
	}
	public String getJobTitle() {
		return jobTitle;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getMobile() {
		return mobile;
	}

	public String getPhone() {
		return phone;
	}

	public String getQq() {
		return qq;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	public String getEmail() {
		return email;
	}

	public String[] getGroupIds() {
		return groupIds;
	}
	public String getRequirePasswordChange() {
		return requirePasswordChange;
	}
	public void setRequirePasswordChange(String passwordStatus) {
		this.requirePasswordChange = passwordStatus;
	}
	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getDepartmentRole() {
		return departmentRole;
	}

	public void setDepartmentRole(String departmentRole) {
		this.departmentRole = departmentRole;
	}

	public String getContactCount() {
		return contactCount;
	}

	public void setContactCount(String contactCount) {
		this.contactCount = contactCount;
	}

	public String getDepartmentId() {
		return departmentId;
	}
	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getSingInCount() {
		return singInCount;
	}

	public void setSingInCount(String singInCount) {
		this.singInCount = singInCount;
	}

	public String getDepartmentParentId() {
		return departmentParentId;
	}

	public void setDepartmentParentId(String departmentParentId) {
		this.departmentParentId = departmentParentId;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(String entryDate) {
		this.entryDate = entryDate;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	/**
	 * Returns an empty array instead of null, so callers can loop without a null check. getRoles,
	 * getGroupIds and getFeatureRoles give no such guarantee.
	 */
	public String[] getAllDepartmentIds() {
		return allDepartmentIds == null ? new String[0] : allDepartmentIds;
	}

	public void setAllDepartmentIds(String[] allDepartmentIds) {
		this.allDepartmentIds = allDepartmentIds;
	}
	private String id;
	private String password;
	private String name;
	private String avatar;
	private String fullname;
	private String createdById;
	private String sex;
	public String loginAccount;
	private String organizationName;
	private String departmentName;
	private String jobTitle;
	/**
	 * Filled from the JSON key "passwordStatus".
	 */
	private String requirePasswordChange;
	private String role;//角色
	private String departmentRole;//部门角色
	/**
	 * read fills both this and entryDate from the same key, "joinedAt".
	 */
	private String joinAt;

	private String mobile;
	private String phone;
	private String qq;
	private String email;
	private String emailPassword;
	/** The mail password came with the user from the server (not typed in), so it must be verified. */
	private boolean userVerify;
	private String[] groupIds;
	private String contactCount;

	public String getJoinAt() {
		return joinAt;
	}

	public void setJoinAt(String joinAt) {
		this.joinAt = joinAt;
	}

	private String departmentId;
	/**
	 * Filled from the JSON key "signInCount".
	 */
	private String singInCount;

	private String departmentParentId;
	private String birthday;
	private String entryDate;

	private String status;
	private String avatarId;
	private String commentCount;
	private String activedCount;
	private String organizationId;

	private String[] allDepartmentIds;
	/**
	 * Raw string value of "allProfiles". read changes it only when that key is present.
	 */
	public String companyList;
	private String access_token;
	
	private String bankName;
	private String bankAccountName;
	private String bankAccountNumber;
	private String nationalId;
	private String root;
	private String[] roles;
	private int[] featureRoles;
	
	/**
	 * Only the fields copied below are stored. A new field must be added here, or it will be lost
	 * on save and come back null from currentUser. The arrays are shared with this object rather
	 * than duplicated. Gson omits null fields by default.
	 */
	public String getJSONString() {
		YXUser user = new YXUser();
		user.id = this.id;
		user.password = this.password;
		user.name = this.name;
		user.avatar = this.avatar;
		user.fullname = this.fullname;
		user.createdById = this.createdById;
		user.sex = this.sex;
		user.loginAccount = this.loginAccount;
		user.organizationName = this.organizationName;
		user.departmentName = this.departmentName;
		user.jobTitle = this.jobTitle;
		user.mobile = this.mobile;
		user.phone = this.phone;
		user.qq = this.qq;
		user.email = this.email;
		user.emailPassword = this.emailPassword;
		user.userVerify = this.userVerify;
		user.groupIds = this.groupIds;
		user.role = this.role;
		user.departmentRole = this.departmentRole;
		user.status = this.status;
		user.activedCount = this.activedCount;
		user.contactCount = this.contactCount;
		user.requirePasswordChange = this.requirePasswordChange;
		user.singInCount = this.singInCount;
		user.departmentId = this.departmentId;
		user.departmentParentId = this.departmentParentId;
		user.birthday = this.birthday;
		user.entryDate = this.entryDate;
		user.avatarId = this.avatarId;
		user.commentCount = this.commentCount;
		user.organizationId = organizationId;
		user.access_token = access_token;
		user.companyList = this.companyList;
		user.allDepartmentIds = this.allDepartmentIds;
		
		user.bankName = this.bankName;
		user.bankAccountName = this.bankAccountName;
		user.bankAccountNumber = this.bankAccountNumber;
		user.nationalId = this.nationalId;
		
		user.root = this.root;
		user.roles = this.roles;
		user.joinAt = this.joinAt;
		user.featureRoles = this.featureRoles;
		return gson.toJson(user);
	}

	/**
	 * Every absent string key becomes "" rather than null. If a getString, getJSONObject or
	 * getJSONArray call throws, the exception is caught, and all fields after that point keep
	 * their previous values.
	 */
	public void read(JSONObject jo){
		try {
			id = jo.has("id") ? jo.getString("id")  : "";
			// Publishes this id as the application's currentUserId before the remaining fields are
			// parsed, on every call.
			PelvaraOAApplication.getInstance().currentUserId = id;
			name = jo.has("name") ? jo.getString("name")  : "";
			avatar = jo.has("avatar") ? jo.getString("avatar")  : "";
			fullname = jo.has("fullname") ? jo.getString("fullname") : "";
			createdById = jo.has("createdById") ? jo.getString("createdById")  : "";
			sex = jo.has("sex") ? jo.getString("sex")  : "";
			loginAccount = jo.has("loginAccount") ? jo.getString("loginAccount")  : "";
			password =  jo.has("password") ? jo.getString("password")  : "";
			joinAt =  jo.has("joinedAt") ? jo.getString("joinedAt") : "";
			activedCount = jo.has("activedCount") ? jo.getString("activedCount")  : "";

			// Organisation name and id come from the nested object's "fullname" and "id". Both
			// become "" when the object is absent.
			if (jo.has("organization")) {
				JSONObject organization = jo.getJSONObject("organization");
				organizationName = organization.has("fullname") ? organization.getString("fullname")  : "";
				organizationId = organization.has("id") ? organization.getString("id")  : "";
			} else {
				organizationName = "";
				organizationId = "";

			}

			// Same pattern as organization, and it also reads "parentId". All three fields become
			// "" when the object is absent.
			if (jo.has("department")) {
				JSONObject department =  jo.getJSONObject("department");
				departmentName = department.has("fullname") ? department.getString("fullname")  : "";
				departmentId = department.has("id") ? department.getString("id")  : "";
				departmentParentId = department.has("parentId") ? department.getString("parentId")  : "";
			} else {
				departmentName = "";
				departmentParentId = "";
				departmentId = "";
			}

			jobTitle = jo.has("jobTitle") ? jo.getString("jobTitle")  : "";
			mobile = jo.has("mobile") ? jo.getString("mobile")  : "";
			phone =  jo.has("phone") ? jo.getString("phone")  : "";
			qq = jo.has("qq") ? jo.getString("qq")  : "";
			email = jo.has("email") ? jo.getString("email")  : "";
			emailPassword = jo.has("emailPassword") ? jo.getString("emailPassword") : "";
			// True only when both values are non-empty. For example, email "a@b" with
			// emailPassword "" gives false.
			userVerify = !TextUtils.isEmpty(email) && !TextUtils.isEmpty(emailPassword);
			// Copied element by element. An absent key gives an empty array, so this is never null
			// after a read that gets past this point.
			if (jo.has("groupIds")) {
				JSONArray groupArray = jo.getJSONArray("groupIds");
				groupIds = new String[groupArray.length()];
				for (int j = 0; j < groupArray.length(); j++) {
					groupIds[j] = groupArray.getString(j);
				}
			} else {
				groupIds = new String[0];
			}

			if (jo.has("allDepartmentIds")) {
				JSONArray groupArray = jo.getJSONArray("allDepartmentIds");
				allDepartmentIds = new String[groupArray.length()];
				for (int j = 0; j < groupArray.length(); j++) {
					allDepartmentIds[j] = groupArray.getString(j);
				}
			} else {
				allDepartmentIds = new String[0];
			}
			role = jo.has("role") ? jo.getString("role") : "" ;
			// A missing or empty role becomes "0".
			if(TextUtils.isEmpty(role)){
				role = "0";
			}
			departmentRole = jo.has("departmentRole") ? jo.getString("departmentRole") : "" ;
			requirePasswordChange = jo.has("passwordStatus") ? jo.getString("passwordStatus")  : "";
			contactCount = jo.has("contactCount") ? jo.getString("contactCount") : "";
			singInCount = jo.has("signInCount") ? jo.getString("signInCount")  : "";
			birthday = jo.has("birthday") ? jo.getString("birthday")  : "";
			entryDate = jo.has("joinedAt") ? jo.getString("joinedAt")  : "";
			status = jo.has("status") ? jo.getString("status")  : "";

			access_token = jo.has("access_token") ? jo.getString("access_token")  : "";

			if (jo.has("allProfiles")) {
                // The inner has check repeats the outer one, so this branch always stores the
                // string value.
                companyList = jo.has("allProfiles") ? jo.getString("allProfiles") : "";
			}
			
			bankName = jo.has("bankName") ? jo.getString("bankName") : "";
			bankAccountNumber = jo.has("bankAccountNumber") ? jo.getString("bankAccountNumber") : "";
			bankAccountName = jo.has("bankAccountName") ? jo.getString("bankAccountName") : "";
			nationalId = jo.has("nationalId") ?jo.getString("nationalId") : "";
			
			if(jo.has("roles")){
				JSONArray rolesArray = jo.getJSONArray("roles");
				roles = new String[rolesArray.length()];
				for(int i = 0; i < rolesArray.length(); ++i){
					roles[i] = rolesArray.getString(i);
				}
			}else{
				roles = new String[0];
			}
			
			root = jo.has("root") ? jo.getString("root") : "";
			// Defaults to the string "false". isAdmin grants admin only for the exact string
			// "true".
			if(TextUtils.isEmpty(root)){
				root = "false";
			}
		    // The array is assigned before the loop. If getInt fails on an element, the
		    // JSONException is caught and the remaining slots stay 0.
		    if(jo.has("featureRoles")){
		      JSONArray rolesArray =  jo.getJSONArray("featureRoles");
		      featureRoles = new int[rolesArray.length()];
		      for(int i = 0; i < rolesArray.length(); ++i){
		        featureRoles[i] = rolesArray.getInt(i);
		      }
		    }else{
		      featureRoles = new int[0];
		    }
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives "" for an absent key, the same default rule read uses. A present key that getString
	 * rejects throws to the caller.
	 */
	public static String readString(JSONObject jo, String key) throws JSONException{
		return jo.has(key) ? jo.getString(key)  : "";
	}
	
	/**
	 * Whether the user's mail login (email and password) came from the server and must be
	 * verified before use.
	 */
	public boolean isUserVerify() {
		return userVerify;
	}

	public void setUserVerify(boolean userVerify) {
		this.userVerify = userVerify;
	}

	/**
	 * Parses the stored JSON again on every call, so each call returns a new object. Returns null
	 * when nothing is stored or when parsing throws any Exception. Changes made to the result are
	 * not persisted until save runs.
	 */
	public static YXUser currentUser(Context context){
		YXUser user = null;
		String json = DraftStore.readUserJson(context);
		if (!TextUtils.isEmpty(json)) {
			try {
				user = gson.fromJson(json, YXUser.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return user;
	}
	
	/**
	 * Logged in means the stored user JSON exists and parses to a non-null object.
	 */
	public static boolean isLogin(Context context){
		YXUser user = YXUser.currentUser(context);
		return user != null;
	}
	
	/**
	 * Writes the serialised user, the organisation id and the user id, then exactly one
	 * credential. A non-empty access_token is stored as such. Otherwise a Basic auth value is
	 * built from the first non-empty of mobile, email and name, joined with password.
	 */
	public void save(Context context){
		DraftStore.saveUserJson(context, getJSONString());
		DraftStore.saveOrganizationId(context, organizationId);
		DraftStore.saveUserId(context, id);
		if(TextUtils.isEmpty(access_token)){
            String auth = null;
            if (!TextUtils.isEmpty(mobile)){
                // Example: mobile "m" with password "p" encodes "m:p". The DEFAULT flags end the
                // output with a newline.
                auth = Base64.encodeToString((mobile + ":" + password).getBytes(), Base64.DEFAULT);
            } else if (!TextUtils.isEmpty(email)) {
                auth = Base64.encodeToString((email + ":" + password).getBytes(), Base64.DEFAULT);
            } else if(!TextUtils.isEmpty(name)){
				auth = Base64.encodeToString((name + ":" + password).getBytes(), Base64.DEFAULT);
			}
            // When mobile, email and name are all empty, auth is still null here and is saved as
            // null.
            DraftStore.saveBasicAuth(context, auth);
		} else {
			 DraftStore.saveAccessToken(context, access_token);
		}
	}
	
	/**
	 * A null argument returns a user whose fields are all null. A non-null argument also sets the
	 * application's currentUserId through read.
	 */
	public static YXUser fromJson(JSONObject jo){
		YXUser user = new YXUser();
		if(jo != null){
			user.read(jo);
		}
		return user;
	}
	
	public static boolean isCurrentUserId(Context context, String userid) {
		YXUser myInfo = YXUser.currentUser(context);
		// Returns false when no user is stored. The stored user needs a non-null id; any user
		// filled by read has at least "".
		return myInfo != null && myInfo.getId().equals(userid);
	}
	
	public String getUniqueName(){
		// Picks name, else mobile, else email. For example, name "" and mobile "m" give "m". email
		// is returned even when it is empty or null.
		return !TextUtils.isEmpty(name) ? name : !TextUtils.isEmpty(mobile) ? mobile : email;
	}
	
	/**
	 * Reads the stored user on each call. It is admin if root is exactly "true" or if any entry in
	 * roles equals "1".
	 */
	public static boolean isAdmin(Context context){
		YXUser user = YXUser.currentUser(context);
		if(user != null &&  "true".equals(user.getRoot())){
			return true;
		}
		
		if(user != null && user.getRoles() != null && user.getRoles().length > 0){
			for(String role : user.getRoles()){
				if(role.equals("1")){
					return true;
				}
			}
		}
		return false;
	}
}
