/*
 * Plugs the Activities entity into ListAbstractModel. It names the DAO class, builds an
 * ActivitiesListApi from a parameter map and pulls the row list out of its response. It also gives
 * the cache expiry and the response and cursor types to hand back. Every method is an override and
 * none keeps state of its own.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.Activities;
import com.pelvara.oa.net.ActivitiesListApi;
import com.pelvara.oa.net.ActivitiesListApi.ActivitiesListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class ActivitiesListModel extends ListAbstractModel<Activities, ActivitiesListApi, ActivitiesListApi.ActivitiesListApiResponse> {
    public static final String sDefaultUrl = "acitivitiesList";
    /**
     * 30 * 1000 evaluates to 30000, which getCacheExpiredTime returns unchanged.
     */
    public static final long sDefaultCacheExpiredTime = 30 * 1000;


    /**
     * Column names shared with ActivitiesListModel$ListCursor, whose name array is built from
     * them; COLUMN_TYPE is not in that array.
     */
    public static final String COLUMN_ACTIVITYID = "activityId";
    public static final String COLUMN_CREATEDBYID = "createdById";
    public static final String COLUMN_CREATEDBY = "createdBy";
    public static final String COLUMN_CREATEDAT = "createdAt";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_OBJECTTYPE = "objectType";
    public static final String COLUMN_OBJECT = "object";
    public ActivitiesListModel(Context context, SQLiteDatabase db, AbstractDaoMaster dao) {
        super(context, db, dao);
    }

    @Override
    protected Class<Activities> getDAOModelClassName() {
        return Activities.class;
    }

    @Override
    protected ActivitiesListApi newAPIInstance(Map<String, Object> map) {
        return new ActivitiesListApi(map);
    }

    @Override
    protected List<Activities> getAPIResponse(ActivitiesListApi.ActivitiesListApiResponse response) {
        // Returns the response's list reference as is, so a null or empty list passes straight
        // through.
        return response.mList;
    }

    @Override
    protected long getCacheExpiredTime() {
        return sDefaultCacheExpiredTime;
    }

    @Override
    protected ModelResponse getProviderResponse() {
        return new ActivitiesListModel$Response(this);
    }
    @Override
    protected ActivitiesListModel$ListCursor buildCursor(List<Activities> list, String[] projection) {
        return new ActivitiesListModel$ListCursor(list, projection);
    }

}
