package com.pelvara.app.oa.crm.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * View helpers of the CRM screens.
 */
public class ViewUtils {

    /**
     * A long press on trigger copies the text of textView and toasts "已经复制" + label. Empty text
     * leaves the long press unconsumed.
     */
    public static void setupCopyable(final Context context, View trigger, final TextView textView, final String label) {
        trigger.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CharSequence text = textView.getText();
                if (TextUtils.isEmpty(text)) {
                    return false;
                }
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("", text));
                Toast.makeText(context, "已经复制" + label, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }
}
