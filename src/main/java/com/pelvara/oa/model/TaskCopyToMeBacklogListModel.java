/*
 * Adapts the generic ListAbstractModel to the copied-to-me backlog task list by filling in the
 * hooks it leaves to subclasses. newAPIInstance builds the request from a parameter map.
 * getAPIResponse takes the item list out of the parsed reply. getDAOModelClassName names the DAO
 * entity class for those items, and getCacheExpiredTime gives a 30-second lifetime. Shared state
 * lives in the superclass, which gets the context, database and DAO master through the
 * constructor.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.TaskCopyToMeBacklogItem;
import com.pelvara.oa.net.TaskCopyToMeBacklogListApi;
import com.pelvara.oa.net.TaskCopyToMeBacklogListApi.TaskCopyToMeBacklogListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class TaskCopyToMeBacklogListModel extends ListAbstractModel<TaskCopyToMeBacklogItem, TaskCopyToMeBacklogListApi, TaskCopyToMeBacklogListApi.TaskCopyToMeBacklogListApiResponse> {
    
    public static final String sDefaultUrl = "taskCopyToMeBacklogList";
    
    /**
     * These are the field names of a task list item; the same nineteen names appear in every task
     * list model here.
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
    public static final long sDefaultCacheExpiredTime = 30*1000;
    
    /**
     * The value is in milliseconds: 30*1000 gives 30000, the same lifetime the other task list
     * models use.
     */
    @Override
    protected long getCacheExpiredTime() {
        return sDefaultCacheExpiredTime;
    }
    
    @Override
    protected ModelResponse getProviderResponse() {
        // Each call makes a fresh Response, and as a non-static inner class each one holds a
        // reference to this model.
        return new Response();
    }
    
    @Override
    protected Class<TaskCopyToMeBacklogItem> getDAOModelClassName() {
        return TaskCopyToMeBacklogItem.class;
    }

    @Override
    protected TaskCopyToMeBacklogListApi newAPIInstance(Map<String, Object> params) {
        return new TaskCopyToMeBacklogListApi(params);
    }

    @Override
    protected List<TaskCopyToMeBacklogItem> getAPIResponse(
            TaskCopyToMeBacklogListApiResponse response) {
        // This returns the response's own list, not a copy, so a null mList comes back as null.
        return response.mList;
    }

    public TaskCopyToMeBacklogListModel(Context context,
            SQLiteDatabase db, AbstractDaoMaster daoSession) {
        // All three arguments go straight to the superclass, and this class keeps no state of its
        // own.
        super(context, db, daoSession);
    }

    public class Response extends ModelResponse {
    }
}
