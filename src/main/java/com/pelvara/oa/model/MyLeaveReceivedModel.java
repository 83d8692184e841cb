/*
 * Wires the list of leave reviews the user received into the generic ListAbstractModel. The parent
 * learns the MyLeaveReceived entity class, how to make a MyLeaveReceivedListApi from parameters,
 * and which response field holds the entities. Its cache lifetime is three minutes, longer than
 * the thirty seconds of the created-review list. The COLUMN_ constants give the entity's field
 * keys, with "reviewId" as its id.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.dao.MyLeaveReceived;
import com.pelvara.oa.net.MyLeaveReceivedListApi;
import com.pelvara.oa.net.MyLeaveReceivedListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class MyLeaveReceivedModel extends ListAbstractModel<MyLeaveReceived, MyLeaveReceivedListApi, MyLeaveReceivedListApiResponse> {

    /**
     * Maps the received review id to the "reviewId" key.
     */
    public final static String COLUMN_MYRECEIVED_REPORTID = "reviewId";
    public final static String COLUMN_REVIEWS = "reviews";
    public final static String COLUMU_STATUS = "status";
    public final static String COLUMN_CREATEDAT = "createdAt";
    public final static String COLUMN_TITLE = "title";
    public final static String COLUMN_CREATEDBY = "createdBy";
    public final static String COLUMN_TYPE = "type";
    public final static String COLUMN_OBJECTTYPE = "objecttype";
    public final static String COLUMN_NOTIFIED = "notified";
    public final static String COLUMN_CREATEDBYID = "createdById";

    public static final String sDefaultUrl = "myLeaveReceivedReview";
    /**
     * 3 * 60 * 1000 = 180,000 ms, which is three minutes before cached received reviews expire.
     */
    public static final long sDefaultCacheExpiredTime = 3 * 60 * 1000L;

    public MyLeaveReceivedModel(android.content.Context context,
                                android.database.sqlite.SQLiteDatabase sqLiteDatabase,
                                AbstractDaoMaster daoSession) {
        super(context, sqLiteDatabase, daoSession);
    }

    /**
     * Response that carries the producing model, and is returned by getProviderResponse.
     */
    public static class Response extends ModelResponse{
        final MyLeaveReceivedModel model;
        public  Response(MyLeaveReceivedModel model){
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
    protected Class<MyLeaveReceived> getDAOModelClassName() {
        return MyLeaveReceived.class;
    }

    @Override
    protected MyLeaveReceivedListApi newAPIInstance(Map<String, Object> params) {
        // Constructs a new MyLeaveReceivedListApi from each parameter map.
        return new MyLeaveReceivedListApi(params);
    }

    @Override
    protected List<MyLeaveReceived> getAPIResponse(MyLeaveReceivedListApiResponse myLeaveReceivedListApiResponse) {
        // Passes the response's mList to the parent unchanged.
        return myLeaveReceivedListApiResponse.mList;
    }
}
