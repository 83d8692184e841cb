/*
 * A scrolling list of chosen approvers followed by a fixed add row. addApprover inserts a titled
 * row just above the add row and records the user. The view rows and the users are held in two
 * lists that share the same order. resetTitle renumbers the titles from that order.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.sdk.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加审批流视图
 */
public class AddApprovalFlowView extends ScrollView {
    /**
     * The add row. It stays last in the container because approver rows are always inserted before
     * it.
     */
    private View mCreateView;
    LinearLayout mContainer;
    /**
     * Kept parallel with mApprovers: entry i of each list belongs to the same approver.
     */
    List<View> mApproverViews = new ArrayList<>();
    List<User> mApprovers = new ArrayList<>();

    public AddApprovalFlowView(Context context) {
        super(context);
        init();
    }

    public AddApprovalFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddApprovalFlowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The container must exist before addCreateView inflates into it.
     */
    private void init() {
        mContainer = new LinearLayout(getContext());
        mContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mContainer, layoutParams);
        addCreateView();
    }

    private void addCreateView() {
        // Inflating with mContainer as root attaches the row, so it can be fetched as child 0.
        // This works only because the container is still empty here.
        LayoutInflater.from(getContext()).inflate(R.layout.adapter_select_user, mContainer);
        mCreateView = mContainer.getChildAt(0);
        mCreateView.findViewById(R.id.text_content).setVisibility(View.GONE);
        ((ImageButton) mCreateView.findViewById(R.id.btn_del)).setBackgroundResource(R.drawable.btn_add_extention);
        ((TextView) mCreateView.findViewById(R.id.text_name)).setText("添加经办人");
        // Searches this whole view tree, not only the add row.
        findViewById(R.id.title_divider).setVisibility(VISIBLE);
    }

    public void setOnCreateClickListener(OnClickListener listener) {
        mCreateView.setOnClickListener(listener);
    }

    /**
     * Duplicates are skipped through List.contains, which depends on User.equals.
     */
    public void addApprover(User user) {
        if (!mApprovers.contains(user)) {
            // Null root, so the row is not attached yet. Its 48dp height is given explicitly
            // below.
            View addApprover = LayoutInflater.from(getContext()).inflate(R.layout.adapter_select_user, null);
            ((ImageButton) addApprover.findViewById(R.id.btn_del)).setOnClickListener(new ApproverRemoveListener(this, addApprover, user));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getContext(),
                    48.0F));
            // Index childCount - 1 places the row before the add row. With only the add row
            // present, the count is 1, so the row goes at index 0.
            mContainer.addView(addApprover, mContainer.getChildCount() - 1, layoutParams);
            mApproverViews.add(addApprover);
            mApprovers.add(user);
            ((TextView) addApprover.findViewById(R.id.text_name)).setText(getItemTitle(mApprovers.size() - 1));
            TextView userName = addApprover.findViewById(R.id.text_content);
            userName.setText(user.getFullname());
            userName.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * Rewrites each title from its current list position, so the remaining rows are renumbered
     * after one leaves the lists.
     */
    final void resetTitle() {
        for (int i = 0; i < mApproverViews.size(); i++) {
            ((TextView) mApproverViews.get(i).findViewById(R.id.text_name)).setText(getItemTitle(i));
        }
    }

    private static final String[] DIGIT_CHANESE = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /**
     * Indexes 0 to 9 use the Chinese numerals. From 10 on, index + 1 is written in Arabic digits,
     * so index 10 gives "第11经办人".
     */
    private String getItemTitle(int index) {
        StringBuilder builder = new StringBuilder("第");
        if (index >= DIGIT_CHANESE.length) {
            builder.append(index + 1);
        } else {
            builder.append(DIGIT_CHANESE[index]);
        }
        builder.append("经办人");
        return builder.toString();
    }

    /**
     * Returns the live list rather than a copy, so any change a caller makes alters this view's
     * state.
     */
    public List<User> getApprovers() {
        return mApprovers;
    }
}
