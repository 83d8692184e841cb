/*
 * Ties TaskBackLogItem records to ListAbstractModel. Each override supplies one fixed value to the
 * base class: the cache lifetime, the record class, a new TaskBackLogListApi made from the given
 * parameters, and the list read from that API's response. getProviderResponse returns a new
 * Response holding this model. There is no buildCursor override here.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.TaskBackLogItem;
import com.pelvara.oa.net.TaskBackLogListApi;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class TaskBackLogListModel extends ListAbstractModel<TaskBackLogItem, TaskBackLogListApi, TaskBackLogListApi.TaskBackLogListApiResponse> {

    /**
     * The value differs from the class name: it is "taskBackLogCenterList".
     */
    public static final String sDefaultUrl = "taskBackLogCenterList";
    public static final long sDefaultCacheExpiredTime = 30 * 1000; // 30 seconds

    /**
     * The constant names do not match their string values. COLUMN_TASKBACKLOGID holds
     * "taskBackLogCenterId", and COLUMN_PRINCIPAL holds the plural "principals", so any lookup
     * must use the value.
     */
    public static final String COLUMN_TASKBACKLOGID = "taskBackLogCenterId";
    public static final String COLUMN_UPDATEDBYID = "updatedById";
    public static final String COLUMN_UPDATEDAT = "updatedAt";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_DUEDATE = "dueDate";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_PRINCIPAL = "principals";
    public static final String COLUMN_NOTICE = "notice";
    public static final String COLUMN_COMMENTCOUNT = "commentCount";
    public static final String COLUMN_LIKECOUNT = "likeCount";
    public static final String COLUMN_ATTACHMENTS = "attachments";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_CREATEDBY = "createdBy";

    public TaskBackLogListModel(Context context, SQLiteDatabase daoDb, AbstractDaoMaster daoMaster) {
        super(context, daoDb, daoMaster);
    }

    @Override
    protected long getCacheExpiredTime() {
        return sDefaultCacheExpiredTime;
    }

    @Override
    protected ModelResponse getProviderResponse() {
        return new TaskBackLogListModel.Response(this);
    }

    @Override
    protected Class<TaskBackLogItem> getDAOModelClassName() {
        return TaskBackLogItem.class;
    }

    @Override
    protected TaskBackLogListApi newAPIInstance(Map<String, Object> parameters) {
        // Each call builds a new API object from the parameters passed in.
        return new TaskBackLogListApi(parameters);
    }

    @Override
    protected List<TaskBackLogItem> getAPIResponse(TaskBackLogListApi.TaskBackLogListApiResponse response) {
        // mList is returned as it is, and a null list goes through unchanged.
        return response.mList;
    }

    /**
     * Wraps this model in a final, package-private field.
     */
    public static class Response extends ModelResponse {
        final TaskBackLogListModel model;

        public Response(TaskBackLogListModel model) {
            this.model = model;
        }
    }
}
