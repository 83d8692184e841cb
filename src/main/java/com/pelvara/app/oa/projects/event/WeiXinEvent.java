package com.pelvara.app.oa.projects.event;

/**
 * Posted when a link has been handed to WeChat.
 */
public class WeiXinEvent {
}
