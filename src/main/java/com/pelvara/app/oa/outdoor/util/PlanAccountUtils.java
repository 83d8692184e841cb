/*
 * Loads the people and departments the current account may plan visits for, and keeps them in the
 * shared PlanRangeUtil instance. loadRange sends one of two requests, depending on whether the
 * account is a field location admin. Each success handler sorts the returned ids into user ids and
 * department ids, resolves them through ContactDoc, and overwrites the stored contacts and
 * departments. When needCallback is true and a callback is set, onLoadStarted fires before the
 * request, onLoadSucceeded fires after the range is stored, and onLoadFinished fires from the
 * request's finish hook. The getters read the shared instance, so they see results loaded by any
 * PlanAccountUtils.
 */
package com.pelvara.app.oa.outdoor.util;

import com.pelvara.app.oa.outdoor.model.AdminPlanAccountRequest;
import com.pelvara.app.oa.outdoor.model.PlanContact;
import com.pelvara.app.oa.outdoor.model.RangeInfo;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拜访对象工具
 * 规划拜访场景下对象：外勤管理员范围、普通用户范围 二者之一
 */
public class PlanAccountUtils {
    /**
     * Optional listener; every use checks it for null, so a null callback makes loads silent.
     */
    private PlanAccountCallback callback; // 加载状态callback

    public PlanAccountUtils(PlanAccountCallback callback) {
        this.callback = callback;
    }

    /**
     * 加载规划拜访对象信息
     *
     * @param needCallback 是否需要回调加载状态
     */
    public void loadRange(boolean needCallback) {
        // Admins get their range from the manager department endpoint; every other account gets it
        // from the plan range config endpoint.
        if (Account.getInstance().isFieldLocationAdmin()) {
            fetchAdminRange(needCallback);
        } else {
            fetchPlanRange(needCallback);
        }
    }

    /**
     * Reloads the range without firing any load-state callbacks, even when a callback is set.
     */
    public void refresh() {
        loadRange(false);
    }

    /**
     * 外勤管理员下规划拜访对象
     */
    private void fetchAdminRange(final boolean needCallback) {
        // The roles list is used only for this null check; when it is null, the request body stays
        // an empty JSON object, "{}".
        List<String> rolesField = Account.getInstance().getProfile().roles;
        JSONObject jSON = new JSONObject();
        JSONArray arr = new JSONArray();
        if (rolesField != null) {
            try {
                // viewRoles is sent as a one-element array holding the admin role value taken from
                // Account.
                String roleProfile = Account.getInstance().getRolesFieldLocationAdimin();
                arr.put(roleProfile);
                jSON.put("viewRoles", arr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (needCallback && callback != null) {
            callback.onLoadStarted();
        }
        PelvaraRestClient.post("security/employee/manager/dept/user/ids")
                .tag(this)
                .body(jSON.toString())
                .execute(new WbgResponseCallback<WbgResponse<AdminPlanAccountRequest>>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (needCallback && callback != null) {
                            callback.onLoadFinished();
                        }
                    }

                    @Override
                    public void onSuccess(WbgResponse<AdminPlanAccountRequest> response) {
                        super.onSuccess(response);
                        // A missing response or missing data leaves the previously stored range
                        // untouched, and onLoadSucceeded is not called.
                        if (response == null || response.data == null) return;
                        AdminPlanAccountRequest accountList = response.data;
                        List<Long> userList = new ArrayList<>();
                        List<Long> departList = new ArrayList<>();
                        List<Long> memberIds = accountList.ids;
                        // A null or empty id list becomes an empty one, so the loop is skipped but
                        // the stored range is still overwritten below with the lookups for no ids.
                        if (CollectionUtils.isEmpty(memberIds)) {
                            memberIds = new ArrayList<>();
                        }
                        // Each id is resolved through the local ContactDoc; ids that are neither a
                        // user nor a department are dropped.
                        for (Long memberId : memberIds) {
                            Contact c = ContactDoc.getInstance().getContact(memberId);
                            if (c.isUser()) {
                                userList.add(memberId);
                            } else if (c.isDepart()) {
                                departList.add(memberId);
                            }
                        }
                        // Contacts and departments are replaced rather than merged, so each
                        // successful load discards what the previous one stored.
                        PlanRangeUtil.getInstance().setContacts(ContactDoc.getInstance().getContactsFromCollection(userList));
                        PlanRangeUtil.getInstance().setDeparts(ContactDoc.getInstance().getDepartsByIds(departList));
                        if (needCallback && callback != null) {
                            callback.onLoadSucceeded();
                        }
                    }
                });
    }

    /**
     * 规划拜访上下级
     */
    private void fetchPlanRange(final boolean needCallback) {
        if (needCallback && callback != null) {
            callback.onLoadStarted();
        }
        PelvaraRestClient.get("outdoorPlanConfig/range")
                .tag(this)
                .execute(new WbgResponseCallback<WbgResponse<RangeInfo>>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (needCallback && callback != null) {
                            callback.onLoadFinished();
                        }
                    }

                    @Override
                    public void onSuccess(WbgResponse<RangeInfo> response) {
                        super.onSuccess(response);
                        if (response == null || response.data == null) return;
                        RangeInfo range = response.data;
                        // inferiorInfo lists the users and departments in range; a null or empty
                        // list is treated as none.
                        List<PlanContact> inferiorInfo = range.inferiorInfo;
                        if (CollectionUtils.isEmpty(inferiorInfo)) {
                            inferiorInfo = new ArrayList<>();
                        }
                        List<Long> userList = new ArrayList<>();
                        List<Long> departList = new ArrayList<>();
                        // Unlike the admin path, every entry that is not a contact is taken as a
                        // department; each string id is converted with StringUtils.toLong.
                        for (PlanContact contact : inferiorInfo) {
                            if (contact.isContact()) {
                                userList.add(StringUtils.toLong(contact.id));
                            } else {
                                departList.add(StringUtils.toLong(contact.id));
                            }
                        }
                        PlanRangeUtil.getInstance().setContacts(ContactDoc.getInstance().getContactsFromCollection(userList));
                        PlanRangeUtil.getInstance().setDeparts(ContactDoc.getInstance().getDepartsByIds(departList));
                        if (needCallback && callback != null) {
                            callback.onLoadSucceeded();
                        }
                    }
                });
    }

    /**
     * Returns the shared list itself, which the next successful load clears and refills in place.
     */
    public List<Contact> getContacts() {
        return PlanRangeUtil.getInstance().getContacts();
    }

    public List<DepartObj> getDeparts() {
        return PlanRangeUtil.getInstance().getDeparts();
    }

    /**
     * True when both stored lists are empty, which includes the state before any load has
     * succeeded.
     */
    public boolean isRangeEmpty() {
        return PlanRangeUtil.getInstance().isEmpty();
    }

    /**
     * Load-state listener; whether and when each method fires is governed by needCallback as
     * described at the top of the file.
     */
    public interface PlanAccountCallback {
        void onLoadFinished();

        void onLoadSucceeded();

        void onLoadStarted();
    }
}
