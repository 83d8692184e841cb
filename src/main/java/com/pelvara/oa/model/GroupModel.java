/*
 * Caches chat groups in the local GroupsDao and turns them into ContactsModel entries for contact
 * lists. A lazily built singleton holds the DaoSession and the DAO; getInstance also records the
 * application context once, which convertGroupsToCantact needs for its fallback name. fromJson
 * maps one JSON object to a Groups row. insertGroups and deletCroups write only when the given uid
 * matches the logged-in user id. queryGroups and the search return only groups whose status is 1;
 * queryById does not filter on status.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelvara.oa.AppSettings;
import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.dao.DaoSession;
import com.pelvara.oa.dao.Groups;
import com.pelvara.oa.dao.GroupsDao;
import com.pelvara.oa.dao.GroupsDao.Properties;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.util.ContactKeyUtil;
import com.pelvara.oa.util.JsonUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupModel {

    /**
     * Several of these names are the JSON keys read in fromJson.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FULLNAME = "fullname";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_AVATAR = "avatar";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_MANAGERID = "managerId";
    public static final String COLUMN_USERIDS = "userIds";
    public static final String COLUMN_OBJECT = "object";

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile GroupModel instance;
    private DaoSession mDaoSession;
    private static final String TAG = GroupModel.class.getSimpleName();
    public static final EventBus sEventBus = EventBus.getDefault();
    private GroupsDao mGroupsDao;

    /**
     * Drops the singleton so the next getInstance builds a new one with a freshly fetched
     * DaoSession; appContext is kept.
     */
    public static void setInstanceNull() {
        instance = null;
    }

    public static GroupModel getInstance(Context context) {
        if (instance == null) {
            synchronized (GroupModel.class) {
                if (instance == null) {
                    GroupModel inst = new GroupModel();
                    // appContext is set only once, from the first caller, and survives
                    // setInstanceNull.
                    if (appContext == null) {
                        appContext = context.getApplicationContext();
                    }
                    inst.mDaoSession = PelvaraOAApplication.getDaoSession(context);
                    inst.mGroupsDao = inst.mDaoSession.getGroupsDao();

                    // Assigned only after both DAO fields are set, so no thread sees an instance
                    // without its DAO.
                    instance = inst;
                }
            }
        }
        return instance;
    }

    private static Context appContext = null;

    protected Gson gson = new Gson();

    public Groups queryById(String group_id) {
        // Returns the first match, or null when there is none.
        List<Groups> groups = mGroupsDao.queryBuilder().where(GroupsDao.Properties.Id.eq(group_id)).list();

        if (groups.size() > 0) {
            return groups.get(0);
        } else {
            return null;
        }
    }

    public static Groups fromJson(JSONObject entry) {
        Groups group = new Groups();
        // id is read as a long; every other field is read as a string.
        group.setId(JsonUtils.getLong(entry, "id"));
        group.setFullname(JsonUtils.getString(entry, COLUMN_FULLNAME));
        String fullname = JsonUtils.getString(entry, COLUMN_FULLNAME);
        // An empty or missing name becomes a fixed placeholder, so the sort key below is always
        // computed from non-empty text.
        if (TextUtils.isEmpty(fullname)) {
            group.setFullname("\u672a\u8bbe\u7f6e\u540d\u79f0");
        } else {
            group.setFullname(fullname);
        }

        group.setKey(ContactKeyUtil.getSortKey(group.getFullname()));
        group.setAvatar(JsonUtils.getString(entry, COLUMN_AVATAR));
        group.setType(JsonUtils.getString(entry, COLUMN_TYPE));
        group.setStatus(JsonUtils.getString(entry, COLUMN_STATUS));
        group.setManagerId(JsonUtils.getString(entry, COLUMN_MANAGERID));
        group.setUserIds(JsonUtils.getString(entry, COLUMN_USERIDS));
        // The whole JSON text is kept in object, so fields not mapped above are still available
        // later.
        group.setObject(entry.toString());
        return group;
    }

    /**
     * Does nothing for a null or empty list. Otherwise it writes only if uid equals the id stored
     * in AppSettings: uid "42" with "42" stored writes, while "7" or an empty stored id returns
     * silently. Rows whose keys already exist are replaced, all in one transaction.
     */
    public void insertGroups(ArrayList<Groups> groups, String uid) {
        try {
            if (groups != null && groups.size() > 0) {
                String mUid = AppSettings.getUserId(PelvaraOAApplication.getAppContext());
                // only write when the data belongs to the logged-in user
                if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(mUid) || !uid.equals(mUid)) {
                    return;
                }
                mGroupsDao.insertOrReplaceInTx(groups);
            }
        } catch (SQLiteDatabaseCorruptException e) {
            // Database corruption is logged and then rethrown, so the caller still sees it.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Status is compared with the integer 1; groups in any other status are left out.
     */
    public List<Groups> queryGroups() {
        return mGroupsDao.queryBuilder().where(GroupsDao.Properties.Status.eq(Integer.valueOf(1))).list();
    }

    /**
     * The result has one contact per group, in the same order as the input.
     */
    public List<ContactsModel> convertGroupsesToContactsModels(List<Groups> groups) {
        ArrayList<ContactsModel> arrayList = new ArrayList<ContactsModel>();
        for (int i = 0; i < groups.size(); i++) {
            arrayList.add(convertGroupsToCantact(groups.get(i)));
        }
        return arrayList;
    }

    /**
     * Relies on appContext, set by getInstance, to supply the fallback name.
     */
    public ContactsModel convertGroupsToCantact(Groups groups) {
        ContactsModel cantact = new ContactsModel();
        cantact.setContactId(String.valueOf(groups.getId()));
        if (TextUtils.isEmpty(groups.getFullname())) {
            cantact.setFullname(appContext.getString(R.string.unknown));
            cantact.setKey(ContactKeyUtil.getSortKey(appContext.getString(R.string.unknown)));
        } else {
            cantact.setFullname(groups.getFullname());
            cantact.setKey(ContactKeyUtil.getSortKey(groups.getFullname()));
        }

        cantact.setAvatar(groups.getAvatar());
        // Group type "3" becomes contact type 11 and every other type, such as "1" or "2", becomes
        // 5. Role, status and root are the same fixed values for every group.
        if (groups.getType().equals("3")) {
            cantact.setType(Integer.valueOf("11"));
        } else {

            cantact.setType(5);
        }
        cantact.setRole("0");
        cantact.setStatus(1);
        cantact.setRoot("false");
        return cantact;
    }

    /**
     * The key is used unchanged in both LIKE clauses, so callers must add any % wildcards
     * themselves; for example "%abc%" matches names or sort keys that contain abc. Only status 1
     * groups are returned, sorted by full name ascending.
     */
    public List<ContactsModel> searchGroupBySearchkey(String key) {
        QueryBuilder<Groups> builder = mGroupsDao.queryBuilder();
        builder.where(builder.or(GroupsDao.Properties.Fullname.like(key), GroupsDao.Properties.Key.like(key)),
                GroupsDao.Properties.Status.eq(Integer.valueOf(1)));
        builder.orderAsc(GroupsDao.Properties.Fullname);
        List<Groups> groups = builder.list();
        return convertGroupsesToContactsModels(groups);
    }

    /**
     * Uses the same uid guard as insertGroups, then deletes the given rows in one transaction.
     */
    public void deletCroups(ArrayList<Groups> groups, String uid) {
        try {
            if (groups != null && groups.size() > 0) {
                String mUid = AppSettings.getUserId(PelvaraOAApplication.getAppContext());
                if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(mUid) || !uid.equals(mUid)) {
                    return;
                }
                mGroupsDao.deleteInTx(groups);
            }
        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
