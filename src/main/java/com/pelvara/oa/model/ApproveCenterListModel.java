/*
 * Binds ApproveCenterItem to the generic ListAbstractModel. It supplies the entity class and an
 * ApproveCenterListApi built from the request map, and takes mList out of that API's response. It
 * also gives a 30000 cache expiry and an ApproveCenterListModel$Response owning this model. It
 * does not override buildCursor, so the base class's cursor is kept. All methods are overrides and
 * the class holds no state beyond what the base constructor receives.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.ApproveCenterItem;
import com.pelvara.oa.net.ApproveCenterListApi;
import com.pelvara.oa.net.ApproveCenterListApi$ApproveCenterListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class ApproveCenterListModel extends ListAbstractModel<ApproveCenterItem, ApproveCenterListApi, ApproveCenterListApi$ApproveCenterListApiResponse> {
    public static final String sDefaultUrl = "approveCenterList";
    /**
     * 30 * 1000 evaluates to 30000, returned as is by getCacheExpiredTime.
     */
    public static final long sDefaultCacheExpiredTime = 30 * 1000;


    /**
     * Column-name keys for approval rows. COLUMN_OBJECTTYPE holds lower-case objecttype here,
     * unlike objectType in ActivitiesListModel.
     */
    public static final String COLUMN_APPROVECENTERYID = "approveCenterId";
    public static final String COLUMN_APPROVECENTERY_CONTENTID = "approveCenterContntId";
    public static final String COLUMN_CREATEDBYID = "createdById";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CREATEDBY = "createdBy";
    public static final String COLUMN_CREATEDAT = "createdAt";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_COMMENTCOUNT = "commentCount";
    public static final String COLUMN_LIKECOUNT = "likeCount";
    public static final String COLUMN_NOTICE = "notice";
    public static final String COLUMN_OBJECTTYPE = "objecttype";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_META = "meta";




    public ApproveCenterListModel(Context context, SQLiteDatabase db, AbstractDaoMaster dao) {
        super(context, db, dao);
    }

    @Override
    protected Class<ApproveCenterItem> getDAOModelClassName() {
        return ApproveCenterItem.class;
    }

    @Override
    protected ApproveCenterListApi newAPIInstance(Map<String, Object> map) {
        return new ApproveCenterListApi(map);
    }

    @Override
    protected List<ApproveCenterItem> getAPIResponse(ApproveCenterListApi$ApproveCenterListApiResponse response) {
        // Returns the response's mList reference unchanged, null included.
        return response.mList;
    }

    @Override
    protected long getCacheExpiredTime() {
        return sDefaultCacheExpiredTime;
    }

    @Override
    protected ModelResponse getProviderResponse() {
        // A new response is built on every call, each holding this model as owner.
        return new ApproveCenterListModel$Response(this);
    }
}
