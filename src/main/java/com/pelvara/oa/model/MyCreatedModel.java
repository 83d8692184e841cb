/*
 * Adapts the user's own created reports to the generic ListAbstractModel. The parent receives the
 * MyCreated entity class, a MyCreatedListApi built from each parameter map, and the entity list
 * extracted from the API response. A thirty-second cache lifetime is reported through
 * getCacheExpiredTime. The COLUMN_ constants match those of the copied-to-me reports model except
 * for the report-id constant's name.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.dao.MyCreated;
import com.pelvara.oa.net.MyCreatedListApi;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class MyCreatedModel extends ListAbstractModel<MyCreated, MyCreatedListApi, MyCreatedListApi.MyCreatedListApiResponse> {

    /**
     * Maps the report id of a created report to the "reportId" key.
     */
    public final static String COLUMN_MYCREATED_REPORTID = "reportId";
    public final static String COLUMN_TITLE = "title";
    public final static String COLUMN_CREATEDBY = "createdBy";
    public final static String COLUMN_CREATEDAT = "createdAt";
    public final static String COLUMN_TYPE = "type";
    public final static String COLUMN_REPORTTO = "reportTo";
    public final static String COLUMN_SCOPE = "scope";
    public final static String COLUMN_CREATEDBYID = "createdById";
    public  final static String COLUMN_COMMENTCOUNT = "commentCount";
    public final static String COLUMN_LIKECOUNT = "likeCount";
    public final static String COLUMN_NEWATTACHMENTS = "newAttachments";
    public final static String COLUMN_ATTACHMENTS = "attachments";
    public final static String COLUMN_REPORTTOIDS = "reportToIds";
    public static final String sDefaultUrl = "myCreatedReports";
    /**
     * 30 * 1000 = 30,000 ms, so cached created reports count as expired after thirty seconds.
     */
    public static final long sDefaultCacheExpiredTime = 30 * 1000L;

    public MyCreatedModel(android.content.Context context,
                          android.database.sqlite.SQLiteDatabase sqLiteDatabase,
                          AbstractDaoMaster daoSession) {
        super(context, sqLiteDatabase, daoSession);
    }

    /**
     * Response subclass holding the model that produced it, and returned by getProviderResponse.
     */
    public static class Response extends ModelResponse{
        final MyCreatedModel model;
        public  Response(MyCreatedModel model){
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
    protected Class<MyCreated> getDAOModelClassName() {
        return MyCreated.class;
    }

    @Override
    protected MyCreatedListApi newAPIInstance(Map<String, Object> params) {
        // Builds a new MyCreatedListApi for each parameter map the parent passes in.
        return new MyCreatedListApi(params);
    }

    @Override
    protected List<MyCreated> getAPIResponse(MyCreatedListApi.MyCreatedListApiResponse myCreatedListApiResponse) {
        // Returns the response's mList as the list of entities for the parent to use.
        return myCreatedListApiResponse.mList;
    }
}
