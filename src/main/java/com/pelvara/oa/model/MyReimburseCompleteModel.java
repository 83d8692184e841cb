/*
 * Adapts ListAbstractModel to completed reimbursements. The overrides give MyReimburseCompleted as
 * the entity class, build a MyReimburseCompleteListApi from params, return the mList of the nested
 * API response type, and produce a new empty Response. Its expiry value of 180000 is six times the
 * 30000 used by the other models shown.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.MyReimburseCompleted;
import com.pelvara.oa.net.MyReimburseCompleteListApi;
import com.pelvara.oa.net.MyReimburseCompleteListApi$MyReimburseCompleteListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class MyReimburseCompleteModel
		extends ListAbstractModel<MyReimburseCompleted, MyReimburseCompleteListApi, MyReimburseCompleteListApi$MyReimburseCompleteListApiResponse>
{

	public static final  String sDefaultUrl              = "MyReimburseCompleteReview";
	/**
	 * 3 * 60 * 1000 is computed in int as 180000 and then widened to long. It is far below the int
	 * limit, so no overflow happens.
	 */
	public static final long   sDefaultCacheExpiredTime = 3 * 60 * 1000;

	/**
	 * The spellings ANMOUNT and COLUMU_STATUS are part of the public constant names and must be
	 * used exactly as written. The uncomplete model declares the same six.
	 */
	public static final String COLUMN_MYCREATED_REIMBURSEID = "reimburseId";
	public static final String COLUMN_APPROVER              = "approver";
	public static final String COLUMN_OWNER                 = "owner";
	public static final String COLUMN_STARTTIME             = "startTime";
	public static final String COLUMN_ANMOUNT               = "amount";
	public static final String COLUMU_STATUS                = "status";

	public MyReimburseCompleteModel (Context context, SQLiteDatabase db, AbstractDaoMaster daoSession)
	{
		// Passes everything to the superclass constructor.
		super (context, db, daoSession);
	}

	@Override
	protected long getCacheExpiredTime () {
		return sDefaultCacheExpiredTime;
	}

	/**
	 * This adds nothing to ModelResponse. Because it is an inner class, it needs an enclosing
	 * model instance.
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
		return new Response();
	}

	@Override
	protected Class<MyReimburseCompleted> getDAOModelClassName() {
		return MyReimburseCompleted.class;
	}

	@Override
	protected MyReimburseCompleteListApi newAPIInstance(Map<String, Object> params)
	{
		// Every call builds a new API object around the same params reference.
		return new MyReimburseCompleteListApi(params);
	}

	@Override
	protected List<MyReimburseCompleted> getAPIResponse(MyReimburseCompleteListApi$MyReimburseCompleteListApiResponse response)
	{
		// Returns mList by reference, or null if the response left it unset.
		return response.mList;
	}
}
