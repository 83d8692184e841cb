/*
 * Configures ListAbstractModel for delayed tasks, with DelayTasks as the stored entity and
 * DelayTasksListApi as the fetcher. The overrides return the cache lifetime constant, a new
 * Response, the entity class, a fresh API built from the given parameters, and the reply's list.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.DelayTasks;
import com.pelvara.oa.net.DelayTasksListApi;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class DelayTaskModel extends ListAbstractModel<DelayTasks, DelayTasksListApi, DelayTasksListApi.DelayMissionListApiResponse> {

    /**
     * This is a non-static inner class, and getProviderResponse creates a new one on each call.
     */
    public class Response extends ModelResponse {
    }


    /** 里面的字段 **/
    public static final String COLUMN_BIGINNING = "biginning";
    public static final String COLUMN_COMPLETETIME = "completeTime";
    public static final String COLUMN_TASKID = "taskId";
    public static final String COLUMN_TASKTYPE = "taskType";
    public static final String COLUMN_CONTENT = "content ";
    public static final String COLUMN_PARTICIPANT = "participant";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_PHOTO = "photo";
    public static final String COLUMN_NAME = "name";


    /**
     * Passes the context, database and DAO master to the base class unchanged.
     */
    public DelayTaskModel(Context context, SQLiteDatabase db, AbstractDaoMaster globalDao) {
        super(context, db, globalDao);
    }

    @Override
    protected long getCacheExpiredTime() {
        return sDefaultCacheExpiredTime;
    }

    @Override
    protected ModelResponse getProviderResponse() {
        return new Response();
    }

    @Override
    protected Class<DelayTasks> getDAOModelClassName() {
        return DelayTasks.class;
    }

    @Override
    protected DelayTasksListApi newAPIInstance(Map<String, Object> apiParams) {
        return new DelayTasksListApi(apiParams);
    }

    /**
     * Returns the reply's mList as it is, without copying it.
     */
    @Override
    protected List<DelayTasks> getAPIResponse(DelayTasksListApi.DelayMissionListApiResponse resp) {
        return resp.mList;
    }

    public static final String sDefaultUrl = "delayTasks";
    /**
     * 1000 * 60 * 60 * 3 gives 10800000, which is three hours when counted in milliseconds.
     */
    public static final long sDefaultCacheExpiredTime = 1000 * 60 * 60 * 3;
}
