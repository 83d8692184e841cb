/*
 * Entry screen for HR features, which first asks the server whether the feature is enabled. If the
 * reply says it is not, the screen opens a hybrid web page with the access token in the URL and
 * the user id in a map, then closes itself. If the feature is on, or the request fails, setupViews
 * binds the views and decides whether the salary and attendance buttons show. The salary button
 * opens a password dialog, and a successful check opens the payslip web page. The attendance
 * button runs a check request before opening the attendance screen.
 */
package com.pelvara.app.oa.hrm;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HrmMainActivity extends BaseActivity {

    /**
     * Built once in setupViews and shown by navSalary; null until the feature check has answered.
     */
    private MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrm_main_layout);

        showDialog();
        PelvaraRestClient.getWithCallbacks(this, "feature/featureopen/2", null, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String url, JSONObject obj) {
                // The progress dialog from onCreate is closed both here and in the failure
                // callback, since each path ends the wait.
                dismissDialog();
                super.onSuccessObject(url, obj);
                /**
                 * open 是否开通 false-未开通
                 */
                if (!JsonHelp.getBoolean(obj, "open")) {
                    // Keeps the account's base address, appends the page path, and adds the access
                    // token as "at" plus colour parameters; appendQueryParameter encodes the "#"
                    // in the colour values.
                    Uri uri = Uri.parse(Account.getInstance().getSslHttpUrl()).buildUpon()
                            .appendEncodedPath("web-static/module/hrmFeatureIndex.html")
                            .appendQueryParameter("at", Account.getInstance().getAccessToken())
                            .appendQueryParameter("bgColor", "#5D75DB")
                            .appendQueryParameter("textColor", "#FFFFFF").build();
                    Map<String, String> map = new HashMap<>();
                    map.put("HZUID", SecurePref.getInstance().getUid());
                    HybridActivity.runActivity(HrmMainActivity.this, "人事管理", uri.toString(), map);
                    // finish removes this screen, so going back from the web page does not return
                    // here.
                    finish();
                } else {
                    setupViews(true);
                }
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int statusCode, String code, String error) {
                dismissDialog();
                // A failed check still shows the screen, but with the salary and attendance
                // buttons hidden.
                setupViews(false);
            }
        });

    }

    @Override
    protected boolean shouldShowToolbarElevation() {
        return false;
    }

    private void setupViews(boolean hrmFundSalaryMenuOpen) {
        // Binding happens here instead of in onCreate, so the click handlers only react after the
        // feature check has answered.
        ButterKnife.bind(this);
        initToolbar();
        setTitle("人事管理");

        findViewById(R.id.salary_btn).setVisibility(hrmFundSalaryMenuOpen ? View.VISIBLE : View.GONE);
        findViewById(R.id.attendance_btn).setVisibility(hrmFundSalaryMenuOpen ? View.VISIBLE : View.GONE);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(HrmMainActivity.this);
        builder.title("查看工资条");
        // Masks the typed text as a password.
        builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.positiveText("确定");
        builder.negativeText("取消");
        // Cancelling clears the typed password, so it is not prefilled the next time the dialog
        // opens.
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (dialog.getInputEditText() != null) {
                    dialog.getInputEditText().setText("");
                }
            }
        });
        // Passing false disallows empty input, so the positive button stays disabled until
        // something is typed.
        builder.input("请输入易协作密码", "", false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull final MaterialDialog dialog, CharSequence input) {
                JSONObject body = new JSONObject();
                JsonHelp.put(body, "password", input);
                showDialog();
                PelvaraRestClient.postWithAbsCallback(this, "user/passwordauth", null, body.toString(), new WbgResponseCallback<WbgResponse<Void>>() {

                    @Override
                    public void onError(String errorCode, String message) {
                        super.onError(errorCode, message);
                        // Shows the server's message; the progress dialog is closed in onFinish.
                        App.showToast(message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        // Here dialog is the onInput parameter, the password dialog itself;
                        // clearing it keeps the password out of the field after a successful
                        // check.
                        if (dialog.getInputEditText() != null) {
                            dialog.getInputEditText().setText("");
                        }
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("HZUID", SecurePref.getInstance().getUid());
                        headers.put("access_token", Account.getInstance().getAccessToken());
                        // Only the address differs between production and test; both launches pass
                        // the same title, colour query and HZUID and access_token map.
                        if (NetConstants.isProduction()){
                            HybridActivity.runActivity(HrmMainActivity.this,  "工资条", "https://mobile.hr-portal.example/app/Hrm/index.html?bgColor=%235D75DB&textColor=%23ffffff", headers);
                        }else {
                            HybridActivity.runActivity(HrmMainActivity.this,  "工资条", "http://test01.mobile.hr-portal.example/app/Hrm/?bgColor=%235D75DB&textColor=%23ffffff", headers);
                        }
                    }
                });
            }
        });
        dialog = builder.build();
    }

    @OnClick(R.id.attendance_btn)
    public void navAttendance() {
        Map<String,String> map=new HashMap<>();
        // Sends "0" for both month and year; the reply body is not read, only whether the call
        // succeeds and its error code.
        map.put("attendanceMonth","0");
        map.put("attendanceYear","0");
        PelvaraRestClient.getWithCallbacks(this, "hrm/attendance/exception",map, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String url, JSONObject obj) {
                super.onSuccessObject(url, obj);
                // Passes the account's HRM admin flag through to the attendance screen.
                HrmAttendanceActivity.navHrmAttendanceActivity(HrmMainActivity.this,Account.getInstance().isHrmAdmin());
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int statusCode, String code, String error) {
                // Every failure code except 40011 still opens the attendance screen; 40011 stops
                // navigation and shows the server's error text instead.
                if(!TextUtils.equals(code,"40011")) {
                    HrmAttendanceActivity.navHrmAttendanceActivity(HrmMainActivity.this, Account.getInstance().isHrmAdmin());
                }else {
                    App.showToast(error);
                }
            }
        });

    }

    @OnClick(R.id.salary_btn)
    public void navSalary() {
        // Does nothing before setupViews has built the dialog or while it is already showing, so
        // repeated taps do not show it twice.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
}
