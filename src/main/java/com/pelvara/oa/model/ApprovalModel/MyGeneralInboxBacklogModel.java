/*
 * Backs the pending approvals the user applied for with ListAbstractModel. The overridden hooks
 * give the cache lifetime, a Response naming this model, ApprovalMyCreatedBacklogItem as the
 * entity class, a MyGeneralInboxBacklogListApi created from the params, and the list pulled from
 * that API's response. No state lives here besides what the constructor hands to the superclass,
 * so call order is set by ListAbstractModel.
 */
package com.pelvara.oa.model.ApprovalModel;

import com.pelvara.oa.dao.ApprovalMyCreatedBacklogItem;
import com.pelvara.oa.net.AppovalNet.MyGeneralInboxBacklogListApi;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

/**
 * List model for the pending approvals the user applied for, backed by ApprovalMyCreatedBacklogItem and MyGeneralInboxBacklogListApi. The where clause
 * carries the approval type (the url's first segment), offset and limit.
 */
public class MyGeneralInboxBacklogModel extends ListAbstractModel<ApprovalMyCreatedBacklogItem, MyGeneralInboxBacklogListApi, MyGeneralInboxBacklogListApi.MyGeneralInboxBacklogListApiResponse> {

    /**
     * Names of the item's fields; the same eleven strings appear in every sibling approval list
     * model.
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
     * Identifies this list and differs from the value in each sibling model.
     */
    public static final String sDefaultUrl = "myGeneralInboxBacklog";
    /**
     * Evaluates to 30000 as a long; it is the only value getCacheExpiredTime returns.
     */
    public static final long sDefaultCacheExpiredTime = 30 * 1000L;

    public MyGeneralInboxBacklogModel(android.content.Context context,
            android.database.sqlite.SQLiteDatabase sqLiteDatabase,
            AbstractDaoMaster daoMaster) {
        super(context, sqLiteDatabase, daoMaster);
    }

    /**
     * Response that carries the model it came from.
     */
    public static class Response extends ModelResponse {
        /**
         * Set once in the constructor; getProviderResponse builds a new Response each call, all
         * referring to this model.
         */
        final MyGeneralInboxBacklogModel model;

        public Response(MyGeneralInboxBacklogModel model) {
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
    protected Class<ApprovalMyCreatedBacklogItem> getDAOModelClassName() {
        return ApprovalMyCreatedBacklogItem.class;
    }

    @Override
    protected MyGeneralInboxBacklogListApi newAPIInstance(Map<String, Object> params) {
        // Each call yields a new API instance that receives the params map as given.
        return new MyGeneralInboxBacklogListApi(params);
    }

    @Override
    protected List<ApprovalMyCreatedBacklogItem> getAPIResponse(MyGeneralInboxBacklogListApi.MyGeneralInboxBacklogListApiResponse response) {
        // Returns mList itself rather than a copy; a response whose mList is null yields null
        // here.
        return response.mList;
    }
}
