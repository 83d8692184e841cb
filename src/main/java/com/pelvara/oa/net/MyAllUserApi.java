/*
 * Fetches the contact directory with a GET and turns each returned item into a User, using a
 * version stamp to skip unchanged data. The stamp given to the constructor is sent as
 * If-Modified-Since in both the request parameters and the body, with 0 when it is empty. On
 * reply, a matching updateAt yields an empty list; otherwise the new stamp is stored through
 * DraftStore and every item is parsed, with a sort key and a department id list derived for each
 * user.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.DraftStore;
import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.ContactKeyUtil;
import com.pelvara.oa.util.JsonUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class MyAllUserApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "contacts";
    /**
     * Version stamp from the caller; null or empty means no prior sync and is sent as 0.
     */
    String version = null;
    public MyAllUserApi(String version) {
        super(RELATIVE_URL);
        this.version= version;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams requestParams = super.getRequestParams();
        if (TextUtils.isEmpty(version)){
            requestParams.put("If-Modified-Since", "0");
        }else{
            requestParams.put("If-Modified-Since", version);
        }
        return requestParams;
    }

    @Override
    public String getPostString() {
        JSONObject json = new JSONObject();
        try {
            if (TextUtils.isEmpty(version)){
                json.put("If-Modified-Since", "0");
            }else{
                json.put("If-Modified-Since", version);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public MyAllUserApiResponse parseResponse(JSONObject json) {
        MyAllUserApiResponse response = null;
        try {
            response = new MyAllUserApiResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }


    public static class MyAllUserApiResponse extends BasicResponse {
        private final MyAllUserApi api;

        public final ArrayList<User> mUserList;

        public MyAllUserApiResponse(MyAllUserApi api, JSONObject json) throws JSONException {
            super(json);
            this.api = api;
            JSONObject data = json.getJSONObject("data");
            // Only a non-empty updateAt takes part in the version check; without one the stamp is
            // neither compared nor saved and the full item list is parsed.
            if(!TextUtils.isEmpty(JsonUtils.getString(data,"updateAt"))){
                // Equal stamps mean nothing changed since the caller's version, so parsing stops
                // here; mUserList is final, so this branch must assign it before returning.
                if(data.getString("updateAt").equals(api.version)){
                    mUserList = new ArrayList<>();
                    return;
                }else{
                    // The stamp is saved before the items are parsed, so it is stored even if
                    // parsing an item later throws.
                    DraftStore.saveUpdateAt(PelvaraOAApplication.getInstance(),data.getString("updateAt"));
                }
            }
            mUserList = new ArrayList<>();
            // getJSONArray throws when items is missing, which makes parseResponse return null.
            JSONArray array = data.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                User user = new User();
                // The same id feeds both setId as a long and setUserId as a string.
                user.setId(JsonUtils.getLong(obj,"id"));
                user.setUserId(JsonUtils.getString(obj,"id"));
                user.setAvatar(JsonUtils.getString(obj,"avatar"));
                user.setPhone(JsonUtils.getString(obj,"phone"));
                user.setSex(JsonUtils.getString(obj,"sex"));
                user.setEmail(JsonUtils.getString(obj,"email"));
                user.setDepartment(JsonUtils.getString(obj,"department"));
                user.setName(JsonUtils.getString(obj,"name"));
                user.setFullname(JsonUtils.getString(obj,"fullname"));
                user.setMobile(JsonUtils.getString(obj,"mobile"));
                user.setOrganization(JsonUtils.getString(obj,"organization"));
                user.setJobTitle(JsonUtils.getString(obj,"jobTitle"));
                user.setStatus(JsonUtils.getString(obj,"status"));
                user.setAllDepartmentIds(JsonUtils.getString(obj,"allDepartmentIds"));
                user.setBirthday(JsonUtils.getString(obj,"birthday"));
                user.setEntryDate(JsonUtils.getString(obj,"joinedAt"));
                user.setQq(JsonUtils.getString(obj,"qq"));
                user.setRole(JsonUtils.getString(obj,"role"));
                user.setRoles(JsonUtils.getString(obj,"roles"));
                // A missing or empty root is stored as the string false, so setRoot always gets a
                // non-empty value.
                String root = JsonUtils.getString(obj,"root");
                if(TextUtils.isEmpty(root)){
                    root = "false";
                }
                user.setRoot(root);

                //生成key
                if(user.getFullname()!=null){
                    // Falls back to the key of an empty string when fullname is null, so every
                    // user gets a key.
                    user.setKey(ContactKeyUtil.getKey(user.getFullname()));
                }else{
                    user.setKey(ContactKeyUtil.getKey(""));
                }

                //一定要设置DepartmentId
                String departmentStr = user.getDepartment();
                // The department field holds a JSON object string whose id becomes the user's
                // departmentId; a string that is not a JSON object, or lacks id, throws and ends
                // the whole parse.
                if(departmentStr != null && !TextUtils.isEmpty(departmentStr)){
                    JSONObject departmentObj = new JSONObject(departmentStr);
                    String departmentId = departmentObj.getString("id");
                    if(departmentId != null && !TextUtils.isEmpty(departmentId)){
                        user.setDepartmentId(departmentId);

                        //先处理私有化allDepartmentIds
                        String allDepartmentIdsStr = user.getAllDepartmentIds();
                        boolean hasDepartmentId = false;
                        JSONArray allDepartmentIdsJsonArray;
                        // Makes sure allDepartmentIds contains departmentId: appended when absent,
                        // left as is when present, or a new one-element array when the field is
                        // empty. Example: department id 12 with ["3","7"] gives ["3","7","12"];
                        // with no field it gives ["12"].
                        if(!TextUtils.isEmpty(allDepartmentIdsStr)){
                            allDepartmentIdsJsonArray = new JSONArray(allDepartmentIdsStr);
                            //判断部门是否存在
                            for(int j=0;j<allDepartmentIdsJsonArray.length();j++){
                                String temp = allDepartmentIdsJsonArray.getString(j);
                                if(departmentId.equals(temp)){
                                    hasDepartmentId = true;
                                    break;
                                }
                            }
                            if(!hasDepartmentId){
                                allDepartmentIdsJsonArray.put(departmentId);
                            }
                            user.setAllDepartmentIds(allDepartmentIdsJsonArray.toString());
                        }else{//新增allDepartmentIds节点
                            allDepartmentIdsJsonArray = new JSONArray();
                            allDepartmentIdsJsonArray.put(departmentId);
                            user.setAllDepartmentIds(allDepartmentIdsJsonArray.toString());
                        }
                    }
                }

                // Users without a department are still added, keeping allDepartmentIds as the
                // server sent it.
                mUserList.add(user);
            }
        }
    }

}
