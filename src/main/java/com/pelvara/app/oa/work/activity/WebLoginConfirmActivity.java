/*
 * Confirms a web login begun by scanning a QR code, using the qrId passed in the intent. On
 * creation an empty qrId closes the screen. Otherwise the id is posted to the scan endpoint. The
 * cancel and confirm buttons are wired only after that scan call succeeds, so before then tapping
 * them does nothing. Confirm sends the same id with PUT and closes on success. A failed scan shows
 * the message and closes, while a failed confirm shows the message and stays open for another try.
 */
package com.pelvara.app.oa.work.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.utils.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WEB登录确认
 */
public class WebLoginConfirmActivity extends BaseActivity {

    @BindView(R.id.btn_cancel)
    TextView btnCancel;
    @BindView(R.id.btn_confirm)
    TextView btnConfirm;

    /**
     * Set once in onCreate and sent as {"qrId": ...} in both the scan and the confirm body.
     */
    private String qrId;

    /**
     * On error the screen stays open and the buttons remain wired, so the user can tap confirm
     * again. The dialog opened here is dismissed in onFinish.
     */
    private void confirmLogin() {
        showDialog();
        JSONObject object = new JSONObject();
        try {
            object.put("qrId", qrId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseBodyRequest baseRequest = PelvaraRestClient.put("auth/qrcode/confirm")
                .body(object.toString());
        baseRequest.execute(new WbgResponseCallback<WbgResponse<Boolean>>() {
            @Override
            public void onSuccess(WbgResponse<Boolean> response) {
                App.showToast("登录成功");
                finish();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                App.showToast(errorMsg);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * Success does nothing but enable the buttons. Failure closes the screen, since there is no
     * scan to confirm.
     */
    private void scanQrCode() {
        showDialog();
        JSONObject object = new JSONObject();
        try {
            object.put("qrId", qrId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseBodyRequest baseRequest = PelvaraRestClient.post("auth/qrcode/scan")
                .body(object.toString());
        baseRequest.execute(new WbgResponseCallback<WbgResponse<Boolean>>() {
            @Override
            public void onSuccess(WbgResponse<Boolean> response) {
                bindClickListeners();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                App.showToast(errorMsg);
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * Called only from the scan success callback.
     */
    private void bindClickListeners() {
        btnCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        btnConfirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                confirmLogin();
            }
        });
    }

    /**
     * Replaces the toolbar navigation icon with a close icon that simply finishes the screen.
     */
    @Override
    protected void initToolbar() {
        super.initToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_login_confirm);
        initToolbar();
        ButterKnife.bind(this);

        qrId = getIntent().getStringExtra("qrId");
        // TextUtils.isEmpty is true for both null and "". The return keeps scanQrCode from running
        // after finish.
        if (TextUtils.isEmpty(qrId)) {
            finish();
            return;
        }
        scanQrCode();
    }
}
