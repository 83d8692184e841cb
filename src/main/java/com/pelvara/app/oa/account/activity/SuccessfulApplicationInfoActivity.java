/*
 * Shows the details of a submitted account application and lets the applicant remind the
 * organization's administrator. All values come from the launching intent's extras. fullName,
 * jobTitle and organizationName fall back to "未填写" when empty, and loginAccount is shown as given.
 * The remind button sends organizationId and fullName to openaccount/noticeadmin behind a progress
 * dialog and reports the outcome with a toast.
 */
package com.pelvara.app.oa.account.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.HttpHelper;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import java.util.HashMap;

/**
 * 提交申请成功后生成的信息界面
 */
public class SuccessfulApplicationInfoActivity extends BaseActivity {
	private TextView corporationNameText = null; // 企业名称
	private TextView loginAccountText = null; // 登录账号
	private TextView userNameText = null; // 用户姓名
	private TextView userPositionText = null; // 职位
	private Bundle extras = null; // 从前面activity接过来的参数
	private String organizationId ;//公司id
	private String fullName;//用户名
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_successful_application_info);
		initToolbar();
		initViews();
		showUserInfo();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		// The extras are read before any view work; the two fields kept here later become the
		// request's tenantId and user.
		extras = getIntent().getExtras();
		organizationId = extras.getString("organizationId");
		fullName = extras.getString("fullName");
		corporationNameText = (TextView) findViewById(R.id.tv_corporation_name);
		loginAccountText = (TextView) findViewById(R.id.tv_login_account);
		userNameText = (TextView) findViewById(R.id.tv_user_name);
		userPositionText = (TextView) findViewById(R.id.tv_user_position);
		
		findViewById(R.id.btn_remind_admin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeAdmin();
			}
		});
	}
	
	private void noticeAdmin() {
		// Without both values no request is made, and the check is only logged, so the button
		// appears to do nothing.
		if(TextUtils.isEmpty(organizationId) || TextUtils.isEmpty(fullName)){
			Logger.log("SuccessfulApplicationInfoActivity", "公司id和用户名不能为空");
			return;
		}
		// The dialog opened here is closed only in onFinish below; neither onSuccess nor onError
		// closes it.
		showDialog(getResources().getString(R.string.please_wait));
		HashMap<String, String> params = new HashMap<>();
		params.put("tenantId", organizationId);
		params.put("user", fullName);
		HttpHelper.request(this, "openaccount/noticeadmin", params, new ResponseCallback<WbgResponse<Void>>() {
			@Override
			public void onSuccess(WbgResponse<Void> voidWbgResponse) {
				String message = getResources().getString(R.string.remind_admin_success);
				Toast mToast = Toast.makeText(SuccessfulApplicationInfoActivity.this, message, Toast.LENGTH_SHORT);
				// The success toast is centered on screen, unlike the error toast, which keeps the
				// default position.
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
			}

			@Override
			public void onError(String errorCode, String message) {
				// Shows the server's message as it is.
				Toast.makeText(SuccessfulApplicationInfoActivity.this, message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				dismissDialog();
			}
		});
	}

	/**
	 * 为各项赋值
	 */
	private void showUserInfo() {
		// Reads the extras again by key rather than using the fields; fullName comes from the same
		// key in both places, so the name shown matches the name sent.
		if (!TextUtils.isEmpty(extras.getString("fullName"))) {
			userNameText.setText(extras.getString("fullName"));
		}else {
			userNameText.setText("未填写");
		}
		if (!TextUtils.isEmpty(extras.getString("jobTitle"))) {
			userPositionText.setText(extras.getString("jobTitle"));
		}else {
			userPositionText.setText("未填写");
		}
		if (!TextUtils.isEmpty(extras.getString("organizationName"))) {
			corporationNameText.setText(extras.getString("organizationName"));
		} else {
			corporationNameText.setText("未填写");
		}
		// No fallback here, unlike the three fields above: a missing key leaves the text empty.
		loginAccountText.setText(extras.getString("loginAccount"));
	}
}
