package com.pelvara.oa.fragment;

/**
 * Posted on the EventBus to make ShareListFragment load its first page from the server again (and
 * clear the feed tab's unread mark).
 */
public class ShareRefreshEvent {
}
