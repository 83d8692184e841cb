package com.pelvara.app.oa.announce.event;

/**
 * Posted after an announcement was created or deleted; lists of announcements reload.
 */
public class OnRefreshEvent {
}
