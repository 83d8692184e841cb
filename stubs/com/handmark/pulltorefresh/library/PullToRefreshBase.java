package com.handmark.pulltorefresh.library;

public interface PullToRefreshBase<T> {
}
