/*
 * Works out which departments and users the current account may see in the CRM and hands their ids
 * to a listener. requestScope fetches the granted department and employee ids from the server. A
 * background task then resolves them against the local contact store, adds the members of those
 * departments, optionally adds the current user, removes duplicates and sorts both lists by pinyin
 * name. The loading flag blocks a second request while one is in flight, and a RootActivity host
 * gets a loading indicator and the task handle. The listener and includeCurrentUser are read only
 * when the task runs, so set them before calling requestScope.
 */
package com.pelvara.app.oa.crm.controller;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactScopeController {

    private Activity activity;

    private OnContactScopeListener listener;

    /**
     * When true, the signed-in user's own id is added to the user list even if no department
     * grants it; defaults to true.
     */
    private boolean includeCurrentUser = true;

    /**
     * Set when a request starts and cleared on a network error or after the result is delivered;
     * while it is set, requestScope returns at once, so overlapping calls produce a single result.
     */
    private boolean loading = false;

    public interface OnContactScopeListener {

        /**
         * Receives department ids and user ids, each list free of duplicates and in the pinyin
         * name order of the contacts behind them.
         */
        void onScopeLoaded(List<Long> departmentIds, List<Long> userIds);
    }

    public ContactScopeController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the asynchronous scope load; the result arrives only through the listener, and
     * nothing is delivered when the request fails.
     */
    public void requestScope() {
        if (loading) {
            return;
        }
        loading = true;

        if (activity instanceof RootActivity) {
            ((RootActivity)activity).showLoading();
        }

        //负责部门
        PelvaraRestClient.getResult(activity, "crm-authorize/customer/principalIds", null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray items, String raw) {
                // On a network error the toast is shown, the indicator dismissed and loading
                // cleared so that a later call can retry; no task is started.
                if (error != null) {
                    App.showToast(error);
                    if (activity instanceof RootActivity) {
                        ((RootActivity)activity).dismissLoading();
                    }
                    loading = false;
                    return;
                }

                String[] departmentIds = null;
                JSONArray userItems = null;
                // Both feeds are read in one try block, so if departmentIdFeed is missing the
                // employee feed is never read, and the task still runs with both values null.
                try {
                    JSONObject departmentFeed = response.getJSONObject("departmentIdFeed");
                    JSONArray departmentItems = JSONUtils.getJSONArray(departmentFeed, "items");
                    // Department ids are turned into strings, the form later compared with the
                    // organization id; an empty or absent items array leaves departmentIds null.
                    if (departmentItems != null && departmentItems.length() > 0) {
                        departmentIds = new String[departmentItems.length()];
                        for (int i = 0; i < departmentItems.length(); i++) {
                            departmentIds[i] = Long.toString(departmentItems.getLong(i));
                        }
                    }

                    JSONObject employeeFeed = response.getJSONObject("employeeIdFeed");
                    userItems = employeeFeed.getJSONArray("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The two values travel as one Object[] wrapped in the varargs array, so
                // doInBackground reads them as params[0][0] and params[0][1].
                AsyncTask task = new MyAsyncTask();
                Object[] params = new Object[] {departmentIds, userItems};

                if (activity instanceof RootActivity) {
                    ((RootActivity)activity).setTask(task);
                }

                task.execute(new Object[][] {params});
            }
        });
    }

    public void setIncludeCurrentUser(boolean includeCurrentUser) {
        this.includeCurrentUser = includeCurrentUser;
    }

    public void setListener(OnContactScopeListener listener) {
        this.listener = listener;
    }

    /**
     * Does the local lookups off the main thread and returns the department ids and the user ids
     * as two List<Long> values, or null when cancelled after the department pass.
     */
    private class MyAsyncTask extends AsyncTask<Object[], Void, Object[]> {

        @Override
        protected Object[] doInBackground(Object[]... params) {

            String[] departmentIds = (String[])params[0][0];
            JSONArray userItems = (JSONArray)params[0][1];

            //从本地获取部门列表
            List<Contact> departmentContacts = new ArrayList<>();

            //从部门获取的人员
            List<Contact> resultContacts = new ArrayList<>();

            PelvaraLog.traceBegin("get-scope-time");
            // Each granted id is resolved to a local department contact, and ids with no local
            // department are skipped. If an id equals the organization id, the organization
            // contact, its getDepartTree result and all active users are added and the loop stops,
            // so ids after it are not looked up while those before it stay.
            if (departmentIds != null) {
                String orgId = Account.getInstance().getOrganizationId();
                for (String deptId : departmentIds) {
                    if (TextUtils.equals(orgId, deptId)) {
                        Contact org = ContactDoc.getInstance().getContact(StringUtils.toLong(orgId));
                        departmentContacts.add(org);
                        departmentContacts.addAll(ContactDoc.getInstance().getDepartTree(StringUtils.toLong(orgId), 0));
                        //从最顶级部门获取的人员，要全员纳入权限
                        resultContacts.addAll(ContactDoc.getInstance().getActiveUsers(true, true, true));
                        break;
                    } else {
                        Contact contact = ContactDoc.getInstance().getDepart(StringUtils.toLong(deptId));
                        if (contact != null) {
                            departmentContacts.add(contact);
                        }
                    }
                }
            }

            if (isCancelled()) {
                return null;
            }

            // Deduplicating here means a department listed twice, for example by itself and inside
            // the organization tree, is passed only once to the member lookup.
            removeDuplicates(departmentContacts);

            //按照名称拼音排序
            PelvaraLog.traceBegin("sort-department-time");
            Contact.sortByPinyinName(departmentContacts);
            PelvaraLog.traceEnd("sort-department-time");

            //用部门数据获取人员组织结构用于索引
            resultContacts.addAll(collectContacts(departmentContacts, userItems));

            if (includeCurrentUser) {
                //负责人列表要加入自己
                Contact meContact = Contact.fromId(Account.getInstance().getUserId());
                resultContacts.add(meContact);
            }

            // Deduplicating after the current user is added means that user appears once even when
            // a department already includes them.
            removeDuplicates(resultContacts);

            //按照名称拼音排序
            PelvaraLog.traceBegin("sort-contact-time");
            Contact.sortByPinyinName(resultContacts);
            PelvaraLog.traceEnd("sort-contact-time");

            PelvaraLog.traceEnd("get-scope-time");

            // Each list is reduced to its ids, keeping the sorted order.
            return new Object[] {Contact.extractIds(departmentContacts), Contact.extractIds(resultContacts)};
        }

        @Override
        protected void onPostExecute(Object[] result) {
            super.onPostExecute(result);

            // A null result comes from the cancellation check in doInBackground; nothing is
            // delivered then.
            if (result == null) {
                return;
            }
            List<Long> departmentIds = (List<Long>)result[0];
            List<Long> userIds = (List<Long>)result[1];
            // The listener runs before the indicator is dismissed and loading is cleared, so a
            // requestScope call made from inside onScopeLoaded is ignored.
            if (listener != null) {
                PelvaraLog.traceBegin("setScope-time");
                listener.onScopeLoaded(departmentIds, userIds);
                PelvaraLog.traceEnd("setScope-time");
            }
            if (activity instanceof RootActivity) {
                ((RootActivity)activity).dismissLoading();
            }
            loading = false;
        }
    }

    /**
     * Keeps the last occurrence of each id and the relative order of the kept items by walking
     * backwards and inserting at the front, and also drops contacts whose full name equals the
     * fixed name string. Example: ids [5, 7, 5] become [7, 5], where 5 is the later entry. The
     * list is rewritten in place.
     */
    private void removeDuplicates(List<Contact> contacts) {
        List<Contact> indexes = new ArrayList<>();
        LongSparseArray<Contact> check = new LongSparseArray<>();
        for (int i = contacts.size() - 1; i >= 0; i--) {
            Contact item = contacts.get(i);
            if (check.indexOfKey(item.getId()) >= 0 || TextUtils.equals(item.getFullName(), "微秘")) {
                continue;
            }
            indexes.add(0, item);
            check.put(item.getId(), item);
        }
        contacts.clear();
        contacts.addAll(indexes);
    }

    /**
     * Fetches contacts for the ids that expandIds derives from the department ids, then appends a
     * contact for each directly granted user id; an unreadable id is logged and skipped, and a
     * null array adds nothing.
     */
    private List<Contact> collectContacts(List<Contact> deptContacts, JSONArray userIdItems) {
        List<Contact> contactList = new ArrayList<>(ContactDoc.getInstance().getContactsFromCollection(ContactDoc.getInstance().expandIds(Contact.extractIds(deptContacts))));
        for (int i = 0; userIdItems != null && i < userIdItems.length(); i++) {
            try {
                contactList.add(ContactDoc.getInstance().getContact(userIdItems.getLong(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contactList;
    }
}
