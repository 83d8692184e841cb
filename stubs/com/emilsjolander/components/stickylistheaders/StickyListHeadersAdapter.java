package com.emilsjolander.components.stickylistheaders;

public interface StickyListHeadersAdapter {
}
