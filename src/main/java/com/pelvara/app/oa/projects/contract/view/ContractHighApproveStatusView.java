/*
 * Renders an approval workflow as a vertical list of rows, one row per review node. setStatus
 * walks the nodes in order and marks the first unprocessed node (result 0) as the current step.
 * For each node it inflates a header through setstatusView, then fills it with one child row per
 * multiHistory entry or with a single child row. Each header is inserted at index 0, so nodes [A,
 * B, C] appear top to bottom as C, B, A. Rows are appended rather than replaced, so callers run
 * clearViews before calling setStatus again. assembleRoleHint reads the mrMap stored by the latest
 * setStatus.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalHistoryAttachmentsActivity;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.projects.contract.ContractHistoryDetailActivity;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalModel;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalPeopleModel;
import com.pelvara.app.oa.projects.contract.model.approval.ReviewNodesModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContractHighApproveStatusView extends LinearLayout {

    /**
     * Closing tag that pairs with START_FONT_TAG to wrap text in an HTML font element.
     */
    public static final String END_FONT_TAG = "</font>";

    public static final String START_FONT_TAG = "<font color=\"#20d152\">";

    /**
     * Reset by clearViews, so only the first unprocessed node seen across the setStatus calls
     * since the last clear is marked as the current step.
     */
    private boolean hasSetPendingState = false;

    private Context context;

    private LayoutInflater mInflater;

    /**
     * Copied from each setStatus call; when true, addSingleHistory also shows the badges that
     * setModifyOrNew sets for results 8 and 9.
     */
    private boolean contractStatus;

    /**
     * Keyed by owner id. When the entry is missing or empty, assembleRoleHint appends a red suffix
     * to the current unprocessed node of owner type 15 or 6. It is replaced on each setStatus and
     * kept by clearViews.
     */
    public Map<String, List<String>> mrMap;

    public ContractHighApproveStatusView(Context context) {
        super(context);
        init(context);
    }

    public ContractHighApproveStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors share this setup; the vertical orientation stacks the node headers.
     */
    private void init(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.setOrientation(VERTICAL);
    }

    /**
     * Parses the assignee id of each non-null node into a Long, then checks that this list
     * contains every element of lApprover. An empty lApprover gives true.
     */
    private boolean inMultiApprover(List<ApprovalPeopleModel> lApprover, List<ReviewNodesModel> nodesModels) {
        List<Long> temp = new ArrayList<>();
        if (nodesModels != null) {
            for (ReviewNodesModel nodesModel : nodesModels) {
                if (nodesModel != null) {
                    temp.add(Long.valueOf(StringUtils.toLong(nodesModel.getOwner().getAssigneeInfo().id)));
                }
            }
        }
        return temp.containsAll(lApprover);
    }

    /**
     * When the approval or its node list is null or empty, this returns before touching
     * contractStatus, mrMap or any view, so rows from an earlier call stay in place.
     */
    public void setStatus(ApprovalModel approve, boolean contractStatus) {
        if (approve == null || approve.getAllReviewNodes() == null || approve.getAllReviewNodes().isEmpty()) {
            return;
        }
        this.contractStatus = contractStatus;
        mrMap = approve.getMrMap();
        List<ReviewNodesModel> reviewNodes = approve.getAllReviewNodes();
        for (int i = 0; i < reviewNodes.size(); i++) {
            ReviewNodesModel model = reviewNodes.get(i);
            //审批中 用户未处理
            if (model.getResult() == 0 && !hasSetPendingState) {
                model.setApproval();
                hasSetPendingState = true;
            }
            // Nodes that carry a non-empty multiHistory get one child row per entry; every other
            // node gets a single row describing the node itself.
            List<ReviewNodesModel> multiHistory = model.getMultiHistory();
            if (multiHistory != null && !multiHistory.isEmpty()) {
                addMultiHistory(model, approve);
            } else {
                addSingleHistory(model, approve);
            }
        }
    }

    private void addMultiHistory(ReviewNodesModel model, ApprovalModel approve) {
        //设置主部分
        View headerView = mInflater.inflate(R.layout.approve_status_item, null);
        ImageView approveStatus = headerView.findViewById(R.id.approval_status);
        TextView status0 = headerView.findViewById(R.id.status);
        TextView status1 = headerView.findViewById(R.id.flow_type_icon);
        LinearLayout multiView = headerView.findViewById(R.id.approval_history);
        // The node type text is appended only to the pending and passed labels. The flow_type_icon
        // view gets a label only for result 8.
        setstatusView(model, approveStatus, status0, status1, model.getNodeTypeText());

        //设置多人部分
        addMultiView(model, approve, multiView);

        headerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Index 0 puts each new header above the earlier ones, which reverses the list order on
        // screen.
        addView(headerView, 0);
    }

    /**
     * Adds one row per history entry to the header's container. The loop stops at the first null
     * entry, so entries after it are not shown.
     */
    private void addMultiView(ReviewNodesModel parentModel, ApprovalModel approve, LinearLayout parent) {
        final List<ReviewNodesModel> multiHistory = parentModel.getMultiHistory();
        if (multiHistory == null)
            return;
        for (int i = 0; i < multiHistory.size(); i++) {
            if (multiHistory.get(i) == null)
                break;
            final ReviewNodesModel model = multiHistory.get(i);
            View multiRoot = mInflater.inflate(R.layout.approval_history_multi_layout, parent, false);
            ImageView approveStatus = multiRoot.findViewById(R.id.approval_status);
            TextView historyName = multiRoot.findViewById(R.id.history_name);
            TextView historyTime = multiRoot.findViewById(R.id.history_time);
            TextView historyCause = multiRoot.findViewById(R.id.history_cause);
            TextView historyNotify = multiRoot.findViewById(R.id.history_notify);
            TextView historyStatus = multiRoot.findViewById(R.id.history_status);
            SimpleDraweeView signatureView = multiRoot.findViewById(R.id.signature_view);

            processAttachments(model, multiRoot);
            View timeLine = multiRoot.findViewById(R.id.time_line);
            View timeLineTop = multiRoot.findViewById(R.id.time_line_top);
            historyCause.setTextIsSelectable(true);
            // The entry's own icon is the default. It is replaced by the pending icon below when
            // the parent is the current step and this entry's owner is among the approval's
            // approvers.
            approveStatus.setImageResource(model.getResId());
            historyName.setText(assembleRoleHint(model, null, false, false));
            historyName.setTextColor(getResources().getColor(model.getTextColor()));

            //没有成员处理都是审核中
            final List<ApprovalPeopleModel> lApprover = approve.getApprover();
            if (lApprover != null) {
                for (int j = 0; j < lApprover.size(); j++) {
                    if (parentModel.isApproval() && lApprover.get(j).getId().equals(model.getOwner().getId())) {
                        approveStatus.setImageResource(R.drawable.approval_history_pending);
                        historyStatus.setText("审批中");
                    }
                }
            }
            // An end time of 0 leaves the time text as inflated.
            if (model.getEndTime() != 0) {
                historyTime.setText(DateUtils.formatDateTime(model.getEndTime()));
            }

            if (model.getCause() != null && !TextUtils.isEmpty(model.getCause())) {
                historyCause.setText(model.getCause());
            } else {
                historyCause.setVisibility(GONE);
            }
            historyNotify.setVisibility(GONE);

            // On the last entry, the bottom timeline segment is hidden and the top one is shown,
            // so the line ends at this row.
            if (i == multiHistory.size() - 1) {
                timeLine.setVisibility(GONE);
                timeLineTop.setVisibility(VISIBLE);
            }
            // A signature with a non-empty path shows as a thumbnail; tapping it opens a preview
            // of the same path.
            if (model.getSignature() != null && !TextUtils.isEmpty(model.getSignature().getPath())) {
                signatureView.setVisibility(VISIBLE);
                signatureView.setImageURI(Uri.parse(model.getSignature().getPath()));
                signatureView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        ScanImagesActivity.ActionForPreview(context, model.getSignature().getPath());
                    }
                });
            }
            // 设置合适的布局
            multiRoot.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            parent.addView(multiRoot);
        }
    }

    /**
     * Builds the header and one content row for a node with no multi history. When contractStatus
     * is true, status1 shows a badge for results 8 and 9. Result 9 with a non-null diff turns
     * status2 into an underlined link to the change details.
     */
    private void addSingleHistory(ReviewNodesModel model, ApprovalModel approve) {
        View headerView = mInflater.inflate(R.layout.approve_status_item, null);
        ImageView approveStatus = headerView.findViewById(R.id.approval_status);
        TextView status0 = headerView.findViewById(R.id.status);
        TextView status1 = headerView.findViewById(R.id.status1);
        TextView status2 = headerView.findViewById(R.id.flow_type_icon);
        LinearLayout multiView = headerView.findViewById(R.id.approval_history);
        // An empty level means the pending and passed labels get no suffix here.
        setstatusView(model, approveStatus, status0, status2, "");
        if (contractStatus)
            setModifyOrNew(model.getResult(), status1);
        if (model.getResult() == 9 && model.getDiff() != null) {
            status2.setVisibility(VISIBLE);
            status2.setBackground(null);
            status2.setTextColor(getResources().getColor(R.color.official_blue));
            SpannableStringBuilder builder = new SpannableStringBuilder("查看详情");
            // The span covers indices 0 to 4, the whole four-character label.
            builder.setSpan(new UnderlineSpan(), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            status2.setText(builder);
            status2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The diff and the assignee info are read when the link is clicked, not when
                    // it is built.
                    ContractHistoryDetailActivity.start(getContext(), model.getDiff(), model.getOwner().getAssigneeInfo());
                }
            });
        }

        addSingleView(model, approve, multiView);

        headerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(headerView, 0);
    }


    /**
     * Fills one content row with the owner hint, the name from assembleRoleHint, the end time, the
     * cause, attachments and the signature.
     */
    private void addSingleView(final ReviewNodesModel model, ApprovalModel approve, LinearLayout parent) {
        View singleView = mInflater.inflate(R.layout.approval_history_content_layout, parent, false);
        TextView historyNameHint = singleView.findViewById(R.id.history_name_hint);
        TextView historyName = singleView.findViewById(R.id.history_name);
        TextView historyTime = singleView.findViewById(R.id.history_time);
        TextView historyCause = singleView.findViewById(R.id.history_cause);
        final TextView historyNotify = singleView.findViewById(R.id.history_notify);
        TextView historyStatus = singleView.findViewById(R.id.history_status);
        SimpleDraweeView signatureView = singleView.findViewById(R.id.signature_view);
        processAttachments(model, singleView);
        historyNameHint.setText(model.getOwnerText());
        historyName.setText(assembleRoleHint(model, null, false, false));

        // 如果全部都是未处理的节点，处理人的颜色需要改灰色一下
        if (!model.isApproval() && model.getResult() == 0) {
            historyNameHint.setTextColor(getResources().getColor(R.color.color_999999));
        }

        if (model.getEndTime() != 0) {
            historyTime.setText(DateUtils.formatDateTime(model.getEndTime()));
        }

        // The visibility follows whether the cause is empty; the text is set even when the view is
        // hidden.
        historyCause.setVisibility(TextUtils.isEmpty(model.getCause()) ? GONE : VISIBLE);
        historyCause.setText(model.getCause());
        historyCause.setTextIsSelectable(true);
        if (model.getSignature() != null && !TextUtils.isEmpty(model.getSignature().getPath())) {
            signatureView.setVisibility(VISIBLE);
            signatureView.setImageURI(Uri.parse(model.getSignature().getPath()));
            signatureView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    ScanImagesActivity.ActionForPreview(context, model.getSignature().getPath());
                }
            });
        }
        // 设置合适的布局
        singleView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(singleView);
    }

    /**
     * Layouts without a history_att view are skipped. The link shows only when the node has images
     * or attachments, and a click passes both lists, either of which may be null.
     */
    private void processAttachments(final ReviewNodesModel model, View root) {
        if (model == null || root == null)
            return;
        TextView historyAtt = root.findViewById(R.id.history_att);
        if (historyAtt == null)
            return;
        final List images = model.getImages();
        final List attachments = model.getAttachments();
        if ((images != null && !images.isEmpty()) || (attachments != null && !attachments.isEmpty())) {
            historyAtt.setVisibility(VISIBLE);
            historyAtt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApprovalHistoryAttachmentsActivity.navApprovalHistoryAttachmentsActivity(context, attachments, images);
                }
            });
        }
    }

    /**
     * Builds the coloured name text for a node and returns an empty builder when the owner or its
     * assignee info is missing. For owner type 15 or 6 the owner name is green. With an operator
     * and a result other than 11 or 12 it reads "Op(Role)", where the green span runs from 3 to 7.
     * Other types show the name, grey when unreached, followed by a red suffix for blocked,
     * deleted, unactivated or departed owners.
     */
    public SpannableStringBuilder assembleRoleHint(ReviewNodesModel model, String role, boolean isCcMe, boolean bsp) {
        String roleHint = "";
        if (role != null) {
            roleHint = "-" + role;
        }
        ApprovalPeopleModel ownerModel = model.getOwner();
        if (ownerModel == null)
            return new SpannableStringBuilder("");
        UserMeta ownerMeta = ownerModel.getAssigneeInfo();
        if (ownerMeta == null)
            return new SpannableStringBuilder("");
        UserMeta operator = model.getRealOperatorInfo();
        int startPos;
        int endPos;
        int startPos2;
        int endPos2;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // This branch falls through to the suffix step at the end; the else branch returns on its
        // own.
        if (15 == ownerMeta.type || 6 == ownerMeta.type) {
            // Results 11 and 12 show only the owner name, even when an operator is set.
            if (model.getResult() == 11
                    || model.getResult() == 12) {
                startPos = builder.length();
                builder.append(ownerMeta.fullname);
                endPos = builder.length();
            } else {
                if (operator != null) {
                    builder.append(operator.fullname);
                    builder.append("(");
                    startPos = builder.length();
                    builder.append(ownerMeta.fullname);
                    endPos = builder.length();
                    builder.append(")");
                } else {
                    startPos = builder.length();
                    builder.append(ownerMeta.fullname);
                    endPos = builder.length();
                }
            }
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_20D152)), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            startPos = builder.length();
            builder.append(ownerMeta.fullname);
            endPos = builder.length();
            if (!model.isApproval() && model.getResult() == 0) {
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // 处理人状态标识为红色
            startPos2 = builder.length();
            if (ownerMeta.isBlocked()) {
                builder.append("(已停用)");
            } else if (ownerMeta.isDeleted()) {
                builder.append("(已删除)");
            } else if (ownerMeta.isUnActivated()) {
                builder.append("(未激活)");
            } else if (ownerMeta.isLeave()) {
                builder.append("(已离职)");
            }
            endPos2 = builder.length();
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.approval_status_red)), startPos2, endPos2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }
        // Owner type 15 or 6 gets a suffix only when the node is the current step or already
        // processed; unreached nodes get none.
        if (model.isApproval() || model.getResult() != 0) {
            startPos2 = builder.length();
            // The deleted state wins. Otherwise the no-members check runs only for result 0, which
            // here means the current step.
            if (ownerMeta.isDeleted()) {
                builder.append("(角色已删除)");
            } else if (mrMap != null && model.getResult() == 0) {
                List<String> avaliableUids = mrMap.get(ownerMeta.id);
                if (avaliableUids == null || avaliableUids.isEmpty()) {
                    builder.append("(无可用成员)");
                }
            }
            endPos2 = builder.length();
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.approval_status_red)), startPos2, endPos2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Results 8 and 9 each get a labelled, coloured badge; any other result leaves the view as
     * inflated.
     */
    private void setModifyOrNew(int result, TextView textView) {
        if (result == 8) {
            textView.setVisibility(VISIBLE);
            textView.setText("新增");
            textView.setTextColor(getResources().getColor(R.color.color_288FBF));
            textView.setBackgroundResource(R.drawable.shape_288fbf_stroke);
        } else if (result == 9) {
            textView.setVisibility(VISIBLE);
            textView.setText("修改");
            textView.setTextColor(getResources().getColor(R.color.project_green));
            textView.setBackgroundResource(R.drawable.shape_1ab394_stroke);
        }
    }

    private void setImageTextColor(ImageView imageView, TextView textView, int imageRes, String text, int color) {
        imageView.setImageResource(imageRes);
        textView.setText(text);
        textView.setTextColor(getResources().getColor(color));
    }

    /**
     * Maps the result code to an icon, label and colour. Codes not listed (3, 4, 7, 10, above 12)
     * leave the views as inflated. Result 0 splits on isApproval into the pending and the
     * unreached states.
     */
    public void setstatusView(ReviewNodesModel model, ImageView imageView, TextView textView, TextView status2, String level) {
        int result = model.getResult();
        switch (result) {
            case 0:
                if (model.isApproval()) {
                    setImageTextColor(imageView, textView, R.drawable.approval_history_pending, "审批中" + level, R.color.official_blue);
                } else {
                    setImageTextColor(imageView, textView, R.drawable.aproval_history_unreach, "未到达", R.color.color_999999);
                }
                break;
            case 1:
                setImageTextColor(imageView, textView, R.drawable.contract_approval_history_tg_icon, "已通过" + level, R.color.color_333333);
                break;

            case 2:
                setImageTextColor(imageView, textView, R.drawable.contract_approval_history_bh_icon, "驳回", R.color.red_normal);
                break;

            case 8:
                // Only result 8 also shows the second status view with its own label.
                setImageTextColor(imageView, textView, R.drawable.contract_approval_history_draft_icon, "提交", R.color.color_333333);
                status2.setVisibility(VISIBLE);
                status2.setText("系统");
                break;
            case 9:
                setImageTextColor(imageView, textView, R.drawable.contract_approval_history_draft_icon, "提交修改申请", R.color.color_333333);
                break;
            case 6:
                setImageTextColor(imageView, textView, R.drawable.contract_approval_history_retract_icon, "已撤回", R.color.color_333333);
                break;
            case 5:
                setImageTextColor(imageView, textView, R.drawable.contract_approval_history_bh_icon, "作废", R.color.color_333333);
                break;
            case 12:
                setImageTextColor(imageView, textView, R.drawable.contract_approval_history_bh_icon, "管理员驳回", R.color.red_normal);
                break;
            case 11:
                setImageTextColor(imageView, textView, R.drawable.contract_approval_history_tg_icon, "管理员跳过", R.color.color_333333);
                break;
        }
    }

    /**
     * Resets hasSetPendingState and leaves mrMap as it is.
     */
    public void clearViews() {
        // Removing the rows together with the reset lets the next setStatus mark a new current
        // step on an empty view.
        removeAllViews();
        hasSetPendingState = false;
    }

    /**
     * Counts missing assignee info as blocked. Owner type 15 or 6 counts only the deleted state;
     * other types count any of the blocked, deleted, unactivated or departed states.
     */
    public boolean isBlockedUser(ReviewNodesModel model) {
        //是否是停用,删除,未激活,离职
        UserMeta ownerMeta = model.getOwner().getAssigneeInfo();
        if (ownerMeta == null) return true;
        if (15 == ownerMeta.type || 6 == ownerMeta.type) {
            return ownerMeta.isDeleted();
        } else {
            return ownerMeta.isBlocked() || ownerMeta.isDeleted() || ownerMeta.isUnActivated() || ownerMeta.isLeave();
        }
    }
}
