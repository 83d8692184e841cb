/*
 * Adapts the generic ListAbstractModel to the backlog list of tasks the user is responsible for.
 * Unlike the sibling models, it pairs its entity TaskMyRespBacklogItem with
 * WorkBranchMyRespBacklogListApi. The generic signature therefore requires that API's response
 * mList to hold TaskMyRespBacklogItem objects. newAPIInstance builds the request from a parameter
 * map, getAPIResponse extracts that list, and getCacheExpiredTime sets 30 seconds. The superclass
 * receives the context, database and DAO master and keeps the state.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.TaskMyRespBacklogItem;
import com.pelvara.oa.net.WorkBranchMyRespBacklogListApi;
import com.pelvara.oa.net.WorkBranchMyRespBacklogListApi.WorkBranchMyRespBacklogListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class TaskMyResponseBacklogListModel extends ListAbstractModel<TaskMyRespBacklogItem, WorkBranchMyRespBacklogListApi, WorkBranchMyRespBacklogListApi.WorkBranchMyRespBacklogListApiResponse> {
    
    public static final String sDefaultUrl = "taskMyRespBacklogList";
    
    /**
     * These are the same nineteen item field names used by the other task list models.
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
     * This returns 30000 milliseconds, that is 30 seconds, like every task list model here.
     */
    @Override
    protected long getCacheExpiredTime() {
        return sDefaultCacheExpiredTime;
    }
    
    @Override
    protected ModelResponse getProviderResponse() {
        // Each call allocates a fresh inner Response that holds a reference to this model.
        return new Response();
    }
    
    @Override
    protected Class<TaskMyRespBacklogItem> getDAOModelClassName() {
        return TaskMyRespBacklogItem.class;
    }

    /**
     * The request type comes from the WorkBranch API family, so changing it means keeping the
     * response generic in line with TaskMyRespBacklogItem.
     */
    @Override
    protected WorkBranchMyRespBacklogListApi newAPIInstance(Map<String, Object> params) {
        return new WorkBranchMyRespBacklogListApi(params);
    }

    @Override
    protected List<TaskMyRespBacklogItem> getAPIResponse(
            WorkBranchMyRespBacklogListApiResponse response) {
        // The list is returned as is, with no copy, so a null list passes through.
        return response.mList;
    }

    public TaskMyResponseBacklogListModel(Context context,
            SQLiteDatabase db, AbstractDaoMaster daoSession) {
        // Arguments go straight to the superclass, and nothing is stored here.
        super(context, db, daoSession);
    }

    public class Response extends ModelResponse {
    }
}
