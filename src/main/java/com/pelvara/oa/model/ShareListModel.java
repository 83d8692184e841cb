/*
 * Feeds a list of Activities records through ListAbstractModel. Each override hands the base class
 * one fixed piece: the cache lifetime, the record class, a new ActivitiesListApi built from the
 * caller's parameters, the list taken from that API's response, and a cursor over the records.
 * ListCursor turns each Activities object into a row and reads each column straight from the
 * record's getter. Response wraps this model as the ModelResponse the base class receives.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelvara.oa.dao.Activities;
import com.pelvara.oa.net.ActivitiesListApi;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class ShareListModel extends ListAbstractModel<Activities, ActivitiesListApi, ActivitiesListApi.ActivitiesListApiResponse>{

    public static final String sDefaultUrl = "sharesList";
    public static final long sDefaultCacheExpiredTime = 30 * 1000; // 30 seconds

    /**
     * Column names for share rows. ListCursor builds its column list from these names plus "_id"
     * and "CreateTime".
     */
    public static final String COLUMN_ACTIVITYID = "activityId";
    public static final String COLUMN_CREATEDBYID = "createdById";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_OBJECT = "object";
    public static final String COLUMN_OBJECTTYPE = "objectType";
    public static final String COLUMN_CREATEDAT = "createdAt";
    public static final String COLUMN_CREATEDBY = "createdBy";
    
    public ShareListModel(Context context, SQLiteDatabase daoDb, AbstractDaoMaster daoMaster) {
        super(context, daoDb, daoMaster);
    }

    @Override
    protected long getCacheExpiredTime() {
        return sDefaultCacheExpiredTime;
    }

    @Override
    protected ModelResponse getProviderResponse() {
        return new ShareListModel.Response(this);
    }

    @Override
    protected Class<Activities> getDAOModelClassName() {
        return Activities.class;
    }

    @Override
    protected ActivitiesListApi newAPIInstance(Map<String, Object> parameters) {
        // Each call builds a new API object from the parameters passed in. Nothing is reused
        // between calls.
        return new ActivitiesListApi(parameters);
    }

    @Override
    protected List<Activities> getAPIResponse(ActivitiesListApi.ActivitiesListApiResponse response) {
        // Returns the response's mList as it is, so a null list passes through unchanged.
        return response.mList;
    }

    @Override
    protected ListCursor buildCursor(List<Activities> list, String[] projection) {
        return new ListCursor(list, projection);
    }

    /**
     * Cursor over an in-memory list of Activities. The row position mCurrPos and the data mData
     * are held by AbstractListCursor.
     */
    static class ListCursor extends AbstractListCursor<Activities> {
        /**
         * Each constant is a position in getColumnNameStringArray. realGet's switch only works
         * while these numbers match that array's order exactly.
         */
        private static final int COLUMN_ID_INDEX             = 0;
        private static final int COLUMN_ACTIVITYID_INDEX         = 1;
        private static final int COLUMN_CREATEDBYID_INDEX         = 2;
        private static final int COLUMN_CREATEDBY_INDEX = 3;
        private static final int COLUMN_CREATEDAT_INDEX              = 4;
        private static final int COLUMN_OBJECTTYPE_INDEX        = 5;
        private static final int COLUMN_OBJECT_INDEX      = 6;
        private static final int COLUMN_CREATEDTIME_INDEX      = 7;


        public ListCursor(List<Activities> data, String[] projection) {
            super(data, projection);
        }

        @Override
        protected String[] getColumnNameStringArray() {
            // The order here defines the index constants above. "_id" is position 0, and
            // "CreateTime" is position 7, which realGet serves from getCreateTime.
            String[] ret = {
                    "_id",
                    COLUMN_ACTIVITYID,
                    COLUMN_CREATEDBYID,
                    COLUMN_CREATEDBY,
                    COLUMN_CREATEDAT,
                    COLUMN_OBJECTTYPE,
                    COLUMN_OBJECT,
                    "CreateTime"
            };
            return ret;
        }

        @Override
        protected Object realGet(int columnIndex) {
            // mCurrPos must point inside mData, or List.get throws IndexOutOfBoundsException.
            Activities model = mData.get(mCurrPos);
            // The requested index first goes through mProjectionMapping. For example, a mapped
            // value of 6 returns getObject(), which matches "object" at position 6 of the name
            // array.
            switch (mProjectionMapping[columnIndex]) {
                case COLUMN_ID_INDEX:
                    return model.getId();
                case COLUMN_ACTIVITYID_INDEX:
                    return model.getActivityId();
                case COLUMN_CREATEDBYID_INDEX:
                    return model.getCreatedById();
                case COLUMN_CREATEDBY_INDEX:
                    return model.getCreatedBy();
                case COLUMN_CREATEDAT_INDEX:
                    return model.getCreatedAt();
                case COLUMN_OBJECTTYPE_INDEX:
                    return model.getObjectType();
                case COLUMN_OBJECT_INDEX:
                    return model.getObject();
                case COLUMN_CREATEDTIME_INDEX:
                    return model.getCreateTime();
            }
            // A mapped value outside 0 to 7 matches no case and ends up here.
            throw new IllegalArgumentException();
        }

        @Override
        public Uri getNotificationUri() {
            // This cursor reports no notification URI.
            return null;
        }
    }

    /**
     * Holds the model that produced it in a final, package-private field.
     */
    public static class Response extends ModelResponse {
        final ShareListModel model;

        public Response(ShareListModel model) {
            this.model = model;
        }
    }
}
