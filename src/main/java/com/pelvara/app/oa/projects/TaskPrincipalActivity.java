/*
 * Edits the principals of one task, whose id arrives in the REQUEST_TASK extra. The screen loads
 * the task detail and splits its principals into an uncompleted group and a completed group, in
 * that order, shown in an expandable list. Groups are always expanded and cannot be collapsed.
 * Users whose permission passes TaskUtils.isFlag9 can add principals through the contact picker,
 * whose result returns through onSelect, or remove one through a confirm dialog. Each change
 * writes the new id array into taskDetail, sends the whole task through ProjectNetHelper.editTask,
 * and on failure restores the last array the server confirmed.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.TaskDataSource;
import com.pelvara.app.oa.projects.data.TaskDetailDaataSource;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.net.ProjectNetHelper;
import com.pelvara.app.oa.projects.utils.TaskUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 任务负责人编辑
 */
public class TaskPrincipalActivity extends BaseActivity implements ContactBookParam.ISelect {

	public static final String REQUEST_TASK = "request_task";
	private ExpandableListView principalListView;
	private TaskDetail taskDetail;
	private PrincipalListAdapter principalAdapter;
	private String taskId;
	private ArrayList<String> groupTitles = new ArrayList<>(2);
	/**
	 * Keys are dense group positions 0 and up, matching indexes in groupTitles, so the adapter can
	 * look up children by group position.
	 */
	private SparseArray<ArrayList<UserMeta>> groupedPrincipals = new SparseArray<>();
	private boolean canEditPrincipals;
	private LayoutInflater inflater;
	/**
	 * Last principal array accepted by the server; used to roll back taskDetail.principalIds when
	 * an edit fails.
	 */
	private Long[] confirmedPrincipalIds;

	private void deletePrincipal(final String principalId) {
		if (taskDetail.principalIds == null || taskDetail.principalIds.length == 0) {
			return;
		}
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.content(getString(R.string.task_delete_principal_toast));
		builder.positiveText(getString(R.string.delete));
		builder.negativeText(getString(R.string.cancel));
		builder.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
				// Copies into a modifiable list, because Arrays.asList cannot shrink;
				// remove(Object) drops the first id equal to the parsed one and leaves the list
				// unchanged if none matches.
				List<Long> newPrincipals = new ArrayList<>(Arrays.asList(taskDetail.principalIds));
				newPrincipals.remove(Long.valueOf(StringUtils.toLong(principalId)));
				// The new array is written into taskDetail before the request, and the list is
				// only redrawn after the server accepts it.
				taskDetail.principalIds = new Long[newPrincipals.size()];
				newPrincipals.toArray(taskDetail.principalIds);
				refreshTaskDetail();
			}
		});
		builder.build().show();
	}

	private void refreshTaskDetail() {
		showDialog();
		try {
			ProjectNetHelper.editTask(taskDetail, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
				@Override
				public void onError(String errorId, String errorMsg) {
					dismissDialog();
					// Restores the confirmed ids so the local detail matches what the server still
					// holds.
					taskDetail.principalIds = confirmedPrincipalIds;
					showToast(errorMsg);
				}

				@Override
				public void onSuccess(TaskDetail obj) {
					dismissDialog();
					taskDetail = obj;
					if (taskDetail == null) {
						return;
					}
					confirmedPrincipalIds = taskDetail.principalIds;
					// The groups are rebuilt from the returned detail rather than the local edit,
					// so the shown completed or uncompleted split comes from the server.
					buildPrincipalGroups();
					principalAdapter.notifyDataSetChanged();
					// Expanding after notifyDataSetChanged is needed because the new groups start
					// collapsed, and group clicks are consumed so users cannot open them.
					for (int i = 0; i < principalAdapter.getGroupCount(); i++) {
						principalListView.expandGroup(i);
					}
					EventBus.getDefault().post(
							OnTaskChangedEvent.taskChangedEvent(
									String.valueOf(taskDetail.projectId),
									taskDetail.parent == null ? "" : taskDetail.parent.id,
									taskDetail.id
							)
					);
				}
			});
		} catch (Exception e) {
			dismissDialog();
			// Same rollback as onError, for failures thrown before the request completes.
			taskDetail.principalIds = confirmedPrincipalIds;
			e.printStackTrace();
			showToast("网络异常");
		}
	}

	private void buildPrincipalGroups() {
		groupTitles.clear();
		groupedPrincipals.clear();
		// Empty or null groups are left out. For example, with no uncompleted and two completed
		// principals, "已完成 " becomes group 0 under key 0.
		if (taskDetail.uncompletedPrincipalIdsInfo != null && !taskDetail.uncompletedPrincipalIdsInfo.isEmpty()) {
			groupTitles.add("未完成 ");
			groupedPrincipals.put(groupedPrincipals.size(), taskDetail.uncompletedPrincipalIdsInfo);
		}
		if (taskDetail.completedPrincipalIdsInfo != null && !taskDetail.completedPrincipalIdsInfo.isEmpty()) {
			groupTitles.add("已完成 ");
			groupedPrincipals.put(groupedPrincipals.size(), taskDetail.completedPrincipalIdsInfo);
		}
		updateEmptyView();
	}

	private void loadTaskDetail() {
		try {
			showDialog();
			new TaskDetailDaataSource(taskId).loadTaskByKey(taskId, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
				@Override
				public void onError(String errorId, String errorMsg) {
					showToast(errorMsg);
					dismissDialog();
				}

				@Override
				public void onSuccess(TaskDetail obj) {
					dismissDialog();
					taskDetail = obj;
					applyTaskDetail();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void applyTaskDetail() {
		confirmedPrincipalIds = taskDetail.principalIds;
		buildPrincipalGroups();
		// Edit rights are computed only here, and invalidateOptionsMenu then rebuilds the menu so
		// the add item reflects them.
		canEditPrincipals = TaskUtils.isFlag9(taskDetail.getUserPermission());

		for (int i = 0; i < principalAdapter.getGroupCount(); i++) {
			principalListView.expandGroup(i);
		}
		principalAdapter.notifyDataSetChanged();
		invalidateOptionsMenu();
	}

	private void updateEmptyView() {
		if (groupedPrincipals.size() == 0) {
			findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.empty_view).setVisibility(View.GONE);
		}
	}

	public static Intent getIntent(Context context, String taskId) {
		Intent intent = new Intent(context, TaskPrincipalActivity.class);
		intent.putExtra(REQUEST_TASK, taskId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_principal);
		inflater = LayoutInflater.from(this);
		initToolbar();
		setTitle("负责人");
		taskId = getIntent().getStringExtra(REQUEST_TASK);
		principalListView = findViewById(R.id.listview);
		// Removing the indicators and consuming group clicks below keeps the groups in the open
		// state set after each load.
		principalListView.setGroupIndicator(null);
		principalListView.setChildIndicator(null);
		principalListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		principalListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				UserMeta userMeta = principalAdapter.getChild(groupPosition, childPosition);
				UserContactDetailActivity.runActivity(TaskPrincipalActivity.this, userMeta.id);
				// Returning false leaves the click unconsumed after the contact detail screen is
				// opened.
				return false;
			}
		});
		principalAdapter = new PrincipalListAdapter();
		principalListView.setAdapter(principalAdapter);
		loadTaskDetail();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.task_list_menu, menu);
		MenuItem item = menu.findItem(R.id.action_create);
		// canEditPrincipals is false until the detail loads, so the check short-circuits before
		// taskDetail is read; a status of "2" also hides the add item.
		if (canEditPrincipals && !TextUtils.equals(taskDetail.status, "2")) {
			item.setVisible(true);
		} else {
			item.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_create) {
			// Current principals are passed as already selected in the picker.
			List<Long> existIds = new ArrayList<>();
			if (taskDetail.principalIds != null && taskDetail.principalIds.length > 0) {
				existIds.addAll(Arrays.asList(taskDetail.principalIds));
			}
			ContactBookParam param = ContactBookParam.buildMultiSelectParam(
					getString(R.string.task_add_principal),
					existIds, this);
			param.bGlobalSearch = false;
			// When the task belongs to a project, the picker offers only that project's
			// participators and leaders instead of global search.
			if (taskDetail.projectId != 0 && taskDetail.project != null) {
				param.sourceItems = new ArrayList<>();
				if (taskDetail.project.participators != null) {
					param.sourceItems.addAll(ContactDoc.getInstance().getUsersByIds(Arrays.asList(taskDetail.project.participators)));
				}
				if (taskDetail.project.leaders != null) {
					param.sourceItems.addAll(ContactDoc.getInstance().getUsersByIds(Arrays.asList(taskDetail.project.leaders)));
				}
			}
			// The picker reports back through onSelect, since this activity is passed as the
			// ISelect callback.
			ContactBookActivity.runActivity(this, param);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onSelect(List<Long> selectedIds, int type) {
		// The selection replaces the whole principal list, then goes through the same save and
		// rollback path as a delete.
		taskDetail.principalIds = new Long[selectedIds.size()];
		selectedIds.toArray(taskDetail.principalIds);
		refreshTaskDetail();
		return true;
	}

	private class PrincipalListAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return groupTitles.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Looks up the SparseArray by group position, which works because buildPrincipalGroups
			// assigns keys 0, 1 in the same order as the titles.
			return groupedPrincipals.get(groupPosition).size();
		}

		@Override
		public String getGroup(int groupPosition) {
			return groupTitles.get(groupPosition);
		}

		@Override
		public UserMeta getChild(int groupPosition, int childPosition) {
			return groupedPrincipals.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return groupPosition + childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			TextView tvGroupName = new TextView(TaskPrincipalActivity.this);
			// Title plus child count; the trailing space in the title gives, for example, "未完成 3".
			tvGroupName.setText(getGroup(groupPosition) + getChildrenCount(groupPosition));
			tvGroupName.setPadding(Utils.dp2px(16), Utils.dp2px(1), Utils.dp2px(1), 0);
			return tvGroupName;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_task_principal, parent, false);
				holder.nameText = convertView.findViewById(R.id.tv_name);
				holder.avatar = convertView.findViewById(R.id.avatar);
				holder.deleteButton = convertView.findViewById(R.id.btn_delete);
				holder.statusIcon = convertView.findViewById(R.id.img_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final UserMeta user = getChild(groupPosition, childPosition);
			holder.nameText.setText(user.fullname);
			// Group type is recognised by its title text, which sets the grey name color and the
			// status icon.
			boolean isCompletedGroup = getGroup(groupPosition).contains("已完成");
			if (isCompletedGroup) {
				holder.nameText.setTextColor(getResources().getColor(R.color.color_999999));
			} else {
				holder.nameText.setTextColor(getResources().getColor(R.color.color_333333));
			}
			holder.avatar.setImageURI(ImageUtil.getImageUrl(user.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
			holder.statusIcon.setVisibility(isCompletedGroup ? View.VISIBLE : View.GONE);
			if (canEditPrincipals) {
				holder.deleteButton.setVisibility(View.VISIBLE);
				// The listener is reset on every bind so a recycled row deletes the user it
				// currently shows.
				holder.deleteButton.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void onSingleClick(View v) {
						deletePrincipal(user.id);
					}
				});
			} else {
				holder.deleteButton.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private class ViewHolder {
			TextView nameText;
			SimpleDraweeView avatar;
			View deleteButton;
			View statusIcon;
		}
	}


}
