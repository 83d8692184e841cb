/*
 * Shows the outcome of a sign-in as a dialog that onCreate builds from a layout and fills with the
 * values given to the constructor. The sign type picks the icon and whether the caller's status
 * text or a fixed failure text appears. The help entry, once shown, closes the dialog and opens a
 * help page in WebActivity; the close icon and the acknowledge button only close it.
 */
package com.pelvara.app.oa.attendance.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.webactivity.WebActivity;

/**
 * 签到后显示的弹窗
 */
public class MySigninMesgDialog extends Dialog implements android.view.View.OnClickListener {

    private TextView statusView;
    private TextView messageView;
    private ImageView signIcon;
    /**
     * 0, 1 and 2 each pick an icon; any other value leaves the icon and the status view as the
     * layout defines them.
     */
    private int signType;
    private String statusText;
    private String messageText;
    private Context context;
    private boolean showAdminEntry;

    public MySigninMesgDialog(Context context, String statusText, String messageText, int signType, boolean showAdminEntry) {
        super(context, R.style.myalertdialog);
        this.signType = signType;
        this.statusText = statusText;
        this.messageText = messageText;
        this.context = context;
        this.showAdminEntry = showAdminEntry;
    }

    /**
     * Uses the views found in onCreate, so it must run after them or it hits null views; the
     * message text is set for every sign type, unknown ones included.
     */
    private void refreshSignView() {
        switch (signType) {
            case 0:
                signIcon.setBackgroundResource(R.drawable.sign_ok);
                statusView.setText(statusText);
                break;
            case 1:
                signIcon.setBackgroundResource(R.drawable.sign_error);
                statusView.setText(statusText);
                break;
            case 2:
                signIcon.setBackgroundResource(R.drawable.sign_failed);
                statusView.setText("打卡失败");
                // Only the failure case can reveal the help entry, and only when the constructor
                // flag is set.
                if (showAdminEntry) {
                    findViewById(R.id.rl_setadmin).setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        messageView.setText(messageText);
    }

    private void bindClickListeners() {
        findViewById(R.id.rl_setadmin).setOnClickListener(this);
        findViewById(R.id.tv_i_known).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_setadmin) {
            // The page address is the base from AttendanceNetUtils with /help.html appended; the
            // context given to the constructor starts the activity after dismissal.
            String helpUrl = AttendanceNetUtils.getKaoqinH5Url() + "/help.html";
            dismiss();
            WebActivity.runActivity(context, new WebActivity.Params(helpUrl));
        } else if (v.getId() == R.id.tv_i_known || v.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kaoqin_signin_dialog_layout);
        this.statusView = findViewById(R.id.tv_status);
        this.messageView = findViewById(R.id.tv_mesg);
        this.signIcon = findViewById(R.id.iv_sing_icon);
        bindClickListeners();
        refreshSignView();
    }
}
