/*
 * Centered, non-cancelable dialog that shows a title, a detail text and one of two button setups
 * for a feature. The apply setup offers a "later" button and a button that opens MailApplyActivity
 * for the feature. The remind setup has a single button that sends a request reminding the super
 * admin. Views are bound in onCreate, so the chained setTitleText, setDetailText and setupButtons
 * only work once the dialog has been created, for example after show().
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.activity.MailApplyActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

public class EmailGuideDialog extends Dialog {

    private Context context;
    /**
     * Codes compared with setupButtons' type argument. They are static and not final, so changing
     * one changes the branch every instance takes. A type equal to neither leaves the buttons as
     * the layout defines them.
     */
    public static int applyType = 2;
    public static int remindType = 1;

    @BindView(R.id.guide_title)
    TextView title;
    @BindView(R.id.guide_detail)
    TextView detail;
    @BindView(R.id.close_guide_dialog)
    ImageView closeButton;
    @BindView(R.id.guide_btn_1)
    Button btn_1;
    @BindView(R.id.guide_btn_2)
    Button btn_2;
    @BindView(R.id.guide_btn_3)
    Button btn_3;
    @BindView(R.id.guide_btns)
    View btn_group;

    public EmailGuideDialog(Context context) {
        super(context, R.style.myalertdialog);
        // Kept for starting MailApplyActivity and for the toasts in remindSuperAdmin.
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_guide_dialog_layout_email);
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // Must follow setContentView, because the generated binder looks the views up in the
        // dialog's content.
        ButterKnife.bind(this);

        // With both calls, back presses and outside taps do nothing, so only the close icon or a
        // button closes the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public EmailGuideDialog setTitleText(String text) {
        title.setText(text);
        return this;
    }

    public EmailGuideDialog setDetailText(String text) {
        detail.setText(text);
        return this;
    }

    public EmailGuideDialog setupButtons(final String feature, final int type) {
        // Apply setup: the button group is shown with btn_1 hidden, btn_2 closes the dialog, and
        // btn_3 opens the apply screen for the feature and then closes the dialog.
        if (type == applyType) {
            btn_group.setVisibility(View.VISIBLE);
            btn_1.setVisibility(View.GONE);
            btn_2.setText(R.string.do_it_later);
            btn_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            btn_2.setVisibility(View.VISIBLE);
            btn_3.setText(R.string.application_for_open);
            btn_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MailApplyActivity.actionStart(context, feature);
                    dismiss();
                }
            });
            btn_3.setVisibility(View.VISIBLE);
        } else if (type == remindType) {
            btn_group.setVisibility(View.GONE);
            btn_1.setVisibility(View.VISIBLE);
            btn_1.setText(R.string.remind_super_admin);
            btn_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remindSuperAdmin(feature);
                }
            });
        }
        return this;
    }

    private void remindSuperAdmin(String feature) {
        // Disabled so the reminder cannot be sent twice while the request runs. It is re-enabled
        // on error or on a response that is not "true" (e.g. "false").
        btn_1.setEnabled(false);
        // The feature is appended to the query string as given.
        String url = "feature/remindsuper?feature=" + feature;

        PelvaraRestClient.getWithCallbacks(context, url, null, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void dispatchResult(String identify, Object object) {
                super.dispatchResult(identify, object);
                // Boolean.valueOf is true only for the text "true", ignoring case, so any other
                // response counts as a failure. On success the button stays disabled and shows the
                // success text.
                if (Boolean.valueOf(object.toString()))
                    btn_1.setText(R.string.remind_success);
                else {
                    Toast.makeText(EmailGuideDialog.this.context, EmailGuideDialog.this.context.getResources().getString(R.string.remind_failed), Toast.LENGTH_SHORT).show();
                    btn_1.setEnabled(true);
                }
            }
        },new PelvaraRestClient.FailCallBack(){

            @Override
            public void onFail(Context context, int errorCode, String errorType, String errorMsg) {
                Toast.makeText(EmailGuideDialog.this.context, EmailGuideDialog.this.context.getResources().getString(R.string.remind_failed), Toast.LENGTH_SHORT).show();
                btn_1.setEnabled(true);
            }
        });
    }
}
