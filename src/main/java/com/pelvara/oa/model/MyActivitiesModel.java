/*
 * Plugs the activities list into the generic ListAbstractModel by supplying its hooks. These hooks
 * name the MyActivities DAO class, create a MyActivitiesListApi for each parameter map, and pull
 * the entity list out of the API response. getCacheExpiredTime reports a three-hour lifetime to
 * the parent, and getProviderResponse wraps this model in a Response. The COLUMN_ constants give
 * the entity's field names as strings.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.dao.MyActivities;
import com.pelvara.oa.net.MyActivitiesListApi;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class MyActivitiesModel extends ListAbstractModel<MyActivities, MyActivitiesListApi, MyActivitiesListApi.MyDynamicListApiResponse> {
    public final static String COLUMN_ACTIVITYID = "activityId";
    public final static String COLUMN_USERID = "userId";
    public final static String COLUMN_CONTENT = "content";
    public final static String COLUMN_PICTURES = "pictures";
    public final static String COLUMN_SHAREDTIME = "sharedTime";
    public final static String COLUMN_NAME = "name";
    public final static String COLUMN_COMMENTS = "comments";
    public final static String COLUMN_COMMENTSCOUNT = "commentsCount";
    public final static String COLUMN_PRAISECOUNT = "praiseCount ";
    public final static String COLUMN_ATTACHMENT = "attachment";
    public final static String COLUMN_ACTIVITYTYPE = "activityType";
    public final static String COLUMN_CONTENTTYPE= "contentType";

    /**
     * Key string identifying this list, kept alongside the column names.
     */
    public static final String sDefaultUrl = "myDynamics";
    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms, which is three hours. The L suffix makes the product a
     * long.
     */
    public static final long sDefaultCacheExpiredTime = 3 * 60 * 60 * 1000L;

    public MyActivitiesModel(android.content.Context context,
                             android.database.sqlite.SQLiteDatabase sqLiteDatabase,
                             AbstractDaoMaster daoSession) {
        super(context, sqLiteDatabase, daoSession);
    }

    /**
     * Ties a provider response to the model that created it, so whoever receives it can reach the
     * model through the field.
     */
    public static class Response extends ModelResponse{
        final MyActivitiesModel model;
        public  Response(MyActivitiesModel model){
            this.model = model;
        }
}
    @Override
    protected long getCacheExpiredTime() {
        return sDefaultCacheExpiredTime;
    }

    @Override
    protected ModelResponse getProviderResponse() {
        return new Response(this);
    }
    @Override
    protected Class<MyActivities> getDAOModelClassName() {
        return MyActivities.class;
    }

    @Override
    protected MyActivitiesListApi newAPIInstance(Map<String, Object> params) {
        // A new API object is built per call from the given parameters; no instance is reused.
        return new MyActivitiesListApi(params);
    }

    @Override
    protected List<MyActivities> getAPIResponse(MyActivitiesListApi.MyDynamicListApiResponse myDynamicListApiResponse) {
        // Hands back the response's mList field as it is, without copying or filtering.
        return myDynamicListApiResponse.mList;
    }
}
