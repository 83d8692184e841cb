/*
 * Shows a free-user or trial notice whose layout, texts and buttons depend on the tip type string
 * carried by a server-config tip. onCreate parses that string into the enum, inflates either the
 * admin or the customer layout, wires clicks, sizes the window and then calls updateView to fill
 * texts and choose which buttons show. Button clicks post to "freeregister/apply" or
 * "freeregister/notice"; on success the pressed button shows a success text, is disabled, and a
 * handler message sent 60 seconds later applies the same text and disabled state. show and dismiss
 * do nothing while the host activity is finishing.
 */
package com.pelvara.app.oa.work;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.work.model.ServerConfig;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Utils;

public class FreeUserTipDialog extends Dialog implements View.OnClickListener {
    /**
     * Constant names must match tip.tipType exactly, because onCreate converts the string with
     * valueOf. The two customer_ types use the customer layout, and every other type uses the
     * admin layout.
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

    /**
     * What codes for the delayed handler messages; each maps to one button in handleMessage.
     */
    private static final int REMIND_ADMIN_SUCCESS = 1000;
    private static final int BUY_FREE_REGISTER_SUCCESS = 1003;

    // 管理员文本
    private TextView titleView;
    private TextView contentView;
    // 底部提示信息
    private TextView bottomTipView;
    /**
     * Parsed from tip.tipType in onCreate, so it is null until the dialog is created.
     */
    private FreeUserTipType tipType;
    /**
     * The constructor casts the context, so it must be an Activity or a ClassCastException is
     * thrown.
     */
    private Activity activity;

    /**
     * Set only to true, in updateView, when the account has more than one company; nothing resets
     * it.
     */
    private boolean multiCompany;

    private ServerConfig.FreeUserTip tip;

    /**
     * Looked up after either layout is set, so both layouts must contain logout_btn.
     */
    private TextView logoutButton;

    public FreeUserTipDialog(Context context, ServerConfig.FreeUserTip tip){
        super (context, R.style.Theme_at_her);
        activity = (Activity) context;
        this.tip = tip;
    }

    /**
     * 0 shows the two-button row (which holds super_go_to_buy_2) and hides the single buy button;
     * any other value does the reverse. Both ids exist only in the admin layout.
     */
    private void updateButtons(int type) {
        if( type == 0 ) {
            findViewById(R.id.two_btn_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.super_to_buy_btn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.two_btn_layout).setVisibility(View.GONE);
            findViewById(R.id.super_to_buy_btn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates the dialog,
     * so handleMessage runs there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REMIND_ADMIN_SUCCESS:
                    TextView remindView = findViewById(R.id.constum_remind_btn);
                    remindView.setText(R.string.remind_success);
                    findViewById(R.id.constum_remind_btn).setEnabled(false);
                    break;
                case BUY_FREE_REGISTER_SUCCESS:
                    remindView = findViewById(R.id.super_go_to_buy_2);
                    remindView.setText(R.string.replyfor_buy_success);
                    findViewById(R.id.super_go_to_buy_2).setEnabled(false);
                    break;
            }
        }
    };
    // 申请免费试用
    private void applyFreeRegister(){
        // Only onSuccess is overridden; the request body and params are null.
        PelvaraRestClient.postWithAbsCallback(activity, "freeregister/apply", null, null, new WbgResponseCallback<WbgResponse<Void>>() {

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                // 在底部显示提示
                bottomTipView.setVisibility(View.VISIBLE);
                // admin_30 has the single buy button showing, so that button is updated; every
                // other admin type updates the second button of the two-button row.
                if(tipType.equals(FreeUserTipType.admin_30)){
                    updateButtons(1);
                    TextView remindView = findViewById(R.id.super_to_buy_btn);
                    remindView.setText(R.string.replyfor_buy_success);
                    findViewById(R.id.super_to_buy_btn).setEnabled(false);
                }else{
                    updateButtons(0);
                    TextView remindView = findViewById(R.id.super_go_to_buy_2);
                    remindView.setText(R.string.replyfor_buy_success);
                    findViewById(R.id.super_go_to_buy_2).setEnabled(false);
                }
                // 60 * 1000 ms = 60 seconds until handleMessage reapplies the success text to
                // super_go_to_buy_2.
                handler.sendEmptyMessageDelayed(BUY_FREE_REGISTER_SUCCESS, 60 * 1000);
                Toast.makeText(activity, R.string.replyfor_buy_success_tip, Toast.LENGTH_SHORT).show();
            }

        });
    }

    // 提醒超管联系购买
    private void remindAdmin(){
        // Called only from the customer layout's remind button, whose view this success callback
        // updates.
        PelvaraRestClient.postWithAbsCallback(getContext(), "freeregister/notice", null, null, new WbgResponseCallback<WbgResponse<Void>>() {

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                Toast.makeText(activity, R.string.remind_superman_success_tip, Toast.LENGTH_SHORT).show();
                TextView remindView = findViewById(R.id.constum_remind_btn);
                remindView.setText(R.string.remind_success);
                findViewById(R.id.constum_remind_btn).setEnabled(false);
                handler.sendEmptyMessageDelayed(REMIND_ADMIN_SUCCESS, 60 * 1000);
            }
        });
    }

    private void setContentText(){
        contentView.setText(tip.content);
    }

    private void showAuthenticateDialog() {
        new AuthenticateDialog(activity).show();
    }

    /**
     * Skipping dismiss while the activity is finishing leaves the window alone during teardown.
     */
    @Override
    public void dismiss(){
        if(!activity.isFinishing()){
            super.dismiss();
        }
    }

    public void updateView(){
        // E.g. a size of 2 marks multiCompany, which shows the switch-company button and aligns
        // logout to the right; a size of 1 hides switch-company and centers logout.
        if(Account.getInstance().getCompanySize() > 1){
            multiCompany = true;
        }
        // A new params object replaces the logout button's previous layout params on each call.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(multiCompany){
            findViewById(R.id.super_change_company).setVisibility(View.VISIBLE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            logoutButton.setLayoutParams(lp);
        }else{
            findViewById(R.id.super_change_company).setVisibility(View.GONE);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            logoutButton.setLayoutParams(lp);
        }

        // Admin types fill titleView and contentView, while customer types fill their own two note
        // views. admin_1 also shows the close button. admin_apply shows the bottom tip and
        // disables the single buy button.
        switch (tipType) {
            case admin_1:
                updateButtons(0);
                titleView.setText(tip.title);
                setContentText();
                findViewById(R.id.dialog_close_btn).setVisibility(View.VISIBLE);
                break;

            case admin_15_un:
                updateButtons(0);
                titleView.setText(tip.title);
                setContentText();
                break;

            case admin_15_reject:
                updateButtons(0);
                titleView.setText(tip.title);
                setContentText();
                break;

            case admin_30:
                updateButtons(1);
                titleView.setText(tip.title);
                setContentText();
                break;

            case admin_apply:
                titleView.setText(tip.title);
                setContentText();
                bottomTipView.setVisibility(View.VISIBLE);
                updateButtons(1);
                findViewById(R.id.super_to_buy_btn).setEnabled(false);
                break;

            case admin_reject_apply:
                titleView.setText(tip.title);
                setContentText();
                bottomTipView.setVisibility(View.VISIBLE);
                updateButtons(0);
                break;

            case admin_un_apply:
                titleView.setText(tip.title);
                setContentText();
                bottomTipView.setVisibility(View.VISIBLE);
                updateButtons(0);
                break;

            case customer_15:
                customerTitleView.setText(tip.title);
                customerContentView.setText(tip.content);
                break;

            case customer_30:
                customerTitleView.setText(tip.title);
                customerContentView.setText(tip.content);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; only views given this listener in onCreate reach here, and which
        // ones depends on the layout chosen.
        if(v.getId() == R.id.dialog_close_btn){
            dismiss();
        }else if(v.getId() == R.id.constum_remind_btn){
            remindAdmin();
        }else if(v.getId() == R.id.authenticate_now) {
            showAuthenticateDialog();
        }else if(v.getId() == R.id.super_to_buy_btn){
            applyFreeRegister();
        }else if(v.getId() == R.id.super_go_to_buy_2){
            applyFreeRegister();
        }else if(v.getId() == R.id.super_change_company){
            // The button is hidden when multiCompany is false, and this check guards the switch as
            // well.
            if(multiCompany){
                Account.doExchangeCompany(activity);
            }
        }else if(v.getId() == R.id.logout_btn){
            // The dialog closes before logout starts; runOnUiThread runs the logout at once on the
            // UI thread, or posts it there from another thread.
            if (isShowing()) {
                dismiss();
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Account.doLogout(activity);
                }
            });
        }
    }

    /**
     * Set only in onCreate's customer branch, so both stay null for admin types.
     */
    private TextView customerTitleView;
    private TextView customerContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);

        // An unknown tipType string makes valueOf throw IllegalArgumentException, and a null one
        // throws NullPointerException.
        tipType = FreeUserTipType.valueOf(tip.tipType);

        if(tipType.equals(FreeUserTipType.customer_15) || tipType.equals(FreeUserTipType.customer_30)){
            setContentView(R.layout.authenticate_constomer_first_layout);
            customerTitleView = findViewById(R.id.constum_note_1);
            customerContentView = findViewById(R.id.constum_note_2);
            findViewById(R.id.constum_remind_btn).setOnClickListener(this);
            findViewById(R.id.super_change_company).setOnClickListener(this);
        }else{
            setContentView(R.layout.authenticate_super_first_login_layout);
            titleView = findViewById(R.id.super_note_1);
            contentView = findViewById(R.id.super_note_2);
            bottomTipView = findViewById(R.id.bottom_tip_text);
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
        lp.width = (int) (Utils.getScreenWidth(activity) * 0.7);
        window.setAttributes(lp);
        // This runs after setCanceledOnTouchOutside(true), so the back key and outside touches do
        // not cancel the dialog.
        setCancelable(false);
        logoutButton = findViewById(R.id.logout_btn);
        logoutButton.setOnClickListener(this);
        // Runs last because it reads tipType and the views looked up above.
        updateView();
    }

    @Override
    public void show() {
        // The isShowing check keeps a second show call from reshowing the dialog, and nothing
        // shows once the activity is finishing.
        if(!activity.isFinishing() && !isShowing()){
            super.show();
        }
    }
}
