package com.pelvara.oa.crm.event;

/**
 * 给客户列表用的
 */
public class OnCustomerDictsChangedEvent {
}
