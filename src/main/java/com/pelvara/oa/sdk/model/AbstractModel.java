package com.pelvara.oa.sdk.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;

/**
 * Base of the models the DataProvider serves. The provider builds one with (Context,
 * SQLiteDatabase, AbstractDaoMaster) for each request and calls query, refresh, update or delete
 * on it by reflection.
 */
public abstract class AbstractModel {

    public static final int FETCH_DATA_APPROACH_ONLY_LOCAL = 1;
    public static final int FETCH_DATA_APPROACH_ONLY_NETWORK = 2;
    public static final int FETCH_DATA_APPROACH_LOCAL_AND_NETWORK = 3;

    protected final Context mContext;
    protected final SQLiteDatabase mDB;
    protected final AbstractDaoMaster mDaoMaster;

    public AbstractModel(Context context, SQLiteDatabase db, AbstractDaoMaster daoMaster) {
        mContext = context;
        mDB = db;
        mDaoMaster = daoMaster;
    }

    /**
     * The response this model posts on the EventBus.
     */
    protected abstract ModelResponse getProviderResponse();
}
