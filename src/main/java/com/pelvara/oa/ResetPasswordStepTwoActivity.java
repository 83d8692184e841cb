/*
 * Second step of a password reset: it takes the user passed in the intent as verify_user and
 * checks the new password and its confirmation on screen. It then sends that user's stored
 * password together with the new one in a SetPasswordApi request. Title, back and submit wiring
 * happen in onCreate. All validation and the request happen in onClick, and SetPasswordCallback
 * receives the outcome.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
 * @file 忘记密码第二步
 */
public class ResetPasswordStepTwoActivity extends YXActivity implements View.OnClickListener{
	private Button submitButton;

	private EditText newPasswordInput;

	private EditText confirmPasswordInput;

	private YXUser verifyUser;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password2);
		verifyUser = (YXUser) getIntent().getSerializableExtra("verify_user");
		// When verify_user is absent the exception is thrown and caught at once, so it is only
		// printed and setup continues.
		try {
			if (verifyUser == null) {
				throw new YXException(" oldpassword can not be empty!");
			}
		} catch (YXException e) {
			e.printStackTrace();
		}
		((TextView)findViewById(R.id.tv_title)).setText(R.string.activity_reset_password_title_step2);
		submitButton = findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		newPasswordInput = findViewById(R.id.et_newpassword);
		confirmPasswordInput = findViewById(R.id.et_confirm_password);
		submitButton = findViewById(R.id.btn_submit);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in order and the first failure shows its message and stops; e.g. "abc123"
		// against "abc124" passes both empty and format checks, then fails the equality test with
		// password_not_same.
		case R.id.btn_submit:{
			if(TextUtils.isEmpty(newPasswordInput.getText().toString())){
				showToast(R.string.newpassword_empty_hint);
				return;
			}
            // a non-zero result is the string resource of the message to show
            int newPasswordError = ScreenTextUtils.checkPassword(newPasswordInput.getText().toString());
            if(newPasswordError!=0){
                showToast(newPasswordError);
                return;
            }
			if(TextUtils.isEmpty(confirmPasswordInput.getText().toString())){
				showToast(R.string.confirmpassword_empty_hint);
				return;
			}
            int confirmPasswordError = ScreenTextUtils.checkPassword(confirmPasswordInput.getText().toString());
            if(confirmPasswordError!=0){
                showToast(confirmPasswordError);
                return;
            }
            if(!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())){
                showToast(R.string.password_not_same);
                return;
            }
			
			// Loading is shown only after every check has passed, right before the request is
			// built.
			showDefaultLoading();
			
			// The old password is not typed on this screen; it is read from the user object passed
			// in the intent.
			SetPasswordApi setPasswordAPI = new SetPasswordApi(verifyUser.getPassword(), newPasswordInput.getText().toString());

			// The handler is tied to this activity, the request and the callback before the
			// request is executed, and is not kept in a field.
			new PelvaraHttpResponseHandler(this, setPasswordAPI, new SetPasswordCallback(this));
			
			PelvaraRestClient.execute(setPasswordAPI);
		}
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
}
