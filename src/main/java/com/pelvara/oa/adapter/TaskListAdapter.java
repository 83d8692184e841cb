/*
 * Binds task rows from a paged cursor into list items that show a title, a deadline or completion
 * time, a principal avatar, a status icon, an attachment marker and an action button. mType
 * selects the mode: 1 shows deadlines and pending icons, and any other value shows completion
 * times and done icons. bindView reads the cursor columns, then calls the time helpers and
 * disPlayTaskStatus, which uses isPrincipal to decide whether the current user may press the
 * button. The button's listener receives this adapter and the row view, and execute sends an
 * action for a task id to the server with a listener bound to that same row.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.chat.ChatDataManager;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.dialog.TaskReconfirmDialog;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.ExecuteTasksApi;
import com.pelvara.oa.sdk.adapter.AdapterCursor;
import com.pelvara.oa.sdk.adapter.PageCursorAdapter;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.util.ImageNameHelper;
import com.pelvara.oa.util.ImageNameHelper.ImageType;

import org.json.JSONArray;
import org.json.JSONException;

public class TaskListAdapter extends PageCursorAdapter{

	Context mContext;
	/**
	 * 1 selects the deadline mode; every branch below treats any other value as the completed
	 * mode.
	 */
	int mType;
	private final LayoutInflater mInflater;
	/**
	 * Built once in the constructor and shared by every row, so all avatars use the same circular,
	 * memory- and disk-cached RGB_565 settings with the default photo as stub.
	 */
	private final DisplayImageOptions mImageDisplayOptions;
	TaskReconfirmDialog mTaskReconfirmDialog;
	Animation mListItemRemoveAnimation;
	/**
	 * Holds the parent of the most recently created row and is written only in newView.
	 */
	private ViewGroup mViewGroup;

	public TaskListAdapter(Context context, Cursor c, boolean autoRequery, int type) {
		super(context, c, autoRequery);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		BitmapDisplayerImpl displayer = new BitmapDisplayerImpl(
				DisplayShape.CIRCLE, DisplayAnim.NONE,400);
		displayer.setRoundPixels(10);
		mImageDisplayOptions = new DisplayImageOptions.Builder().displayer(displayer)
				.showStubImage(R.drawable.yx_login_photo).showImageForEmptyUri(R.drawable.yx_login_photo)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		mType = type;
	}
	
	@Override
	public View newView(Context context, AdapterCursor cursor, ViewGroup parent) {
		mViewGroup = parent;
		View view = mInflater.inflate(R.layout.xlistview_task_item, null);
		// bindView casts the plain getTag() to TaskViewHolder, so the holder must be attached to
		// the view here.
		TaskViewHolder.initHolder(view);
		return view;
	}
	
	@Override
	public void bindView(View view, Context context, AdapterCursor cursor) {
		view.setVisibility(View.VISIBLE);
		TaskViewHolder holder = (TaskViewHolder) view.getTag();
		// Stored under a key, so it sits beside the holder tag instead of replacing it.
		view.setTag(R.id.yx_app_item_id, cursor.getString(cursor.getColumnIndex("taskId")));
		holder.title.setText(cursor.getString(cursor.getColumnIndex("title")));
		// setDeadLineTime only changes the colour when a task is overdue, so a recycled row would
		// keep a previous row's overdue colour unless the colour is reset first.
		resetDateColor(holder);
		String duedDate = cursor.getString(cursor.getColumnIndex("dueDate"));
		if(mType == 1){
			setDeadLineTime(holder.time, duedDate);
		}else{
			String completedAt = cursor.getString(cursor.getColumnIndex("completedAt"));
			// Completed mode shows completedAt and falls back to the deadline text when
			// completedAt is missing.
			setCompletedTime(holder.time, duedDate, completedAt);
		}
		
		String updatedById = cursor.getString(cursor.getColumnIndex("updatedById"));
		String principalIds = cursor.getString(cursor.getColumnIndex("principalIds"));
		
		try {
			JSONArray principals = new JSONArray(principalIds);
			for(int i = 0; i < principals.length(); i++){
            }
			// 没有或多个负责人显示默认头像，一个负责人显示其头像
			if(principals.length() != 1){
				holder.avatar.setImageResource(R.drawable.yx_add_task_default);
			}else{
				// With exactly one principal, the avatar comes from the locally stored user with
				// that id, in the small image size; an id with no stored user gets the default
				// task icon.
				String principalId = principals.getString(0);
				com.pelvara.oa.dao.User user = UserModel.getInstance(mContext).queryUserByUserId(principalId);
				if(user != null){
					ImageLoader.getInstance().displayImage(ImageNameHelper.appendSizeSuffix(user.getAvatar(), ImageType.IAMGAE_SMALL), holder.avatar, mImageDisplayOptions);
				}else{
					holder.avatar.setImageResource(R.drawable.yx_add_task_default);
				}
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }
		
		// Decides the status icon and button state from the raw principal JSON and the id of the
		// last updater.
		disPlayTaskStatus(updatedById, principalIds, holder);
		//判断附件
		String newAttachments = cursor.getString(cursor.getColumnIndex("newAttachments"));
		// The attachment marker is shown only when newAttachments is a non-empty JSON array: "[]"
		// hides it, while an array with one entry shows it.
		if(!TextUtils.isEmpty(newAttachments)){
			try {
				JSONArray newAttachArray = new JSONArray(newAttachments);
				if(newAttachArray.length() > 0){
					holder.attachment.setVisibility(View.VISIBLE);
				}else{
					holder.attachment.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				;
			}
		}else{
			holder.attachment.setVisibility(View.GONE);
		}
		
		// A new listener is made on every bind, so it always refers to the row's current view and,
		// through this adapter, to execute.
		holder.button.setOnClickListener(new TaskButtonClickListener(this, view));
		
	}
	
	private void setDeadLineTime(View view, String duedDate){
		if(TextUtils.isEmpty(duedDate)){
			((TextView)view).setText(mContext.getString(R.string.yx_task_deadline_time, mContext.getString(R.string.yx_task_date_empty)));
		}else{
			// duedDate holds epoch milliseconds: with a due value of 1000 and a current time of
			// 2000 the text turns the overdue colour, and the formatted date is shown in both
			// cases.
			if(System.currentTimeMillis() > Long.valueOf(duedDate)){
				((TextView)view).setTextColor(mContext.getResources().getColor(R.color.yx_task_outdate));
			}
			((TextView)view).setText(mContext.getString(R.string.yx_task_deadline_time, ScreenTextUtils.formatDate(duedDate)));
		}
	}
	
	private void setCompletedTime(View view, String duedDate, String completedAt){
		if(completedAt == null || TextUtils.isEmpty(completedAt)){
			setDeadLineTime(view, duedDate);
		}else{
			((TextView)view).setText(mContext.getString(R.string.yx_task_completed_time, ScreenTextUtils.formatDate(completedAt)));
		}
	}
	
	/**
	 * 初始化列表删除任务的动画
	 */
	final void initAnimation() {
		// mListItemRemoveAnimation stays null until this runs; the accelerate interpolator makes
		// the removal speed up toward its end.
		mListItemRemoveAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.item_delete);
		mListItemRemoveAnimation.setInterpolator(new AccelerateInterpolator());
	}
	
	private void disPlayTaskStatus(String updatedById, String principalIds, TaskViewHolder holder){
		if(mType == 1){
			// The button is enabled only when the current user last updated the task or is one of
			// its principals; otherwise a greyed icon is shown and the button is disabled. The
			// mode only picks pending or done icons.
			if((updatedById != null && YXUser.isCurrentUserId(mContext, updatedById)) || isPrincipal(principalIds)){
				holder.status.setImageResource(R.drawable.yx_task_list_pending);
				holder.button.setEnabled(true);
			}else{
				holder.status.setImageResource(R.drawable.yx_task_list_pending_none);
				holder.button.setEnabled(false);
			}
		}else{
			if((updatedById != null && YXUser.isCurrentUserId(mContext, updatedById)) || isPrincipal(principalIds)){
				holder.status.setImageResource(R.drawable.yx_task_list_done);
				holder.button.setEnabled(true);
			}else{
				holder.status.setImageResource(R.drawable.yx_task_list_done_none);
				holder.button.setEnabled(false);
			}
		}
	}
	
	//负责人id可能是用户、部门、全公司或会话，逐一判断
	private boolean isPrincipal(String principalIds){
		// Returns true at the first principal id that matches the current user, one of their
		// departments, their whole organization, or a chat whose targetType is "1"; an empty array
		// or unparsable text gives false.
		try {
			JSONArray alias = new JSONArray(principalIds);
			for(int i = 0; i < alias.length(); i++){
				String aliasId = (String) alias.get(i);
				if(YXUser.isCurrentUserId(mContext, aliasId)){
					return true;
				}
				
				// Fetched again for each principal id; a match on any one department is enough.
				String[] departmentIds = YXUser.currentUser(mContext).getAllDepartmentIds();
				for(int j = 0; j < departmentIds.length; j++){
					if(departmentIds[j].equals(aliasId)){
						return true;
					}
				}
				//是否全公司
				if(isAllCompany(aliasId)){
					return true;
				}
				ChatData data = ChatDataManager.getInstance().getChatData(aliasId);
				if(data != null && data.targetType.equals("1")){
					return true;
				}
	        }
		} catch (JSONException e) {
			;
		}
		
		return false;
	}
	
	private boolean isAllCompany(String userId){
		// A principal id equal to the current user's organization id stands for the whole company.
		return (YXUser.currentUser(mContext).getOrganizationId()).equals(userId);
	}
	
	private void resetDateColor(TaskViewHolder holder){
		//deadline time
		if(mType == 1){
			holder.time.setTextColor(mContext.getResources().getColor(R.color.yx_head_bg));
		}else{
			// Completed mode uses a fixed grey instead of the header colour resource.
			holder.time.setTextColor(Color.parseColor("#8b9097"));
		}
		
	}
	
	protected void execute(final String id, final String action, final View view){
		// The handler is created with the api and with a listener that holds this adapter and the
		// row view before the request is sent, so the response can act on that row.
		ExecuteTasksApi api = new ExecuteTasksApi(id,action);
        new PelvaraHttpResponseHandler(api,
                new ExecuteResponseListener(this,view));
        PelvaraRestClient.execute(api);
	}

}
