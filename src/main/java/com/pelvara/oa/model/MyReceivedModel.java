/*
 * Wires received reports into ListAbstractModel. It declares MyReceived as the entity class and
 * creates a MyReceivedListApi from each params map. It returns the mList of the
 * MyReceivedListApi$MyReceivedListApiResponse it is given, supplies a fresh Response, and uses
 * 30000 as the expiry value. Its thirteen column names reappear in MyReportAllModel, which adds
 * content.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.MyReceived;
import com.pelvara.oa.net.MyReceivedListApi;
import com.pelvara.oa.net.MyReceivedListApi$MyReceivedListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

/**
 * The third type argument is named MyReceivedListApi$MyReceivedListApiResponse, and the generics
 * and override here refer to it by that name.
 */
public class MyReceivedModel extends ListAbstractModel <MyReceived, MyReceivedListApi, MyReceivedListApi$MyReceivedListApiResponse>
{

	public static final String sDefaultUrl              = "myReceivedReports";
	/**
	 * 30L * 1000 evaluates to 30000 as a long.
	 */
	public static final long   sDefaultCacheExpiredTime = 30L * 1000;

	/**
	 * These constants hold string keys only. No method in this class reads them.
	 */
	public static final String COLUMN_MYRECEIVED_REPORTID = "reportId";
	public static final String COLUMN_REPORTTO            = "reportTo";
	public static final String COLUMN_REPORTTOIDS         = "reportToIds";
	public static final String COLUMN_TITLE               = "title";
	public static final String COLUMN_TYPE                = "type";
	public static final String COLUMN_SCOPE               = "scope";
	public static final String COLUMN_ATTACHMENTS         = "attachments";
	public static final String COLUMN_NEWATTACHMENTS      = "newAttachments";
	public static final String COLUMN_COMMENTCOUNT        = "commentCount";
	public static final String COLUMN_LIKECOUNT           = "likeCount";
	public static final String COLUMN_CREATEDBY           = "createdBy";
	public static final String COLUMN_CREATEDAT           = "createdAt";
	public static final String COLUMN_CREATEDBYID         = "createdById";

	public MyReceivedModel (Context context, SQLiteDatabase db, AbstractDaoMaster daoSession)
	{
		// All three arguments belong to the superclass; this class keeps none.
		super (context, db, daoSession);
	}

	@Override
	protected long getCacheExpiredTime () {
		return sDefaultCacheExpiredTime;
	}

	/**
	 * Non-static, so each instance is tied to the creating model.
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
		// A fresh object per call.
		return new Response();
	}

	@Override
	protected Class<MyReceived> getDAOModelClassName() {
		return MyReceived.class;
	}

	@Override
	protected MyReceivedListApi newAPIInstance(Map<String, Object> params) {
		// params is forwarded unchanged into a fresh API object.
		return new MyReceivedListApi(params);
	}

	@Override
	protected List<MyReceived> getAPIResponse(MyReceivedListApi$MyReceivedListApiResponse response) {
		// A direct field read: a null response throws NullPointerException, and the list is not
		// copied.
		return response.mList;
	}
}
