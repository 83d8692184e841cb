/*
 * A click shows a confirmation dialog on the adapter's mContext. Confirming hands the captured
 * message to the adapter's sendListener to resend, and cancelling just closes the dialog.
 */
package com.pelvara.oa.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.pelvara.oa.model.ChatMessage;

/**
 * The failure mark of an own message offers to send it again.
 */
public class ResendClickListener implements View.OnClickListener {

    private final ChatDetailAdapter adapter;
    private final ChatMessage message;

    public ResendClickListener(ChatDetailAdapter adapter, ChatMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(adapter.mContext)
                .setMessage("重发该消息？")
                .setPositiveButton("重发", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // sendListener is read when the button is pressed, not when the listener
                        // is built, so it must be set before the user can confirm.
                        adapter.sendListener.resendMessage(message);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
