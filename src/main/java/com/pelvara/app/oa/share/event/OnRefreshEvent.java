package com.pelvara.app.oa.share.event;

/**
 * Posted after a share was sent, changed or deleted. forceRefresh false means only counts changed
 * and a list may update in place instead of reloading.
 */
public class OnRefreshEvent {
    public boolean forceRefresh = true;
}
