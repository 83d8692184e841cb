/*
 * Links the approvals the user has already decided to ListAbstractModel. The overridden hooks set
 * a fixed cache lifetime, return a Response holding this model, name ApprovalMyRespCompleteItem as
 * the stored entity class, build a MyGeneralOutboxCompleteListApi from request params, and take
 * the items from its response. Besides what the constructor forwards to the superclass it keeps no
 * state, so fetching and caching order belong to ListAbstractModel.
 */
package com.pelvara.oa.model.ApprovalModel;

import com.pelvara.oa.dao.ApprovalMyRespCompleteItem;
import com.pelvara.oa.net.AppovalNet.MyGeneralOutboxCompleteListApi;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

/**
 * List model for the approvals the user has decided, backed by ApprovalMyRespCompleteItem and MyGeneralOutboxCompleteListApi. The where clause
 * carries the approval type (the url's first segment), offset and limit.
 */
public class MyGeneralOutboxCompleteModel extends ListAbstractModel<ApprovalMyRespCompleteItem, MyGeneralOutboxCompleteListApi, MyGeneralOutboxCompleteListApi.MyGeneralOutboxCompleteListApiResponse> {

    /**
     * Names of the stored item's fields; every sibling approval list model declares these eleven
     * strings too.
     */
    public final static String COLUMN_APPROVALID = "approvalId";
    public final static String COLUMN_TYPE = "type";
    public final static String COLUMN_STATUS = "status";
    public final static String COLUMN_NUMBER = "number";
    public final static String COLUMN_OWNER = "owner";
    public final static String COLUMN_APPROVER = "approver";
    public final static String COLUMN_STARTTIME = "startTime";
    public final static String COLUMN_LASTUPDATETIME = "lastUpdateTime";
    public final static String COLUMN_AMOUNT = "amount";
    public final static String COLUMN_META = "meta";
    public final static String COLUMN_NEWATTACHMENTS = "newAttachments";
    /**
     * Identifies this list; its value is not shared with any sibling model.
     */
    public static final String sDefaultUrl = "myGeneralOutboxComplete";
    /**
     * 30 * 1000L yields the long 30000, which getCacheExpiredTime returns directly.
     */
    public static final long sDefaultCacheExpiredTime = 30 * 1000L;

    public MyGeneralOutboxCompleteModel(android.content.Context context,
            android.database.sqlite.SQLiteDatabase sqLiteDatabase,
            AbstractDaoMaster daoMaster) {
        super(context, sqLiteDatabase, daoMaster);
    }

    /**
     * Response that carries the model it came from.
     */
    public static class Response extends ModelResponse {
        /**
         * Final and package-private; getProviderResponse builds one Response per call, each
         * referring to this model.
         */
        final MyGeneralOutboxCompleteModel model;

        public Response(MyGeneralOutboxCompleteModel model) {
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
    protected Class<ApprovalMyRespCompleteItem> getDAOModelClassName() {
        return ApprovalMyRespCompleteItem.class;
    }

    @Override
    protected MyGeneralOutboxCompleteListApi newAPIInstance(Map<String, Object> params) {
        // A new API instance per call, built from the params map exactly as received.
        return new MyGeneralOutboxCompleteListApi(params);
    }

    @Override
    protected List<ApprovalMyRespCompleteItem> getAPIResponse(MyGeneralOutboxCompleteListApi.MyGeneralOutboxCompleteListApiResponse response) {
        // Returns the response's list without copying it; a null mList comes back as null.
        return response.mList;
    }
}
