/*
 * Fits the finished approvals the user applied for into ListAbstractModel. Its overrides provide a
 * fixed cache lifetime, a Response carrying this model, ApprovalMyCreatedCompleteItem as the
 * stored entity class, a MyGeneralInboxCompleteListApi made from request params, and the items
 * read from that API's response. The class adds no state beyond the constructor's arguments,
 * passed to the superclass, which decides when each hook is called.
 */
package com.pelvara.oa.model.ApprovalModel;

import com.pelvara.oa.dao.ApprovalMyCreatedCompleteItem;
import com.pelvara.oa.net.AppovalNet.MyGeneralInboxCompleteListApi;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

/**
 * List model for the finished approvals the user applied for, backed by ApprovalMyCreatedCompleteItem and MyGeneralInboxCompleteListApi. The where clause
 * carries the approval type (the url's first segment), offset and limit.
 */
public class MyGeneralInboxCompleteModel extends ListAbstractModel<ApprovalMyCreatedCompleteItem, MyGeneralInboxCompleteListApi, MyGeneralInboxCompleteListApi.MyGeneralInboxListApiResponse> {

    /**
     * Field names of the stored item; the sibling approval list models repeat these eleven strings
     * exactly.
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
     * This list's own identifier; no sibling model uses the same value.
     */
    public static final String sDefaultUrl = "myGeneralInboxComplete";
    /**
     * The L suffix makes the product 30000 a long, which getCacheExpiredTime returns unchanged.
     */
    public static final long sDefaultCacheExpiredTime = 30 * 1000L;

    public MyGeneralInboxCompleteModel(android.content.Context context,
            android.database.sqlite.SQLiteDatabase sqLiteDatabase,
            AbstractDaoMaster daoMaster) {
        super(context, sqLiteDatabase, daoMaster);
    }

    /**
     * Response that carries the model it came from.
     */
    public static class Response extends ModelResponse {
        /**
         * getProviderResponse creates a separate Response per call, each holding a final,
         * package-private reference to this model.
         */
        final MyGeneralInboxCompleteModel model;

        public Response(MyGeneralInboxCompleteModel model) {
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
    protected Class<ApprovalMyCreatedCompleteItem> getDAOModelClassName() {
        return ApprovalMyCreatedCompleteItem.class;
    }

    @Override
    protected MyGeneralInboxCompleteListApi newAPIInstance(Map<String, Object> params) {
        // Builds a new API object on every call with the params map passed unchanged.
        return new MyGeneralInboxCompleteListApi(params);
    }

    @Override
    protected List<ApprovalMyCreatedCompleteItem> getAPIResponse(MyGeneralInboxCompleteListApi.MyGeneralInboxListApiResponse response) {
        // The response's list is handed back directly, not copied; if mList is null, so is the
        // result.
        return response.mList;
    }
}
