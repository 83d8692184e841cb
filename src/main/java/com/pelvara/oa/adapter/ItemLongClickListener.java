/*
 * Long-press handler for one chat message. It builds a menu whose items depend on whether
 * contentType is 0, then maps the chosen index back to a fixed action code, so copy, forward and
 * delete use the same codes in both menus.
 */
package com.pelvara.oa.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.pelvara.oa.model.ChatMessage;

/**
 * A long press on a message offers copy (text only), forward and delete.
 */
public class ItemLongClickListener implements View.OnLongClickListener {

    private final ChatDetailAdapter adapter;
    private final ChatMessage message;

    public ItemLongClickListener(ChatDetailAdapter adapter, ChatMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public boolean onLongClick(View v) {
        final boolean text = "0".equals(message.contentType);
        String[] items = text ? new String[] {"复制", "转发", "删除"} : new String[] {"转发", "删除"};
        new AlertDialog.Builder(adapter.mContext)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Non-text menus lack the copy item, so their index shifts by one: which 0
                        // (forward) becomes action 1 and which 1 (delete) becomes 2; a text menu
                        // uses which as is.
                        int action = text ? which : which + 1;
                        if (action == 0) {
                            adapter.copyMessage(message);
                        } else if (action == 1) {
                            adapter.forwardMessage(message);
                        } else {
                            adapter.deleteMessage(message);
                        }
                    }
                })
                .show();
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
}
