/*
 * Carries what an approve, reject or hasten submission needs: the form's id, type and title, the
 * chosen action code, the current step name and index, the changed field values, whether a reason
 * is required, and three meeting-room booking flags. The constructor sets the form fields and the
 * action. Everything else keeps its default until a setter runs: an empty name, index 0, null
 * changes and false flags.
 */
package com.pelvara.app.oa.approval.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 审核-执行-提交 过程中需要的表单相关信息
 */

public class ProcessApprovalParam implements Serializable {

    /**
     * 当前事项的名字
     */
    private String mCurrentName = "";
    /**
     * 当前的事线
     */
    private int mCurrentIndex = 0;
    /**
     * 1, 审批通过
     * 2, 驳回
     * 3, 催办
     * 4, 驳回上一级
     * 5, 任意驳回
     */
    private int mProcessType;
    private String mFormId;
    private String mFormType;
    private String mFormTitle;
    /**
     * Stays null until setChanges is called, so getChanges can return null.
     */
    private Map<String, Object> mChanges;
    private boolean isCaseRequired;
    /**
     * 预定会议室, 是否用多间
     */
    private boolean authOpen;
    /**
     * 预定会议室-使用多间-用途
     */
    private boolean passThrough;
    /**
     * 预定会议室-使用多间-库存扣减
     */
    private boolean decreaseStore;

    /**
     * These values match the action codes listed on mProcessType; the constructor and
     * setProcessType accept any int without checking it against them.
     */
    public final static int TYPE_APPROVAL = 1;
    public final static int TYPE_REJECT = 2;
    public final static int TYPE_HASTEN = 3;
    public final static int TYPE_REJECT_LAST_APPROVER = 4;
    public final static int TYPE_REJECT_ARBITRARILY_APPROVALER = 5;


    /**
     * currentName, currentIndex, changes and the boolean flags are not set here and must be set
     * afterwards through their setters where needed.
     */
    public ProcessApprovalParam(String formId, String formType, String formTitle, int processType) {
        this.mFormId = formId;
        this.mFormType = formType;
        this.mFormTitle = formTitle;
        this.mProcessType = processType;

    }

    public Map<String, Object> getChanges() {
        return mChanges;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public String getCurrentName() {
        return mCurrentName;
    }

    public String getFormId() {
        return mFormId;
    }

    public String getFormType() {
        return mFormType;
    }

    public String getFormtitle() {
        return mFormTitle;
    }

    public int getProcessType() {
        return mProcessType;
    }

    public boolean isAuthOpen() {
        return authOpen;
    }

    public boolean isCaseRequired() {
        return isCaseRequired;
    }

    public boolean isDecreaseStore() {
        return decreaseStore;
    }

    public boolean isPassThrough() {
        return passThrough;
    }

    public void setAuthOpen(boolean authOpen) {
        this.authOpen = authOpen;
    }

    /**
     * Writes the isCaseRequired field that isCaseRequired() reads.
     */
    public void setCaseRequired(boolean caseRequired) {
        isCaseRequired = caseRequired;
    }

    /**
     * Stores the caller's map reference as given, so later changes to that map show up through
     * getChanges.
     */
    public void setChanges(Map<String, Object> changes) {
        mChanges = changes;
    }

    public void setCurrentIndex(int currentIndex) {
        this.mCurrentIndex = currentIndex;
    }

    public void setCurrentName(String currentName) {
        this.mCurrentName = currentName;
    }

    public void setDecreaseStore(boolean decreaseStore) {
        this.decreaseStore = decreaseStore;
    }

    public void setFormId(String formId) {
        this.mFormId = formId;
    }

    public void setFormTitle(String formTitle) {
        this.mFormTitle = formTitle;
    }

    public void setFormType(String formType) {
        this.mFormType = formType;
    }

    public void setPassThrough(boolean passThrough) {
        this.passThrough = passThrough;
    }

    public void setProcessType(int processType) {
        this.mProcessType = processType;
    }

}
