/*
 * Registration step where a verified user chooses a password. The next-step button runs the checks
 * in order: password not empty, password passes ScreenTextUtils.checkPassword, confirmation not
 * empty, confirmation passes the same check, and the two are equal. The first failing check shows
 * a toast and stops. When every check passes, SetPasswordApi is sent with the user's current
 * password and the new one, and the reply goes to RegisterPasswordCallback.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.oa.exception.YXException;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.SetPasswordApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;

/**
 * 注册，设置密码
 *
 */
public class RegisterStepTwoActivity extends YXActivity implements
		OnClickListener {

	EditText passwordEdit;

	private EditText confirmPasswordEdit;

	private Button confirmButton;

	YXUser user;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_setting_passwd);
		enableHideKeyboardOnTouch();

		// As in the later steps, a missing user only prints a stack trace here.
		user = (YXUser) getIntent().getSerializableExtra("verify_user");

		try {
			if (user == null) {
				throw new YXException(" oldpassword can not be empty!");
			}
		} catch (YXException e) {
			e.printStackTrace();
		}

		((TextView) findViewById(R.id.title_name_view))
				.setText(R.string.setup_passwd_);
		confirmButton = findViewById(R.id.reg_btn_next_step);
		confirmButton.setOnClickListener(this);
		passwordEdit = findViewById(R.id.register_set_passwd);

		confirmPasswordEdit = findViewById(R.id.register_set_passwd2);

		findViewById(R.id.return_layout).setOnClickListener(this);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.return_layout:
			finish();
			break;
		case R.id.reg_btn_next_step:
			// 无密码
			if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
				showToast(R.string.passwd_cannot_null);
				return;
			}

			// checkPassword returns 0 for an acceptable password. Any other value is used directly
			// as the string resource shown by showToast.
			int vp = ScreenTextUtils.checkPassword(passwordEdit.getText().toString());
			if (vp != 0) {
				showToast(vp);
				return;
			}

			if (TextUtils
					.isEmpty(confirmPasswordEdit.getText().toString())) {
				showToast(R.string.confirm_passwd_null);
				return;
			}
			vp = ScreenTextUtils.checkPassword(confirmPasswordEdit.getText().toString());
			if (vp != 0) {
				showToast(vp);
				return;
			}

			// Equality is compared only after both fields have passed on their own, so the
			// mismatch message only appears for two valid passwords.
			if (!passwordEdit.getText().toString()
					.equals(confirmPasswordEdit.getText().toString())) {
				showToast(R.string.confirm_passwd_not_match);
				return;
			}
			showDefaultLoading();

			// The user's stored password is passed as the old password, next to the newly typed
			// one.
			SetPasswordApi api = new SetPasswordApi(user.getPassword(),
					passwordEdit.getText().toString());
			new PelvaraHttpResponseHandler(this, api, new RegisterPasswordCallback(
					this));
			PelvaraRestClient.execute(api);
			break;

		default:
			break;
		}

	}
}
