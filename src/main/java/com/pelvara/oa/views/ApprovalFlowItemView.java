/*
 * One row of an approval-flow list that switches between a selectable mode, which shows a check
 * image, and a deletable mode, which shows a delete button. setApprovalFlow binds a flow, and the
 * flow's type decides the icon and whether the row counts as a system flow, which changes the
 * delete dialog's text. setChecked and onItemRemoved report the bound flow and its checked state
 * to an optional CustomerListener. Click handling is wired once in init to listener objects built
 * with this view.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.dialog.MessageConfirmDialog;
import com.pelvara.oa.model.ApprovalFlow;
import com.pelvara.oa.sdk.utils.DensityUtils;

public class ApprovalFlowItemView extends RelativeLayout {

    /**
     * Only "0" marks a system flow; any other type, including null, is treated as custom.
     */
    public static final String TYPE_CUSTOM = "1";  //自定义类型
    public static final String TYPE_SYSTEM = "0";  //系统类型

    private ApprovalFlow mApprovalFlow;
    boolean isDeleteMode;
    private boolean isChecked;
    boolean isSystemFlow;

    private ImageButton mBtnDelete;
    private ImageView mImgType;
    private ImageView mImgChecked;
    private TextView mTvTitle;

    private CustomerListener mStatusListener;

    public ApprovalFlowItemView(Context context, AttributeSet attrs,
            int defStyleAttr) {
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

    private void init() {
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_approval_flow, this);
        // A fixed 48 dp height converted to pixels. A parent that adds the row with its own params
        // replaces these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 48.0F)));
        setBackgroundColor(Color.WHITE);
        mBtnDelete = findViewById(R.id.btn_delete);
        mImgType = findViewById(R.id.img_type);
        mTvTitle = findViewById(R.id.tv_title);
        mImgChecked = findViewById(R.id.img_checked);

        setOnClickListener(new ImageItemClickListener(this));
        mBtnDelete.setOnClickListener(new ImageItemLongClickListener(this));
    }

    /**
     * 弹出删除确认窗口
     */
    final void showDeleteDialog() {
        //系统审批流不可删除
        String content = isSystemFlow ?
                "系统审批流不可删除" : "是否删除该审批流？";
        // A system flow passes an empty confirm label, while other flows get both labels.
        String okText = isSystemFlow ? "" : "是";
        String cancelText = isSystemFlow ? "确定" : "否";

        MessageConfirmDialog confirmDialog2 = new MessageConfirmDialog(getContext(), new AddImageClickListener(ApprovalFlowItemView.this), content, okText, cancelText);
        confirmDialog2.show();
    }


    public void setApprovalFlow(ApprovalFlow approvalFlow) {
        mApprovalFlow = approvalFlow;
        // approvalFlow must not be null, since it is read straight away.
        mTvTitle.setText(mApprovalFlow.getTitle());

        //判断是否为系统审批流
        isSystemFlow = TYPE_SYSTEM.equals(approvalFlow.getType());
        if (isSystemFlow) {
            // type = 0 为系统审批流
            mImgType.setImageResource(R.drawable.flow_system);
        } else {
            mImgType.setImageResource(R.drawable.flow_customer);
        }
    }

    public void setChecked(boolean checked) {
        // Updates the image and notifies the listener on every call, even when the state is
        // unchanged. The listener receives null as the flow if setApprovalFlow has not run.
        isChecked = checked;
        mImgChecked.setImageResource(isChecked ? R.drawable.list_checked
                : R.drawable.list_no_checked);
        if (mStatusListener != null)
            mStatusListener.onChecked(mApprovalFlow, checked);
    }

    public ApprovalFlow getApprovalFlow() {
        return mApprovalFlow;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void enterDeletableMode() {
        mBtnDelete.setVisibility(View.VISIBLE);
        mImgChecked.setVisibility(View.GONE);
        isDeleteMode = true;
    }

    public void enterSeletableMode() {
        mBtnDelete.setVisibility(View.GONE);
        mImgChecked.setVisibility(View.VISIBLE);
        isDeleteMode = false;
    }

    /**
     * isDeleteMode starts false, so the first toggle enters delete mode whatever the layout shows
     * at first.
     */
    public void toggle() {
        if (isDeleteMode)
            enterSeletableMode();
        else
            enterDeletableMode();
    }

    public void setOnItemStatusListener(CustomerListener listener) {
        mStatusListener = listener;
    }

    final void onItemRemoved() {
        // The row is detached before the listener runs. The listener is still told of the removal
        // when there is no ViewGroup parent.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup)
            ((ViewGroup) parent).removeView(this);

        if (mStatusListener != null)
            mStatusListener.onRemoved(mApprovalFlow, isChecked);

    }

}
