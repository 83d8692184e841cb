/*
 * No fields or methods; the type alone is the whole message.
 */
package com.pelvara.app.oa.crm.event;

public class OnCrmCommentChangeEvent {
}
