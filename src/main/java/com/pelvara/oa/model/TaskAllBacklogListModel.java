/*
 * Plugs TaskAllBacklogItem records into ListAbstractModel. Each override returns one fixed piece
 * the base class needs: the cache lifetime, the record class, a new TaskAllBacklogListApi built
 * from the given parameters, the list taken from its response, and a Response wrapper for this
 * model. Unlike ShareListModel, it does not override buildCursor, so cursor building stays with
 * the base class. The only state it holds is what the constructor passes to super.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.TaskAllBacklogItem;
import com.pelvara.oa.net.TaskAllBacklogListApi;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class TaskAllBacklogListModel extends ListAbstractModel<TaskAllBacklogItem, TaskAllBacklogListApi, TaskAllBacklogListApi.TaskAllBacklogListApiResponse> {

    public static final String sDefaultUrl = "taskAllBacklogList";
    public static final long sDefaultCacheExpiredTime = 30 * 1000; // 30 seconds

    /**
     * Column name strings for backlog items, exposed as public constants. COLUMN_PRINCIPAL and
     * COLUMN_PRINCIPALIDS are separate names.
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
    public static final String COLUMN_CREATEDAT = "createdAt";
    public static final String COLUMN_UPDATEDAT = "updatedAt";
    public static final String COLUMN_NEWATTACHMENTS = "newAttachments";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_CREATEDBY = "createdBy";
    public static final String COLUMN_PRINCIPALIDS = "principalIds";
    
    public TaskAllBacklogListModel(Context context, SQLiteDatabase daoDb, AbstractDaoMaster daoMaster) {
        super(context, daoDb, daoMaster);
    }

    @Override
    protected long getCacheExpiredTime() {
        // Returns the same constant on every call, so every instance shares one expiry.
        return sDefaultCacheExpiredTime;
    }

    @Override
    protected ModelResponse getProviderResponse() {
        return new TaskAllBacklogListModel.Response(this);
    }

    @Override
    protected Class<TaskAllBacklogItem> getDAOModelClassName() {
        return TaskAllBacklogItem.class;
    }

    @Override
    protected TaskAllBacklogListApi newAPIInstance(Map<String, Object> parameters) {
        // A new API object is built on each call from the parameters given.
        return new TaskAllBacklogListApi(parameters);
    }

    @Override
    protected List<TaskAllBacklogItem> getAPIResponse(TaskAllBacklogListApi.TaskAllBacklogListApiResponse response) {
        // Passes the response's mList through unchanged, including when it is null.
        return response.mList;
    }

    /**
     * Links a ModelResponse back to the model that created it through a final, package-private
     * field.
     */
    public static class Response extends ModelResponse {
        final TaskAllBacklogListModel model;

        public Response(TaskAllBacklogListModel model) {
            this.model = model;
        }
    }
}
