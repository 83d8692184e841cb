/*
 * Wires the list of leave reviews the user created into the generic ListAbstractModel. The hooks
 * give the parent the MyLeaveCreated entity class, create a MyLeaveCreatedListApi per parameter
 * map, and extract the entity list from a MyLeaveCreatedListApiResponse. The cache lifetime
 * reported is thirty seconds. The COLUMN_ constants give the review entity's field keys, with
 * "reviewId" as its id.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.dao.MyLeaveCreated;
import com.pelvara.oa.net.MyLeaveCreatedListApi;
import com.pelvara.oa.net.MyLeaveCreatedListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class MyLeaveCreatedModel extends ListAbstractModel<MyLeaveCreated, MyLeaveCreatedListApi, MyLeaveCreatedListApiResponse> {
    /**
     * Holds "reviewId", not "reportId" as in the report models, despite the constant's name.
     */
    public final static String COLUMN_MYCREATED_REPORTID = "reviewId";
    public final static String COLUMN_REVIEWS = "reviews";
    public final static String COLUMU_STATUS = "status";
    public final static String COLUMN_OBJECTTYPE = "objecttype";
    public  final static String COLUMN_TYPE = "type";
    public final static String COLUMN_NOTIFIED = "notified";
    public final static String COLUMN_CREATEDBY = "createdBy";
    public final static String COLUMN_CREATEDAT ="createdAt";
    public final static String COLUMN_TITLE ="title";
    public final static String COLUMN_CREATEDBYID = "createdById";
    public static final String sDefaultUrl = "MyLeaveCreatedreview";
    /**
     * 30 * 1000 = 30,000 ms; getCacheExpiredTime hands this thirty-second value to the parent.
     */
    public static final long sDefaultCacheExpiredTime = 30 * 1000L;

    public MyLeaveCreatedModel(android.content.Context context,
                               android.database.sqlite.SQLiteDatabase sqLiteDatabase,
                               AbstractDaoMaster daoSession) {
        super(context, sqLiteDatabase, daoSession);
    }

    /**
     * Keeps a reference to the model, so the response from getProviderResponse leads back to this
     * list.
     */
    public static class Response extends ModelResponse{
        final MyLeaveCreatedModel model;
        public  Response(MyLeaveCreatedModel model){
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
    protected Class<MyLeaveCreated> getDAOModelClassName() {
        return MyLeaveCreated.class;
    }

    @Override
    protected MyLeaveCreatedListApi newAPIInstance(Map<String, Object> params) {
        // A fresh request object is created for every parameter map the parent supplies.
        return new MyLeaveCreatedListApi(params);
    }

    @Override
    protected List<MyLeaveCreated> getAPIResponse(MyLeaveCreatedListApiResponse myLeaveCreatedListApiResponse) {
        // The list comes straight from the response's mList field.
        return myLeaveCreatedListApiResponse.mList;
    }
}
