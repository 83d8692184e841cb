/*
 * Renders an approval's history as a vertical timeline inside a LinearLayout. setStatus flattens
 * the model's review steps and their comments into one list, then hands each entry, with the entry
 * before it, to addStatusView. addStatusView inflates a row and inserts it at index 0, so the last
 * list entry ends up on top. processStatus picks each row's icon and status text and returns a
 * numeric state, and that state steers how addSingleHistory, addMultiHistory or addComment fill in
 * the row's body. assembleRoleHint and assembleRejectHint build the colored operator labels, while
 * the fields isCurrentBlocked and hasSetPendingState carry per-call state from setStatus into
 * processStatus.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ChangeOperation;
import com.pelvara.app.oa.approval.model.CommentHistory;
import com.pelvara.app.oa.approval.model.History;
import com.pelvara.app.oa.approval.model.NoticeScope;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class ApproveStatusView extends LinearLayout {
    /**
     * Row states that processStatus can return in place of a raw result code. They sit above the
     * codes its switch handles (0 to 11), so a caller can tell an overridden state from an
     * untouched result. UNREACH, PENDING and PASS are set only for top-level rows (is2Html false),
     * UNCOMPLETED for any row with result 9, and INNER_NO_PROCESS only for an inner row of a
     * multi-approver step whose outer state is UNREACH.
     */
    private static final int OUT_UNREACH_STATUS = 1001;
    private static final int OUT_PENDING_STATUS = 1002;
    private static final int OUT_PASS_STATUS = 1003;
    private static final int OUT_UNCOMPLETED_STATUS = 1004;
    private static final int  INNER_NO_PROCESS_STATUS= 1005;
    private LayoutInflater mInflater;
    /**
     * Kept so the signature and attachment click listeners can start activities from this view's
     * context.
     */
    private Context context;
    /**
     * Copied from model.isBlocked on each setStatus call. It selects the blocked icon instead of
     * the pending one for a step shown as approving, either through the top-level result-0 branch
     * or through result 9.
     */
    private boolean isCurrentBlocked = false;
    /**
     * Once true, no further step with result 0 is marked pending, so at most one step shows
     * "approving" through that branch. Only this class sets it, and each setStatus call starts it at false.
     */
    private boolean hasSetPendingState = false;

    /**
     * Both constructors end in init, so the inflater and the vertical orientation are ready before
     * setStatus is called.
     */
    public ApproveStatusView(Context context) {
        super(context);
        init(context);
    }

    public ApproveStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * setStatus itself only adds rows, so calling it twice without clearing first shows the
     * history twice.
     */
    public void clearViews() {
        removeAllViews();
    }


    /**
     * Returns without touching existing rows when the model or its reviews list is null. Resetting
     * hasSetPendingState here is what lets a fresh call mark a pending step again, since
     * processStatus sets it and nothing else clears it.
     */
    public void setStatus(ApprovalDetailModel model) {
        if (model == null || model.reviews == null) {
            return;
        }
        isCurrentBlocked = model.isBlocked;
        hasSetPendingState = false;

            // Flattened list of each review plus one synthetic entry per comment, in the order the
            // rows are added.
            List<History> histories = new ArrayList<>();
            ArrayList<History> reviews = model.reviews;
            int size = reviews.size();

            for (int i = 0; i < size; i++) {
                History history = reviews.get(i);
                String endTime = history.getEndTime();
                boolean isPass = false;
                // Each comment becomes a History with result "11", which processStatus shows as a
                // comment and addStatusView routes to addComment because getCommentHistory is set.
                if(history.getCommentHistories()!=null) {
                    List<CommentHistory> commentHistories = history.getCommentHistories();
                    for (int j = 0; j < commentHistories.size(); j++) {
                        History commentHistory = new History();
                        commentHistory.setCommentHistory(commentHistories.get(j));
                        commentHistory.setResult("11");
                        String commentTime = commentHistories.get(j).getCommentTime();
                        // A passed step (result "2") is placed just before the first of its
                        // comments whose time string compares greater than or equal to its end
                        // time. compareTo compares the strings character by character, so the
                        // order follows time order when both use the same sortable layout.
                        // Example: comments c1 and c2, with c1 before the end time and c2 after
                        // it, give c1, step, c2.
                        if ("2".equals(history.getResult()) && endTime.compareTo(commentTime) < 1 && !isPass) {
                            histories.add(history);
                            // isPass records that the step was already inserted, which stops a
                            // second insertion and skips the append below.
                            isPass = true;
                        }
                        histories.add(commentHistory);
                    }
                }
                // Steps with no comments, steps that did not pass, and passed steps whose comments
                // all sort before the end time land after all their comments.
                if(!isPass)
                    histories.add(history);
            }
            // Each entry is paired with the entry before it in the flattened list (null for the
            // first). processStatus and addSingleHistory read that predecessor to decide whether
            // to show the delegated marker.
            for (int i = 0; i < histories.size(); i++) {
                History review = null;
                if (i > 0) {
                    review = histories.get(i - 1);
                }
                History history = histories.get(i);
                if (history != null) {
                    addStatusView(review, history, model);
                }
            }
        }

    /**
     * Builds one row. processStatus fills the row header (icon, flow-type badge, status text) and
     * returns the state that chooses and styles the body. Comment entries get a comment body,
     * plain steps get one content block, and multi-approver steps get one block per inner
     * approver. Notice scope and change records are added for every kind.
     */
    private void addStatusView(History lastHistory, History history, ApprovalDetailModel model) {
        View view = mInflater.inflate(R.layout.approve_status_item, null);
        ImageView tvStatus = view.findViewById(R.id.approval_status);
        TextView tvName = view.findViewById(R.id.status);
        TextView tvType = view.findViewById(R.id.flow_type_icon);
        LinearLayout layout = view.findViewById(R.id.approval_history);
        // Top-level call: tvStatus is null and is2Html is false, so result 0 goes through the
        // approver match, and outState -1 matches none of the OUT_ constants.
        int state = processStatus(lastHistory, history, model, tvStatus, tvType, tvName, null, false, -1, false);
        if(history.getCommentHistory()!=null){
            addComment(history.getCommentHistory(),layout,state);
        } else {
            if(history.getMultiApprovalHistory()==null) {
                addSingleHistory(lastHistory, history, layout, state);
            }else{
                // The state returned for the outer step becomes the outer state of each inner
                // step. For example, a passed parent (OUT_PASS_STATUS) shows its unhandled inner
                // approvers as not processed.
                addMultiHistory(history,model,layout,state);
            }
        }

        addNoticeScope(history, view);

        addChangeHistory(history, view);

        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Index 0 puts each new row above the earlier ones, so the final entry of the flattened
        // list ends at the top.
        addView(view, 0);
    }

    /**
     * getNoticeScope() must return a list, empty or not; an empty list hides both the heading and
     * the container.
     */
    private void addNoticeScope(History history, View view) {
        TextView tvScope = view.findViewById(R.id.notice_scope);
        LinearLayout layout = view.findViewById(R.id.scope_container);
        if (!history.getNoticeScope().isEmpty()) {
            tvScope.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            for (NoticeScope noticeScope : history.getNoticeScope()) {
                // Reuses the inner-approver row layout and hides its opinion, timeline lines and
                // icon, leaving only the name and time.
                View scopeView = mInflater.inflate(R.layout.approval_history_multi_layout, layout, false);
                TextView tvScopeName = scopeView.findViewById(R.id.history_name);
                TextView tvScopeTime = scopeView.findViewById(R.id.history_time);
                TextView tvScopeOpinion = scopeView.findViewById(R.id.history_cause);
                View vLine = scopeView.findViewById(R.id.time_line);
                View vTopLine = scopeView.findViewById(R.id.time_line_top);
                ImageView ivStatus = scopeView.findViewById(R.id.approval_status);
                tvScopeOpinion.setVisibility(View.GONE);
                vLine.setVisibility(View.GONE);
                vTopLine.setVisibility(View.GONE);
                ivStatus.setVisibility(View.GONE);

                // A read entry shows its end time and "name-已阅", where the span over the last two
                // characters colors just the "已阅" suffix green. An unread entry shows "未阅" in the
                // time slot and a gray name.
                if (noticeScope.isRead()) {
                    tvScopeTime.setText(DateUtils.formatTime(noticeScope.getEndTime()));
                    SpannableString spannableString = new SpannableString(String.format("%s-已阅", noticeScope.getOwnerInfo().fullname));
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_20D152)),
                            spannableString.length() - 2, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tvScopeName.setText(spannableString);
                } else {
                    tvScopeTime.setText("未阅");
                    tvScopeName.setTextColor(getResources().getColor(R.color.color_999999));
                    tvScopeName.setText(noticeScope.getOwnerInfo().fullname);
                }
                layout.addView(scopeView);
            }
        } else {
            tvScope.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Each change record renders as "<name>修改了<option> <content>". The content part gets a darker
     * color, and an optional underlined part is marked by the first <u>...</u> pair.
     */
    private void addChangeHistory(History history, View view) {
        View vChangeLine = view.findViewById(R.id.change_line);
        LinearLayout changeContainer = view.findViewById(R.id.change_container);
        if (!history.getChangeOperations().isEmpty()) {
            vChangeLine.setVisibility(View.VISIBLE);
            changeContainer.setVisibility(View.VISIBLE);

            for (ChangeOperation operation : history.getChangeOperations()) {
                View changeView = mInflater.inflate(R.layout.change_operation_layout, changeContainer, false);
                TextView tvChange = changeView.findViewById(R.id.record);
                UnderlineSpan underlineSpan = null;

                String name = Contact.getUserNameById(operation.getOperator());
                String option = operation.getChangeOptionName();
                String operate = operation.getChangeOptionContent();
                String nameOption = String.format("%s修改了%s %s", name, option, operate);
                int startIndex = 0;
                int endIndex = 0;
                // The indexes are taken before the tags are removed, so the underlined text still
                // starts at startIndex but ends 3 characters earlier, the length of the dropped
                // "<u>". Example: "Ann修改了金额 <u>100</u>" has <u> at 9 and </u> at 15; after
                // stripping, "100" sits at 9 to 12, which is 15 minus 3.
                if (nameOption.contains("<u>") && nameOption.contains("</u>")) {
                    startIndex = nameOption.indexOf("<u>");
                    endIndex = nameOption.indexOf("</u>");
                    // replace drops every tag, while only the first pair's positions are used for
                    // the span.
                    nameOption = nameOption.replace("<u>", "").replace("</u>", "");
                    underlineSpan = new UnderlineSpan();
                }
                SpannableString spannableString = new SpannableString(nameOption);
                if (underlineSpan != null) {
                    spannableString.setSpan(underlineSpan, startIndex, endIndex - 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                // The start offset skips the name, the option, and the 4 characters of "修改了" plus
                // the space, so only the content is recolored. With the example above it starts at
                // 3 + 2 + 4 = 9.
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)),
                        name.length() + option.length() + 4, nameOption.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tvChange.setText(spannableString);
                tvChange.setMovementMethod(LinkMovementMethod.getInstance());
                changeContainer.addView(changeView);
            }
        } else {
            vChangeLine.setVisibility(View.GONE);
            changeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the body for a step without inner approvers. state is the value processStatus returned
     * for this step's header, for example 3 for a rejection or OUT_UNREACH_STATUS for a step not
     * yet reached.
     */
    private void addSingleHistory(History lastHistroy,final History history, LinearLayout layout, int state) {
        // && binds tighter than ||, so the delegate marker shows when the previous entry was a
        // proxy fill (result "7") or when this step has any source. processStatus requires both
        // instead.
        boolean showReal = lastHistroy!=null && "7".equals(lastHistroy.getResult())
                || !TextUtils.isEmpty(history.getSource()) ; // 是否显示，代理人操作XX
        View view = mInflater.inflate(R.layout.approval_history_content_layout, layout, false);
        TextView tvName = view.findViewById(R.id.history_name_hint);
        TextView tvApproveStatus = view.findViewById(R.id.history_name);
        TextView tvTime = view.findViewById(R.id.history_time);
        TextView tvReason = view.findViewById(R.id.history_cause);
        TextView tvInformation = view.findViewById(R.id.history_notify);
        TextView tvStatus = view.findViewById(R.id.history_status);
        SimpleDraweeView sdvSignature = view.findViewById(R.id.signature_view);
        processAttachments(history, view);

        // Steps not yet reached get a gray label and name. The span from assembleRoleHint is gray
        // as well, because isGray is passed the same test.
        if (OUT_UNREACH_STATUS == state) {
            tvName.setTextColor(getResources().getColor(R.color.color_999999));
            tvApproveStatus.setTextColor(getResources().getColor(R.color.color_999999));
        }
        tvTime.setText(DateUtils.formatTime(history.getEndTime()));

        // Rejected steps show the HTML-colored operator name; passing is2Html false leaves out the
        // "-驳回审批" suffix.
        if (3 == state) {
            assembleRejectHint(history, false, tvApproveStatus);
        } else {
            // No result text is passed, so the label is the operator name plus any status tag and,
            // for pending or in-progress steps of types 15 and 6, the candidate approvers.
            SpannableString statusString = assembleRoleHint(history, null, showReal, OUT_UNREACH_STATUS == state,
                    state);
            tvApproveStatus.setText(statusString);
        }

        String cause = history.getCause();
        boolean isEmptyReason = TextUtils.isEmpty(cause);
        tvReason.setVisibility(isEmptyReason ? GONE : VISIBLE);
        tvReason.setText(cause);
        tvReason.setTextIsSelectable(true);
        tvStatus.setVisibility(GONE);

        // Informed members are joined with "、" after the label. The separator is emitted only
        // before the second and later non-empty names, so blank names leave no gap.
        if (history.getNewScopeMbrInfo() != null && !history.getNewScopeMbrInfo().isEmpty()) {
            tvInformation.setVisibility(View.VISIBLE);
            List<UserMeta> userMetas = history.getNewScopeMbrInfo();
            StringBuilder notifyBuilder = new StringBuilder(getResources().getString(R.string.informed_object));
            notifyBuilder.append("：");
            String split = "";
            for (UserMeta metas : userMetas) {
                if (!TextUtils.isEmpty(metas.fullname)) {
                    notifyBuilder.append(split);
                    notifyBuilder.append(metas.fullname);
                    split = "、";
                }
            }
            String notifyName = notifyBuilder.toString();
            tvInformation.setText(notifyName);
        } else {
            tvInformation.setVisibility(View.GONE);
        }

        // Only submit (1) and withdraw (4) steps relabel the name hint; other results keep the
        // layout's text.
        if ("1".equals(history.getResult())) {
            tvName.setText("提交人：");
        } else if ("4".equals(history.getResult())) {
            tvName.setText("撤回人：");
        }
        // The signature image becomes visible only when a path exists, and tapping it opens the
        // path in ScanImagesActivity's preview.
        if (history.getSignature() != null && !TextUtils.isEmpty(history.getSignature().getPath())) {
            sdvSignature.setVisibility(View.VISIBLE);
            sdvSignature.setImageURI(Uri.parse(history.getSignature().getPath()));
            sdvSignature.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ScanImagesActivity.ActionForPreview(ApproveStatusView.this.context, history.getSignature().getPath());
                }
            });
        }
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.addView(view);
    }


    /**
     * Sets nothing when the owner is missing, leaving the view's previous text. showReal is fixed
     * to true, so for types 15 and 6 the real operator comes first and the owner name follows in
     * green. is2Html adds the "-驳回审批" suffix, which inner rows use.
     */
    public void assembleRejectHint(History history, boolean is2Html, TextView textView) {
        UserMeta ownerInfo = history.getOwnerInfo();
        if(ownerInfo==null) return;
        boolean showReal = true;

        String orignHint;
        StringBuilder orignName = new StringBuilder();
        buildRoleTagString(orignName, history, showReal);
        if (is2Html) {
            orignName.append("-");
            orignName.append("驳回审批");
        }
        orignHint = orignName.toString();

        // fromHtml turns the font tags from buildRoleTagString into color spans.
        Spanned styleHint = Html.fromHtml(orignHint);
        textView.setText(styleHint);
    }


    /**
     * Wrap the text that Html.fromHtml should color inside buildRoleTagString.
     */
    public static final String START_FONT_TAG = "<font color=\"#20d152\">";
    public static final String END_FONT_TAG = "</font>";

    // 生成的文本会经 Html.fromHtml 解析，名称需先转义
    private void buildRoleTagString(StringBuilder orignName, History history, boolean isSubmmitor) {
        // The caller must already have checked that the owner is not null. For types 15 and 6 with
        // isSubmmitor, the real operator's name comes first and the owner name follows in green
        // parentheses; a missing real operator leaves just the green part. Other owner types get
        // their plain name.
        UserMeta ownerInfo = history.getOwnerInfo();
        int role = ownerInfo.type;
        UserMeta originInfo = history.getRealOperatorInfo();
        if (role == 15 || role == 6) {
            if (isSubmmitor) {
                orignName.append(originInfo != null ? TextUtils.htmlEncode(originInfo.fullname) : "");
                orignName.append(START_FONT_TAG);
                orignName.append("(");
                orignName.append(TextUtils.htmlEncode(ownerInfo.fullname));
                orignName.append(")");
                orignName.append(END_FONT_TAG);
            } else {
                orignName.append(START_FONT_TAG);
                orignName.append(TextUtils.htmlEncode(ownerInfo.fullname));
                orignName.append(END_FONT_TAG);
            }
        } else {
            orignName.append(TextUtils.htmlEncode(ownerInfo.fullname));
        }
    }

    /**
     * Passes -11, which equals none of the OUT_ constants, so this form never lists candidate
     * approvers.
     */
    public SpannableString assembleRoleHint(History history, String result, boolean isSubmitor, boolean isGray) {
        return assembleRoleHint(history, result, isSubmitor, isGray, -11);
    }

    /**
     * @param isSubmitor 是否是提交人节点
     * @param isGray     是否显示灰色
     */
    public SpannableString assembleRoleHint(History history, String result, boolean isSubmitor, boolean isGray,
                                            int historyState) {
        // Builds a plain-text label and then colors parts of it by offset, so the text pieces and
        // the span arithmetic below must change together. When result is given, it becomes a
        // "-result" suffix (decor) that every offset excludes.
        String decor = result == null ? "" : "-" + result;
        UserMeta ownerInfo = history.getOwnerInfo();
        // A missing owner yields an empty label rather than an exception.
        if(ownerInfo==null) return new SpannableString("");
        UserMeta originInfo = history.getRealOperatorInfo();
        int role = ownerInfo.type;
        boolean isNormal = true;
        String orignName;
        StringBuilder orignNameBuilder = new StringBuilder();

        // Types 15 and 6: the real operator's name comes first with the owner name in parentheses,
        // or the owner name stands alone. At most one tag follows: deleted, no available member,
        // or, for a pending or in-progress step with candidates and no real operator, the
        // candidate list.
        if (role == 15 || role == 6) {
            orignNameBuilder.append(originInfo == null ? ownerInfo.fullname : originInfo.fullname);
            if (originInfo != null) {
                orignNameBuilder.append("(");
                orignNameBuilder.append(ownerInfo.fullname);
                orignNameBuilder.append(")");
            }

            if (ownerInfo.isDeleted()) {
                orignNameBuilder.append("(角色已删除)");
            } else if (history.isEmptyMR()){
                orignNameBuilder.append("(无可用成员)");
            } else if (history.getMrApproverListInfo() != null && history.getMrApproverListInfo().size() > 0 && originInfo == null) {
                if (historyState == OUT_PENDING_STATUS || historyState == OUT_UNCOMPLETED_STATUS) {
                    List<UserMeta> userMetas = history.getMrApproverListInfo();
                    // Full-width parentheses let the lastIndexOf calls below find this list and
                    // not the ASCII parentheses around the owner name. Example: candidates A and B
                    // give "（A、B）".
                    orignNameBuilder.append("（");
                    orignNameBuilder.append(userMetas.get(0).fullname);
                    for (int i = 1; i < userMetas.size(); i++) {
                        orignNameBuilder.append("、");
                        orignNameBuilder.append(userMetas.get(i).fullname);
                    }
                    orignNameBuilder.append("）");
                }
            }
            orignNameBuilder.append(decor);
            orignName = orignNameBuilder.toString();
        } else {
            // Other types: the owner name plus the first matching status tag (stopped, deleted,
            // not activated, left), each 5 characters long. "(被委托)", also 5 characters, follows
            // when isSubmitor is set.
            orignNameBuilder.append(ownerInfo.fullname);
            boolean isBlocked = ownerInfo.isBlocked();
            boolean isDeleted = ownerInfo.isDeleted();
            boolean isUnactivated = ownerInfo.isUnActivated();
            boolean isLeave = ownerInfo.isLeave();
            if (isBlocked) {
                isNormal = false;
                orignNameBuilder.append("(已停用)");
            } else if (isDeleted) {
                isNormal = false;
                orignNameBuilder.append("(已删除)");
            } else if (isUnactivated) {
                isNormal = false;
                orignNameBuilder.append("(未激活)");
            } else if (isLeave) {
                isNormal = false;
                orignNameBuilder.append("(已离职)");
            }
            if (isSubmitor) {
                orignNameBuilder.append("(被委托)");
            }
            orignNameBuilder.append(decor);
            orignName = orignNameBuilder.toString();
        }
        SpannableString span = new SpannableString(orignName);
        // Colors the status tag by counting back from the decor: 5 characters, or from 10 back to
        // 5 when "(被委托)" follows. Example: "Ann(已离职)-已通过" is 12 characters with a 4-character
        // decor, so the span runs from 3 to 8, exactly "(已离职)". isNormal stays true for types 15
        // and 6.
        if (!isNormal) {
            int start = orignNameBuilder.length() - decor.length();
            start = isSubmitor ? start - 10 : start - 5;

            int end = orignNameBuilder.length() - decor.length();
            end = isSubmitor ? end - 5 : end;
            span.setSpan(new ForegroundColorSpan(getResources().getColor(isGray ? R.color.color_999999 : R.color
                    .approval_status_red)
                    ), start, end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Green (or gray) span over the owner part, starting after the real operator's name when
        // there is one. With no available member the end is the length minus 7, the length of
        // "(无可用成员)", which ends the span at the owner name when there is no decor. Otherwise the
        // span runs up to the decor.
        if (role == 15 || role == 6) {
            span.setSpan(new ForegroundColorSpan(getResources().getColor(isGray ? R.color.color_999999
                            : R.color.color_20D152)), originInfo == null ? 0 :
                            originInfo.fullname.length(),
                    history.isEmptyMR() ? orignNameBuilder.length() - 7 : orignNameBuilder.length() - decor.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Both tags, "(角色已删除)" and "(无可用成员)", are 7 characters long, so measuring by the first
            // one covers whichever was appended.
            if (ownerInfo.isDeleted() || history.isEmptyMR()) {
                span.setSpan(new ForegroundColorSpan(getResources().getColor(isGray ? R.color.color_999999
                        : R.color.approval_status_red)), orignNameBuilder.length() - decor.length() - "(角色已删除)".length(),
                        orignNameBuilder.length() - decor.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                // Restores the darker color over the candidate list, from its last "（" through its
                // "）". The condition repeats the one that appended the list, so both indexes
                // exist.
                if (history.getMrApproverListInfo() != null && history.getMrApproverListInfo().size() > 0 && originInfo == null) {
                    if (historyState == OUT_PENDING_STATUS || historyState == OUT_UNCOMPLETED_STATUS) {
                        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), orignNameBuilder.lastIndexOf("（"), orignNameBuilder.lastIndexOf("）") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return span;
    }

    /**
     * True for a missing owner. Otherwise it is true under the same conditions that make
     * assembleRoleHint color a tag red: for types 15 and 6, a deleted owner or no available
     * member; for other types, any of the four status flags. processStatus uses it to pick the
     * blocked icon for inner rows.
     */
    public boolean isBlockedUser(History history) {
        UserMeta ownerInfo = history.getOwnerInfo();
        if(ownerInfo == null) return true;
        boolean isBlocked = false;
        int role = ownerInfo.type;
        if (role == 15 || role == 6) {
            if (history.isEmptyMR() || ownerInfo.isDeleted()) {
                isBlocked = true;
            }
        } else {
            if (ownerInfo.isBlocked() || ownerInfo.isDeleted() || ownerInfo.isUnActivated()||ownerInfo.isLeave()) {
                isBlocked = true;
            }
        }
        return isBlocked;
    }

    /**
     * Adds one block per inner approver. lastHistroy walks along the inner list so each entry
     * knows its predecessor for the delegate check in processStatus. The outer state is passed
     * unchanged to every entry.
     */
    private void addMultiHistory(History history, final ApprovalDetailModel model, LinearLayout layout, int state) {
        if (history == null) return;

        if (history.getMultiApprovalHistory() != null && history.getMultiApprovalHistory().getMultiHistory() != null) {

            History lastHistroy = null;
            for (int i = 0; i < history.getMultiApprovalHistory().getMultiHistory().size(); i++) {
                // A null inner entry ends the method, so it and every later entry are left out,
                // while the blocks already added stay.
                if (history.getMultiApprovalHistory().getMultiHistory().get(i) == null) {
                    return;
                }
                final History reviewHistory = history.getMultiApprovalHistory().getMultiHistory().get(i);
                View view = mInflater.inflate(R.layout.approval_history_multi_layout, layout, false);
                ImageView ivStatus = view.findViewById(R.id.approval_status);
                TextView tvApproveStatus = view.findViewById(R.id.history_name); // 审批人\状态
                TextView tvTime = view.findViewById(R.id.history_time);// 审批时间
                TextView tvOpt = view.findViewById(R.id.history_cause); // 审批意见
                TextView tvNotifyInfo = view.findViewById(R.id.history_notify); // 知会
                TextView tvStatus = view.findViewById(R.id.history_status);
                SimpleDraweeView sdvSignature = view.findViewById(R.id.signature_view);
                processAttachments(reviewHistory, view);
                // 审批流执行时间线
                View vMiddleLine = view.findViewById(R.id.time_line);
                View vTopLine = view.findViewById(R.id.time_line_top);

                tvOpt.setTextIsSelectable(true);
                // Inner call: is2Html and isMultiApprove are true and tvStatus is given, so result
                // 0 is styled from the outer state instead of the approver match. tvType is null,
                // so no flow badge is shown.
                int itemState = processStatus(lastHistroy, reviewHistory, model, ivStatus, null, tvApproveStatus, tvStatus,
                        true, state, true);

                if (reviewHistory.getEndTime() != null) {
                    tvTime.setText(DateUtils.formatTime(reviewHistory.getEndTime()));
                }
                if (reviewHistory.getCause() != null && !TextUtils.isEmpty(reviewHistory.getCause())) {
                    tvOpt.setText(reviewHistory.getCause());
                } else {
                    tvOpt.setVisibility(GONE);
                }
                // Notify members come as ids here and are turned into names by
                // Contact.buildIdsString, while addSingleHistory reads ready UserMeta names.
                if (reviewHistory.getNewScopeMbr() != null && reviewHistory.getNewScopeMbr().size() != 0) {
                    tvNotifyInfo.setVisibility(VISIBLE);
                    List<Long> list = reviewHistory.getNewScopeMbr();
                    String notifyName = Contact.buildIdsString(list);
                    tvNotifyInfo.setText(getResources().getString(R.string.informed_object) + ":" + notifyName);
                } else {
                    tvNotifyInfo.setVisibility(GONE);
                }
                // Timeline lines: an inner not-processed entry shows the top connector unless it
                // is first, and the last entry of any kind drops the middle line and shows the top
                // one. Other cases keep the layout's visibility.
                if (itemState == INNER_NO_PROCESS_STATUS) {
                    if (i != 0) {
                        vTopLine.setVisibility(VISIBLE);
                    } else {
                        vTopLine.setVisibility(GONE);
                    }
                    if (i == history.getMultiApprovalHistory().getMultiHistory().size() - 1) {
                        vMiddleLine.setVisibility(GONE);
                        vTopLine.setVisibility(VISIBLE);
                    }
                } else {
                    if (i == history.getMultiApprovalHistory().getMultiHistory().size() - 1) {
                        vMiddleLine.setVisibility(GONE);
                        vTopLine.setVisibility(VISIBLE);
                    }
                }
                if (reviewHistory.getSignature() != null && !TextUtils.isEmpty(reviewHistory.getSignature().getPath())) {
                    sdvSignature.setVisibility(View.VISIBLE);
                    sdvSignature.setImageURI(Uri.parse(reviewHistory.getSignature().getPath()));
                    sdvSignature.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            ScanImagesActivity.ActionForPreview(ApproveStatusView.this.context, reviewHistory.getSignature().getPath());
                        }
                    });
                }
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                layout.addView(view);
                lastHistroy=reviewHistory;
            }
        }
    }

/**
     * @return 节点类型
     */
    private int processStatus(History lastHistory, History history,
                               ApprovalDetailModel model,
                               ImageView ivStatusIcon,
                               TextView tvType,
                               TextView tvOpt,
                               TextView tvStatus,
                               boolean is2Html, int outState, boolean isMultiApprove) {
        // Sets the icon and status text of one entry and returns its state. That state is the raw
        // result code, or an OUT_ or INNER_ constant for results 0, 2 (top-level only) and 9.
        // Results outside the switch leave the views untouched and come back as parsed. showReal
        // here needs both a preceding proxy fill (result "7") and a non-empty source.
        boolean showReal = lastHistory != null && "7".equals(lastHistory.getResult()) &&
                history.getSource() != null && !TextUtils.isEmpty(history.getSource()) ; // 是否显示，代理人操作XX
        boolean isInnerProcess = history.getMultiApprovalHistory() != null;
        String compatibleType; // 是否显示，抢占/平行 审批人
        // Multi-approver steps get a suffix naming the mode: processItemType 1 is parallel and any
        // other value is preemptive. It is appended to the top-level texts built with
        // String.format.
        if (isInnerProcess) {
            int approveType = history.getMultiApprovalHistory().getProcessItemType();
            if (approveType == 1) {
                compatibleType = "-平行审批";
            } else {
                compatibleType = "-抢占审批";
            }
        } else {
            compatibleType = "";
        }

        int status = StringUtils.toInt(history.getResult()); // int 类型执行状态
        String target = history.getTarget();
        switch (StringUtils.toInt(history.getResult())) {
            case 0: // 待处理
                // Inner row: the outer step's state decides the text. Under a passed outer step
                // the entry shows not processed. Under a pending or in-progress one it shows
                // approving with the candidate list. Under an unreached one it shows not processed
                // and returns INNER_NO_PROCESS_STATUS inside a multi-approver block, or shows not
                // reached otherwise.
                if (is2Html && tvStatus != null) {
                    if (OUT_PASS_STATUS == outState) {
                        tvOpt.setTextColor(getResources().getColor(R.color.color_999999));
                        tvOpt.setText(assembleRoleHint(history,null,showReal,true));
                        tvStatus.setTextColor(getResources().getColor(R.color.color_999999));
                        tvStatus.setText(getResources().getString(R.string.no_process));
                        ivStatusIcon.setImageResource(R.drawable.approval_history_no_process);
                    } else if (OUT_PENDING_STATUS == outState) {
                        tvOpt.setTextColor(getResources().getColor(R.color.color_333333));
                        tvOpt.setText(assembleRoleHint(history,null,showReal,false,outState));
                        tvStatus.setTextColor(getResources().getColor(R.color.official_blue));
                        tvStatus.setText(getResources().getString(R.string.approving));
                        ivStatusIcon.setImageResource(isBlockedUser(history) ? R.drawable.approval_history_blocked : R.drawable.approval_history_pending);
                    } else if (OUT_UNCOMPLETED_STATUS == outState) {
                        tvOpt.setTextColor(getResources().getColor(R.color.color_333333));
                        tvOpt.setText(assembleRoleHint(history,null,showReal,false,outState));
                        tvStatus.setTextColor(getResources().getColor(R.color.official_blue));
                        ivStatusIcon.setImageResource(isBlockedUser(history) ? R.drawable.approval_history_blocked
                                : R.drawable.approval_history_pending);
                        tvStatus.setText(getResources().getString(R.string.approving));
                    }  else if (OUT_UNREACH_STATUS == outState) {
                        if (isMultiApprove) {
                            tvOpt.setTextColor(getResources().getColor(R.color.color_999999));
                            tvOpt.setText(assembleRoleHint(history,null,showReal,true,outState));
                            tvStatus.setTextColor(getResources().getColor(R.color.color_999999));
                            tvStatus.setText(getResources().getString(R.string.no_process));
                            ivStatusIcon.setImageResource(R.drawable.approval_history_no_process);
                            status = INNER_NO_PROCESS_STATUS;
                        } else {
                            tvOpt.setTextColor(getResources().getColor(R.color.color_999999));
                            tvOpt.setText(assembleRoleHint(history,null,showReal,true,outState));
                            tvStatus.setTextColor(getResources().getColor(R.color.color_999999));

                            tvStatus.setText(getResources().getString(R.string.unarrived));
                            ivStatusIcon.setImageResource(R.drawable.aproval_history_unreach);
                        }
                    } else {
                        // Any other outer state, such as a raw rejection code 3, falls back to a
                        // gray not-processed entry.
                        tvOpt.setTextColor(getResources().getColor(R.color.color_999999));
                        tvOpt.setText(assembleRoleHint(history,null,showReal,true));
                        tvStatus.setTextColor(getResources().getColor(R.color.color_999999));
                        tvStatus.setText(getResources().getString(R.string.no_process));
                        ivStatusIcon.setImageResource(R.drawable.approval_history_no_process);
                    }
                } else {
                    // Top-level step: it counts as the current approver's step when
                    // DataPreprocessUtil.containsAllOwners accepts it against model.approverList
                    // (multi-approver) or when its owner equals model.approver. Only the first
                    // such step in flattened-list order becomes pending, and none does once a
                    // result 9 step was seen. Later matches and all non-matches show not reached.
                    boolean isAssoicteProsonal = false;
                    if (isInnerProcess) {
                        List<Long> approverList = model.approverList;
                        if (approverList != null) {
                            isAssoicteProsonal = DataPreprocessUtil.containsAllOwners(approverList, history);
                        }
                    } else {
                        isAssoicteProsonal = history.getOwner() != null && history.getOwner().equals(model.approver); // 当前步骤是否是当前审批人
                    }
                    if (isAssoicteProsonal && !hasSetPendingState) {
                        tvOpt.setTextColor(getResources().getColor(R.color.official_blue));
                        tvOpt.setText(String.format("%s%s", getResources().getString(R.string.approving), compatibleType));
                        ivStatusIcon.setImageResource(
                                isCurrentBlocked ? R.drawable.approval_history_blocked : R.drawable.approval_history_pending);
                        hasSetPendingState = true;
                        status = OUT_PENDING_STATUS;
                    } else {
                        tvOpt.setTextColor(getResources().getColor(R.color.color_999999));
                        tvOpt.setText(String.format("%s%s", getResources().getString(R.string.unarrived), compatibleType));
                        ivStatusIcon.setImageResource(R.drawable.aproval_history_unreach);
                        status = OUT_UNREACH_STATUS;
                    }
                }
                break;
            case 2: // 已通过
                // Inner rows show the operator with the passed suffix. Top-level rows show a text
                // that depends on whether a target is set, and return OUT_PASS_STATUS so the inner
                // approvers of a passed step read as not processed.
                if (is2Html) {
                    tvOpt.setText(assembleRoleHint(history,getResources().getString(R.string.already_pass),showReal,false));
                } else {
                    tvOpt.setText(String.format("%s%s",target !=null ?
                            getResources().getString(R.string.already_pass_and_add) : getResources().getString(R.string.already_pass), compatibleType));
                    status = OUT_PASS_STATUS;
                }
                ivStatusIcon.setImageResource(R.drawable.approval_history_pass);
                break;
            case 3: // 被驳回
                // An admin takeover (non-empty takenOverBy) replaces the operator's own reject
                // text on either path. Inner rows without a takeover use assembleRejectHint with
                // the suffix. The top-level return stays 3, which addSingleHistory checks.
                if (is2Html) {
                    if (history.getTakenOverBy() != null && !TextUtils.isEmpty(history.getTakenOverBy())) {
                        tvOpt.setText(assembleRoleHint(history, getResources().getString(R.string.turn_down_by_admin), showReal, false));
                    } else {
                        assembleRejectHint(history, true, tvOpt);
                    }
                } else {
                    tvOpt.setTextColor(getResources().getColor(R.color.color_red));
                    if (history.getTakenOverBy() != null && !TextUtils.isEmpty(history.getTakenOverBy())) {
                        tvOpt.setText(String.format("%s%s", getResources().getString(R.string.turn_down_by_admin), compatibleType));
                    } else {
                        tvOpt.setText(String.format("%s%s", getResources().getString(R.string.turn_down_status), compatibleType));
                    }
                }
                ivStatusIcon.setImageResource(R.drawable.approval_history_turndown);
                break;
            case 4: // 撤回审批
                tvOpt.setText(R.string.approval_repeal);
                ivStatusIcon.setImageResource(R.drawable.approval_history_retract);
                break;
            case 5: // 撤销审批
                if (is2Html) {
                    tvOpt.setText(assembleRoleHint(history,getResources().getString(R.string.approval_rejected),showReal,false));
                } else {
                    tvOpt.setText(R.string.approval_rejected);
                }
                ivStatusIcon.setImageResource(R.drawable.approval_history_turndown);
                break;
            case 6: // 删除审批
                tvOpt.setTextColor(getResources().getColor(R.color.color_red));
                tvOpt.setText(R.string.approval_delete);
                ivStatusIcon.setImageResource(R.drawable.approval_history_turndown);;
                break;
            // A proxy fill shows the pass icon, and the next entry reads this result to decide
            // whether to mark its operator as delegated.
            case 7: // 代填审批
                if (is2Html) {
                    tvOpt.setText(assembleRoleHint(history, getResources().getString(R.string.depute_status), showReal, false));
                } else {
                    tvOpt.setText(R.string.depute_status);
                }
                ivStatusIcon.setImageResource(R.drawable.approval_history_pass);
                break;
            case 8: //重做审批
                tvOpt.setText(R.string.reimburse_del_status);
                ivStatusIcon.setImageResource(R.drawable.approval_history_turndown);
                break;
            // Marks the pending slot as used on either path, so no later result-0 step becomes
            // pending in the top-level branch. It returns OUT_UNCOMPLETED_STATUS, under which
            // inner approvers show approving.
            case 9: // 处理中
                tvOpt.setText(String.format("%s%s", getResources().getString(R.string.approving), compatibleType));
                ivStatusIcon.setImageResource(
                        isCurrentBlocked ? R.drawable.approval_history_blocked : R.drawable.approval_history_pending);
                hasSetPendingState = true;
                status = OUT_UNCOMPLETED_STATUS;
                break;
            case 10: // 管理员通过
                if (is2Html) {
                    tvOpt.setText(assembleRoleHint(history,getResources().getString(R.string.status_jump_by_admin),showReal,false));
                } else {
                    tvOpt.setText(String.format("%s%s", getResources().getString(R.string.status_jump_by_admin), compatibleType));
                }
                ivStatusIcon.setImageResource(R.drawable.approval_history_pass);
                break;
            // Result 11 is the code setStatus gives to synthetic comment entries.
            case 11: // 评论
                tvOpt.setText(R.string.comment);
                ivStatusIcon.setImageResource(R.drawable.approval_history_submit);
                break;
            // The flow-type badge exists only on top-level rows, since tvType is null for inner
            // ones. Type "1" is labeled custom and anything else system.
            case 1: // 提交
                if (tvType != null) {
                    tvType.setVisibility(View.VISIBLE);
                    if ("1".equals(history.getType())) {
                        tvType.setText("自定义");
                        tvType.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_customer_bg));
                    } else {
                        tvType.setText("系统");
                        tvType.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_system_bg));
                    }
                }
                tvOpt.setText(R.string.reimburse_submit);
                ivStatusIcon.setImageResource(R.drawable.approval_history_submit);;
                break;
        }
        return status;
    }

    /**
     * Shows the attachment link only when the entry has images or files; the click passes both
     * lists, either of which may be null or empty, to the attachments screen. A missing history,
     * view or link view returns with nothing changed.
     */
    private void processAttachments(final History history, View view) {
        if (history == null) {
            return;
        }
        if (view == null) {
            return;
        }
        TextView tvAttachments = view.findViewById(R.id.history_att);
        if (tvAttachments == null) {
            return;
        }

        final List pics = history.getImages();
        final List attachments = history.getAttachments();

        if (pics != null && !pics.isEmpty()||(attachments != null && !attachments.isEmpty())) {
            tvAttachments.setVisibility(VISIBLE);
            tvAttachments.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApprovalHistoryAttachmentsActivity.navApprovalHistoryAttachmentsActivity(ApproveStatusView.this.context, attachments,
                            pics);
                }
            });
        }
    }

    /**
     * 处理评论中的图片和附件
     */
    private void processComment(final CommentHistory commentHistory, View view) {
        // Same checks as processAttachments, reading the lists from the comment record instead.
        if (commentHistory == null) {
            return;
        }
        if (view == null) {
            return;
        }
        TextView tvAttachments = view.findViewById(R.id.history_att);
        if (tvAttachments == null) {
            return;
        }

        final List pics = commentHistory.getImages();
        final List attachments = commentHistory.getAttachments();

        if (pics != null && !pics.isEmpty()||(attachments != null && !attachments.isEmpty())) {
            tvAttachments.setVisibility(VISIBLE);
            tvAttachments.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApprovalHistoryAttachmentsActivity.navApprovalHistoryAttachmentsActivity(ApproveStatusView.this.context, attachments,
                            pics);
                }
            });
        }
    }

    /**
     * Comment body: the commenter name and time always appear. The comment text, with mentioned
     * users and groups highlighted by AtUtils, appears only when the input is non-empty.
     * getCommentUserInfo must return a value, since its fullname is read directly.
     */
    private void addComment(final CommentHistory commentHistory,  LinearLayout layout, int state){
        View view = mInflater.inflate(R.layout.approval_history_content_layout, layout, false);
        TextView tvCommentName = view.findViewById(R.id.history_name_hint);
        TextView tvCommentContent = view.findViewById(R.id.history_name); // 评论人
        TextView tvTime = view.findViewById(R.id.history_time);// 评论时间
        TextView tvOpt = view.findViewById(R.id.history_cause); // 评论内容
        tvTime.setText(DateUtils.formatTime(commentHistory.getCommentTime()));
        tvCommentContent.setText(commentHistory.getCommentUserInfo().fullname);
        tvOpt.setVisibility(GONE);
        if(!TextUtils.isEmpty(commentHistory.getInputStr())) {
            tvOpt.setVisibility(VISIBLE);
            AtUtils.showUserMetaText(context, tvOpt, context.getResources().getColor(R.color.replay_to_color),
                    commentHistory.getInputStr(), commentHistory.getRemindUserInfo(), commentHistory.getRemindGroupInfo());
        }
        tvOpt.setTextIsSelectable(true);
        tvCommentName.setText("评论人：");

        processComment(commentHistory,view);

        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.addView(view);
    }
}
