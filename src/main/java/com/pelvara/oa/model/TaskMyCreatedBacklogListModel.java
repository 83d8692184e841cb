/*
 * Adapts the generic ListAbstractModel to the backlog list of tasks created by the user, through
 * its overridable hooks. Given a parameter map, newAPIInstance builds a
 * TaskMyCreatedBacklogListApi, and getAPIResponse takes the list of TaskMyCreatedBacklogItem out
 * of its reply. getDAOModelClassName ties the list to that entity class, and getCacheExpiredTime
 * sets 30 seconds. The constructor hands the context, database and DAO master to the superclass,
 * which keeps the shared state.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.TaskMyCreatedBacklogItem;
import com.pelvara.oa.net.TaskMyCreatedBacklogListApi;
import com.pelvara.oa.net.TaskMyCreatedBacklogListApi.TaskMyCreatedBacklogListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class TaskMyCreatedBacklogListModel extends ListAbstractModel<TaskMyCreatedBacklogItem, TaskMyCreatedBacklogListApi, TaskMyCreatedBacklogListApi.TaskMyCreatedBacklogListApiResponse> {
    
    public static final String sDefaultUrl = "taskMyCreatedBacklogList";
    
    /**
     * Item field names, identical to the other task list models, so column keys line up across
     * these lists.
     */
    public static final String COLUMN_TASKID = "taskId";
    public static final String COLUMN_DUEDATE = "dueDate";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_SCOPE = "scope";
    public static final String COLUMN_NOTICE = "notice";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_UPDATEDBYID = "updatedById";
    public static final String COLUMN_CREATEDAT = "createdAt";
    public static final String COLUMN_ATTACHMENTS = "attachments";
    public static final String COLUMN_COMMENTCOUNT = "commentCount";
    public static final String COLUMN_LIKECOUNT = "likeCount";
    public static final String COLUMN_PRINCIPAL = "principal";
    public static final String COLUMN_PRINCIPALIDS = "principalIds";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_CREATEDBY = "createdBy";
    public static final String COLUMN_UPDATEDAT = "updatedAt";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_NEWATTACHMENTS = "newAttachments";
    // 30s
    public static final long sDefaultCacheExpiredTime = 30000;

    
    /**
     * This returns 30000 milliseconds, which is 30 seconds, matching the other task list models.
     */
    @Override
    protected long getCacheExpiredTime() {
        return sDefaultCacheExpiredTime;
    }
    
    @Override
    protected ModelResponse getProviderResponse() {
        // Each call creates a new empty Response that carries a reference to this enclosing model.
        return new Response();
    }
    
    @Override
    protected Class<TaskMyCreatedBacklogItem> getDAOModelClassName() {
        return TaskMyCreatedBacklogItem.class;
    }

    @Override
    protected TaskMyCreatedBacklogListApi newAPIInstance(Map<String, Object> params) {
        return new TaskMyCreatedBacklogListApi(params);
    }

    @Override
    protected List<TaskMyCreatedBacklogItem> getAPIResponse(
            TaskMyCreatedBacklogListApiResponse response) {
        // The reply's own list is returned directly, so if mList is null the caller gets null.
        return response.mList;
    }

    public TaskMyCreatedBacklogListModel(Context context,
            SQLiteDatabase db, AbstractDaoMaster daoSession) {
        // The arguments are forwarded unchanged, and no fields are set here.
        super(context, db, daoSession);
    }

    public class Response extends ModelResponse {
    }
}
