package com.pelvara.app.oa.agora.event;

/**
 * The user left the conference (hung up or refused); its screens close.
 */
public class LeaveChannelEvent {
}
