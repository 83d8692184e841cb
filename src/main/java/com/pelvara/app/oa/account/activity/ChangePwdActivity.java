/*
 * Lets a signed-in user set a new password. actionForResult opens the screen with the old password
 * as an extra, and onCreate hooks both password fields to a character check that runs on every
 * keystroke. The finish button calls login(), which validates both fields and then hands off to
 * profilemodifyExec to post the change. On success the keyboard is hidden and the account is
 * logged out on the UI thread; on error the progress dialog is dismissed and the server's message
 * is shown. The first time the window gains focus, a company picker pops up if the account has
 * more than one company.
 */
package com.pelvara.app.oa.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.helper.AccountHelper;
import com.pelvara.app.oa.account.model.Account;
import com.pelvara.app.oa.account.views.CompanyPopupWindow;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.HttpManager;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.ScreenUtils;
import com.pelvara.lib.statistic.StatisticsAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity{
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    /**
     * Passed to startActivityForResult by actionForResult, so the launching activity can match
     * this screen's result in its onActivityResult.
     */
    public static final int REQUEST_CODE = 3;
    public static final int RESULT_CODE = 4;
    /**
     * Taken from the launching intent and sent unchanged with the new password; this screen never
     * asks the user to type it.
     */
    private String oldPassword;
    /**
     * Lets onWindowFocusChanged show the company popup only on the first focus gain.
     */
    private boolean firstFocus = true;

    /** 来源于修改密码 */
    public static int mFromChangePwd = 1;

    /**
     * The context is cast to Activity to start this screen for a result, so passing any other kind
     * of Context throws ClassCastException.
     */
    public static void actionForResult(Context activity,String fromOldPasswordStr){
        Intent intent = new Intent(activity,ChangePwdActivity.class);
        intent.putExtra("oldPassword",fromOldPasswordStr);
        ((Activity)activity).startActivityForResult(intent, REQUEST_CODE);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		initToolbar();
        setTitle(R.string.change_password);
		findViewById(R.id.finish_btn).setOnClickListener(new FinishClickListener());

        newPasswordEdit = (EditText) findViewById(R.id.passwordnew);
        confirmPasswordEdit = (EditText)findViewById(R.id.checkpasswordnew);
        EditText userNameView = (EditText) findViewById(R.id.edittext_login_account);
        // Fills the account field from the Account singleton so the user sees which login is being
        // changed.
        userNameView.setText(Account.getInstance().getLoginAccount());

        oldPassword = getIntent().getStringExtra("oldPassword");

        // One watcher serves both fields, so a disallowed character in either one triggers the
        // same check.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 检测输入的密码是否符合规则
                checkPasswordChars(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        newPasswordEdit.addTextChangedListener(textWatcher);
        confirmPasswordEdit.addTextChangedListener(textWatcher);
        StatisticsAgent.trackInput(newPasswordEdit,"");
        StatisticsAgent.trackInput(confirmPasswordEdit,"");
	}

	private class FinishClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
            StatisticsAgent.onEvent("");
			login();
		}

	}

	/**
	 * Scans the whole current text and stops at the first character outside a-z, A-Z, 0-9 and
	 * underscore, showing a single dialog. For example, 'ab#' shows it because '#' fails all four
	 * ranges. Since this runs on every change, the dialog shows again on each later edit while the
	 * bad character is still present.
	 */
	void checkPasswordChars(CharSequence s){
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c < 'a' || c > 'z') 
					&& (c < 'A' || c > 'Z')
					&& (c < '0' || c > '9')
					&& (c != '_')) {
				new MaterialDialog.Builder(ChangePwdActivity.this)
			    .b("")
			    .c(getString(R.string.confirm))
			    .e(getString(R.string.cancel))
			    .build().show();
				
				return;
			}
		}
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can be regained many times, for example after a dialog closes; the flag limits the
        // popup to the first gain.
        if (hasFocus && firstFocus){
            firstFocus = false;
            int size = Account.getInstance().getCompanySize();
            // Only two or more companies give the user a choice, so a single company shows no
            // popup.
            if (size > 1){
                CompanyPopupWindow view = new CompanyPopupWindow(this,size,mFromChangePwd);
                view.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,0,0);
            }
        }
    }

	/**
	 * Validates the input and submits the password change, checking in order: both fields are
	 * non-empty, each passes AccountHelper.validatePassword (a non-zero return is a string
	 * resource id used as the error text), and the two values match.
	 */
	public void login(){

		String newPassword = newPasswordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();
		
		if( TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
			Toast.makeText(this, R.string.change_pwd, Toast.LENGTH_SHORT).show();
			return;
		}

		int id = AccountHelper.validatePassword(newPassword);
		if (id != 0) {
			String msg = "" + getResources().getString(id);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			return;
		}    
		
		// Each field is validated separately and the new password is checked first, so the toast
		// reports whichever field fails first.
		id = AccountHelper.validatePassword(confirmPassword);
		if (id != 0) {
			String msg = "" + getResources().getString(id);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Only matching values reach the server; for example, 'abc123' against 'abc124' shows the
		// mismatch toast instead.
		if (confirmPassword.equals(newPassword)){
			profilemodifyExec(oldPassword, newPassword);
		} else {
			Toast.makeText(this, R.string.change_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void profilemodifyExec(final String oldPassword,final String newPassword){
    	// Only the error path dismisses this dialog; on success the flow goes on to logout while
    	// it is still showing.
    	showDialog();
		JSONObject jsonObject = new JSONObject();
        // If a JSONException is thrown, the fields put so far stay in the object and the request
        // is still sent with them.
        try {
			jsonObject.put("fullname", Account.getInstance().getUserName());
			jsonObject.put("oldPassword", oldPassword);
			jsonObject.put("newPassword", newPassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpManager.post(ChangePwdActivity.this,"profile/password",null,jsonObject.toString(), new ResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> voidWbgResponse) {
                Toast.makeText(ChangePwdActivity.this,R.string.update_password_success,Toast.LENGTH_SHORT).show();
                ScreenUtils.hideKeyboard(ChangePwdActivity.this);
                // Logout goes through runOnUiThread, so it runs on the main thread whichever
                // thread delivers onSuccess.
                ChangePwdActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Account.doLogout(ChangePwdActivity.this);
                    }
                });
            }

            @Override
            public void onError(String code, String errorBody) {
                dismissDialog();
                Toast.makeText(ChangePwdActivity.this,errorBody,Toast.LENGTH_SHORT).show();
            }

        });
	}
}
