/*
 * Edits one contact's settings: privacy, active status, a link to the details editor, and
 * deletion. The user passed in the intent is reloaded from local storage by id, and the switches
 * are set from that copy. Switch touches go to listeners that send single-property changes through
 * modifyUserProperty. All three controls are locked when the contact is the signed-in user.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.dialog.MessageConfirmDialog;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.ContactModifySingleProApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.uicomp.widget.switchbutton.view.SwitchButton;

/**
 * Description： 通讯录编辑Activity
 */
public class ContactSettingActivity extends YXActivity implements android.view.View.OnClickListener{

	/**
	 * Holds the locally stored copy loaded in onCreate, not the object passed in the intent.
	 */
	User user;
	SwitchButton privacySwitch;
	SwitchButton statusSwitch;
	private LinearLayout detailsLayout;
	private Button deleteButton;

	// 向服务器提交用户的单个属性修改
	static void modifyUserProperty(ContactSettingActivity activity, int property, String value, String userId) {
		// The loading indicator shows before the request is sent. ModifyPropertyCallback receives
		// the same property and value, so it knows which change the server answered.
		activity.showDefaultLoading();
		ContactModifySingleProApi api = new ContactModifySingleProApi(userId, property, value);
		new PelvaraHttpResponseHandler(activity, api, new ModifyPropertyCallback(activity, property, value));
		PelvaraRestClient.execute(api);
	}
	
	/**
	 * context must be an Activity, since it is cast to launch this screen for a result with
	 * request code 1001.
	 */
	public static void start(Context context, User user){
		Intent intent = new Intent(context,ContactSettingActivity.class);
		intent.putExtra("user",user);
		((Activity)context).startActivityForResult(intent, 1001);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_setting);

		user = (User)getIntent().getSerializableExtra("user");
		// Only the user id from the intent is used; the displayed state comes from the local
		// database.
		user = UserModel.getInstance(this).queryUserByUserId(user.getUserId());
		initBackButton();
		setTitleRes(R.string.title_activity_contact_setting);
		detailsLayout = findViewById(R.id.contact_setting_details_layout);
		privacySwitch = findViewById(R.id.contact_setting_privacy_switchbutton);
		statusSwitch = findViewById(R.id.contact_setting_status_switchbutton);
		deleteButton = findViewById(R.id.contact_setting_delete_user_btn);
		detailsLayout.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		privacySwitch.setOnTouchListener(new PrivacySwitchTouchListener(this));
		statusSwitch.setOnTouchListener(new StatusSwitchTouchListener(this));

		// 隐私权限
		privacySwitch.setChecked(ContactPrivacyHelper.isPrivate(user));

		// 用户状态权限
		int status = Integer.parseInt(user.getStatus());
		// Status 0 disables the switch, 1 checks it, and 2 unchecks it; other numbers leave it at
		// its default. A non-numeric status makes parseInt throw NumberFormatException.
		switch (status) {
		case 0:
			statusSwitch.setEnabled(false);
			break;
		case 1:
			statusSwitch.setChecked(true);
			break;
		case 2:
			statusSwitch.setChecked(false);
			break;
		}

		// Viewing your own account disables both switches and greys out and disables the delete
		// button.
		if (YXUser.currentUser(this).getId().equals(user.getUserId())) {
			privacySwitch.setEnabled(false);
			statusSwitch.setEnabled(false);
			deleteButton.setTextColor(getResources().getColor(R.color.gray2));
			deleteButton.setEnabled(false);
		}
	}

	@Override
	protected final void initBackButton(){
		View view = findViewById(R.id.btn_left);
		if(view!=null){
			if(view instanceof TextView){
				((TextView)view).setText(R.string.cancel);
			}
			// The back button gets the cancel label only when it is a TextView; the click listener
			// is attached either way.
			view.setOnClickListener(new SettingBackClickListener(this));
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.contact_setting_details_layout:
			UserDetailsEditActivity.start(this, user);
			break;
		case R.id.contact_setting_delete_user_btn:
			// Deletion runs only through DeleteUserDialogCallback after the user confirms in the
			// dialog.
			new MessageConfirmDialog(this, new DeleteUserDialogCallback(this), "确定删除该用户？", "删除", "取消").show();
			break;
		}
	}

}
