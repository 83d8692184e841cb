/*
 * Connects ListAbstractModel to uncompleted reimbursements. MyReimburseUnCompleted is the entity
 * class. The API class is spelled MyReimburseUncompleteListApi, with a lowercase c, and its nested
 * response type supplies mList as the result list. getProviderResponse gives a new Response, and
 * the expiry value is 30000, shorter than the completed model's 180000.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.MyReimburseUnCompleted;
import com.pelvara.oa.net.MyReimburseUncompleteListApi;
import com.pelvara.oa.net.MyReimburseUncompleteListApi$MyReimburseUncompleteListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class MyReimburseUnCompleteModel
		extends ListAbstractModel<MyReimburseUnCompleted, MyReimburseUncompleteListApi, MyReimburseUncompleteListApi$MyReimburseUncompleteListApiResponse>
{

	public static final String sDefaultUrl              = "MyReimburseUnCompleteReview";
	/**
	 * 30L * 1000 = 30000, computed as long.
	 */
	public static final long   sDefaultCacheExpiredTime = 30L * 1000;

	/**
	 * The same six keys and values appear in MyReimburseCompleteModel.
	 */
	public static final String COLUMN_MYCREATED_REIMBURSEID = "reimburseId";
	public static final String COLUMN_APPROVER              = "approver";
	public static final String COLUMN_OWNER                 = "owner";
	public static final String COLUMN_STARTTIME             = "startTime";
	public static final String COLUMN_ANMOUNT               = "amount";
	public static final String COLUMU_STATUS                = "status";

	public MyReimburseUnCompleteModel (Context context, SQLiteDatabase db, AbstractDaoMaster daoSession)
	{
		// Keeps no fields; the superclass receives the context, database and DAO master.
		super (context, db, daoSession);
	}

	@Override
	protected long getCacheExpiredTime () {
		return sDefaultCacheExpiredTime;
	}

	/**
	 * An empty ModelResponse subclass bound to its enclosing model.
	 */
	public class Response extends ModelResponse
	{
		public Response ()
		{
		}
	}

	@Override
	protected ModelResponse getProviderResponse ()
	{
		// A new object is returned on every call.
		return new Response();
	}

	@Override
	protected Class<MyReimburseUnCompleted> getDAOModelClassName() {
		return MyReimburseUnCompleted.class;
	}

	@Override
	protected MyReimburseUncompleteListApi newAPIInstance(Map<String, Object> params)
	{
		// Each call builds a new API object from params as given.
		return new MyReimburseUncompleteListApi(params);
	}

	@Override
	protected List<MyReimburseUnCompleted> getAPIResponse(MyReimburseUncompleteListApi$MyReimburseUncompleteListApiResponse response)
	{
		// No copy and no null check: the result is whatever list the response holds.
		return response.mList;
	}
}
