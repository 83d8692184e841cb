package com.pelvara.oa.approval.element.event;

/**
 * Posted when a pick is done, so that every picker screen still open on the way closes.
 */
public class ApprovalCloseEvent {
}
