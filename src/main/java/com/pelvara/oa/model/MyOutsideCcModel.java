/*
 * Fits the generic list model to outside-cc entries. Each override supplies one piece to
 * ListAbstractModel: the entity class MyOutsideCc, a factory that turns a params map into a
 * MyOutsideCcListApi, a reader that takes the entity list out of the finished API response, a new
 * Response object, and the expiry value 30000. The class keeps no state of its own.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.MyOutsideCc;
import com.pelvara.oa.net.MyOutsideCcListApi;
import com.pelvara.oa.net.MyOutsideCcListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class MyOutsideCcModel extends ListAbstractModel <MyOutsideCc, MyOutsideCcListApi, MyOutsideCcListApiResponse>
{

	public static final String sDefaultUrl = "myOutsideCc";
	/**
	 * 30L * 1000 gives 30000, and the L suffix makes the product a long multiplication.
	 */
	public static final long   sDefaultCacheExpiredTime = 30L * 1000;

	/**
	 * The three outside models in this package declare these same fourteen column names with
	 * identical values.
	 */
	public static final String COLUMN_OUTSIDEID          = "outsideId";
	public static final String COLUMN_ATTACHMENTS        = "attachments";
	public static final String COLUMN_COMMENTCOUNT       = "commentCount";
	public static final String COLUMN_CONTENT            = "content";
	public static final String COLUMN_CUSTOMER           = "customer";
	public static final String COLUMN_CREATEDAT          = "createdAt";
	public static final String COLUMN_CREATEDBY          = "createdBy";
	public static final String COLUMN_CREATEDBYID        = "createdById";
	public static final String COLUMN_LIKECOUNT          = "likeCount";
	public static final String COLUMN_PLACE              = "place";
	public static final String COLUMN_MAP_SERVICE_VENDOR = "mapServiceVendor";
	public static final String COLUMN_COORDINATE         = "coordinate";
	public static final String COLUMN_POI                = "poi";
	public static final String COLUMN_REPORTTOIDS        = "reportToIds";


	public MyOutsideCcModel (Context context, SQLiteDatabase db, AbstractDaoMaster daoSession)
	{
		// The constructor passes all three arguments straight to the superclass and keeps nothing
		// here.
		super (context, db, daoSession);
	}

	@Override
	protected long getCacheExpiredTime () {
		return sDefaultCacheExpiredTime;
	}

	/**
	 * As a non-static inner class, each Response holds a reference to the model that made it. It
	 * adds nothing to ModelResponse.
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
	protected Class<MyOutsideCc> getDAOModelClassName() {
		return MyOutsideCc.class;
	}

	@Override
	protected MyOutsideCcListApi newAPIInstance(Map<String, Object> params) {
		return new MyOutsideCcListApi(params);
	}

	@Override
	protected List<MyOutsideCc> getAPIResponse(MyOutsideCcListApiResponse response) {
		// Returns the response's own mList reference, not a copy. A null response throws
		// NullPointerException, and a null mList comes back as null.
		return response.mList;
	}
}
