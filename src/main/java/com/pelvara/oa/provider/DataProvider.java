/*
 * Serves cached list data for the app's model classes through Android's content provider
 * interface, routing each URI to a model class by reflection. A static block registers the
 * clear-cache URI and, for each model whose static sDefaultUrl string is non-empty, five URIs that
 * differ in load-more flag and fetch approach; the matcher id is also the key of that URI's
 * ClassEntity in sModelClassMap. query, update and delete look up that entry and reflectively call
 * the model's query, update or refresh, or delete method, passing the context, the database and
 * the DAO master fetched from the application. getUri builds the same URI strings that addUri
 * registers, so callers should take URIs from it rather than writing them by hand. Local updates
 * and deletes notify the model's base path so cursors returned by query are told of the change.
 */
package com.pelvara.oa.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.dao.DaoMaster;
import com.pelvara.oa.dao.DaoSession;
import com.pelvara.oa.model.ActivitiesListModel;
import com.pelvara.oa.model.AnnouncementCenterListModel;
import com.pelvara.oa.model.ApprovalModel.MyGeneralAllBacklogModel;
import com.pelvara.oa.model.ApprovalModel.MyGeneralAllCompleteModel;
import com.pelvara.oa.model.ApprovalModel.MyGeneralInboxBacklogModel;
import com.pelvara.oa.model.ApprovalModel.MyGeneralInboxCompleteModel;
import com.pelvara.oa.model.ApprovalModel.MyGeneralOutboxBacklogModel;
import com.pelvara.oa.model.ApprovalModel.MyGeneralOutboxCompleteModel;
import com.pelvara.oa.model.ApproveCenterListModel;
import com.pelvara.oa.model.CommentsListModel;
import com.pelvara.oa.model.MyActivitiesModel;
import com.pelvara.oa.model.MyCopyToMeModel;
import com.pelvara.oa.model.MyCreatedModel;
import com.pelvara.oa.model.MyLeaveCreatedModel;
import com.pelvara.oa.model.MyLeaveReceivedModel;
import com.pelvara.oa.model.MyOutsideAllModel;
import com.pelvara.oa.model.MyOutsideCcModel;
import com.pelvara.oa.model.MyOutsideReceivedModel;
import com.pelvara.oa.model.MyOutsideSendedModel;
import com.pelvara.oa.model.MyPostCreatedModel;
import com.pelvara.oa.model.MyReceivedModel;
import com.pelvara.oa.model.MyReimburseCompleteModel;
import com.pelvara.oa.model.MyReimburseUnCompleteModel;
import com.pelvara.oa.model.MyReportAllModel;
import com.pelvara.oa.model.ReportCenterListModel;
import com.pelvara.oa.model.ShareListModel;
import com.pelvara.oa.model.TaskAllBacklogListModel;
import com.pelvara.oa.model.TaskAllCompleteListModel;
import com.pelvara.oa.model.TaskBackLogListModel;
import com.pelvara.oa.model.TaskCenterListModel;
import com.pelvara.oa.model.TaskCompleteListModel;
import com.pelvara.oa.model.TaskCopyToMeBacklogListModel;
import com.pelvara.oa.model.TaskCopyToMeCompleteListModel;
import com.pelvara.oa.model.TaskMyCreatedBacklogListModel;
import com.pelvara.oa.model.TaskMyCreatedCompleteListModel;
import com.pelvara.oa.model.TaskMyResponseBacklogListModel;
import com.pelvara.oa.model.TaskMyResponseCompleteListModel;
import com.pelvara.oa.sdk.model.AbstractModel;
import com.pelvara.oa.sdk.model.SQLParamToServerAPIParam;
import com.pelvara.oa.sdk.utils.ReflectionUtils;

import de.greenrobot.dao.AbstractDaoMaster;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * 一个返回缓存数据的Provider
 */
public class DataProvider extends ContentProvider {

    /**
     * content provider authority
     */
    private static final String AUTHORITY = "com.pelvara.oa";

    /**
     * uri scheme
     */
    private static final String SCHEME = "content://";

    /**
     * 清除用户所有数据的uri
     */
    public static final Uri CLEAR_USER_CACHE_DATA_URI = Uri.parse(SCHEME + AUTHORITY + "/clearUserCacheData");

    /**
     * url match id for clear user data
     */
    private static final int CLEAR_EXCLUDE_KTVLIST_ID = 1;
    private static final int CLEAR_USER_CACHE_DATA_ID = 2;

    /**
     * model default url field
     */
    private static final String MODEL_DEFAULT_URL_FIELD_NAME = "sDefaultUrl";

    /**
     * query method name
     */
    private static final String QUERY_METHOD_NAME = "query";

    /**
     * refresh method name
     */
    private static final String REFRESH_METHOD_NAME = "refresh";

    /**
     * delete method name
     */
    private static final String DELETE_METHOD_NAME = "delete";

    /**
     * update method name
     */
    private static final String UPDATE_METHOD_NAME = "update";

    /**
     * clear user cache data
     */
    private static final String CLEAR_USER_CACHE_DATA = "clearUserCacheData";

    /**
     * 网络和本地匹配
     */
    private static final String LOAD_MORE_URI_SUFFIX = "/loadmore";

    /**
     * 本地
     */
    private static final String ONLY_LOCAL_URI_SUFFIX = "/onlylocal";

    /**
     * 网络
     */
    private static final String ONLY_NETWORK_URI_SUFFIX = "/onlynetwork";

    /**
     * 网络加载更多
     */
    private static final String LOAD_MORE_NETWORK_URI_SUFFIX = "/loadmorenetwork";

    /**
     * match id
     */
    private static int sUriMatchedId = 1;

    /**
     * models
     */
    private static final SparseArrayCompat<ClassEntity> sModelClassMap = new SparseArrayCompat<ClassEntity>();

    /**
     * match uri
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // clear user data
        sUriMatcher.addURI(AUTHORITY, CLEAR_USER_CACHE_DATA, sUriMatchedId++);

        // add model uri match automatically.
        addUri(ActivitiesListModel.class);
        // Registration order fixes the ids: if ActivitiesListModel and this model both supply a
        // default url, the first takes ids 2–6 and this one 7–11, so reordering these calls
        // changes the ids but not the URI strings.
        addUri(MyActivitiesModel.class);
        addUri(MyCreatedModel.class);
        addUri(MyReceivedModel.class);
        addUri(MyReportAllModel.class);
        addUri(MyLeaveCreatedModel.class);
        addUri(MyLeaveReceivedModel.class);
        addUri(ReportCenterListModel.class);
        addUri(CommentsListModel.class);
        addUri(ApproveCenterListModel.class);
        addUri(AnnouncementCenterListModel.class);
        addUri(MyPostCreatedModel.class);
        addUri(TaskCenterListModel.class);
        addUri(TaskBackLogListModel.class);
        addUri(TaskCompleteListModel.class);
        addUri(MyReimburseCompleteModel.class);
        addUri(MyReimburseUnCompleteModel.class);
        addUri(MyOutsideSendedModel.class);
        addUri(MyOutsideReceivedModel.class);
        addUri(MyOutsideCcModel.class);
        addUri(MyOutsideAllModel.class);
        addUri(TaskMyCreatedBacklogListModel.class);
        addUri(TaskMyCreatedCompleteListModel.class);
        addUri(TaskMyResponseBacklogListModel.class);
        addUri(TaskMyResponseCompleteListModel.class);
        addUri(TaskCopyToMeBacklogListModel.class);
        addUri(TaskCopyToMeCompleteListModel.class);
        addUri(TaskAllBacklogListModel.class);
        addUri(TaskAllCompleteListModel.class);
        addUri(MyGeneralInboxBacklogModel.class);
        addUri(MyGeneralInboxCompleteModel.class);
        addUri(MyGeneralOutboxBacklogModel.class);
        addUri(MyGeneralOutboxCompleteModel.class);
        addUri(MyGeneralAllBacklogModel.class);
        addUri(MyGeneralAllCompleteModel.class);
        addUri(ShareListModel.class);
        addUri(MyCopyToMeModel.class);
        addUri(MyCopyToMeModel.class);
    }

    public DataProvider() {
    }

    /**
     * Returns true without opening anything; the DAO master and database are fetched from the
     * application on each request instead.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Asks the application for the DAO master on every call and keeps the latest in daoMaster;
     * each request handler calls it twice, once directly and once through getDb.
     */
    public DaoMaster getDaoMaster(final Context context) {
        daoMaster = PelvaraOAApplication.getDaoMaster(context);
        return daoMaster;
    }

    /**
     * Follows the same pattern for the session: fetched from the application on each call, with
     * the latest kept in daoSession.
     */
    public DaoSession getDaoSession(Context context) {
        daoSession = PelvaraOAApplication.getDaoSession(context);
        return daoSession;
    }

    protected DaoMaster.DevOpenHelper mHelper;

    protected SQLiteDatabase mDB;

    private DaoMaster daoMaster;

    private DaoSession daoSession;

    /**
     * Typed as Object because it only goes into reflective value arrays, where it fills the
     * SQLiteDatabase slot.
     */
    private Object getDb(final Context context) {
        return getDaoMaster(context).getDatabase();
    }
    public static final String DATABASE_NAME = "pelvara_cache.db";

    public static final int DATABASE_VERSION = 40;

    /**
     * The projection arrives as sqlParams and is passed on unchanged to the model's query.
     */
    @Override
    public Cursor query(Uri uri, String[] sqlParams, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor result = null;
        // An unknown URI yields UriMatcher.NO_MATCH (-1), which has no entry in the map, so it
        // falls through to a null result, as does the clear-cache id 1.
        int id = sUriMatcher.match(uri);
        switch (id) {
            case CLEAR_EXCLUDE_KTVLIST_ID:
                break;
            default:
                if (sModelClassMap.get(id) != null) {
                    ClassEntity classEntity = sModelClassMap.get(id);
                    try {
                        // The model's query receives the entry's load-more flag and fetch approach
                        // ahead of the caller's projection, selection, arguments and sort order;
                        // the first pair of type and value arrays carries the context, database
                        // and DAO master.
                        result = (Cursor) ReflectionUtils.invokeMethod(classEntity.mClazz.getName(),
                                new Class[] { Context.class, SQLiteDatabase.class, AbstractDaoMaster.class},
                                new Object[] { getContext(), getDb(getContext()), getDaoMaster(getContext()) },
                                QUERY_METHOD_NAME,
                                new Class[] {
                                        boolean.class,
                                        int.class,
                                        String[].class,
                                        String.class,
                                        String[].class,
                                        String.class
                                },
                                new Object[] { classEntity.mLoadMore, classEntity.mFetchDataApproach, sqlParams, selection, selectionArgs, sortOrder });

                        // The cursor watches the exact request URI; update and delete notify the
                        // base path, and ContentResolver also delivers a change to observers
                        // registered beneath the notified URI, so /loadmore and the other suffixed
                        // forms are reached too.
                        if (result != null) {
                            result.setNotificationUri(getContext()
                                    .getContentResolver(), uri);
                        }
                    } catch (InvocationTargetException e) {
                        // Any exception thrown inside the model's method reaches the caller as a
                        // bare IllegalArgumentException; the other handlers below do the same.
                        throw new IllegalArgumentException();
                    }
                }
                break;
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String condition, String[] conditionParams) {
        // Parsed before the URI is matched, so the map is built on every call even though only the
        // refresh branch uses it.
        Map<String, Object> queryParams = SQLParamToServerAPIParam.parseParams(condition, conditionParams);
        int id = sUriMatcher.match(uri);
        // Never reassigned, so update always reports 0 rows whatever the model did.
        int result = 0;
        switch (id) {
            case CLEAR_EXCLUDE_KTVLIST_ID:
                break;
            default:
                if (sModelClassMap.get(id) != null) {
                    // Approach 1, registered only for /onlylocal, edits the cached rows;
                    // approaches 2 and 3 turn update into a refresh call carrying the parsed
                    // parameters, so callers use update on those URIs to trigger a fetch.
                    ClassEntity classEntity = sModelClassMap.get(id);
                    // only local
                    if (classEntity.mFetchDataApproach == 1) {
                        try {
                            ReflectionUtils.invokeMethod(classEntity.mClazz.getName(),
                                    new Class[] { Context.class, SQLiteDatabase.class, AbstractDaoMaster.class},
                                    new Object[] { getContext(), getDb(getContext()), getDaoMaster(getContext()) },
                                    UPDATE_METHOD_NAME,
                                    new Class[] {
                                            ContentValues.class,
                                            String.class,
                                            String[].class
                                    },
                                    new Object[] { contentValues, condition, conditionParams });

                            if (uri.getPathSegments() != null && !uri.getPathSegments().isEmpty()) {
                                Uri realUri = Uri.withAppendedPath(Uri.parse(SCHEME + AUTHORITY), uri.getPathSegments().get(0));
                                getContext().getContentResolver().notifyChange(realUri, null);
                            }
                        } catch (InvocationTargetException e) {
                            // A NullPointerException from the update or the notification is
                            // swallowed, so the call still returns 0 without notifying.
                            throw new IllegalArgumentException();
                        } catch (NullPointerException ignore) { }
                    }
                    // Check network
                    else {
                        try {
                            // Passes the entry's load-more flag and the map parsed from the
                            // condition; unlike the local branch, no change notification is sent
                            // here.
                            ReflectionUtils.invokeMethod(classEntity.mClazz.getName(),
                                    new Class[]{Context.class, SQLiteDatabase.class, AbstractDaoMaster.class},
                                    new Object[]{getContext(), getDb(getContext()), getDaoMaster(getContext())},
                                    REFRESH_METHOD_NAME,
                                    new Class[]{
                                            boolean.class,
                                            Map.class
                                    },
                                    new Object[]{classEntity.mLoadMore, queryParams});
                        } catch (InvocationTargetException e) {
                            throw new IllegalArgumentException();
                        }
                    }
                }
                break;
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Inserts are not handled: nothing is stored and null is returned.
        return null;
    }

    @Override
    public int delete(Uri uri, String condition, String[] conditionParams) {
        int id = sUriMatcher.match(uri);
        // Never reassigned, so delete reports 0 rows even after clearing caches or deleting model
        // rows.
        int result = 0;
        switch (sUriMatcher.match(uri)) {
            // Deleting through CLEAR_USER_CACHE_DATA_URI matches id 1 and empties every cached
            // table.
            case CLEAR_EXCLUDE_KTVLIST_ID:
                PelvaraOAApplication.clearCaches();
                break;
            default:
                if (sModelClassMap.get(id) != null) {
                    ClassEntity classEntity = sModelClassMap.get(id);
                    try {
                        // Calls the model's delete with the caller's condition and arguments
                        // unchanged; unlike update, this happens for every fetch approach,
                        // /onlynetwork included.
                        ReflectionUtils.invokeMethod(classEntity.mClazz.getName(),
                                new Class[] { Context.class, SQLiteDatabase.class, AbstractDaoMaster.class},
                                new Object[] { getContext(), getDb(getContext()), getDaoMaster(getContext()) },
                                DELETE_METHOD_NAME,
                                new Class[] {
                                        String.class,
                                        String[].class },
                                new Object[] { condition, conditionParams });

                        // Sends the same base-path notification as the local update branch.
                        if (uri.getPathSegments() != null && !uri.getPathSegments().isEmpty()) {
                            Uri realUri = Uri.withAppendedPath(Uri.parse(SCHEME + AUTHORITY), uri.getPathSegments().get(0));
                            getContext().getContentResolver().notifyChange(realUri, null);
                        }
                    } catch (InvocationTargetException e) {
                        throw new IllegalArgumentException();
                    }
                }
                break;
        }
        return result;
    }

    /**
     * add model uri match automatically
     * @param clazz the model class
     */
    @SuppressWarnings("unchecked")
    private static void addUri(Class<? extends AbstractModel> clazz) {
        // Reads the model's static sDefaultUrl by reflection; a class with an empty or null value
        // registers nothing and consumes no ids.
        String modelDefalutUrl = (String) ReflectionUtils.getStaticProperty(
                clazz.getName(), MODEL_DEFAULT_URL_FIELD_NAME);
        if (!TextUtils.isEmpty(modelDefalutUrl)) {
            // local
            sUriMatcher.addURI(AUTHORITY, modelDefalutUrl, sUriMatchedId);
            // Each addURI and put pair shares one id: the matcher maps the path to sUriMatchedId,
            // then put stores the entry under that id and advances it, so a model starting at 2
            // fills 2 (base), 3 (/loadmore), 4 (/onlylocal), 5 (/onlynetwork) and 6
            // (/loadmorenetwork).
            sModelClassMap.put(sUriMatchedId++, new ClassEntity(clazz, false, 3));
            sUriMatcher.addURI(AUTHORITY, modelDefalutUrl + LOAD_MORE_URI_SUFFIX, sUriMatchedId);
            sModelClassMap.put(sUriMatchedId++, new ClassEntity(clazz, true, 3));
            // only local
            sUriMatcher.addURI(AUTHORITY, modelDefalutUrl + ONLY_LOCAL_URI_SUFFIX, sUriMatchedId);
            // /onlylocal has no load-more variant, which is why getUri rejects loadMore together
            // with approach 1.
            sModelClassMap.put(sUriMatchedId++, new ClassEntity(clazz, false, 1));
            // only network
            sUriMatcher.addURI(AUTHORITY, modelDefalutUrl + ONLY_NETWORK_URI_SUFFIX,
                    sUriMatchedId);
            sModelClassMap.put(sUriMatchedId++, new ClassEntity(clazz, false,
                    2));
            sUriMatcher.addURI(AUTHORITY, modelDefalutUrl + LOAD_MORE_NETWORK_URI_SUFFIX,
                    sUriMatchedId);
            sModelClassMap.put(sUriMatchedId++, new ClassEntity(clazz, true, 2));
        }
    }

    /**
     * 返回Uri Local
     *
     * @param clazz    the model class
     * @param loadMore loadmore or not
     * @return the uri value
     */
    public static Uri getUri(Class<? extends AbstractModel> clazz, boolean loadMore) {
        // Defaults to approach 3, which gives the bare path or /loadmore.
        return getUri(clazz, loadMore, 3);
    }

    /**
     * 返回Uri Local or Server
     *
     * @param clazz      the model class
     * @param loadMore   loadmore or not
     * @param onlyServer the fetch data approach
     * @return the uri value
     */
    public static Uri getUri(Class<? extends AbstractModel> clazz, boolean loadMore, int onlyServer) {
        // Rejected up front because addUri registers no load-more form of /onlylocal.
        if (loadMore && onlyServer == 1) {
            throw new IllegalArgumentException();
        }
        String modelDefalutUrl = (String) ReflectionUtils.getStaticProperty(
                clazz.getName(), MODEL_DEFAULT_URL_FIELD_NAME);
        StringBuffer url = new StringBuffer();
        // When the model has no default url the buffer stays empty and the approach value is never
        // checked.
        if (!TextUtils.isEmpty(modelDefalutUrl)) {
            url.append(SCHEME);
            url.append(AUTHORITY);
            url.append("/");
            url.append(modelDefalutUrl);

            // local
            if (3 == onlyServer) {
                if (loadMore) {
                    url.append(LOAD_MORE_URI_SUFFIX);
                }
            } else if (2 == onlyServer) {
                // only network
                if (loadMore) {
                    // Approach 2 picks /loadmorenetwork or /onlynetwork, the two network entries
                    // addUri registers.
                    url.append(LOAD_MORE_NETWORK_URI_SUFFIX);
                } else {
                    url.append(ONLY_NETWORK_URI_SUFFIX);
                }
            } else if (1 == onlyServer) {
                url.append(ONLY_LOCAL_URI_SUFFIX);
            } else {
                // Any approach other than 1, 2 or 3 fails, matching the three values addUri
                // registers.
                throw new IllegalArgumentException();
            }
        }
        return Uri.parse(url.toString());
    }
}
