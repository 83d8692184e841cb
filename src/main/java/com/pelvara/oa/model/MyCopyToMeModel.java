/*
 * Connects the list of reports copied to the current user to the generic ListAbstractModel. It
 * tells the parent the DAO entity (MyCopyOfReceived), how to build a MyCopyToMeListApi from
 * request parameters, and where the entities sit in the response. Its cache lifetime is thirty
 * seconds, so this list counts as stale much sooner than the activities list. The COLUMN_
 * constants list the entity's field keys.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.dao.MyCopyOfReceived;
import com.pelvara.oa.net.MyCopyToMeListApi;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class MyCopyToMeModel extends ListAbstractModel<MyCopyOfReceived, MyCopyToMeListApi, MyCopyToMeListApi.MyCopyToMeListApiResponse> {
    /**
     * Its value is "reportId", even though the constant's name mentions received.
     */
    public final static String COLUMN_MYRECEIVED_REPORTID = "reportId";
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
    public static final String sDefaultUrl = "myCopyToMeReports";
    /**
     * 30 * 1000 = 30,000 ms, that is 30 seconds, returned by getCacheExpiredTime.
     */
    public static final long sDefaultCacheExpiredTime = 30 * 1000L;

    public MyCopyToMeModel(android.content.Context context,
                           android.database.sqlite.SQLiteDatabase sqLiteDatabase,
                           AbstractDaoMaster daoSession) {
        super(context, sqLiteDatabase, daoSession);
    }

    /**
     * Carries a reference back to the owning model inside the response that getProviderResponse
     * returns.
     */
    public static class Response extends ModelResponse{
        final MyCopyToMeModel model;
        public  Response(MyCopyToMeModel model){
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
    protected Class<MyCopyOfReceived> getDAOModelClassName() {
        return MyCopyOfReceived.class;
    }

    @Override
    protected MyCopyToMeListApi newAPIInstance(Map<String, Object> params) {
        // Each call builds a fresh API request object from the supplied parameter map.
        return new MyCopyToMeListApi(params);
    }

    @Override
    protected List<MyCopyOfReceived> getAPIResponse(MyCopyToMeListApi.MyCopyToMeListApiResponse myCopyToMeListApiResponse) {
        // The entity list is taken directly from the response's mList field.
        return myCopyToMeListApiResponse.mList;
    }
}
