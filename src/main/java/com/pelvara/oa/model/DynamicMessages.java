/*
 * Wraps a list of DynamicMessage objects in one holder; the setter keeps the caller's list
 * reference unchanged.
 */
package com.pelvara.oa.model;

import java.util.List;

public class DynamicMessages {

	private List<DynamicMessage>   messages;

	public final List<DynamicMessage> getmessages() {
		return messages;
	}

	public final void setmessages(List<DynamicMessage> messages) {
		this.messages = messages;
	}


}
