/*
 * Builds a card for one approval flow: its title is rendered by a RoleTextView with two tag
 * parsers, and a label tells system flows from custom ones. The card works in one of two modes,
 * switched by enterDeletableMode, enterSeletableMode or toggle. In delete mode the delete button
 * is shown and opens a dialog; in selectable mode the check icon is shown and a tap on the card
 * checks it. Checking and removal are reported to an OnItemStatusListener, and on a confirmed
 * removal the card takes itself out of its parent before notifying. The two nested parsers turn
 * tagged parts of the title into bitmap images of styled TextViews.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalFlow;

/**
 * 审批流 itemView
 */
public class ApprovalFlowItemView extends RelativeLayout {
    /**
     * Value of ApprovalFlow.type that marks a system flow; any other value, null included, counts
     * as custom.
     */
    public static final String TYPE_SYSTEM = "0";

    private ImageButton mBtnDelete;
    private TextView mImgType;
    private ApprovalFlow mApprovalFlow;

    private RoleTextView mTitleLayout;

    private OnItemStatusListener mStatusListener;

    /**
     * Starts false, so taps check the card until a delete mode is entered. Which of the button and
     * check icon shows before any mode method is called depends on the layout.
     */
    private boolean isDeleteMode; // 删除模式
    private boolean isChecked; // 选中模式
    /**
     * Set by setApprovalFlow; decides both the dialog text and whether the positive button removes
     * the card.
     */
    private boolean isSystemFlow; // 系统审批流、不可删除

    private ImageView mImgChecked;

    public ApprovalFlowItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ApprovalFlowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ApprovalFlowItemView(Context context) {
        super(context);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.item_approval_flow, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.approval_element_round_bg);

        mBtnDelete = findViewById(R.id.btn_delete);
        mImgType = findViewById(R.id.img_flow_type);
        mTitleLayout = findViewById(R.id.approval_flow_layout);
        // Parsers must be added before setRoleText, which reads them at call time. The role parser
        // runs first and the red parser second, each over the same text.
        mTitleLayout.addTagParser(new RoleTagParser(getContext()));
        mTitleLayout.addTagParser(new RedTagParser(getContext()));

        mImgChecked = findViewById(R.id.img_checked_type);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap in selectable mode only ever checks; unchecking needs a call to
                // setChecked(false).
                if (!isDeleteMode) {
                    setChecked(true);
                }
            }
        });
        mBtnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDeleteMode) {
                    showDeleteDialog();
                }
            }
        });
    }

    public ApprovalFlow getApprovalFlow() {
        return mApprovalFlow;
    }

    public void setApprovalFlow(ApprovalFlow mApprovalFlow) {
        // A null flow is ignored, leaving the previous flow, title and label in place.
        if (mApprovalFlow == null) {
            return;
        }
        this.mApprovalFlow = mApprovalFlow;
        mTitleLayout.setRoleText(mApprovalFlow.getNewTitle());
        // Compared through TYPE_SYSTEM.equals so a null type does not throw and counts as custom.
        isSystemFlow = TYPE_SYSTEM.equals(mApprovalFlow.type);
        if (isSystemFlow) {
            mImgType.setVisibility(VISIBLE);
            mImgType.setText("系统");
            mImgType.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_system_bg));
        } else {
            mImgType.setVisibility(VISIBLE);
            mImgType.setText("自定义");
            mImgType.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_customer_bg));

        }
    }

    private void showDeleteDialog() {
        // For a system flow the dialog only informs: the positive text is empty and the negative
        // button carries the acknowledgement label. For a custom flow it asks yes or no.
        String content = isSystemFlow ? "系统审批流不可删除" : "是否删除该审批流？";
        String confirm = isSystemFlow ? "" : "是";
        String cancel = isSystemFlow ? "确定" : "否";
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.content(content);
        builder.positiveText(confirm);
        builder.negativeText(cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Checked again so that a system flow is never removed from the positive callback.
                if (!isSystemFlow) {
                    onItemRemoved();
                }
            }
        });

        builder.build().show();
    }

    /**
     * 删除模式
     */
    public void enterDeletableMode() {
        mBtnDelete.setVisibility(VISIBLE);
        mImgChecked.setVisibility(GONE);
        isDeleteMode = true;
    }

    public void enterSeletableMode() {
        mBtnDelete.setVisibility(GONE);
        mImgChecked.setVisibility(VISIBLE);
        isDeleteMode = false;
    }

    /**
     * Updates the icon and notifies the listener on every call, even when the state does not
     * change.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
        if (checked) {
            mImgChecked.setImageResource(R.drawable.contacts_icon_select_pressed);
        } else {
            mImgChecked.setImageResource(R.drawable.contacts_icon_select_normal);
        }
        if (mStatusListener != null) {
            // Passes this view and the current flow, which is null if setApprovalFlow was never
            // given a flow.
            mStatusListener.onItemChecked(this, mApprovalFlow, checked);
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    private void onItemRemoved() {
        // The parent is read before removal, and the listener is called afterwards, when this view
        // is already detached.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(ApprovalFlowItemView.this);
        }
        if (mStatusListener != null) {
            // The last argument is the checked state at removal, so the listener can drop the flow
            // from its selection.
            mStatusListener.onItemRemoved(this, mApprovalFlow, isChecked);
        }
    }

    public void setOnItemStatusListener(OnItemStatusListener listener) {
        mStatusListener = listener;
    }


    public interface OnItemStatusListener {
        void onItemChecked(ApprovalFlowItemView view, ApprovalFlow checkedFlow, boolean checked);

        /**
         * @param view item view
         * @param removedFlow    移除的 item
         * @param removed 是否选中
         */
        void onItemRemoved(ApprovalFlowItemView view, ApprovalFlow removedFlow, boolean removed);
    }


    /**
     * Switches between delete mode and selectable mode, updating which of the button and check
     * icon is visible.
     */
    public void toggle() {
        if (isDeleteMode) {
            enterSeletableMode();
        } else {
            enterDeletableMode();
        }
    }

    /**
     * Renders the content between <MR> and </MR> as a padded label image with a background.
     */
    public static class RoleTagParser implements RoleTextView.TagParser {
        private Context context;

        public RoleTagParser(Context context) {
            this.context = context;
        }

        @Override
        public CharacterStyle createSpan(String text) {
            // The label is drawn off screen: a throwaway TextView is styled, then measured and
            // laid out by convertViewToBitmap, and its drawing cache becomes the span image.
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setBackgroundResource(R.drawable.label_bg);
            tv.setTextColor(Color.parseColor("#20d152"));
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Padding is in raw pixels, 22 on each side, not dp.
            tv.setPadding(22, 0, 22, 0);
            tv.setText(text);
            Bitmap bitmap = RoleTextView.convertViewToBitmap(tv);
            // A recycled bitmap cannot be drawn, so no span is returned.
            if (bitmap.isRecycled()) {
                return null;
            }
            Drawable drawable = new BitmapDrawable(bitmap);
            // Bounds come from the laid-out TextView, so the image keeps the label's natural size.
            // ALIGN_BOTTOM lines the image up with the bottom of the text.
            drawable.setBounds(0, 0, tv.getWidth(), tv.getHeight());
            return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        }

        @Override
        public String getStartTag() {
            return "<MR>";
        }

        @Override
        public String getEndTag() {
            return "</MR>";
        }
    }

    /**
     * Uses the same technique as RoleTagParser for content between <red> and </red>, with a
     * different text color and no background or padding.
     */
    public static class RedTagParser implements RoleTextView.TagParser {
        private Context context;

        public RedTagParser(Context context) {
            this.context = context;
        }

        @Override
        public CharacterStyle createSpan(String text) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextColor(Color.parseColor("#ff662b"));
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setText(text);
            Bitmap bitmap = RoleTextView.convertViewToBitmap(tv);
            if (bitmap.isRecycled()) {
                return null;
            }
            Drawable drawable = new BitmapDrawable(bitmap);
            drawable.setBounds(0, 0, tv.getWidth(), tv.getHeight());
            return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        }

        @Override
        public String getStartTag() {
            return "<red>";
        }

        @Override
        public String getEndTag() {
            return "</red>";
        }
    }

}
