/*
 * Keeps the local greenDAO organization table in step with the server and answers queries over it.
 * A lazily created singleton holds the DAO, session and database taken from the application's
 * DaoSession. fetchDataFromNetworkFirst replaces the whole table from OrganizationApi and
 * broadcasts a refresh, while insertOrganizations merges rows only when the caller's key matches
 * the stored database key. Queries filter on status 1, walk the parentId tree and convert rows to
 * ContactsModel entries and back. queryOrganizations starts a profile fetch when the current user
 * has no organization id.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelvara.oa.DraftStore;
import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.dao.DaoSession;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.OrganizationDao;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.dao.UserDepartmentRelation;
import com.pelvara.oa.net.OrganizationApi;
import com.pelvara.oa.net.ProFileApi;
import com.pelvara.oa.net.OrganizationApiResponse;
import com.pelvara.oa.net.GetProFileInfoAPIResponse;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.sdk.model.ModelResponse;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ContactKeyUtil;
import com.pelvara.oa.util.JsonUtils;
import com.pelvara.oa.util.OrganizationComparator;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class OrganizationModel {

    /**
     * Non-static inner subtype that getProviderResponse returns as this model's ModelResponse.
     */
    public class Response extends ModelResponse {
    }

    private static final String TAG = OrganizationModel.class.getSimpleName();
    /**
     * Codes naming where data is fetched from: 1 local only, 2 network only, 3 local first then
     * network.
     */
    public static final int FETCH_DATA_APPROACH_ONLY_NETWORK = 2;//only fetch DataFrom_Nework
    public static final int FETCH_DATA_APPROACH_ONLY_LOCAL = 1;//only fetch Data from local database
    public static final int FETCH_DATA_APPROACH_FIRST_LOCAL_THEN_NETWORK = 3;

    /**
     * Column and JSON key names. fromJson reads the identifier from the literal "id" rather than
     * from COLUMN_ID.
     */
    public static final  String COLUMN_ID = "_id";
    public static final  String COLUMN_ORGANIZATIONID = "organizationId";
    public static final  String COLUMN_TENANTID = "tenantId";
    public static final  String COLUMN_PARENTID = "parentId";
    public static final  String COLUMN_AVATAR = "avatar";
    public static final  String COLUMN_FULLNAME = "fullname";
    public static final  String COLUMN_KEY = "key";
    public static final  String COLUMN_MANAGERID = "managerId";
    public static final  String COLUMN_USERIDS = "userIds";
    public static final  String COLUMN_OBJECT = "object";
    public static final  String COLUMN_STATUS = "status";


    protected Gson gson = new Gson();

    /**
     * Published through double-checked locking. volatile makes the fully built model visible to
     * threads that read it without taking the lock.
     */
    private static volatile OrganizationModel instance;
    public static final EventBus sEventBus = EventBus.getDefault();
    OrganizationDao mOrganizationDao;
    /**
     * Static and set once, from the first caller, through getApplicationContext. The network
     * callbacks and the current-user lookups also use it.
     */
    static Context appContext;
    private DaoSession mDaoSession;
    private SQLiteDatabase mDb;
    /**
     * Clears only the singleton. The next getInstance builds a new model with a fresh DaoSession,
     * while appContext keeps its first value.
     */
    public static void setInstanceNull() {
        instance = null;
    }

    protected ModelResponse getProviderResponse() {
        return new Response();
    }

    protected Class<User> getDAOModelClassName() {
        return User.class;
    }

    /**
     * Locks on Organization.class. The model is assigned to instance only after its DAO and
     * database fields are set, so any thread that sees a non-null instance gets a ready model.
     */
    public static OrganizationModel getInstance(Context context) {
        if (instance == null) {
            synchronized (Organization.class) {
                if (instance == null) {
                    OrganizationModel model = new OrganizationModel();
                    if (appContext == null) {
                        appContext = context.getApplicationContext();
                    }
                    model.mDaoSession = PelvaraOAApplication.getDaoSession(context);
                    model.mOrganizationDao = model.mDaoSession
                            .getOrganizationDao();

                    model.mDb = model.mOrganizationDao.getDatabase();
                    instance = model;
                }
            }
        }
        return instance;
    }

    /**
     * 从网络取部门信息
     */
    public synchronized void fetchDataFromNetworkFirst() {

        // The organization id comes from DraftStore here, whereas queryOrganizations uses the
        // current user's organization id.
        String organizationId = DraftStore.getOrganizationId(appContext);
        OrganizationApi organizationListApi = new OrganizationApi(
                organizationId);
        new PelvaraHttpResponseHandler(organizationListApi, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                if (response.status == 0) {
                    OrganizationApiResponse organizationApiResponse = (OrganizationApiResponse) response;
                    // A null or empty list keeps the old rows, so an empty reply does not wipe the
                    // table.
                    if (organizationApiResponse.mOrganizationList != null
                            && organizationApiResponse.mOrganizationList.size() > 0) {
                        // Full replacement: rows missing from the response are dropped, not
                        // merged.
                        mOrganizationDao.deleteAll();
                        mOrganizationDao.insertInTx(organizationApiResponse.mOrganizationList);
                    }
                    // Sent after any status 0 reply, including one whose list was empty and left
                    // the table unchanged.
                    appContext.sendBroadcast(new Intent("com.pelvara.oa.action.refreshdepartmentlist"));
                }
            }
        });
        PelvaraRestClient.execute(organizationListApi);


    }

    /**
     * Same full replacement as the network path but without the empty-list check, so an empty list
     * leaves the table empty.
     */
    public void insertData(List<Organization> list) {
        mOrganizationDao.deleteAll();
        mOrganizationDao.insertInTx(list);
    }
    /**获取部门数据
     */
    public List<Organization> queryOrganizations() {
        // Returns null, not an empty list, when the user has no organization id, after starting
        // profileExec. Otherwise it returns the named, status 1 direct children of that
        // organization.
        List<Organization> list = null;
        QueryBuilder<Organization> queryBuilder = mOrganizationDao.queryBuilder();
        if(TextUtils.isEmpty(YXUser.currentUser(appContext).getOrganizationId())){
            profileExec();
            return list;
        }
        // greenDAO takes the first condition plus a varargs array, and all of them are joined with
        // AND.
        queryBuilder.where(OrganizationDao.Properties.ParentId.eq(
                YXUser.currentUser(appContext).getOrganizationId()),
                new WhereCondition[]{OrganizationDao.Properties.Fullname.isNotNull(),
                OrganizationDao.Properties.Status.eq(1)});
        list = queryBuilder.list();
        return list;
    }

    /**
     * Same name and status filters as queryOrganizations, but over every level of the tree instead
     * of one parent's children.
     */
    public List<Organization> queryAllOrganizations() {
        QueryBuilder<Organization> queryBuilder = mOrganizationDao.queryBuilder();
        queryBuilder.where(OrganizationDao.Properties.Fullname.isNotNull(),
                new WhereCondition[]{OrganizationDao.Properties.Status.eq(1)});
        return queryBuilder.list();
    }

    /**
     * 根据部门id获取部门
     * @param organizationId
     * @return
     */
    public Organization queryOrganization(String organizationId) {
        // Returns the first matching row or null. If several rows share the id, only the first one
        // returned is used.
        List<Organization> list = mOrganizationDao.queryBuilder().
                where(OrganizationDao.Properties.OrganizationId.eq(organizationId), new WhereCondition[0]).list();
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Keeps the order of relations and skips any relation whose department id has no local row, so
     * the result can be shorter than the input.
     */
    public List<Organization> queryOrganizationsByRelation(List<UserDepartmentRelation> relations) {
        List<Organization> list = new ArrayList<>();
        for (int i = 0; i < relations.size(); i++) {
            Organization organization = queryOrganization(relations.get(i).getDepartmentId());
            if (organization != null) {
                list.add(organization);
            }
        }
        return list;
    }

    /**
     * Direct children with Status 1 and no ordering applied. Unlike queryOrganizations, it does
     * not require a fullname.
     */
    public List<Organization> queryOrganizationByParentOrgId(String parentOrgId) {
        QueryBuilder<Organization> queryBuilder = mOrganizationDao.queryBuilder();
        queryBuilder.where(OrganizationDao.Properties.ParentId.eq(parentOrgId),
                new WhereCondition[]{OrganizationDao.Properties.Status.eq(1)});
        return queryBuilder.list();
    }

    //根据单位ID递归
    public List<Organization> queryOrganizationRecursion(String orgdId, int level) {

        // Depth-first flatten: siblings are sorted by OrganizationComparator, each child is
        // followed at once by its own subtree, and each name is prefixed with one space per level.
        // For child A (with child A1) and child B at level 0, the result is "A", " A1", "B".
        List<Organization> result = new ArrayList<>();

        List<Organization> list = null;
        list = queryOrganizationByParentOrgId(orgdId);
        Collections.sort(list, new OrganizationComparator());
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < level; j++) {
            sb.append(' ');
        }
        for (int i = 0; i < list.size(); i++) {
            Organization organization = list.get(i);
            // Copies only the id, the indented name and userIds, so the stored rows never receive
            // the indent and every other field of the result stays unset.
            Organization organizationResult = new Organization();
            organizationResult.setOrganizationId(organization.getOrganizationId());
            organizationResult.setFullname(sb.toString() + organization.getFullname());
            organizationResult.setUserIds(organization.getUserIds());

            result.add(organizationResult);
            if (isHasSubOrganizations(organization)) {
                List<Organization> subOrgList = new ArrayList<>();
                // level + 1 gives the grandchildren one more leading space, and the recursion
                // depth equals the depth of the tree.
                subOrgList = queryOrganizationRecursion(organization.getOrganizationId(), level + 1);
                result.addAll(subOrgList);
            }
        }

        return result;

    }

    /**
     * True when the organization has at least one child with Status 1, the same filter the
     * recursion uses.
     */
    public boolean isHasSubOrganizations(Organization department) {
        List<Organization> list = queryOrganizationByParentOrgId(department.getOrganizationId());
        if (list != null && list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches the current user's profile and, on status 0, reads it into the cached current user
     * and saves it. queryOrganizations reads the organization id from that cached user, but
     * nothing waits for this request, so the query that started it still returns null.
     */
    public void profileExec() {
        ProFileApi addDepartmentApi = new ProFileApi();
        new PelvaraHttpResponseHandler(addDepartmentApi, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                if (response.status == 0) {
                    GetProFileInfoAPIResponse getAdressBookAPIResponse = (GetProFileInfoAPIResponse) response;
                    YXUser.currentUser(appContext).read(getAdressBookAPIResponse.data);
                    YXUser.currentUser(appContext).save(appContext);
                }
            }
        });
        PelvaraRestClient.execute(addDepartmentApi);
    }

    /**
     * Also returns true when queryOrganizations returned null for a missing organization id, and
     * calling it may start a profile request.
     */
    public boolean isEmpetyOrganization() {
        List<Organization> organizations = queryOrganizations();
        if (organizations != null && organizations.size() != 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes only when key is non-empty and equals DraftStore's database key, so data that arrives
     * with another key is dropped. insertOrReplaceInTx merges rows by primary key instead of
     * clearing the table. A corrupt-database exception is printed and rethrown to the caller.
     */
    public void insertOrganizations(ArrayList<Organization> organizations, String key) {
        try {
            if (organizations != null && organizations.size() > 0) {
                String dbKey = DraftStore.getDbKey(PelvaraOAApplication.getInstance());
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(dbKey) && key.equals(dbKey)) {
                    mOrganizationDao.insertOrReplaceInTx(organizations);
                    AppLogger.debug("dbdao", "threadId = " + Thread.currentThread().getId()
                            + " mOrganizationDao.insertOrReplaceInTx(organizations); ok 2 ");
                }
            }

        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void insertNewOrg(Organization model) {
        mOrganizationDao.insert(model);
    }

    public void deleteOrganizationData(Organization organization) {
        mOrganizationDao.delete(organization);
    }

    public static Organization fromJson(JSONObject object) {
        Organization organization = new Organization();
        // The JSON id fills both the long primary key and the string organizationId, so
        // insertOrReplace matches rows by that id.
        organization.setId(JsonUtils.getLong(object, "id"));
        organization.setOrganizationId(JsonUtils.getString(object, "id"));
        organization.setTenantId(JsonUtils.getString(object, COLUMN_TENANTID));
        organization.setParentId(JsonUtils.getString(object, COLUMN_PARENTID));
        organization.setAvatar(JsonUtils.getString(object, COLUMN_AVATAR));
        // Fullname and key are set only when fullname is present and not JSON null. An empty name
        // becomes the "未设置名称" label before the search key is derived from it.
        if (!object.isNull(COLUMN_FULLNAME)) {
            String name = JsonUtils.getString(object, COLUMN_FULLNAME);
            if ( TextUtils.isEmpty(name)) {
                organization.setFullname("未设置名称");
            } else {
                organization.setFullname(name);
            }
            organization.setKey(ContactKeyUtil.toKey(organization.getFullname()));
        }
        organization.setManagerId(JsonUtils.getString(object, COLUMN_MANAGERID));
        organization.setUserIds(JsonUtils.getString(object, COLUMN_USERIDS));
        // The whole JSON object is kept as text alongside the parsed columns.
        organization.setObject(object.toString());
        organization.setStatus(JsonUtils.getString(object, COLUMN_STATUS));
        return organization;
    }

    /**
     * Maps the row to a ContactsModel of type 4 that keeps parentId and tenantId. revertContacts
     * maps back but leaves status, userIds and object unset.
     */
    public ContactsModel convertOrgToCantact(Organization org){
        ContactsModel contactsModel = new ContactsModel();
        contactsModel.setContactId(org.getOrganizationId());
        contactsModel.setFullname(org.getFullname());
        contactsModel.setAvatar(org.getAvatar());
        contactsModel.setKey(org.getKey());
        contactsModel.setType(4);
        contactsModel.setManagerId(org.getManagerId());
        contactsModel.setParentId(org.getParentId());
        contactsModel.setTenantId(org.getTenantId());

        return contactsModel;
    }

    public Organization revertContacts(ContactsModel model){
        Organization org = new Organization();
        org.setOrganizationId(model.getContactId());
        org.setFullname(model.getFullname());
        org.setAvatar(model.getAvatar());
        org.setKey(model.getKey());
        org.setManagerId(model.getManagerId());
        org.setParentId(model.getParentId());
        org.setTenantId(model.getTenantId());
        return org;
    }

    public ArrayList<ContactsModel> convertOrgListToContactsModels(ArrayList<Organization> list) {
        ArrayList<ContactsModel> models = new ArrayList<ContactsModel>();
        for (int i = 0; i < list.size(); i++) {
            models.add(convertOrgToCantact(list.get(i)));
        }

        return models;
    }

    public ArrayList<ContactsModel> convertOrgListToContactsModelsForCrm(ArrayList<Organization> list) {
        ArrayList<ContactsModel> models = new ArrayList<ContactsModel>();
        for (int i = 0; i < list.size(); i++) {
            models.add(convertOrgToCantactForCrm(list.get(i)));
        }
        return models;
    }

    /**
     * Crm form: type 3, with parentId and tenantId left unset.
     */
    public ContactsModel convertOrgToCantactForCrm(Organization org){
        ContactsModel contactsModel = new ContactsModel();
        contactsModel.setContactId(org.getOrganizationId());
        contactsModel.setFullname(org.getFullname());
        contactsModel.setAvatar(org.getAvatar());
        contactsModel.setKey(org.getKey());
        contactsModel.setType(3);
        contactsModel.setManagerId(org.getManagerId());
        return contactsModel;
    }

    public ArrayList<Organization> revertContactsToOrgsList(ArrayList<ContactsModel> models) {

        ArrayList<Organization> list = new ArrayList<Organization>();
        for (int i = 0; i < models.size(); i++) {
            list.add(revertContacts(models.get(i)));
        }

        return list;
    }
    /**
     * 查询本地是否有某个id的部门
     */
    public boolean isIdLegal (String id){
        // True when at least one local row has this organizationId, whatever its status.
        QueryBuilder<Organization> qb = mOrganizationDao.queryBuilder();
        qb.where(OrganizationDao.Properties.OrganizationId.eq(id), new WhereCondition[0]);
        List<Organization> list = qb.list();
        return list.size() > 0 ? true : false;
    }

    /**
     * 根据搜索关键字搜索部门
     * 调用此接口，应在子线程，避免阻塞UI线程
     *
     * @param searchkey 搜索关键字
     * @return 部门对应的联系人列表
     */
    public List<ContactsModel> searchOrgBySearchekey(String searchkey) {

        QueryBuilder<Organization> queryBuilder = mOrganizationDao.queryBuilder();
        // like uses searchkey exactly as given, so the caller supplies any % wildcards. A row
        // matches on name or key, must have Status 1, and results are ordered by fullname.
        queryBuilder.where(queryBuilder.or(OrganizationDao.Properties.Fullname.like(searchkey),
                OrganizationDao.Properties.Key.like(searchkey), new WhereCondition[0]),
                new WhereCondition[]{OrganizationDao.Properties.Status.eq(1)});
        queryBuilder.orderAsc(new Property[]{OrganizationDao.Properties.Fullname});
        ArrayList<Organization> dbContacts = (ArrayList<Organization>) queryBuilder.list();
        return convertOrgListToContactsModels(dbContacts);
    }


}
