/*
 * Keeps a local table linking user ids to department ids and answers lookups over it. The links
 * are rebuilt wholesale, either from each user's JSON list of department ids or from each
 * organization's JSON list of user ids, or appended for a single department. Lookups hand the
 * matching rows to UserModel or OrganizationModel, which turn them into contacts or organizations.
 * All methods share one lazily created instance, whose DAO and stored application context come
 * from the first getInstance call, so getInstance must run before any query.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.oa.DraftStore;
import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.dao.DaoSession;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.dao.UserDepartmentRelation;
import com.pelvara.oa.dao.UserDepartmentRelationDao;
import com.pelvara.oa.sdk.log.AppLogger;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserDepartmentRelationModel {

    public static final String COLUMN_USERID = "userId";
    public static final String COLUMN_DEPARTMENTID = "departmentId";

    private static UserDepartmentRelationModel instance;
    /**
     * Application context captured on the first getInstance call and passed to the user and
     * organization models during lookups.
     */
    private static Context appContext;

    private DaoSession mDaoSession;
    private UserDepartmentRelationDao mRelationDao;

    /**
     * Builds the shared instance on the first call only; later calls ignore their context
     * argument.
     */
    public static UserDepartmentRelationModel getInstance(Context context) {
        if (instance == null) {
            instance = new UserDepartmentRelationModel();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.mDaoSession = PelvaraOAApplication.getDaoSession(context);
            instance.mRelationDao = instance.mDaoSession.getUserDepartmentRelationDao();
        }
        return instance;
    }

    /**
     * 通过departmentId查找用户
     */
    public List<ContactsModel> queryByDepartmentId(String departmentId, boolean needListAllDeparment) {
        QueryBuilder<UserDepartmentRelation> builder = mRelationDao.queryBuilder();
        // Filters with SQL LIKE on the given id rather than plain equality; rows come back in
        // ascending id order, which the user lookup receives unchanged.
        builder.where(UserDepartmentRelationDao.Properties.DepartmentId.like(departmentId));
        builder.orderAsc(UserDepartmentRelationDao.Properties.Id);
        List<UserDepartmentRelation> list = builder.list();
        return UserModel.getInstance(appContext).queryUsersByRelation(list, needListAllDeparment);
    }

    /**
     * 获取部门名字拼接成的字符串
     */
    public String getDepNamesByOrganizations(List<Organization> organizations) {
        // Joins non-empty full names with "、", adding the separator only once something is already
        // written; e.g. names A, empty, B give "A、B", and an empty list gives an empty string.
        StringBuffer mStringBuffer = new StringBuffer();
        for (int i = 0; i < organizations.size(); i++) {
            Organization organization = organizations.get(i);
            if (!TextUtils.isEmpty(organization.getFullname())) {
                if (mStringBuffer.length() > 0) {
                    mStringBuffer.append("、");
                }
                mStringBuffer.append(organization.getFullname());
            }
        }
        return mStringBuffer.toString();
    }

    /**
     * 增加
     */
    public void insertByUsers(List<User> users) {
        ArrayList<UserDepartmentRelation> lists = new ArrayList<>();

        for (int i = 0; i < users.size(); i++) {
            // The try sits inside the loop, so one user's malformed id list skips only that user.
            try {
                User user = users.get(i);
                String departmentIds = user.getAllDepartmentIds();
                if (!TextUtils.isEmpty(departmentIds)) {
                    // Each id in the array becomes one row, e.g. a user whose ids are ["d1","d2"]
                    // yields two relations.
                    JSONArray tempIds = new JSONArray(departmentIds);
                    for (int j = 0; j < tempIds.length(); j++) {
                        UserDepartmentRelation relation = new UserDepartmentRelation();
                        relation.setUserId(user.getUserId());
                        relation.setDepartmentId(tempIds.getString(j));
                        lists.add(relation);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Clearing first makes this a full replacement of the table with the rows built above.
        mRelationDao.deleteAll();
        mRelationDao.insertInTx(lists);

    }

    /**
     * Appends one row per user id for the same department, without clearing or checking existing
     * rows.
     */
    public void insertNews(ArrayList<String> userIds, String departmentId) {
        ArrayList<UserDepartmentRelation> lists = new ArrayList<>();
        for (String userId : userIds) {
            UserDepartmentRelation relation = new UserDepartmentRelation();
            relation.setUserId(userId);
            relation.setDepartmentId(departmentId);
            lists.add(relation);
        }
        mRelationDao.insertInTx(lists);
    }

    /**
     * 通过userId查找Organization
     */
    public List<Organization> queryOrgsByUserId(String userId) {
        QueryBuilder<UserDepartmentRelation> builder = mRelationDao.queryBuilder();
        builder.where(UserDepartmentRelationDao.Properties.UserId.like(userId));
        builder.orderAsc(UserDepartmentRelationDao.Properties.Id);
        List<UserDepartmentRelation> list = builder.list();
        // The matching relation rows, in id order, are resolved to organizations by
        // OrganizationModel.
        OrganizationModel organizationModel = OrganizationModel.getInstance(appContext);

        return organizationModel.queryOrganizationsByRelation(list);
    }


    public void insertByOrganization(List<Organization> list, String currentUserId) {
        // Here the try wraps the whole method, so any malformed user id list aborts before
        // deleteAll and leaves the table untouched.
        try {
            ArrayList<UserDepartmentRelation> lists = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                Organization organization = list.get(i);
                String currentUserIds = organization.getUserIds();
                if (!TextUtils.isEmpty(currentUserIds)) {
                    JSONArray tempIds = new JSONArray(currentUserIds);
                    for (int j = 0; j < tempIds.length(); j++) {
                        UserDepartmentRelation relation = new UserDepartmentRelation();
                        relation.setUserId(tempIds.getString(j));
                        relation.setDepartmentId(organization.getOrganizationId());
                        lists.add(relation);
                    }
                }
            }
            // The table is cleared before the user check, so when currentUserId is empty or
            // differs from the logged-in user, the table ends up empty rather than keeping its old
            // rows.
            mRelationDao.deleteAll();
            String loginUserId = DraftStore.getUserId(PelvaraOAApplication.getAppContext());
            if(!TextUtils.isEmpty(currentUserId) && !TextUtils.isEmpty(loginUserId) && currentUserId.equals(loginUserId)){
                mRelationDao.insertInTx(lists);
                AppLogger.log("dbdao", "threadId = " + Thread.currentThread().getId() + "  mRelationDao.insertInTx(relations) ok 4 ");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
