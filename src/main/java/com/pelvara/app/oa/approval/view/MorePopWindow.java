/*
 * Builds a full-width popup menu in code with three text rows stacked vertically: copy and comment
 * forward the click to listeners set later, cancel only closes. Each row dismisses the popup
 * before calling its listener, so anything the listener opens appears after the menu is gone. The
 * listeners are read at click time, so they may be set at any point after construction.
 */
package com.pelvara.app.oa.approval.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.lib.sdk.utils.Utils;

/**
 * 审批详情的更多菜单: 复制, 评论, 取消; 点击任一项后关闭
 */
public class MorePopWindow extends PopupWindow {

    /**
     * Null until set; a click with no listener only closes the popup.
     */
    private View.OnClickListener onCopyClickListener;
    private View.OnClickListener onCommentClickListener;

    public MorePopWindow(Activity activity) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.addView(createItem(activity, "复制", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the menu closes even if the listener throws.
                dismiss();
                if (onCopyClickListener != null) {
                    onCopyClickListener.onClick(v);
                }
            }
        }));
        content.addView(createItem(activity, "评论", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onCommentClickListener != null) {
                    onCommentClickListener.onClick(v);
                }
            }
        }));
        content.addView(createItem(activity, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together with a background drawable let a touch outside
        // or the back key close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private TextView createItem(Activity activity, String text, View.OnClickListener listener) {
        TextView item = new TextView(activity);
        item.setText(text);
        item.setTextSize(16);
        item.setTextColor(Color.parseColor("#333333"));
        item.setGravity(Gravity.CENTER);
        // Each row is as wide as the popup and 50 dp high, with its text centered.
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(50.0F)));
        item.setOnClickListener(listener);
        return item;
    }

    public void setOnCopyClickListener(View.OnClickListener listener) {
        this.onCopyClickListener = listener;
    }

    public void setOnCommentClickListener(View.OnClickListener listener) {
        this.onCommentClickListener = listener;
    }
}
