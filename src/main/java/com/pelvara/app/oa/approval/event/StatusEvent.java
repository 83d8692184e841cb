/*
 * Status notifications for approval pages. The constructor is private, and each static builder
 * sets one status code, plus the approval id, type and submit result where they apply. Receivers
 * tell kinds apart through the is* predicates, which compare the stored code. hybridBridge is
 * separate: it posts a JSON-payload CreateScriptEvent on the default EventBus.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.hybrid.CreateScriptEvent;
import com.pelvara.lib.sdk.utils.JsonHelp;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 审批状态事件通知
 */

public final class StatusEvent {

    private String id; //审批编号
    private int _status;
    private static final int STATUS_CLOSE_PAGE = 1;
    private static final int STATUS_REFRESH_DATA = 2;
    private static final int STATUS_DELETE_APPROVAL = 3;
    private static final int STATUS_EDIT_APPROVAL = 4;
    private static final int STATUS_APPROVAL_SUBMIT = 5;
    private static final int STATUS_APPROVAL_CLOSE_DETAIL_PAGE = 7;
    private String approvalType; //审批类型
    /**
     * Stays false unless buildSubmitEvent is given true, so every other kind of event reads as
     * unsubmitted.
     */
    private boolean submitStatus = false; //提交审批状态


    private StatusEvent() {
    }

    public static StatusEvent buildCloseCreatePageEvent() {
        StatusEvent event = new StatusEvent();
        event._status = STATUS_CLOSE_PAGE;
        return event;
    }

    public static StatusEvent buildCloseDetailPageEvent() {
        StatusEvent event = new StatusEvent();
        event._status = STATUS_APPROVAL_CLOSE_DETAIL_PAGE;
        return event;
    }


    public static StatusEvent buildRefreshEvent() {
        StatusEvent event = new StatusEvent();
        event._status = STATUS_REFRESH_DATA;
        return event;
    }

    /**
     * 审批删除事件
     */
    public static StatusEvent buildDeleteItemEvent(String id) {
        StatusEvent event = new StatusEvent();
        event.id = id;
        event._status = STATUS_DELETE_APPROVAL;
        return event;
    }

    /**
     * 审批编辑事件
     */
    public static StatusEvent buildEditApprovalEvent(String id) {
        StatusEvent event = new StatusEvent();
        event.id = id;
        event._status = STATUS_EDIT_APPROVAL;
        return event;
    }

    /**
     * 提交审批事件
     */
    public static StatusEvent buildSubmitEvent(String id, String type, boolean status) {
        StatusEvent event = new StatusEvent();
        event._status = STATUS_APPROVAL_SUBMIT;
        event.id = id;
        event.approvalType = type;
        event.submitStatus = status;
        return event;
    }

    /**
     * Null for close and refresh events, which never set an id.
     */
    public String getId() {
        return id;
    }

    /**
     * Closing the create page (code 1) and closing the detail page (code 7) are distinct kinds, so
     * each needs its own check.
     */
    public boolean isCloseCreatePageEvent() {
        return STATUS_CLOSE_PAGE == _status;
    }

    public boolean isEditApprovalEvent() {
        return STATUS_EDIT_APPROVAL == _status;
    }

    public boolean isApprovalSubmitEvent() {
        return STATUS_APPROVAL_SUBMIT == _status;
    }

    public boolean isRefreshEvent() {
        return STATUS_REFRESH_DATA == _status;
    }

    public boolean isDeleteItemEvent() {
        return STATUS_DELETE_APPROVAL == _status;
    }

    public String getApprovalType() {
        return approvalType;
    }

    /**
     * True only for a submit event built with status false. Any other kind of event returns false,
     * whatever its submitStatus.
     */
    public boolean isApprovalSubmitFail() {
        return isApprovalSubmitEvent() && !submitStatus;
    }

    public boolean isCloseDetailPageEvent() {
        return STATUS_APPROVAL_CLOSE_DETAIL_PAGE == _status;
    }

    /**
     * Does not build a StatusEvent. It packs id, name and type into a JSON string and passes it as
     * a CreateScriptEvent to EventBus.getDefault().i.
     */
    public static void hybridBridge(String id, String type, String name) {

        JSONObject jsonObject = new JSONObject();
        JsonHelp.put(jsonObject, "id", id);
        JsonHelp.put(jsonObject, "name", name);
        JsonHelp.put(jsonObject, "type", type);
        // The event carries the serialized string with the keys id, name and type, not the
        // JSONObject itself.
        CreateScriptEvent event = new CreateScriptEvent(jsonObject.toString());
        EventBus.getDefault().post(event);
    }
}
