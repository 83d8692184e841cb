/*
 * Holds one step of an approval record: the step's owner, result, end time, attachments, images
 * and signature, reassignment and notice targets, a change log, and nested histories for parallel
 * or race steps through MultiHistory. Fields marked @Expose take part when Gson is set to require
 * that annotation. The unmarked fields, namely the comment histories, the real operator list and
 * the MR approver fields, are left out in that case. Several getters return empty values instead
 * of null, so callers can iterate without null checks.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class History implements Serializable {

    @Expose private List<CommonFileModel> attachments;
    @Expose private List<CommonFileModel> images;

    /**
     * 原因
     */
    @Expose private String cause;

    /**
     * 任务所有人
     */
    @Expose private String owner;

    /**
     * 结束时间
     */
    @Expose private String endTime;

    /**
     * 审核结果
     */
    @Expose private String result;

    /**
     * history 审批记录的事项执行人
     */
    @Expose private UserMeta ownerInfo;

    /**
     * 审核任务的判定类型
     */
    @Expose private String type;

    /**
     * 签名文件信息
     */
    @Expose private CommonFileModel signature;

    /**
     * 操作源
     */
    @Expose private String source;

    /**
     * 操作目标
     */
    @Expose private String target;

    /**
     * 重新指定执行人
     */
    @Expose private List<Long> newScopeMbr;

    /**
     * Gives the user details for the ids in newScopeMbr.
     */
    @Expose private List<UserMeta> newScopeMbrInfo;

    /**
     * 通知人
     */
    @Expose private List<NoticeScope> noticeScope;
    @Expose private String takenOverBy;

    /**
     * 泛审批与流程的修改历史
     */
    @Expose private List<ChangeOperation> changeOperations;

    /**
     * Starts at -1. Since the class has an implicit no-argument constructor, Gson keeps -1 when
     * the JSON has no flowIndex, and no setter here changes it.
     */
    @Expose private int flowIndex = -1;

    private List<CommentHistory> commentHistories;

    private CommentHistory commentHistory;

    /**
     * 多审批历史, 并行和抢占时才有用
     */
    @Expose private MultiHistory multiApprovalHistory;

    /**
     * 审核任务的真实执行人
     * <p>
     * 不会做序列化
     **/
    private List<UserMeta> realOperatorListInfo;

    private List<UserMeta> mrApproverListInfo;

    private List<String> mrApproverList;

    private boolean isEmptyMR;


    public List<CommonFileModel> getAttachments() {
        return attachments;
    }

    public String getCause() {
        return cause;
    }

    public List<ChangeOperation> getChangeOperations() {
        // Creates and stores an empty list on first access, so items a caller adds to the returned
        // list stay in this history.
        if (null == changeOperations) {
            changeOperations = new ArrayList<>();
        }
        return changeOperations;
    }

    public List<CommentHistory> getCommentHistories() {
        return commentHistories;
    }

    public CommentHistory getCommentHistory() {
        return commentHistory;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getFlowIndex() {
        return flowIndex;
    }

    public List<CommonFileModel> getImages() {
        return images;
    }

    public List<String> getMrApproverList() {
        // When the field is null, each call returns a new, unstored empty list, so anything added
        // to it is lost. Use this getter for reading only.
        return null == mrApproverList ? new ArrayList<String>() : mrApproverList;
    }

    public List<UserMeta> getMrApproverListInfo() {
        return mrApproverListInfo;
    }

    public MultiHistory getMultiApprovalHistory() {
        return multiApprovalHistory;
    }

    public List<Long> getNewScopeMbr() {
        return newScopeMbr;
    }

    public List<UserMeta> getNewScopeMbrInfo() {
        return newScopeMbrInfo;
    }

    public List<NoticeScope> getNoticeScope() {
        // Stores the lazily created list, as getChangeOperations does, so callers can append
        // notice entries directly.
        if (null == noticeScope) {
            noticeScope = new ArrayList<>();
        }

        return noticeScope;
    }


    public String getOwner() {
        return owner;
    }

    public UserMeta getOwnerInfo() {
        // A null owner produces a new UserMetaUtils.EmptyUserMeta placeholder on each call, never
        // null. Two calls therefore return different placeholder objects.
        return null == ownerInfo ?  (UserMeta) new UserMetaUtils.EmptyUserMeta() : ownerInfo;
    }

    /**
     * 拉取实际的审批人信息, 只返回第一个元素, 列表为空时返回 null
     */
    public UserMeta getRealOperatorInfo() {
        return CollectionUtils.isEmpty(realOperatorListInfo) ? null : realOperatorListInfo.get(0);
    }

    public String getResult() {
        return result;
    }

    public CommonFileModel getSignature() {
        return signature;
    }

    public String getSource() {
        return source;
    }

    public String getTakenOverBy() {
        return takenOverBy;
    }

    public String getTarget() {
        return target;
    }

    public String getType() {
        return type;
    }

    public boolean isEmptyMR() {
        return isEmptyMR;
    }

    public void setChangeOperations(List<ChangeOperation> changeOperations) {
        this.changeOperations = changeOperations;
    }

    public void setCommentHistory(CommentHistory commentHistory) {
        this.commentHistory = commentHistory;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setNoticeScope(List<NoticeScope> noticeScope) {
        this.noticeScope = noticeScope;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setType(String type) {
        this.type = type;
    }
}
