/*
 * Cancels the user's account. The user must tick agreement to the cancellation notice, then
 * confirm in a dialog; a PUT then sets the contact's status to "2" on the server. On success the
 * activity uploads pending statistics, sets result code 20, logs the account out and resets the
 * stored upgrade-reminder time to 0. The agreement text also acts as a checkbox: tapping it
 * toggles agreed and swaps its drawable, while a clickable span inside it opens the notice
 * document.
 */
package com.pelvara.lib.account.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;

/**
 * 注销账号
 */
public class LogOutActivity extends BaseActivity {
    /**
     * Starts false. Only the tap listener on the agreement text flips it, and the logout button
     * reads it before showing the confirm dialog.
     */
    boolean agreed = false;

    private void sendLogoutRequest() {
        // The body is a JSON object with "status" set to "2", sent as a PUT to api/contacts/
        // followed by the current user id.
        JsonObject obj = new JsonObject();
        obj.addProperty("status", "2");
        BaseBodyRequest req = PelvaraRestClient.put("api/contacts/" + Account.getInstance().getUserId());
        req.body(obj.toString());
        // Depends on PelvaraRestClient.put returning a PutRequest. Any other type throws
        // ClassCastException here. The tag ties the request to this activity.
        BaseRequest baseRequest = (PutRequest) req;
        baseRequest.tag(this);
        ((PutRequest) baseRequest).execute(new WbgResponseCallback<WbgResponse<Profile>>() {
            @Override
            public void onSuccess(WbgResponse<Profile> response) {
                onLogoutDone();
            }

            @Override
            public void onError(String code, String msg) {
                // On error the server message is shown and logged. agreed and the screen stay as
                // they are, so the user can confirm again.
                showToast(msg);
                PelvaraLog.log("api/contacts==" + msg);
            }
        });
    }

    /**
     * Runs in a fixed order: upload pending events, set result 20 with an empty intent, log out
     * through Account.doLogout, then write 0 as the last upgrade-reminder time.
     */
    private void onLogoutDone() {
        PelvaraAgent.uploadEvents(getApplicationContext(), true);
        setResult(20, new Intent());
        Account.doLogout(this);
        setUpgradeLastRemindTime(0);
    }

    /**
     * Cancel only dismisses the dialog. Confirm sends the request without checking agreed again;
     * the button listener has already checked it.
     */
    private void showConfirmDialog() {
        new AlertDialog.Builder(this).setTitle("确定注销账号吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendLogoutRequest();
                    }
                })
                .create().show();
    }

    /**
     * Static, and uses App.context, so it needs no activity instance. commit() writes the value to
     * the "upgrade_shared_preferences" file synchronously on the calling thread.
     */
    public static void setUpgradeLastRemindTime(long lastRemindTime) {
        SharedPreferences sharedPreferences = App.context.getSharedPreferences(
                "upgrade_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("com_pelvara_oa_upgrade_last_remind_time", lastRemindTime).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        initToolbar();
        setTitle(R.string.auth_logout);
        findViewById(R.id.tvLogOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only after the user has ticked the agreement; otherwise a toast
                // asks them to agree first.
                if (agreed) {
                    showConfirmDialog();
                } else {
                    showToast("请先同意《注销须知》");
                }
            }
        });
        final TextView tvLogOutDoc = findViewById(R.id.tvLogOutDoc);
                    SpannableStringBuilder sBuilder = new SpannableStringBuilder();
                    String agree = "已阅读并同意";
                    String doc = "《注销须知》";
                    sBuilder.append(agree).append(doc);
                    // The span covers only the document title. Both parts are 6 characters, so the
                    // clickable range is characters 6 to 12 of the combined text.
                    sBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            Intent intent = new Intent(LogOutActivity.this, LogOutDocActivity.class);
                            startActivity(intent);
                        }
                    }, agree.length(), agree.length() + doc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Colors the same 6-to-12 range, so exactly the clickable part looks like a
                    // link.
                    sBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_normal)), agree.length(), agree.length() + doc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvLogOutDoc.setText(sBuilder);
                    // LinkMovementMethod lets the ClickableSpan respond to taps. Toggling
                    // agreement is handled by the view's own click listener below.
                    tvLogOutDoc.setMovementMethod(LinkMovementMethod.getInstance());
                    tvLogOutDoc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap flips agreed and shows login_cb_sel when it is true or
                            // login_cb_normal when false, at the start side of the text.
                            agreed = !agreed;
                            if (agreed) {
                                tvLogOutDoc.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.login_cb_sel, 0, 0, 0);
                            } else {
                                tvLogOutDoc.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.login_cb_normal, 0, 0, 0);
                            }
                        }
                    });
    }
}
