/*
 * Field-less marker type; the type alone identifies the signal it carries.
 */
package com.pelvara.oa.crm.event;

public class OnContractPlanChangedEvent {
}
