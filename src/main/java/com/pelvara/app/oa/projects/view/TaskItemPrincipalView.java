/*
 * Shows a task's principals as a row of name tags inside the container inherited from the parent
 * class. update copies the completed and uncompleted lists into fields, and updateView rebuilds
 * the row. An empty row shows a placeholder prompt, and otherwise drawTags lays out tags until the
 * space runs out and then ends with a "more" marker. Completed users are listed first and styled
 * differently from the rest.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责人
 */
public class TaskItemPrincipalView extends TaskItemView {

    private int mHorizontalSpace, mEmptyTagWidth, mMoreSize;

    private ArrayList<UserMeta> mCompletedUser = new ArrayList<>();
    private ArrayList<UserMeta> mUncompletedUser = new ArrayList<>();

    public TaskItemPrincipalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TaskItemPrincipalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TaskItemPrincipalView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Tag spacing, extra width for a tag's padding, and the width kept free for the more
        // marker, all converted from dp.
        mHorizontalSpace = Utils.dp2px(8);
        mEmptyTagWidth = Utils.dp2px(16);
        mMoreSize = Utils.dp2px(22);
    }

    private void updateView() {
        mContainer.removeAllViews();

        // 无负责人
        if (mCompletedUser.isEmpty() && mUncompletedUser.isEmpty()) {
            TextView noPrincipalTv = new TextView(getContext());
            noPrincipalTv.setTextSize(14);
            noPrincipalTv.setTextColor(getResources().getColor(R.color.color_999999));
            noPrincipalTv.setText("选择负责人");
            mContainer.addView(noPrincipalTv);
            return;
        }

        drawTags();
    }

    private void drawTags() {
        int containerWidth = mContainer.getMeasuredWidth();
        float contentWidth = mContainer.getPaddingLeft() + mContainer.getPaddingRight();

        // Completed users go first. drawTags relies on this order, because it styles a tag as
        // completed when its index is below mCompletedUser.size().
        List<UserMeta> copyUser = new ArrayList<>(mCompletedUser.size() + mUncompletedUser.size());
        copyUser.addAll(mCompletedUser);
        copyUser.addAll(mUncompletedUser);

        List<UserMeta> userLists = CollectionUtils.copyList(copyUser);
        int position = 0;
        for (UserMeta meta : userLists) {
            TextView textView = getTagView(position < mCompletedUser.size());
            textView.setText(meta.fullname);

            float textWidth = textView.getPaint().measureText(meta.fullname);
            // Example at density 1: names measuring 60, 80 and 100 px give tags of 76, 104 (with
            // spacing) and 124 px.
            float tagWidth = mEmptyTagWidth + textWidth + (position > 0 ? mHorizontalSpace : 0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (position > 0) {
                lp.leftMargin = mHorizontalSpace;
            }

            // A tag that is not the last must also leave room for the more marker. With a 300 px
            // container, the third tag above needs 180+124+22=326 and so becomes the marker. If
            // the container has not been measured, its width is 0 and the first tag becomes the
            // marker.
            if (position < userLists.size() - 1 && (containerWidth <= contentWidth + tagWidth + mMoreSize)) {
                textView.setText("");
                textView.setPadding(0, 0, 0, 0);
                textView.setBackgroundResource(R.drawable.icon_task_principal_tags_more);
                mContainer.addView(textView, lp);
                break;
            } else if (containerWidth <= (contentWidth + tagWidth)) {
                textView.setText("");
                textView.setPadding(0, 0, 0, 0);
                textView.setBackgroundResource(R.drawable.icon_task_principal_tags_more);
                mContainer.addView(textView, lp);
                break;
            } else {
                contentWidth += tagWidth;
            }
            mContainer.addView(textView, lp);
            position++;
        }
    }

    private TextView getTagView(boolean isCompleted) {
        TextView textView = new TextView(getContext());
        textView.setPadding(Utils.dp2px(8), Utils.dp2px(5), Utils.dp2px(8), Utils.dp2px(5));
        textView.setTextSize(14);
        if (isCompleted) {
            textView.setBackgroundResource(R.drawable.bg_task_principal_completed);
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setBackgroundResource(R.drawable.bg_task_principal_uncompleted);
            textView.setTextColor(getResources().getColor(R.color.color_999999));
        }

        return textView;
    }

    /**
     * Null lists count as empty. With no users at all the placeholder shows instead of tags.
     */
    public void update(List<UserMeta> completedUserList, List<UserMeta> uncompletedUserList) {
        mCompletedUser.clear();
        mUncompletedUser.clear();

        if (completedUserList != null) {
            mCompletedUser.addAll(completedUserList);
        }

        if (uncompletedUserList != null) {
            mUncompletedUser.addAll(uncompletedUserList);
        }

        updateView();
    }
}
