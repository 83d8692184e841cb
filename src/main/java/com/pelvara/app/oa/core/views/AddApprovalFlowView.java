/*
 * Shows an editable, numbered list of approvers inside a scroll view. A vertical container holds
 * the row inflated from approval_flow_add_layout first, and each approver row is appended after
 * it. mApprovers and mApproverViews are parallel lists kept at the same index, so every add,
 * delete and change updates both together. Each row's title is built from its index, and a
 * deletion renumbers the remaining rows through resetTitle. Clicking a row title reports that
 * row's current index to the ApproverClickListener, and the caller can pass that index back to
 * changeApprover with the new contact.
 */
package com.pelvara.app.oa.core.views;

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
import com.lanritor.contact.Contact;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.LinkedList;
import java.util.List;

public class AddApprovalFlowView extends ScrollView {

    /**
     * Vertical child of the scroll view; index 0 is the create row and the approver rows follow it
     * in order.
     */
    private LinearLayout mContainer;
    private View mCreateView;                 //创建一个审批流的view
    private List<View> mApproverViews = new LinkedList<>();   //审批流的审批人view
    /**
     * Same length and order as mApproverViews, so index i in one list matches index i in the
     * other.
     */
    private List<Contact> mApprovers = new LinkedList<>();        //审批人
    /**
     * May stay null; the title click checks for it before calling.
     */
    private ApproverClickListener mChangeListener;

    public AddApprovalFlowView(Context context) {
        super(context);
        init();
    }

    public AddApprovalFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddApprovalFlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setVerticalScrollBarEnabled(false);
        mContainer = new LinearLayout(getContext());
        mContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams
                .MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A ScrollView hosts a single direct child, so all rows live in mContainer.
        addView(mContainer, params);
        addCreateView();
    }

    private void addCreateView() {
        LayoutInflater.from(getContext()).inflate(R.layout.approval_flow_add_layout,
                mContainer);
        // Inflating with mContainer as root attaches the layout, and because init runs before any
        // approver is added, it becomes child 0.
        mCreateView = mContainer.getChildAt(0);
    }

    public void setOnCreateClickListener(OnClickListener listener) {
        mCreateView.setOnClickListener(listener);
    }

    public void setOnChangeClickListener(ApproverClickListener listener) {
        mChangeListener = listener;
    }

    /**
     * 更改审批人
     * @param contact    新的审批人
     * @param position   更改位置
     */
    public void changeApprover(Contact contact, int position) {
        // Positions at or past the end are ignored; a negative position is not checked and makes
        // remove throw.
        if (position < mApprovers.size()) {
            // Replacing with remove then add keeps the size and the other indexes unchanged; only
            // the name text of the existing row changes, and its title stays.
            mApprovers.remove(position);
            mApprovers.add(position, contact);
            View changedView = mApproverViews.get(position);
            TextView tvName = changedView.findViewById(R.id.tv_user_name);
            tvName.setText(contact.getFullName());
        }
    }

    public void addApprover(final Contact contact) {
        final View itemView = LayoutInflater.from(getContext()).inflate(R.layout
                .item_add_approval_flow, null);
        // 删除按钮
        final ImageButton deleteButton = itemView.findViewById(R.id.btn_delete);
        // 事件监听
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removed by position, so the contact shown in this row is the one that goes.
                mContainer.removeView(itemView);
                // The index in mApproverViews is looked up at click time, so it stays correct
                // after earlier rows were deleted.
                int index = mApproverViews.indexOf(itemView);
                mApprovers.remove(index);
                mApproverViews.remove(index);
                // Renumbers the remaining titles; deleting the first of three rows leaves titles
                // for 1 and 2 instead of 2 and 3.
                resetTitle();
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams
                .MATCH_PARENT, Utils.dp2px(48.0F));

        final int childCount = mContainer.getChildCount();
        if (childCount == 0) {
            itemView.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_round_bg));
        }
        // Inserting at childCount appends the row after the create row and all earlier approvers.
        mContainer.addView(itemView, childCount, params);
        mApproverViews.add(itemView);
        mApprovers.add(contact);

        TextView textTitle = itemView.findViewById(R.id.text_title);
        textTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChangeListener != null) {
                    // 删除后位置会变化，按当前位置回调
                    mChangeListener.onApproverClick(mApproverViews.indexOf(itemView));
                }
            }
        });
        // Size minus one is this row's index, so the first approver gets index 0 and getItemTitle
        // shows number 1.
        textTitle.setText(getItemTitle(mApprovers.size() - 1));
        TextView textName = itemView.findViewById(R.id.tv_user_name);
        textName.setText(contact.getFullName());
        textName.setGravity(Gravity.RIGHT);
    }

    private void resetTitle() {
        for (int i = 0; i < mApproverViews.size(); i++) {
            View view = mApproverViews.get(i);
            TextView title = view.findViewById(R.id.text_title);
            title.setText(getItemTitle(i));
        }
    }

    private String getItemTitle(int itemPosition) {
        // Converts the zero-based index to a one-based Chinese numeral; index 2 becomes the title
        // for the third handler.
        return "第" + Num2ChinsesUtil.toChinese(itemPosition + 1) + "经办人";
    }

    public List<Contact> getApprovers() {
        // Returns the internal list itself, not a copy; editing it directly would leave it out of
        // step with the rows in mApproverViews.
        return mApprovers;
    }

    public interface ApproverClickListener {
        /**
         * 点击修改审批人
         * @param position 要修改的审批人的位置
         */
        void onApproverClick(int position);
    }
}
