/*
 * Specializes ListAbstractModel for posts the user created. MyPostCreated is the entity class.
 * MyPostCreatedListApi is built from params, and MyPostCreatedListApiResponse.mList supplies the
 * loaded entries. getProviderResponse returns a new empty Response, and the expiry value is 30000.
 * Unlike the outside models, it declares ten columns, including notice and type.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.MyPostCreated;
import com.pelvara.oa.net.MyPostCreatedListApi;
import com.pelvara.oa.net.MyPostCreatedListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class MyPostCreatedModel extends ListAbstractModel <MyPostCreated, MyPostCreatedListApi, MyPostCreatedListApiResponse>
{

	/**
	 * Unlike the camel-case values in the sibling models, this value starts with a capital letter.
	 */
	public static final String sDefaultUrl = "MyPostCreatedPosts";
	public static final long   sDefaultCacheExpiredTime = 30L * 1000;

	/**
	 * The constant name reads POSTCENTERYID while its value is "postCenterId". Code that uses it
	 * must refer to the name as written.
	 */
	public static final String COLUMN_POSTCENTERYID     = "postCenterId";
	public static final String COLUMN_ATTACHMENTS       = "attachments";
	public static final String COLUMN_COMMENTCOUNT      = "commentCount";
	public static final String COLUMN_CONTENT           = "content";
	public static final String COLUMN_NOTICE            = "notice";
	public static final String COLUMN_TYPE              = "type";
	public static final String COLUMN_CREATEDAT         = "createdAt";
	public static final String COLUMN_CREATEDBY         = "createdBy";
	public static final String COLUMN_CREATEDBYID       = "createdById";
	public static final String COLUMN_LIKECOUNT         = "likeCount";

	public MyPostCreatedModel (Context context, SQLiteDatabase db, AbstractDaoMaster daoSession)
	{
		// Delegates construction wholly to the superclass.
		super (context, db, daoSession);
	}

	@Override
	protected long getCacheExpiredTime () {
		return sDefaultCacheExpiredTime;
	}

	/**
	 * This adds no fields or behaviour to ModelResponse.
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
	protected Class<MyPostCreated> getDAOModelClassName() {
		return MyPostCreated.class;
	}

	@Override
	protected MyPostCreatedListApi newAPIInstance(Map<String, Object> params) {
		// A new API object per call, with params passed along unchanged.
		return new MyPostCreatedListApi(params);
	}

	@Override
	protected List<MyPostCreated> getAPIResponse(MyPostCreatedListApiResponse response) {
		// Returns the response's list itself. If mList is null, so is the result.
		return response.mList;
	}
}
