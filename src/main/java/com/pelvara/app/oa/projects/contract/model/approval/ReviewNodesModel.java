/*
 * Serializable record of one review step in an approval history. It turns its int result code into
 * display pieces: an owner label, a status text, a remark line, an icon drawable id and a text
 * colour resource id. Pending nodes (result 0) render differently depending on the isApproval
 * flag. setApproval sets that flag on this node and on every nested node in multiHistory.
 */
package com.pelvara.app.oa.projects.contract.model.approval;

import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.ApprovalHistoryDiffModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.List;

public class ReviewNodesModel implements Serializable {
    private String[] atUsers;
    private List<UserMeta> atUsersInfo;
    private List<CommonFileModel> attachments;
    private String cause;
    private ApprovalHistoryDiffModel diff;
    private long endTime;
    private String flowIndex;
    private List<CommonFileModel> images;
    /**
     * Nested history nodes of the same type; setApproval walks into them, so the flag reaches
     * every depth.
     */
    private List<ReviewNodesModel> multiHistory;
    private int nodeType;
    private ApprovalPeopleModel owner;
    private String realOperator;
    private UserMeta realOperatorInfo;
    private int result;
    private CommonFileModel signature;
    private long startTime;
    /**
     * Starts false and can only be turned on through setApproval; nothing resets it. It changes
     * output only when result is 0.
     */
    private boolean isApproval = false;

    public String[] getAtUsers() {
        return atUsers;
    }

    public List<UserMeta> getAtUsersInfo() {
        return atUsersInfo;
    }

    public List<CommonFileModel> getAttachments() {
        return attachments;
    }

    public String getCause() {
        return cause;
    }

    public ApprovalHistoryDiffModel getDiff() {
        return diff;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getFlowIndex() {
        return flowIndex;
    }

    public List<CommonFileModel> getImages() {
        return images;
    }

    public List<ReviewNodesModel> getMultiHistory() {
        return multiHistory;
    }

    public int getNodeType() {
        return nodeType;
    }

    /**
     * For nodeType 1 and 2 it returns a suffix that starts with " - ", and for any other value an
     * empty string, so callers can append it without a null check.
     */
    public String getNodeTypeText(){
        switch (nodeType){
            case 1:
                return " - 平行审批";
            case 2:
                return " - 抢占审批";
        }
        return "";
    }

    public ApprovalPeopleModel getOwner() {
        return owner;
    }

    /**
     * Codes 0, 1, 11 and 12 share one label, and 8 and 9 share another; any unlisted code (for
     * example 3) returns null, so callers must handle null.
     */
    public String getOwnerText(){
        switch (result){
            case 0://待处理
            case 1://已通过
            case 11:
            case 12:
                return "经办人：";
            case 2://驳回
                return "驳回人：";
            case 5://作废
                return "作废人：";
            case 6://撤回
                return "撤回人：";
            case 8://提交
            case 9://提交修改
                return "提交人：";
            default:
                return null;
        }
    }

    public String getRealOperator() {
        return realOperator;
    }

    public UserMeta getRealOperatorInfo() {
        return realOperatorInfo;
    }

    /**
     * Returns null when cause is null or empty. Only results 1, 2 and 5 get a prefix; for example
     * result 2 with cause "x" gives "原因:x", while result 6 returns the bare cause because msg
     * starts as "".
     */
    public String getRemark() {
        if (TextUtils.isEmpty(cause)){
            return null;
        }

        String msg = "";
        switch (result){
            case 1:
                msg = "备注:";
                break;
            case 2:
                msg = "原因:";
                break;
            case 5:
                msg = "理由:";
                break;
        }
        return msg+cause;
    }

    /**
     * Falls back to 0 for unlisted codes, including 11 and 12, which getOwnerText does label.
     * Result 0 picks the pending icon when isApproval is set and the unreached icon otherwise.
     */
    public int getResId() {
        int resId = 0;
        switch (result){
            case 0:
                resId = isApproval ? R.drawable.approval_history_pending : R.drawable.aproval_history_unreach;
                break;
            case 1:
                resId = R.drawable.contract_approval_history_tg_icon;
                break;
            case 2://驳回
            case 5://作废
                resId = R.drawable.contract_approval_history_bh_icon;
                break;
            case 6://撤回
                resId = R.drawable.contract_approval_history_retract_icon;
                break;
            case 8://提交
            case 9://提交修改
                resId = R.drawable.contract_approval_history_draft_icon;
                break;
        }
        return resId;
    }

    public int getResult() {
        return result;
    }

    public CommonFileModel getSignature() {
        return signature;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Returns a colour resource id, not a resolved colour. Result 0 gives blue when isApproval is
     * set and grey otherwise; every other code gives dark grey.
     */
    public int getTextColor(){
        return result == 0 ? (isApproval ? R.color.official_blue : R.color.color_999999) : R.color.color_333333;
    }

    /**
     * Returns null for unlisted codes, including 11 and 12, so callers need a null check. For
     * result 0 the text depends on isApproval.
     */
    public String getstatusText(){
        String msg = null;
        switch (result){
            case 0:
                msg = isApproval ? "审批中" : "未到达";
                break;
            case 1:
                msg = "已通过";
                break;
            case 2:
                msg = "驳回";
                break;
            case 5:
                msg = "作废";
                break;
            case 6://撤回
                msg = "已撤回";
                break;
            case 8:
                msg = "提交";
                break;
            case 9:
                msg = "提交修改申请";
                break;
        }
        return msg;
    }

    public boolean isApproval() {
        return isApproval;
    }

    /**
     * Recursion is depth-first: each child sets its own flag and then descends into its own
     * multiHistory. A null list ends that branch.
     */
    public void setApproval(){
        isApproval = true;
        if(multiHistory == null) return;
        for (int i = 0 ; i < multiHistory.size(); i++){
            multiHistory.get(i).setApproval();
        }
    }
}
