/*
 * Displays the mail address taken from the launching intent and, once the user confirms in a
 * dialog, sends a request to delete that mail account. The back view just closes the screen, and
 * the unbind button only opens the confirmation, whose positive button is the sole path to unbind.
 * On success the request's callback ends the screen with RESULT_OK, so the caller learns of it
 * through its activity result. On failure the screen stays open and shows the server's message.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.net.DeleteEmailAccountAPI;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

/**
 * Shows the mail address bound to the account (EXTRA_EMAIL_ADDRESS) and unbinds it on request
 * (POST mail/deleteAccount, after a confirmation). On success the screen closes with RESULT_OK;
 * the settings screen then clears the address from the profile.
 */
public class EmailUnbundlingActivity extends YXActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the caller passes the address; it is read once in onCreate.
     */
    public static final String EXTRA_EMAIL_ADDRESS = "email_address";

    String emailAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_unbundling);
        // When the extra is missing, emailAddress stays null: the address field shows empty, and
        // that null is what unbind later hands to DeleteEmailAccountAPI.
        emailAddress = getIntent().getStringExtra(EXTRA_EMAIL_ADDRESS);
        ((TextView) findViewById(R.id.email_unbundling_title)).setText(R.string.email_unbinding);
        ((TextView) findViewById(R.id.email_unbundling_address)).setText(emailAddress == null ? "" : emailAddress);
        findViewById(R.id.email_unbundling_back).setOnClickListener(this);
        findViewById(R.id.email_unbundling_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.email_unbundling_back) {
            finish();
        } else if (v.getId() == R.id.email_unbundling_button) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.email_unbinding_confirm)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            unbind();
                        }
                    })
                    .show();
        }
    }

    void unbind() {
        showDefaultLoading();
        DeleteEmailAccountAPI api = new DeleteEmailAccountAPI(emailAddress);
        // The callback is attached to this api before PelvaraRestClient.execute runs it. It
        // dismisses the loading shown above first, on success and failure alike.
        new PelvaraHttpResponseHandler(this, api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                dismissProgress();
                if (ApiResults.ok(response)) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ApiResults.toastFailure(EmailUnbundlingActivity.this, response);
                }
            }
        });
        PelvaraRestClient.execute(api);
    }
}
