/*
 * Turns the organization list reply into Organization objects. If data.updateAt equals the version
 * the request sent, the list is left empty. Otherwise a non-empty updateAt is saved as the new
 * version through DraftStore, and each entry of data.items is copied into an Organization with its
 * sort key. A missing data or items throws JSONException back to OrganizationApi.parseResponse.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.DraftStore;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.util.ContactKeyUtil;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationApiResponse extends BasicResponse {

    final OrganizationApi api;
    /**
     * Always assigned by the constructor. It is empty when the server reports the version the
     * client already has.
     */
    public final List<Organization> mOrganizationList;

    public OrganizationApiResponse(OrganizationApi api, JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.api = api;
        JSONObject data = jsonObject.getJSONObject("data");
        // When JsonUtils returns an empty or null updateAt, the version step is skipped: items are
        // parsed and no version is saved.
        if (!TextUtils.isEmpty(JsonUtils.getString(data, "updateAt"))) {
            // Nothing changed since the requested version
            if (data.getString("updateAt").equals(api.version)) {
                // For example, a request version v5 with updateAt v5 returns an empty list without
                // reading items, and no version is written.
                mOrganizationList = new ArrayList<>();
                return;
            } else
                DraftStore.saveOrganizationVersion(PelvaraOAApplication.getContext(), data.getString("updateAt"));
        }


        JSONArray organizationArray = data.getJSONArray("items");
        mOrganizationList = new ArrayList<>();
        for (int i = 0; i < organizationArray.length(); i++) {
            Organization org = new Organization();
            JSONObject jsonObj = organizationArray.getJSONObject(i);
            // id is read twice: as a long into id, and, when not null, as a string into
            // organizationId.
            org.setId(JsonUtils.getLong(jsonObj, "id"));
            if (!jsonObj.isNull("id")) {

                org.setOrganizationId(jsonObj.getString("id"));

            }

            if (!jsonObj.isNull("tenantId")) {
                org.setTenantId(jsonObj.getString("tenantId"));
            }
            if (!jsonObj.isNull("parentId")) {
                org.setParentId(jsonObj.getString("parentId"));
            }
            if (!jsonObj.isNull("fullname")) {
                org.setFullname(jsonObj.getString("fullname"));
                // The sort key is set only inside the fullname branch, so an item without fullname
                // gets no key here.
                if (org.getFullname() != null) {
                    org.setKey(ContactKeyUtil.getSortKey(org.getFullname()));
                } else {
                    org.setKey(ContactKeyUtil.getSortKey(""));
                }
            }
            if (!jsonObj.isNull("avatar")) {
                org.setAvatar(jsonObj.getString("avatar"));
            }
            // managerId goes through JsonUtils instead of an isNull check, so it is assigned on
            // every item.
            org.setManagerId(JsonUtils.getString(jsonObj, "managerId"));
            mOrganizationList.add(org);
        }


    }
}
