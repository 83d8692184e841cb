/*
 * Renders one line of small views that describes either an approval flow chosen for a form
 * (showSelectedFlow) or the live state of a submitted approval (initWithDetailAndApprovalReviews).
 * Each entry point clears the SingleLineLayout container, sets the hint label's text and
 * background, and sets a click listener. It then calls assemble and build helpers, which emit
 * icons, green labels, coloured text and separators through addStatusView. Children appear in the
 * order they are added, except the blocked icon, which is inserted at index 0. Separators
 * therefore depend on the calls running in sequence.
 */
package com.pelvara.app.oa.approval.base;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalSelectActivity;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalFlow;
import com.pelvara.app.oa.approval.model.ApprovalProcess;
import com.pelvara.app.oa.approval.util.ChangeHistoryPreprocessUtil;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.design.view.SingleLineLayout;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;

import java.util.List;
import java.util.Map;

/**
 * Desc: 审批报告页（审批流程、审批意见），Layout：approval_detail_status_view_layout
 */

public class ApprovalDetailStatusView extends RelativeLayout {

    /**
     * Holds every dynamically built piece; its child order is the on-screen order.
     */
    private SingleLineLayout mStatusViewContainer;
    private TextView mStatusHintTv;
    private View mStatusArrowView;

    public ApprovalDetailStatusView(Context context) {
        super(context);
        init(context);
    }

    public ApprovalDetailStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ApprovalDetailStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.approval_detail_status_view_layout,this,true);
        // The row's pressed-state background and its 10 dp top and bottom padding are set in code,
        // not in the layout.
        setBackgroundResource(R.drawable.list_item_selector);
        setPadding(0, Utils.dp2px(10),0, Utils.dp2px(10));
        mStatusViewContainer = findViewById(R.id.approve_status_value);
        mStatusHintTv = findViewById(R.id.approve_status_title);
        mStatusArrowView = findViewById(R.id.approve_status_right_arrow);
    }

    public static enum ContentItemType{
        ICON, LABEL, TEXT
    }

    /**
     * 添加审批状态
     */

    private void addStatusView(@NonNull ContentItemType type, int index, @DrawableRes int iconRes, @DrawableRes int labelBgRes, @ColorRes int labelColorRes, String content){
        // An index of -1 appends the view to the end and 0 puts it first. iconRes is used only by
        // ICON, labelBgRes only by LABEL, and labelColorRes and content only by LABEL and TEXT.
        switch (type) {
            case ICON:
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(iconRes);
                // Icons are fixed at 14×14 dp, converted to pixels.
                FrameLayout.LayoutParams imgLls = new FrameLayout.LayoutParams(Utils.dp2px(14),Utils.dp2px(14));
                mStatusViewContainer.addView(imageView, index, imgLls);
                break;
            case LABEL:
                TextView label = new TextView(getContext());
                label.setSingleLine();
                label.setEllipsize(TextUtils.TruncateAt.END);
                label.setText(content);
                label.setTextColor(getResources().getColor(labelColorRes));
                label.setBackgroundResource(labelBgRes);
                // Gives the label 10 dp horizontal padding so its text sits inside the background
                // drawable.
                label.setPadding(Utils.dp2px(10),0, Utils.dp2px(10),0);
                mStatusViewContainer.addView(label, index);
                break;
            case TEXT:
                TextView text = new TextView(getContext());
                text.setSingleLine();
                text.setEllipsize(TextUtils.TruncateAt.END);
                text.setText(content);
                text.setTextColor(getResources().getColor(labelColorRes));
                mStatusViewContainer.addView(text, index);
                break;
        }
    }


    /**
     * 添加纯文字
     */
    private void addTextStatusView(String content, @ColorRes int colorRes) {
        // Plain text is always appended at the end, with no icon or background.
        addStatusView(ContentItemType.TEXT, -1, 0, 0, colorRes, content);
    }

    /**
     * 组装审批流程界面
     */
    private void assembleApprovalFlowView(List<String> disabledApprovers, ApprovalFlow flow){
        // A null flow adds nothing to the container.
        if(flow == null){
            return;
        }
        // A flow with no nodes shows only its title, in dark grey.
        if(CollectionUtils.isEmpty(flow.getAdvancedProcess())){ //无审批流
            addTextStatusView(flow.title, R.color.color_333333);
        }else{
            // Latches to true once any counted approver is abnormal and is never reset inside the
            // loop.
            boolean hasAbnormalStatus = false; //表示异常
            for(int i = 0; i < flow.getAdvancedProcess().size();i++){
                ApprovalProcess node = (ApprovalProcess) flow.getAdvancedProcess().get(i);
                //多人节点逐个构造，否则按单个审批人构造
                if(CollectionUtils.isEmpty(node.multiIdsInfo) || CollectionUtils.isEmpty(node.multiIds)){
                    boolean isAbnormal = buildFlowItem(disabledApprovers, node.idInfo, node.id);
                    if (!hasAbnormalStatus) {
                        hasAbnormalStatus = isAbnormal;
                    }
                }else{
                    int len = node.multiIdsInfo.size();
                    for(int j = 0; j < len; j++){
                        UserMeta meta = node.multiIdsInfo == null ? null : node.multiIdsInfo.get(j);
                        long id = node.multiIds == null?0:node.multiIds.get(j);
                        boolean isAbnormal = buildFlowItem(disabledApprovers, meta , id);
                        // In multi-approver nodes, abnormal approvers affect the flag only when
                        // processType is 1. A processType 2 node with a deleted approver still
                        // draws its status suffix but leaves the flag unchanged.
                        if (!hasAbnormalStatus && node.processType == 1) {
                            hasAbnormalStatus = isAbnormal;
                        }
                        if(j != node.multiIdsInfo.size() - 1){
                            // processType 2 joins approvers with "/" and other types with ",". For
                            // example, approvers A, B and C in a type 2 node render "A/B/C", with
                            // no separator after C.
                            addTextStatusView(node.processType == 2? "/":",",R.color.color_333333);
                        }
                    }
                }
                if(i != flow.getAdvancedProcess().size() - 1){
                    // Nodes are separated by ">", so three nodes X, Y and Z render "X > Y > Z".
                    addTextStatusView(">",R.color.color_333333);
                }
            }
            // The icon is inserted at index 0 after the rest of the line is built, so it appears
            // before the first item.
            if (!flow.isNormal || hasAbnormalStatus) {
                //审批流或部分审批人异常，显示异常图标
                addStatusView(ContentItemType.ICON, 0, R.drawable.approval_history_blocked, 0, 0, null);
            }
        }

    }

    /**
     * 显示审批流信息
     */
    public void showSelectedFlow(final List<String> disabledApprovers, final boolean clickable, final List<ApprovalFlow> allFlow, final ApprovalFlow selectedFlow, final String processId){
        // Clearing first keeps repeated calls from stacking old pieces in front of the new ones.
        if (mStatusViewContainer.getChildCount() > 0) {
            mStatusViewContainer.removeAllViews();
        }
        // An empty flow list or a null selection falls to the "无" branch. A normal flow that is
        // neither system nor custom keeps the old hint label and adds nothing.
        if(!CollectionUtils.isEmpty(allFlow) && selectedFlow != null) {
            if(!selectedFlow.isNormal) {
                mStatusHintTv.setText("异常");
                mStatusHintTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_none_bg));
                addTextStatusView("审批流异常", R.color.color_cccccc);
            }
            else if(selectedFlow.isSystemFlow()) {
                mStatusHintTv.setText("系统");
                mStatusHintTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_system_bg));
                assembleApprovalFlowView(disabledApprovers, selectedFlow);
            } else if(selectedFlow.isCustomFlow()) {
                mStatusHintTv.setText("自定义");
                mStatusHintTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_customer_bg));
                assembleApprovalFlowView(disabledApprovers, selectedFlow);
            }
        }
        else {
            mStatusHintTv.setText("无");
            mStatusHintTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_none_bg));
            addTextStatusView("无审批流", R.color.color_cccccc);
        }

        // The listener is set in every branch, including when there is no flow. With clickable
        // false, a click only shows a toast.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickable){
                    ApprovalSelectActivity.navApprovalSelectActivity(getContext(), selectedFlow, allFlow, processId);
                } else {
                    Toast.makeText(getContext(), R.string.approval_flow_toast, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 组装审批意见
     */
    private void assembleProcessingStatus(ApprovalDetailModel detail) {
        if (CollectionUtils.isEmpty(detail.approvalListInfo)) {
            // With no approvalListInfo, the single approverInfo is passed as the last entry so no
            // trailing separator is added. Otherwise every entry except the final one gets a
            // separator.
            buildApprovalOperatorList(detail.approverInfo, detail.getMrMap(), detail.getRealOperatorListInfo(), true, detail.isRaceApproval());
        } else {
            for (int i = 0; i < detail.approvalListInfo.size(); i++) {
                buildApprovalOperatorList(detail.approvalListInfo.get(i), detail.getMrMap(), detail.getRealOperatorListInfo(), i == detail.approvalListInfo.size() - 1, detail.isRaceApproval());
            }
        }
    }

    /**
     * @param isLast   是否为最后一个审批人
     */
    private void buildApprovalOperatorList(UserMeta approverInfo, Map<String, List<String>> mrValue, List<UserMeta> applicantsValue, boolean isLast, boolean isRaceApproval) {
        if(approverInfo == null){
            return;
        }
        // Approvers of type 15 or 6 appear as green labels. A deleted one gets its status suffix;
        // otherwise the red "(无可用成员)" is added when DataPreprocessUtil reports that all its
        // members are unavailable. Other types appear as blue names followed by any status suffix.
        if (15 == approverInfo.type || 6 == approverInfo.type) {
            addStatusView(ContentItemType.LABEL, -1, 0, R.drawable.label_bg, R.color.color_20D152, approverInfo.fullname);
            if (approverInfo.isDeleted()) {
                buildUserStatus(approverInfo);
            } else if (DataPreprocessUtil.isAllApproversUnavailable(approverInfo, mrValue, applicantsValue)) {
                String user = "(无可用成员)";
                addTextStatusView(user, R.color.approval_status_red);
            }
        } else {
            addTextStatusView(approverInfo.fullname, R.color.official_blue);
            buildUserStatus(approverInfo);
        }

        if (!isLast) {
            // Race approvals are joined with "/" and others with ",", in blue.
            addTextStatusView(isRaceApproval?"/":",", R.color.official_blue);
        }
    }


    /**
     * 构造联系人
     */
    private boolean buildFlowItem(List<String> disabledApprovers, UserMeta userMeta, long id) {
        // A missing meta is looked up in the contact directory by id. If it is still null, nothing
        // is drawn and the approver counts as abnormal.
        if (userMeta == null) {
            userMeta = UserMeta.contact(Contact.fromId(id));
        }
        if (userMeta == null) {
            return true;
        }
        // The abnormal result is computed before drawing and covers deleted, blocked, on-leave and
        // unactivated members. For type 15 or 6 the "(无可用成员)" hint depends only on
        // disabledApprovers, so that list must not be null here.
        boolean isAbnormal = (userMeta.isDeleted() || userMeta.isBlocked() || userMeta.isLeave() || userMeta.isUnActivated());
        if (15 == userMeta.type || 6 == userMeta.type) {
            addStatusView(ContentItemType.LABEL, -1, 0, R.drawable.label_bg, R.color.color_20D152, userMeta.fullname);
            buildUserStatus(userMeta);
            if (disabledApprovers.contains(userMeta.id)) {
                String user = "(无可用成员)";
                addTextStatusView(user, R.color.approval_status_red);
            }
        } else {
            addTextStatusView(userMeta.fullname, R.color.color_333333);
            buildUserStatus(userMeta);
        }
        return isAbnormal;
    }


    /**
     * Only the first matching state is shown, in the order blocked, deleted, unactivated, left.
     * For example, a member who is both blocked and left shows only "(已停用)". A deleted approval
     * role shows "(角色已删除)" instead of "(已删除)".
     */
    private void buildUserStatus(UserMeta user) {
        if (user.isBlocked()) {
            String blocked = "(已停用)";
            addTextStatusView(blocked, R.color.approval_status_red);
        } else if (user.isDeleted()) {
            String deleted = user.isApprovalRole() ? "(角色已删除)" : "(已删除)";
            addTextStatusView(deleted, R.color.approval_status_red);
        } else if (user.isUnActivated()) {
            String unactivated = "(未激活)";
            addTextStatusView(unactivated, R.color.approval_status_red);
        } else if (user.isLeave()) {
            String isLeave = "(已离职)";
            addTextStatusView(isLeave, R.color.approval_status_red);
        }
    }

    /**
     * 展示审批详情页的流程状态区域
     */
    public void initWithDetailAndApprovalReviews(final ApprovalDetailModel detail) {
        mStatusHintTv.setText("状态");
        mStatusHintTv.setBackgroundResource(R.drawable.approval_flows_status);

        // INVISIBLE keeps the arrow's space, so the line does not shift between submitted and
        // unsubmitted details.
        mStatusArrowView.setVisibility(detail.isNotSubmit()? INVISIBLE: VISIBLE);

        if (mStatusViewContainer.getChildCount() > 0) {
            mStatusViewContainer.removeAllViews();
        }
        // 点击展示审批历史列表 M10067
        if (!detail.isNotSubmit()) {
            // Submitted details record the "M10067" event and then open the approval history.
            // Unsubmitted details get no new listener from this call.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PelvaraAgent.trackEvent("M10067");
                    ChangeHistoryPreprocessUtil.openApprovalHistory(getContext(), detail);
                }
            });
        }
        // The first matching branch wins: grey for unsubmitted or retracted, red for rejected,
        // deleted or abolished, and blue for deputed, paid or completed. A state matching none of
        // these adds nothing.
        if(detail.isNotSubmit() || detail.isRetract()) {
            addTextStatusView(detail.getStatusStr(), R.color.color_999999);
        }
        else if(detail.isTurnDown() || detail.isTurnDownByAdmin() || detail.isDeleted() || detail.isAbolish()){
            addTextStatusView(detail.getStatusStr(), R.color.text_red);
        } else if(detail.isDepute() || detail.isPaid() || detail.isCompleted()){
            addTextStatusView(detail.getStatusStr(), R.color.approval_status_blue);
        } else if(detail.isProcessing()){
            // A blocked, in-progress approval gets the blocked icon first. The status text and the
            // current approvers follow it in blue.
            if (detail.isBlocked) {
                addStatusView(ContentItemType.ICON, 0, R.drawable.approval_history_blocked, 0, 0, null);
            }
            addTextStatusView(detail.getStatusStr(), R.color.approval_status_blue);
            assembleProcessingStatus(detail);
        }

    }
}
