package com.pelvara.oa.fragment;

/**
 * Posted on the EventBus to make ActivitiesListFragment load its first page from the server again.
 */
public class RefreshEvent {
}
