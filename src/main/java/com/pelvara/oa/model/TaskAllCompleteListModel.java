/*
 * Connects TaskAllCompleteItem records to ListAbstractModel. The overrides return a fixed cache
 * lifetime, the record class, a new TaskAllCompleteListApi built from the supplied parameters, and
 * the mList held by its response. getProviderResponse wraps this model in a new Response on each
 * call. No buildCursor override is present, so rows come from the base class's own cursor
 * handling.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.TaskAllCompleteItem;
import com.pelvara.oa.net.TaskAllCompleteListApi;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class TaskAllCompleteListModel extends ListAbstractModel<TaskAllCompleteItem, TaskAllCompleteListApi, TaskAllCompleteListApi.TaskAllCompleteListApiResponse> {
    public static final String sDefaultUrl = "taskAllCompleteList";
    public static final long sDefaultCacheExpiredTime = 30 * 1000; // 30 seconds

    /**
     * Column names for completed items. COLUMN_COMPLETEDAT and COLUMN_CREATEDAT are different
     * keys, and COLUMN_OBJECT appears here but not in TaskAllBacklogListModel.
     */
    public static final String COLUMN_TASKID = "taskId";
    public static final String COLUMN_UPDATEDBYID = "updatedById";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_DUEDATE = "dueDate";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_SCOPE = "scope";
    public static final String COLUMN_PRINCIPAL = "principal";
    public static final String COLUMN_NOTICE = "notice";
    public static final String COLUMN_COMMENTCOUNT = "commentCount";
    public static final String COLUMN_LIKECOUNT = "likeCount";
    public static final String COLUMN_ATTACHMENTS = "attachments";
    public static final String COLUMN_COMPLETEDAT = "completedAt";
    public static final String COLUMN_UPDATEDAT = "updatedAt";
    public static final String COLUMN_NEWATTACHMENTS = "newAttachments";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_CREATEDBY = "createdBy";
    public static final String COLUMN_PRINCIPALIDS = "principalIds";
    public static final String COLUMN_OBJECT = "object";
    public static final String COLUMN_CREATEDAT = "createdAt";

    public TaskAllCompleteListModel(Context context, SQLiteDatabase daoDb, AbstractDaoMaster daoMaster) {
        super(context, daoDb, daoMaster);
    }

    @Override
    protected long getCacheExpiredTime() {
        // The same constant is returned for every instance.
        return sDefaultCacheExpiredTime;
    }

    @Override
    protected ModelResponse getProviderResponse() {
        return new TaskAllCompleteListModel.Response(this);
    }

    @Override
    protected Class<TaskAllCompleteItem> getDAOModelClassName() {
        return TaskAllCompleteItem.class;
    }

    @Override
    protected TaskAllCompleteListApi newAPIInstance(Map<String, Object> parameters) {
        // A new API object is built per call, so parameters never carry over from an earlier
        // request.
        return new TaskAllCompleteListApi(parameters);
    }

    @Override
    protected List<TaskAllCompleteItem> getAPIResponse(TaskAllCompleteListApi.TaskAllCompleteListApiResponse response) {
        // Returns mList without filtering or copying. A null mList stays null.
        return response.mList;
    }

    /**
     * Keeps a final reference to the originating model so the response stays tied to it.
     */
    public static class Response extends ModelResponse {
        final TaskAllCompleteListModel model;

        public Response(TaskAllCompleteListModel model) {
            this.model = model;
        }
    }
}
