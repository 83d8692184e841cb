/*
 * Shows and edits the settings of one group chat, identified by the "group_id" extra. onCreate
 * fills the screen from the local group record and the cached chat data, and each user action
 * starts a request to the server. Every request is paired with its own response handler class,
 * which receives this activity. Whether the user created the group decides if the quit button
 * disbands the group or only leaves it, and a target type of "11" turns off every editing control.
 */
package com.pelvara.oa;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.adapter.GroupMemberRemoveListener;
import com.pelvara.oa.adapter.GroupUserAdapter;
import com.pelvara.oa.dao.Groups;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.chat.ChatDataManager;
import com.pelvara.oa.dialog.MessageConfirmDialog;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.GroupModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.net.AddUsersToGroupApi;
import com.pelvara.oa.net.DeleteGroupApi;
import com.pelvara.oa.net.DeleteUsersFromGroupApi;
import com.pelvara.oa.net.EditGroupApi;
import com.pelvara.oa.net.GetGroupInfoApi;
import com.pelvara.oa.net.LeaveChatApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.JsonUtils;
import com.pelvara.oa.views.MyGridView;
import com.pelvara.uicomp.widget.switchbutton.view.SwitchButton;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 群聊天信息页面.
 */
public class ChatGroupInfoActivity extends BaseActivity implements View.OnClickListener,
        GroupMemberRemoveListener {

	// 返回按钮
	private View backButton;

	// 标题
	TextView memberTitle;

	// 成员展示的网格
	MyGridView memberGrid;

	// 成员展示网格的适配器
	GroupUserAdapter memberAdapter;

	// 群名称展示
	TextView groupNameText;

	// 群名称行
	View nameRow;

	// 群组id
	String groupId;

	/**
	 * Read from the "target_type" extra; the value "11" hides renaming and the quit button,
	 * whoever the user is.
	 */
	String targetType;

	// 退出群组按钮
	Button quitButton;

	// 群组名称编辑按钮
	View nameItem;

	// 文件按钮
	private View filesItem;

	// 清空聊天历史按钮
	private View clearHistoryItem;

	// 聊天消息合并设置开关按钮
	SwitchButton notifySwitch;

	// 消息置顶
	SwitchButton pinSwitch;

	// 群组名称
	String name;

	// 聊天数据实体
	ChatData chatData;

	// 成员列表
	ArrayList<User> members = new ArrayList<User>();

	// 创建activity
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 加载layout
		setContentView(R.layout.activity_group_info);

		// The remaining views are looked up after setContentView, so any missing id in
		// activity_group_info fails here with a NullPointerException at the first call on that
		// view.
		enableHideKeyboardOnTouch();

		backButton = findViewById(R.id.iv_back);
		memberTitle = findViewById(R.id.title_submitgroup);
		memberTitle.setText(R.string.title_receivers_content_view);
		memberGrid = findViewById(R.id.sort_grid);
		groupNameText = findViewById(R.id.send_group_name);

		nameRow = findViewById(R.id.lay_group_name_row);

		quitButton = findViewById(R.id.btn_quit_group);
		quitButton.setOnClickListener(this);

		clearHistoryItem = findViewById(R.id.group_info_clear);
		nameItem = findViewById(R.id.lay_group_info_name);
		filesItem = findViewById(R.id.health_group_files);
		pinSwitch = findViewById(R.id.group_info_message_merge);
		notifySwitch = findViewById(R.id.group_info_notify);

		nameItem.setOnClickListener(this);
		filesItem.setOnClickListener(this);
		clearHistoryItem.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// 创建成员展示adapter
		memberAdapter = new GroupUserAdapter(this);

		// 取得群组id
		groupId = getIntent().getStringExtra("group_id");
		targetType = getIntent().getStringExtra("target_type");

		// An empty group id puts the adapter in create mode; an existing group gets member removal
		// routed back to removeMember.
		if (!TextUtils.isEmpty(groupId)) {
			memberAdapter.setCreate(false);
			memberAdapter.setListener(this);
		} else {
			memberAdapter.setCreate(true);
		}

		memberGrid.setOnTouchBlankPositionListener(new BlankPositionTouchListener(this));

		String objectId = groupId;

		// Exceptions are logged and reported, but a failure partway leaves whatever was already set on screen.
		try {

			// 根据群组id取得群组实体
			Groups qGroup = GroupModel.getInstance(this).queryById(objectId);

			// 根据群组id取得聊天数据实体
			chatData = ChatDataManager.getInstance().getChatData(groupId);

			// The screen is filled only when both the local group and its chat data exist;
			// otherwise the views keep their layout defaults and the switches get no listeners.
			if (qGroup != null && chatData != null) {
				groupNameText.setText(qGroup.getFullname());
				// The creator is whoever the group's manager id matches: that user keeps renaming
				// and can disband, while every other member loses the name row and gets a "leave"
				// label.
				if (AppSettings.getUserId(this).equals(qGroup.getManagerId())) {
					// 如果是群建立者
					quitButton.setVisibility(View.VISIBLE);
					memberAdapter.isOwer = true;
				} else {
					nameRow.setVisibility(View.INVISIBLE);
					nameItem.setEnabled(false);
					quitButton.setVisibility(View.VISIBLE);
					quitButton.setText(R.string.leave_group);
				}

				// This check comes after the owner branch so that it overrides it, clearing isOwer
				// and hiding the quit button even for the creator.
				if ("11".equals(targetType)) {
					nameRow.setVisibility(View.INVISIBLE);
					nameItem.setEnabled(false);
					memberAdapter.isOwer = false;
					quitButton.setEnabled(false);
					quitButton.setVisibility(View.INVISIBLE);
				}

				members.clear();
				// The group stores member ids as a JSON array string; each id is looked up locally
				// and added in that order, so a group with ids ["a","b"] shows "群资料(2人)".
				JSONArray memberIds = JsonUtils.parseArray(qGroup.getUserIds());
				if (memberIds.length() > 0) {
					for (int i = 0; i < memberIds.length(); i++) {
						User user = UserModel.getInstance(this).queryUserByUserId(
								memberIds.getString(i));
						members.add(user);
					}
				}
				// 设置群成员数量
				memberTitle.setText("群资料(" + members.size() + "人)");

				// 把群成员list设置给adapter
				memberAdapter.setUserList(members);
				memberGrid.setAdapter(memberAdapter);

				// Both switches are set before their listeners are attached, so showing the stored
				// state does not send an update; the notify switch shows the inverse of
				// chatData.notify.
				pinSwitch.setChecked(chatData.pinned);
				notifySwitch.setChecked(!chatData.notify);
				pinSwitch.setOnCheckedChangeListener(new PinChangeListener(this));
				notifySwitch.setOnCheckedChangeListener(new NotifyChangeListener(this));

			}
		} catch (Exception e) {
			// A failure partway leaves earlier steps applied, for example the name shown but no
			// member grid.
			Log.e("ChatGroupInfoActivity", "Failed to load group info", e);
			Toast.makeText(this, "加载群资料失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 置顶功能
	 * 
	 * @param isChecked
	 */
	void updatePinned(Boolean isChecked) {
		showLoading(getResources().getString(R.string.uploading));
		// Only the pinned value is sent; the notify value is passed as null.
		EditGroupApi api = new EditGroupApi(groupId, isChecked, null);
		new PelvaraHttpResponseHandler(this, api, new EditPinnedResponseHandler(this, isChecked));
		PelvaraRestClient.execute(api);
	}

	/**
	 * 合并消息推送功能
	 * 
	 * @param isChecked
	 */
	void updateNotify(Boolean isChecked) {
		showLoading(getResources().getString(R.string.uploading));
		// Only the notify value is sent; the pinned value is passed as null.
		EditGroupApi api = new EditGroupApi(groupId, null, isChecked);
		new PelvaraHttpResponseHandler(this, api, new EditNotifyResponseHandler(this, isChecked));
		PelvaraRestClient.execute(api);
	}

	/**
	 * 修改群组名称
	 * 
	 * @param newName
	 */
	void renameGroup(String newName) {
		// Unlike the other edits, no loading indicator is shown before this request.
		EditGroupApi api = new EditGroupApi(groupId, newName);
		new PelvaraHttpResponseHandler(this, api, new EditNameResponseHandler(this, newName));
		PelvaraRestClient.execute(api);
	}

	/**
	 * 获取群组信息
	 */
	void loadGroupInfo() {
		// The loading message reuses the uploading text even though this request only fetches
		// data.
		showLoading(getResources().getString(R.string.uploading));
		GetGroupInfoApi api = new GetGroupInfoApi(groupId);
		new PelvaraHttpResponseHandler(this, api, new GroupInfoResponseHandler(this));
		PelvaraRestClient.execute(api);
	}

	/**
	 * 解散群组
	 */
	void deleteGroup() {
		showLoading(getResources().getString(R.string.uploading));
		DeleteGroupApi api = new DeleteGroupApi(groupId);
		new PelvaraHttpResponseHandler(this, api, new DeleteGroupResponseHandler(this));
		PelvaraRestClient.execute(api);
	}

	/**
	 * 退出群聊
	 */
	void leaveGroup() {
		// Starts the request without showing a loading indicator.
		LeaveChatApi api = new LeaveChatApi(groupId);
		new PelvaraHttpResponseHandler(this, api, new LeaveChatResponseHandler(this));
		PelvaraRestClient.execute(api);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1000 marks a return from contact selection; results without extras are
		// ignored.
		if (requestCode == 1000 && data != null && data.getExtras() != null) {
			// 选择联系人后返回, 将其加入群组
			Serializable s = data.getSerializableExtra("selectedContacts");
			// The extra is cast without a check, so it must be an ArrayList of ContactsModel.
			ArrayList<ContactsModel> contactModelList = (ArrayList<ContactsModel>) s;
			ArrayList<User> mailTos = UserModel.getInstance(this).convertToUserList(contactModelList);

			if (mailTos != null) {
				// All chosen users go in one request; an empty but non-null selection still sends
				// a request with no ids.
				ArrayList<String> toIds = new ArrayList<String>();
				for (User receiver : mailTos) {
					toIds.add(receiver.getUserId());
				}

				showLoading(getResources().getString(R.string.uploading));
				AddUsersToGroupApi api = new AddUsersToGroupApi(groupId, toIds);
				new PelvaraHttpResponseHandler(this, api, new AddUsersResponseHandler(this));
				PelvaraRestClient.execute(api);
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// 聊天信息-设置-合并推送
		case R.id.group_info_notify:
			// Sends the opposite of the switch's current state.
			updateNotify(!notifySwitch.isChecked());
			break;

		// 聊天信息-设置-消息置顶
		case R.id.group_info_message_merge:
			updatePinned(!pinSwitch.isChecked());
			break;

		// 聊天信息-清空聊天记录
		case R.id.group_info_clear:
			// Clearing history only shows a message; no data is removed.
			Toast.makeText(this, R.string.dis_clear_group_chat, Toast.LENGTH_SHORT).show();
			break;

		// 聊天信息-聊天设置-群组名称设置
		case R.id.lay_group_info_name:

			// 创建一个编辑框
			EditText editName = new EditText(this);

			// 设置新群名的编辑框初始值
			if (groupNameText != null) {
				// The dialog is pre-filled with the displayed name only when that name is not
				// empty.
				String name = groupNameText.getText().toString();
				if (name != null && !TextUtils.isEmpty(name)) {
					editName.setText(name);
				}
			}

			// 新建builder
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);

			// 设置dialog的标题，显示图标，并设置编辑框
			dialog.setTitle(R.string.group_alter_title).setIcon(android.R.drawable.ic_dialog_info)
					.setView(editName)
					.setNegativeButton(getResources().getString(R.string.cancel), null);

			// 设置dialog的按钮
			dialog.setPositiveButton(getResources().getString(R.string.confirm),
					new RenameGroupDialogListener(this, editName));

			dialog.show();

			break;

		// 聊天信息-聊天设置-文件
		case R.id.health_group_files:
			Intent intent = new Intent(this, FileCenterActivity.class);
			intent.putExtra("title", getResources().getString(R.string.title_aim5251));
			// Opens the file list with type 1 and this group as its target.
			intent.putExtra("type", 1);
			intent.putExtra("targetId", groupId);
			startActivity(intent);
			break;

		// 退群
		case R.id.btn_quit_group:
			// The same confirmation text is used for both cases; only the listener differs,
			// disbanding for the creator and leaving for others.
			if (memberAdapter.isOwer) {
				new MessageConfirmDialog(this, new DisbandGroupDialogListener(this), getString(R.string.sure_to_quit_group),
						getString(R.string.confirm), getString(R.string.cancel)).show();
			} else {
				// 弹出对话框, 确认是否退群
				MessageConfirmDialog confirmDialog = new MessageConfirmDialog(this,
						new LeaveGroupDialogListener(this), getString(R.string.sure_to_quit_group),
						getString(R.string.confirm), getString(R.string.cancel));
				confirmDialog.show();
			}
			break;
		}
	}

	@Override
	public final void removeMember(User member) {

		// The member object is passed to the response handler together with the request for that
		// member's id.
		showDefaultLoading();

		// 群主将一个用户移除群聊接口
		DeleteUsersFromGroupApi api = new DeleteUsersFromGroupApi(groupId, member.getUserId());

		// 监听者处理移除群成员的返回数据
		new PelvaraHttpResponseHandler(this, api, new RemoveMemberResponseHandler(this, member));
		PelvaraRestClient.execute(api);
	}

}
