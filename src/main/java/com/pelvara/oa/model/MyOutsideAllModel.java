/*
 * Connects the full list of outside visits to the generic ListAbstractModel. The hooks name the
 * MyOutsideAll entity class, build a MyOutsideAllListApi per parameter map, and pull the list out
 * of the API response. The cache lifetime reported is thirty seconds. Alongside the usual author,
 * time and counter keys, the COLUMN_ constants include location keys for place, poi, customer and
 * coordinate.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.dao.MyOutsideAll;
import com.pelvara.oa.net.MyOutsideAllListApi;
import com.pelvara.oa.net.MyOutsideAllListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class MyOutsideAllModel extends ListAbstractModel<MyOutsideAll, MyOutsideAllListApi, MyOutsideAllListApiResponse> {

    /**
     * "outsideId" is the id key for each outside-visit entity.
     */
    public final static String COLUMN_OUTSIDEID = "outsideId";
    public final static String COLUMN_CREATEDAT = "createdAt";
    public final static String COLUMN_CREATEDBY = "createdBy";
    public final static String COLUMN_CREATEDBYID = "createdById";
    public final static String COLUMN_REPORTTOIDS = "reportToIds";
    public  final static String COLUMN_COMMENTCOUNT = "commentCount";
    public final static String COLUMN_LIKECOUNT = "likeCount";
    public final static String COLUMN_CONTENT = "content";
    public final static String COLUMN_ATTACHMENTS = "attachments";
    public final static String COLUMN_PLACE = "place";
    public final static String COLUMN_POI = "poi";
    public final static String COLUMN_CUSTOMER = "customer";
    public final static String COLUMN_COORDINATE = "coordinate";
    public static final String sDefaultUrl = "myOutsideAll";
    /**
     * 30 * 1000 = 30,000 ms, that is thirty seconds of cache lifetime for this list.
     */
    public static final long sDefaultCacheExpiredTime = 30 * 1000L;

    public MyOutsideAllModel(android.content.Context context,
                             android.database.sqlite.SQLiteDatabase sqLiteDatabase,
                             AbstractDaoMaster daoSession) {
        super(context, sqLiteDatabase, daoSession);
    }

    /**
     * Wraps this model inside the provider response, so the response can reach the model that
     * produced it.
     */
    public static class Response extends ModelResponse{
        final MyOutsideAllModel model;
        public  Response(MyOutsideAllModel model){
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
    protected Class<MyOutsideAll> getDAOModelClassName() {
        return MyOutsideAll.class;
    }

    @Override
    protected MyOutsideAllListApi newAPIInstance(Map<String, Object> params) {
        // Each parameter map yields its own MyOutsideAllListApi request.
        return new MyOutsideAllListApi(params);
    }

    @Override
    protected List<MyOutsideAll> getAPIResponse(MyOutsideAllListApiResponse myOutsideAllListApiResponse) {
        // The entities are the response's mList, returned without copying.
        return myOutsideAllListApiResponse.mList;
    }
}
