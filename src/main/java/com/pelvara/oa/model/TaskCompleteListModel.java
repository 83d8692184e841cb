/*
 * Links TaskCompleteItem records to ListAbstractModel. Each override returns one fixed piece for
 * the base class: the cache lifetime, the record class, a new TaskCompleteListApi from the given
 * parameters, and the list held in its response. getProviderResponse wraps this model in a new
 * Response. There is no cursor override, so the base class handles cursor building.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.TaskCompleteItem;
import com.pelvara.oa.net.TaskCompleteListApi;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class TaskCompleteListModel extends ListAbstractModel<TaskCompleteItem, TaskCompleteListApi, TaskCompleteListApi.TaskCompleteListApiResponse> {
    /**
     * The value is "taskCompleteCenterList", which does not follow the class name.
     */
    public static final String sDefaultUrl = "taskCompleteCenterList";
    public static final long sDefaultCacheExpiredTime = 30 * 1000; // 30 seconds

    /**
     * COLUMN_TASKCOMPLETEID holds "taskCompleteCenterId", so the constant name and the key differ.
     */
    public static final String COLUMN_TASKCOMPLETEID = "taskCompleteCenterId";
    public static final String COLUMN_UPDATEDBYID = "updatedById";
    public static final String COLUMN_UPDATEDAT = "updatedAt";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_DUEDATE = "dueDate";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_PRINCIPAL = "principal";
    public static final String COLUMN_NOTICE = "notice";
    public static final String COLUMN_COMMENTCOUNT = "commentCount";
    public static final String COLUMN_LIKECOUNT = "likeCount";
    public static final String COLUMN_ATTACHMENTS = "attachments";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_CREATEDBY = "createdBy";

    public TaskCompleteListModel(Context context, SQLiteDatabase daoDb, AbstractDaoMaster daoMaster) {
        super(context, daoDb, daoMaster);
    }

    @Override
    protected long getCacheExpiredTime() {
        return sDefaultCacheExpiredTime;
    }

    @Override
    protected ModelResponse getProviderResponse() {
        return new TaskCompleteListModel.Response(this);
    }

    @Override
    protected Class<TaskCompleteItem> getDAOModelClassName() {
        return TaskCompleteItem.class;
    }

    @Override
    protected TaskCompleteListApi newAPIInstance(Map<String, Object> parameters) {
        // Each call builds a new API object from the parameters supplied.
        return new TaskCompleteListApi(parameters);
    }

    @Override
    protected List<TaskCompleteItem> getAPIResponse(TaskCompleteListApi.TaskCompleteListApiResponse response) {
        // Returns mList without changing it. A null list is passed on as null.
        return response.mList;
    }

    /**
     * Holds the creating model in a final, package-private field.
     */
    public static class Response extends ModelResponse {
        final TaskCompleteListModel model;

        public Response(TaskCompleteListModel model) {
            this.model = model;
        }
    }
}
