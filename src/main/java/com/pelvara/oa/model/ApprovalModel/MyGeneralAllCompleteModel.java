/*
 * Wires the list of all finished approvals into ListAbstractModel. It overrides five hooks: cache
 * lifetime, the provider response, the ApprovalMyAllCompleteItem entity class, construction of a
 * MyGeneralAllCompleteListApi from params, and reading items from its response. Beyond what the
 * constructor passes to the superclass it holds no fields, so the behaviour of fetching and
 * caching comes from ListAbstractModel.
 */
package com.pelvara.oa.model.ApprovalModel;

import com.pelvara.oa.dao.ApprovalMyAllCompleteItem;
import com.pelvara.oa.net.AppovalNet.MyGeneralAllCompleteListApi;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

/**
 * List model for the all finished approvals the user can see, backed by ApprovalMyAllCompleteItem and MyGeneralAllCompleteListApi. The where clause
 * carries the approval type (the url's first segment), offset and limit.
 */
public class MyGeneralAllCompleteModel extends ListAbstractModel<ApprovalMyAllCompleteItem, MyGeneralAllCompleteListApi, MyGeneralAllCompleteListApi.MyGeneralAllListApiResponse> {

    /**
     * Column names of the stored item, the same eleven strings that the other approval list models
     * declare.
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
     * Distinct per model; this list's value differs from those of its five siblings.
     */
    public static final String sDefaultUrl = "myGeneralAllComplete";
    /**
     * Long multiplication gives 30000; getCacheExpiredTime returns this constant unchanged.
     */
    public static final long sDefaultCacheExpiredTime = 30 * 1000L;

    public MyGeneralAllCompleteModel(android.content.Context context,
            android.database.sqlite.SQLiteDatabase sqLiteDatabase,
            AbstractDaoMaster daoMaster) {
        super(context, sqLiteDatabase, daoMaster);
    }

    /**
     * Response that carries the model it came from.
     */
    public static class Response extends ModelResponse {
        /**
         * Final and package-private; each Response that getProviderResponse creates holds this
         * model instance.
         */
        final MyGeneralAllCompleteModel model;

        public Response(MyGeneralAllCompleteModel model) {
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
    protected Class<ApprovalMyAllCompleteItem> getDAOModelClassName() {
        return ApprovalMyAllCompleteItem.class;
    }

    @Override
    protected MyGeneralAllCompleteListApi newAPIInstance(Map<String, Object> params) {
        // Creates a new API object each time and passes the params map straight through.
        return new MyGeneralAllCompleteListApi(params);
    }

    @Override
    protected List<ApprovalMyAllCompleteItem> getAPIResponse(MyGeneralAllCompleteListApi.MyGeneralAllListApiResponse response) {
        // The list inside the response is returned directly, so later changes to it show through,
        // and a null mList stays null.
        return response.mList;
    }
}
