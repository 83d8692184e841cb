/*
 * Modal dialog that tells a free-tier user about their account state. onCreate parses the server's
 * tip.tipType into FreeUserTipType and picks a customer or admin layout. It then wires the clicks
 * and calls updateView, which fills the title and content and picks the button arrangement for
 * that type. Clicks call the freeregister endpoints through HttpManager, switch company, log out
 * or open AuthenticateDialog. After a successful request the pressed button is disabled, and a
 * Handler message sets the same success state again 60 seconds later.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.model.Account;
import com.pelvara.app.oa.work.model.ServerConfig;
import com.pelvara.lib.sdk.net.http.HttpCallback;
import com.pelvara.lib.sdk.net.http.HttpManager;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.ScreenUtils;

/**
 * 管理员和普通员工特权
 */
public class FreeUserTipDialog extends Dialog implements View.OnClickListener {

    /**
     * Set to true in updateView when the account has more than one company. Nothing here sets it
     * back to false.
     */
    private boolean canChangeCompany;

    /**
     * Constant names must match tip.tipType exactly, because onCreate uses valueOf. customer_15
     * and customer_30 select the customer layout; every other constant selects the admin layout.
     */
    public enum FreeUserTipType {
        admin_1,
        admin_15_un,
        admin_15_reject,
        admin_30,
        admin_apply,
        admin_reject_apply,
        admin_un_apply,
        customer_15,
        customer_30
    }

    private TextView bottomTipText;
    private TextView superNote1;
    private TextView superNote2;

    /**
     * These two are only found in the customer layout, while superNote1, superNote2 and
     * bottomTipText are only found in the admin layout. updateView's switch relies on the
     * type-to-layout pairing made in onCreate.
     */
    private TextView constumNote1;
    private TextView constumNote2;

    private TextView logoutBtn;

    private Activity activity;

    private FreeUserTipType tipType;

    private ServerConfig.FreeUserTip tip;

    /**
     * 1000 is posted by remindSuperman and 1003 by applyFreeRegister, each 60000 ms after success.
     * Both reapply the success text and the disabled state to the button that was pressed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    ((TextView) findViewById(R.id.constum_remind_btn)).setText(R.string.remind_success);
                    findViewById(R.id.constum_remind_btn).setEnabled(false);
                    break;
                case 1003:
                    ((TextView) findViewById(R.id.super_go_to_buy_2)).setText(R.string.replyfor_buy_success);
                    findViewById(R.id.super_go_to_buy_2).setEnabled(false);
                    break;
                default:
                    break;
            }
        }
    };

    public FreeUserTipDialog(Context context, ServerConfig.FreeUserTip tip) {
        super(context, R.style.Theme_at_her);
        // The context must be an Activity, or this cast throws. show, dismiss and logout depend on
        // it.
        activity = (Activity) context;
        this.tip = tip;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        // valueOf throws for a type string with no matching constant.
        tipType = FreeUserTipType.valueOf(tip.tipType);
        if (tipType.equals(FreeUserTipType.customer_15) || tipType.equals(FreeUserTipType.customer_30)) {
            setContentView(R.layout.authenticate_constomer_first_layout);
            constumNote1 = (TextView) findViewById(R.id.constum_note_1);
            constumNote2 = (TextView) findViewById(R.id.constum_note_2);
            findViewById(R.id.constum_remind_btn).setOnClickListener(this);
            // super_change_company and logout_btn are looked up in both layouts, so each layout
            // must contain them.
            findViewById(R.id.super_change_company).setOnClickListener(this);
        } else {
            setContentView(R.layout.authenticate_super_first_login_layout);

            superNote1 = (TextView) findViewById(R.id.super_note_1);
            superNote2 = (TextView) findViewById(R.id.super_note_2);
            bottomTipText = (TextView) findViewById(R.id.bottom_tip_text);

            findViewById(R.id.super_to_buy_btn).setOnClickListener(this);
            findViewById(R.id.super_change_company).setOnClickListener(this);
            findViewById(R.id.super_go_to_buy_2).setOnClickListener(this);
            findViewById(R.id.authenticate_now).setOnClickListener(this);
            findViewById(R.id.dialog_close_btn).setOnClickListener(this);
        }

        Window window = getWindow();
        window.setWindowAnimations(0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Width is 90% of the screen. For example, a 1080 px wide screen gives (int) 972.0 = 972
        // px.
        lp.width = (int) (ScreenUtils.getScreenWidth((Context) activity) * 0.90);
        window.setAttributes(lp);
        // Because this comes after setCanceledOnTouchOutside(true), neither back nor an outside
        // tap closes the dialog; only its buttons do.
        setCancelable(false);

        logoutBtn = (TextView) findViewById(R.id.logout_btn);
        logoutBtn.setOnClickListener(this);

        updateView();
    }

    private void setButtonLayout(int type) {
        // 0：显示两个按钮的布局；其他：只显示购买按钮
        if (type == 0) {
            findViewById(R.id.two_btn_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.super_to_buy_btn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.two_btn_layout).setVisibility(View.GONE);
            findViewById(R.id.super_to_buy_btn).setVisibility(View.VISIBLE);
        }
    }

    private void showContent() {
        superNote2.setText(tip.content);
    }

    /**
     * Needs tipType and the views from onCreate, so calling it before the dialog is created fails.
     */
    public void updateView() {

        if (Account.getInstance().getCompanySize() > 1) {
            canChangeCompany = true;
        }

        if (canChangeCompany) {
            findViewById(R.id.super_change_company).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.super_change_company).setVisibility(View.GONE);
        }

        // admin_30 and admin_apply show only the single buy button, and admin_apply also disables
        // it. The other admin types show the two-button layout; admin_1 also shows the close
        // button. The three apply types show the bottom tip. The customer types only fill the two
        // customer notes.
        switch (tipType) {
            case admin_15_un:
                setButtonLayout(0);
                superNote1.setText(tip.title);
                showContent();
                break;

            case admin_1:
                setButtonLayout(0);
                findViewById(R.id.dialog_close_btn);
                superNote1.setText(tip.title);
                showContent();
                findViewById(R.id.dialog_close_btn).setVisibility(View.VISIBLE);
                break;

            case admin_15_reject:
                setButtonLayout(0);
                superNote1.setText(tip.title);
                showContent();
                break;

            case admin_30:
                setButtonLayout(1);
                superNote1.setText(tip.title);
                showContent();
                break;

            case admin_apply:
                superNote1.setText(tip.title);
                showContent();
                bottomTipText.setVisibility(View.VISIBLE);
                setButtonLayout(1);
                findViewById(R.id.super_to_buy_btn).setEnabled(false);
                break;

            case admin_reject_apply:
                superNote1.setText(tip.title);
                showContent();
                bottomTipText.setVisibility(View.VISIBLE);
                setButtonLayout(0);
                break;

            case admin_un_apply:
                superNote1.setText(tip.title);
                showContent();
                bottomTipText.setVisibility(View.VISIBLE);
                setButtonLayout(0);
                break;

            case customer_15:
                constumNote1.setText(tip.title);
                constumNote2.setText(tip.content);
                break;

            case customer_30:
                constumNote1.setText(tip.title);
                constumNote2.setText(tip.content);
                break;

            default:
                break;
        }
    }

    @Override
    public void show() {
        // Skips showing over a finishing activity and skips a second show while already visible.
        if (!activity.isFinishing() && !isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // While the activity is finishing, this call does nothing.
        if (!activity.isFinishing()) {
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.constum_remind_btn:
                remindSuperman();
                break;

            case R.id.super_change_company:
                // The button is hidden when switching is not possible; this check also covers a
                // click that reaches here anyway.
                if (canChangeCompany){
                    Account.doExchangeCompany(activity);
                }
                break;

            case R.id.logout_btn:
                // The dialog closes first, then the logout runs on the UI thread; runOnUiThread
                // runs it at once if already on that thread.
                if (isShowing()) {
                    dismiss();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Account.doLogout(activity);
                    }
                });
                break;
            case R.id.dialog_close_btn:
                dismiss();
                break;

            case R.id.authenticate_now:
                showAuthenticateDialog();
                break;

            // Both buy buttons send the same request; onSuccess decides from tipType which button
            // to update.
            case R.id.super_go_to_buy_2:
                applyFreeRegister();
                break;

            case R.id.super_to_buy_btn:
                applyFreeRegister();
                break;

        }


    }

    private void applyFreeRegister() {
        // Only onSuccess is overridden, so this dialog changes nothing unless the request
        // succeeds, and the button stays enabled.
        HttpManager.request(activity, "freeregister/apply", null, null, new HttpCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                bottomTipText.setVisibility(View.VISIBLE);
                // admin_30 uses the single buy button. Every other admin type uses the second
                // button of the two-button layout.
                if (tipType.equals(FreeUserTipType.admin_30)) {
                    setButtonLayout(1);
                    ((TextView) findViewById(R.id.super_to_buy_btn)).setText(R.string.replyfor_buy_success);
                    findViewById(R.id.super_to_buy_btn).setEnabled(false);
                } else {
                    setButtonLayout(0);
                    ((TextView) findViewById(R.id.super_go_to_buy_2)).setText(R.string.replyfor_buy_success);
                    findViewById(R.id.super_go_to_buy_2).setEnabled(false);
                }
                handler.sendEmptyMessageDelayed(1003, 60 * 1000);
                Toast.makeText(activity, R.string.replyfor_buy_success_tip, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void remindSuperman() {
        // The request uses getContext(), while the toast uses the stored activity.
        HttpManager.request(getContext(), "freeregister/notice", null, null, new HttpCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                Toast.makeText(activity, R.string.remind_superman_success_tip, Toast.LENGTH_SHORT).show();
                ((TextView) findViewById(R.id.constum_remind_btn)).setText(R.string.remind_success);
                findViewById(R.id.constum_remind_btn).setEnabled(false);
                handler.sendEmptyMessageDelayed(1000, 60 * 1000);
            }
        });
    }

    private void showAuthenticateDialog() {
        // Each click creates and shows a new AuthenticateDialog instance.
        new AuthenticateDialog(activity).show();
    }
}
