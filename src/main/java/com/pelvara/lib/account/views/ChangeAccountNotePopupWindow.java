/*
 * Shows a full-screen popup telling the user how many joined companies will now sign in with the
 * changed account or password. The constructor does all of the setup: it inflates the layout,
 * picks the message by the caller's flag, makes the confirm button dismiss the popup and makes the
 * window focusable, so the caller only has to show it.
 */
package com.pelvara.lib.account.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.activity.ChangeLoginAccountActivity;
import com.pelvara.lib.account.activity.ChangePwdActivity;
import com.pelvara.lib.sdk.utils.StringUtils;

public class ChangeAccountNotePopupWindow extends PopupWindow {
    public ChangeAccountNotePopupWindow(final Activity activity, int count, int fromFlag) {
        super(activity);
        final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.activity_change_account_popup_note_layout, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView confirmBtn = view.findViewById(R.id.complete_btn);
        TextView notifyNote = view.findViewById(R.id.notify_note);
        // The flag picks the wording, either account change or password change, and any other flag
        // leaves the layout's own text in place. In both branches only the "N家公司" part is drawn in
        // the official blue, so a count of 3 highlights "3家公司".
        if (fromFlag == ChangeLoginAccountActivity.mFromChangeAccount) {
            notifyNote.setText(StringUtils.highlight(activity.getResources().getColor(R.color.official_blue), String.format("你加入的%d家公司将使用新账号登陆", count), String.format("%d家公司", count)));
        } else if (fromFlag == ChangePwdActivity.mFromChangePwd) {
            notifyNote.setText(StringUtils.highlight(activity.getResources().getColor(R.color.official_blue), String.format("你加入的%d家公司将使用新密码登陆", count), String.format("%d家公司", count)));
        }
        confirmBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });

        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view);
        setFocusable(true);
        // A background drawable is set so that a semi-transparent colour fills the window behind
        // the note.
        setBackgroundDrawable(new ColorDrawable(0x7f000000));
    }
}
