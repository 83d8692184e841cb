/*
 * Shows a centered dialog telling the user to finish company verification on a web admin page,
 * with the page address highlighted, and closes only through its confirm button. The constructor
 * sizes and places the window, and onCreate inflates the layout, fills the note and wires the
 * button.
 */
package com.pelvara.app.oa.work;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

public class AuthenticateDialog extends Dialog{

    public AuthenticateDialog(Context context){
        super(context, R.style.Theme_at_her);

        Window window = getWindow();
        window.setWindowAnimations(0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Width is 70% of the screen width, truncated to int; e.g. a 1080px screen gives a 756px
        // wide dialog.
        lp.width = (int) (Utils.getScreenWidth(context) * 0.7);
        window.setAttributes(lp);
        setCancelable(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.authenticate_go_to_web_layout);
        // This runs after setCanceledOnTouchOutside(true), so neither the back key nor an outside
        // touch cancels the dialog.
        setCancelable(false);
        TextView note = findViewById(R.id.go_to_web_note);
        String text = "请使用电脑网页访问【管理后台】www.office-portal.example/admin完成企业认证";
        // 高亮显示网址部分
        note.setText(StringUtils.highlight(-14115856, text, "www.office-portal.example/admin"));
        // Dismissing here is the only way this dialog closes.
        findViewById(R.id.confirm_btn).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                dismiss();
            }
        });
    }
}
