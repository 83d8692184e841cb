/*
 * Shows a vertical, scrolling list of approver rows, each with an ordinal title and a contact's
 * full name, and keeps it in step with two parallel lists: the row views and the contacts.
 * addApprover inflates a row, appends it to the inner LinearLayout and to both lists. A row's
 * delete button removes it from all three and renumbers the rows that remain. Tapping a title
 * reports that row's current index to the change listener, which can pass the index back to
 * changeApprover to swap in a different contact.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.util.Num2ChinsesUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;

import java.util.LinkedList;
import java.util.List;

public class AddApprovalFlowView extends ScrollView {

    /**
     * Index-aligned with mApprovers: position i here is the row that shows contact i, so the two
     * lists are always added to and removed from together.
     */
    private List<View> mApproverViews = new LinkedList<>();
    private List<Contact> mApprovers = new LinkedList<>();
    private LinearLayout mContainer;
    private OnChangeListener mChangeListener;

    public interface OnChangeListener {
        void onChangeClick(int index);
    }

    public AddApprovalFlowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AddApprovalFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddApprovalFlowView(Context context) {
        super(context);
        init();
    }

    /**
     * The index is zero-based and the label uses index + 1, so index 0 gives the first ordinal,
     * written out by Num2ChinsesUtil.
     */
    private String getItemTitle(int index) {
        return "第" + Num2ChinsesUtil.toChinese(index + 1) + "经办人";
    }


    /**
     * A ScrollView takes a single direct child, so all rows go into this one LinearLayout instead
     * of into the view itself.
     */
    private void init() {
        setVerticalScrollBarEnabled(false);
        mContainer = new LinearLayout(getContext());
        mContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(mContainer, params);
    }

    /**
     * Rewrites every title from the row's current position. After row 0 of three is deleted, the
     * old second and third rows become the first and second.
     */
    private void resetTitle() {
        for (int i = 0; i < mApproverViews.size(); i++) {
            View view = mApproverViews.get(i);
            TextView categoryView = view.findViewById(R.id.text_title);
            categoryView.setText(getItemTitle(i));
        }
    }

    public void addApprover(final Contact contact) {
        // Inflated with no parent, so the row's size comes from the LinearLayout params built
        // below, which give a 48dp height.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_add_approval_flow, null);
        ImageButton deleteButton = view.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContainer.removeView(view);
                // Remove by position so the contact shown in this row is the one that goes.
                int index = mApproverViews.indexOf(view);
                mApprovers.remove(index);
                mApproverViews.remove(index);
                resetTitle();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Utils.dp2px(48f));
        // The child count before insertion is the new row's index. The change listener below looks
        // up the row's current index when tapped.
        final int childCount = mContainer.getChildCount();
        // Only a row added while the container is empty gets the rounded background.
        if (childCount == 0) {
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_round_bg));
        }
        mContainer.addView(view, childCount, params);
        mApproverViews.add(view);
        mApprovers.add(contact);
        TextView categoryView = view.findViewById(R.id.text_title);
        // The index is looked up when the title is tapped, not captured here, so it stays correct
        // after earlier rows are deleted.
        categoryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChangeListener != null) {
                    mChangeListener.onChangeClick(mApproverViews.indexOf(view));
                }
            }
        });
        // The new contact was just appended, so its zero-based index is size - 1. For example, the
        // third contact added gets index 2.
        categoryView.setText(getItemTitle(mApprovers.size() - 1));
        TextView textView = view.findViewById(R.id.tv_user_name);
        textView.setText(contact.getFullName());
        textView.setGravity(Gravity.RIGHT);
    }

    /**
     * An index at or past the end is ignored. Removing and then inserting at the same index
     * replaces the contact in place, so only the name text changes and the title stays.
     */
    public void changeApprover(Contact contact, int index) {
        if (index < mApprovers.size()) {
            mApprovers.remove(index);
            mApprovers.add(index, contact);
            TextView textView = (TextView) mApproverViews.get(index).findViewById(R.id.tv_user_name);
            textView.setText(contact.getFullName());
        }
    }

    /**
     * Returns the internal list itself, in display order, so a caller that modifies it also
     * changes this view's state.
     */
    public List<Contact> getApprovers() {
        return mApprovers;
    }

    public void setOnChangeClickListener(OnChangeListener changeClickListener) {
        mChangeListener = changeClickListener;
    }
}
