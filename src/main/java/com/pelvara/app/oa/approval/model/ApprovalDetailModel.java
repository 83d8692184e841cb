/*
 * Holds one approval record mapped from JSON: its status code, review history, approvers and form
 * categories. Status predicates compare the status string against numeric codes. The current-node
 * helpers take the first review whose result is "0" or "9" and whose flow index is non-negative,
 * and several checks build on that node. Operator checks combine approver or approverList with the
 * role map mrMap, tested against the logged-in Account user id. The getters turn null collections
 * into fresh empty ones, so anything added to those copies is not kept.
 */
package com.pelvara.app.oa.approval.model;

import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonSerializable
public class ApprovalDetailModel implements Serializable {
    public String id;
    //系统规定的报销单名称
    public Meta meta;
    //公共字段专用map
    public Map<String,Object> properties;
    public Map<String,Object> persistOwner;

    //创建人id
    public String owner;
    //创建人的信息
    public UserMeta ownerInfo;
    //审批状态
    public String status;
    //自定义的名字
    public String name;
    //报销总金额
    public String amount;

    //role和人列表的map
    public Map<String,List<String>> mrMap;

    /**
     * User ids read only by isApprovalRole, which treats a null list as empty.
     */
    public List<String> realOperatorList;
    //真实操作者，当前审批人
    public List<UserMeta> realOperatorListInfo;

    /**
     * Single approver id, used by isCurrentApprovalOperator only when approverList is null and
     * matched against advancedProcess ids in isCurrentNodeUseAuth.
     */
    public String approver;
    //审批人列表
    public List<Long> approverList;
    //审批人信息
    public UserMeta approverInfo;
    //报销单编号
    public String number;
    //抄送人列表
    public List<UserMeta> approvalListInfo;
    //自定义表单内容
    public ArrayList<ApprovalOptionsModel> categories;


    //审批流程列表
    public ArrayList<String> process;
    //审批记录列表
    public ArrayList<History> reviews;

    //审批进程id
    public String processId;
    public String type;

    //创建时间
    public String startTime;
    //标题，默认是：审批的人+部门+报销单
    public String title;

    public IdName project;
    public IdName task;

    public Double balance;

    public ArrayList<TimeValuePair> containRestPeriods;
    //包含的节日
    public ArrayList<TimeValuePair> containFestivalPeriods;

    public ArrayList<String> scopeList;

    /**
     * Read only by isSystemFlow through its "type" entry.
     */
    public Map<String, Object> reviewFlow;
    //高级流程
    public List<ApprovalProcess> advancedProcess;

    public String NCcomment;

    public boolean dealingMark;

    //当前审批人已被停用(拉黑)
    public boolean isBlocked;

    public RelateModel relate;
    //提示, 如费用控制
    public List<HintModel> hints;




    /**
     * Returns a new empty list instead of null, so callers can call isEmpty without a null check.
     */
    private List<String> getRealOperatorList() {
        return null == realOperatorList ? new ArrayList<String>() : realOperatorList;
    }

    /**
     * Returns false whenever there are no real operators, even if the user is listed in mrMap.
     * Otherwise it merges every role's user list, skipping empty ones, and tests membership; e.g.
     * {a:[1,2], b:[3]} with user "3" gives true.
     */
    private boolean isApprovalRole(String currentUserId) {
        if (CollectionUtils.isEmpty(getRealOperatorList())){
            return false;
        }
        if (getMrMap().isEmpty()){
            return false;
        }

        List<String> roleUserList = new ArrayList<>();
        for (String str : getMrMap().keySet()) {
            List<String> strList = getMrMap().get(str);
            if(CollectionUtils.isEmpty(strList)){
                continue;
            }
            roleUserList.addAll(strList);
        }

        return roleUserList.contains(currentUserId);
    }

    public boolean canReSubmit() {
        // Resubmission is allowed for codes 0 (not submitted), 1 (retracted), 3 (turned down) and
        // 5 (turned down by admin).
        return isNotSubmit() || isRetract() || isTurnDown() || isTurnDownByAdmin();
    }

    public boolean containAssetControl(){
        // Only the first category and its children are examined.
        if(categories == null || categories.isEmpty() || categories.get(0)==null){
            return false;
        }

        if(ArrayUtils.isNotEmpty(categories.get(0).children)){
            return containAssetControl(categories.get(0).children);
        }

        return false;
    }

    /**
     * Recurses into each subform, but only through the first child's children, so controls in
     * later subform entries are not checked.
     */
    private boolean containAssetControl(List<ApprovalOptionsModel> models){
        if(models==null) return false;

        for(ApprovalOptionsModel model:models){
            if("control".equals(model.getType())){
                if(model.propertiesAssetControl()){
                    return true;
                }
            }else if("subform".equals(model.getType())){
                if(model.children!=null && !model.children.isEmpty() && containAssetControl(model.children.get(0).children)){
                    return true;
                }
            }
        }

        return false;
    }

    public boolean currentUserIsOperater() {
        return isCurrentApprovalOperator(Account.getInstance().getUserId());
    }
    public boolean currentUserIsOwner() {
        return isOwner(Account.getInstance().getUserId());
    }

    /**
     * Entries whose result is not "0" or "9" are skipped, and so are matching entries with a
     * negative flow index. The method returns null when reviews is null or nothing qualifies.
     */
    public History getCurrentApprovalNode() {
        if (this.reviews == null) return null;
        History currentHistory = null;
        for (History history : reviews) {
            if (!TextUtils.equals(history.getResult(), "0") && !TextUtils.equals(history.getResult(), "9"))
                continue;
            if (history.getFlowIndex() >= 0) {
                currentHistory = history;
                break;
            }
        }
        return currentHistory;
    }

    public int getCurrentIndex() {
        History history = getCurrentApprovalNode();
        // -1 signals that there is no current node.
        return history == null ? -1 : history.getFlowIndex();
    }

    public String getId() {
        return id;
    }

    public Map<String, List<String>> getMrMap() {
        return mrMap == null ? new HashMap<String, List<String>>() : mrMap;
    }

    public UserMeta getOwnerInfo() {
        return ownerInfo == null ? UserMeta.EMPTY : ownerInfo;
    }

    public List<UserMeta> getRealOperatorListInfo() {
        return realOperatorListInfo == null ? new ArrayList<UserMeta>() : realOperatorListInfo;
    }

    /**
     * status must not be null, because a switch on a null String throws NullPointerException.
     * Unlisted codes yield an empty string, and codes 4 and 9 share the pass text.
     */
    public String getStatusStr() {

        String statusStr = "";
        switch (status) {
            case "0":
                statusStr = App.context.getString(R.string.not_submit);break;
            case "1":
                statusStr = App.context.getString(R.string.approval_repeal);break;
            case "2":
                statusStr = App.context.getString(R.string.examining);break;
            case "3":
                statusStr = App.context.getString(R.string.turn_down_status);break;
            case "7":
                statusStr = App.context.getString(R.string.depute_status);break;
            case "6":
                statusStr = App.context.getString(R.string.approval_delete);break;
            case "10":
                statusStr = App.context.getString(R.string.reimburse_del_status);break;
            case "5":
                statusStr = App.context.getString(R.string.turn_down_admin);break;
            case "4":
                statusStr = App.context.getString(R.string.pass);break;
            case "9":
                statusStr = App.context.getString(R.string.pass);break;
            default:break;
        }
        return statusStr;
    }

    /**
     * The first category's name wins over meta's title, and the title field is not consulted at
     * all. The result is "" only when neither source is available.
     */
    public String getTitle() {
        if (categories != null && categories.size() > 0) {
            ApprovalOptionsModel model = categories.get(0);
            if (null != model && null != model.getName()) {
                return model.getName();
            }
        }
        return meta == null ? "" : meta.getTitle();
    }

    public boolean hasAssociate() {
        return relate != null && !relate.isEmpty();
    }

    public boolean isAbolish() {
        return TextUtils.equals(status, String.valueOf(10));
    }

    /**
     * For a single-approver node, "2" means approved. For a multi-approver node it walks the child
     * histories until the first null entry and reads the children where the user is the real
     * operator or an mr approver.
     */
    public boolean isApprovaled() {
        History history = getCurrentApprovalNode();
        if(history == null) return false;

        if (null == history.getMultiApprovalHistory()){
            return "2".equals(history.getResult());
        }

        List<History> historyList = history.getMultiApprovalHistory().getMultiHistory();
        int result = 0;
        for (int i = 0; i < historyList.size(); i++) {
            if (null == historyList.get(i)) break;

            History childHistory = historyList.get(i);
            UserMeta realOperatorInfo = childHistory.getRealOperatorInfo();
            if (realOperatorInfo != null && realOperatorInfo.id.equals(Account.getInstance().getUserId())) {
                // The result is overwritten only while it is still 0 or 2, so the first other code
                // sticks; e.g. children 2 then 3 give 3 (false), while 3 then 2 also stay 3. A
                // non-numeric result makes Integer.parseInt throw.
                if (result == 0 || result == 2) {
                    result = Integer.parseInt(childHistory.getResult());
                }
            } else if (childHistory.getMrApproverList().contains(Account.getInstance().getUserId())) {
                if (result == 0 || result == 2) {
                    result = Integer.parseInt(childHistory.getResult());
                }
            }
        }
        if (result == 2)
            return true;
        return false;
    }

    public boolean isCompleted() {
        return TextUtils.equals(status, String.valueOf(4));
    }

    public boolean isCurrentApprovalOperator(String currentUserId) {
        if (approverList == null) {
            return (TextUtils.equals(approver, currentUserId) || isApprovalRole(currentUserId));
        }
        // approverList holds Long ids, so the user id is converted first. An empty list does not
        // fall back to approver.
        return approverList.contains(StringUtils.toLong(currentUserId)) || isApprovalRole(currentUserId);
    }

    /**
     * Returns authRequired of the first advanced step that matches the current approver. It
     * returns false when advancedProcess is null, when no approver is set, or when nothing
     * matches.
     */
    public boolean isCurrentNodeUseAuth(){

        if(null == advancedProcess){
            return false;
        }

        if((null == approver) && (null == approverList || approverList.isEmpty())){
            return false;
        }

        if(null != approverList && !approverList.isEmpty()){
            for (ApprovalProcess advanced : advancedProcess){
                // A multi-approver node matches by equality of the whole approverList against
                // multiIds.
                if(approverList.equals(advanced.multiIds)){
                    return advanced.authRequired;
                }
            }
        }else {
            for (ApprovalProcess advanced : advancedProcess){
                // A single approver matches when its text equals the step id turned into a string.
                if(approver.equals("" + advanced.id)){
                    return advanced.authRequired;
                }
            }
        }

        return false;
    }

    public boolean isDeleted() {
        return TextUtils.equals(status, String.valueOf(6));
    }

    public boolean isDepute() {
        return TextUtils.equals(status, String.valueOf(7));
    }

    /**
     * Runs the same scan as getCurrentApprovalNode but keeps the stopping index; e.g. with 3
     * reviews and the current node at index 2 it returns true. When no node qualifies, i ends at
     * size, so the result is false, and an empty list gives false too.
     */
    public boolean isLastApprover() {
        if (reviews == null) return false;
        int i = 0;
        for (i = 0; i < reviews.size(); i++) {
            History history = reviews.get(i);
            if (!TextUtils.equals(history.getResult(), "0") && !TextUtils.equals(history.getResult(), "9"))
                continue;
            if (history.getFlowIndex() >= 0) {
                break;
            }
        }
        if (i == reviews.size() - 1)
            return true;
        return false;
    }

    public boolean isNotSubmit() {
        return TextUtils.equals(status, String.valueOf(0));
    }

    public boolean isOwner(String currentUserId) {
        return TextUtils.equals(owner, currentUserId);
    }

    public boolean isPaid() {
        return TextUtils.equals(status, String.valueOf(9));
    }

    public boolean isParallelApproval() {
        History history = getCurrentApprovalNode();
        if (history == null) return false;
        if (null != history.getMultiApprovalHistory()) {
            // Process item type 1 marks the current node as parallel approval.
            if (1 == history.getMultiApprovalHistory().getProcessItemType()){
                return true;
            }
        }
        return false;
    }

    public boolean isProcessing() {
        return TextUtils.equals(status, String.valueOf(2));
    }

    public boolean isRaceApproval() {
        History history = getCurrentApprovalNode();
        if (history == null) return false;
        if (null != history.getMultiApprovalHistory()) {
            // Process item type 2 marks the current node as race approval.
            if (2 == history.getMultiApprovalHistory().getProcessItemType()){
                return true;
            }
        }
        return false;
    }

    public boolean isRetract() {
        return TextUtils.equals(status, String.valueOf(1));
    }

    public boolean isSystemFlow() {

        if (null == reviewFlow) {
            return false;
        }

        // Both an integer 0 and the string "0" count as a system flow.
        if(reviewFlow.containsKey("type") && (reviewFlow.get("type").equals(0) || reviewFlow.get("type").equals("0"))){
            return true;
        }

        return false;
    }

    public boolean isTurnDown() {
        return TextUtils.equals(status, String.valueOf(3));
    }

    public boolean isTurnDownByAdmin() {
        return TextUtils.equals(status, String.valueOf(5));
    }

    public boolean processedInParallelApproval() {
        History history = getCurrentApprovalNode();
        if (history == null) return false;
        // Result "9" on the current node marks the user's part of a parallel approval as already
        // processed.
        return TextUtils.equals(history.getResult(), "9");
    }

    /**
     * Only a real Boolean value counts, so a string such as "true" yields false.
     */
    public boolean propertiesIscaserequired(){
        if(properties!=null && properties.containsKey("isCaseRequired")){
            Object value = properties.get("isCaseRequired");

            if(value instanceof Boolean){
                return (boolean)value;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        // Prints a subset of fields, and appends relate after a dashed separator.
        return "Reimburse [id=" + id + ", name=" + name + ", type=" + type
                + ", status=" + status + ", owner=" + owner
                + ", approver=" + approver
                + ", title=" + title + ", number=" + number
                + ", amount=" + amount + ", startTime=" + startTime
                + ", processId=" + processId + ", meta=" + meta
                + ", process=" + process + ", reviews=" + reviews
                + ", categories=" + categories
                + "]---------------------------------" + relate;
    }
}
