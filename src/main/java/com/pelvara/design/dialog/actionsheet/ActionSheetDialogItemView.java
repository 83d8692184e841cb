/*
 * Builds one row of the action sheet: it inflates the item layout, keeps its title TextView and
 * styles that view from an ActionSheetItem. The dialog sets click listeners on that TextView, and
 * the setTag overrides route tags to it as well.
 */
package com.pelvara.design.dialog.actionsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.lib.design.R;

public class ActionSheetDialogItemView extends LinearLayout {

    private TextView mTextViewTitle;

    private ActionSheetItem mActionSheetItem;

    public ActionSheetDialogItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The item must be stored before initView runs, because initView reads it for styling.
     */
    public ActionSheetDialogItemView(Context context, ActionSheetItem mActionSheetItem) {
        super(context);
        this.mActionSheetItem = mActionSheetItem;
        initView(context);
    }

    private void initView(Context context) {

        // Inflated with attachToRoot false so the layout's own params are kept, then added to this
        // row at the end of initView.
        View view = LayoutInflater.from(context).inflate(R.layout.actionsheet_alertdialog_item, this,
                false);

        mTextViewTitle = view.findViewById(R.id.action_sheet_item);

        if (mActionSheetItem != null) {
            // A resource id of 0 keeps the layout's color or size. The size is read as a pixel
            // dimension and set in pixels, so it is not scaled again.
            if (mActionSheetItem.textColorRes != 0)
                mTextViewTitle.setTextColor(context.getResources().getColor(mActionSheetItem.textColorRes));
            if (mActionSheetItem.textSizeRes != 0)
                mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(mActionSheetItem.textSizeRes));

            mTextViewTitle.setText(mActionSheetItem.title);
        }

        this.addView(view);
    }

    /**
     * 获取标题控件
     */
    public TextView getTextViewTitle() {
        return mTextViewTitle;
    }

    @Override
    public void setTag(Object tag) {
        if (mTextViewTitle != null) {
            mTextViewTitle.setTag(tag);
        }
    }

    @Override
    public void setTag(int key, Object tag) {
        if (mTextViewTitle != null) {
            mTextViewTitle.setTag(key, tag);
        }
    }
}
