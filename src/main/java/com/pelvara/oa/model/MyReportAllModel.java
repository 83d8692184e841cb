/*
 * Fits ListAbstractModel to the all-reports list. The entity class is ReportAllItem, whose name
 * does not follow the My*Model pattern of the other models here. newAPIInstance builds a
 * MyReportAllListApi from params, and getAPIResponse returns the response's mList.
 * getProviderResponse supplies an empty Response, and the expiry value is 30000.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.ReportAllItem;
import com.pelvara.oa.net.MyReportAllListApi;
import com.pelvara.oa.net.MyReportAllListApi$MyReportAllListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class MyReportAllModel extends ListAbstractModel <ReportAllItem, MyReportAllListApi, MyReportAllListApi$MyReportAllListApiResponse>
{

	public static final String sDefaultUrl              = "myAllReports";
	/**
	 * The long suffix keeps 30 * 1000 = 30000 in long arithmetic.
	 */
	public static final long   sDefaultCacheExpiredTime = 30L * 1000;

	/**
	 * This list repeats MyReceivedModel's thirteen columns, including the REPORTID constant
	 * prefixed MYRECEIVED, and adds content as the fourteenth.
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
	public static final String COLUMN_CONTENT             = "content";

	public MyReportAllModel (Context context, SQLiteDatabase db, AbstractDaoMaster daoSession)
	{
		// Construction is handed entirely to the superclass.
		super (context, db, daoSession);
	}

	@Override
	protected long getCacheExpiredTime () {
		return sDefaultCacheExpiredTime;
	}

	/**
	 * Non-static inner class with an empty constructor. It contributes nothing beyond
	 * ModelResponse.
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
		// A fresh object is created on each call.
		return new Response();
	}

	@Override
	protected Class<ReportAllItem> getDAOModelClassName() {
		return ReportAllItem.class;
	}

	@Override
	protected MyReportAllListApi newAPIInstance(Map<String, Object> params) {
		// params is passed along unchanged, and a new API object is made per call.
		return new MyReportAllListApi(params);
	}

	@Override
	protected List<ReportAllItem> getAPIResponse(MyReportAllListApi$MyReportAllListApiResponse response) {
		// The response's list is returned directly. A null response throws NullPointerException,
		// and a null mList yields null.
		return response.mList;
	}
}
