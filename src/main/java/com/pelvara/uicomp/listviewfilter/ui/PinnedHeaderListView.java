package com.pelvara.uicomp.listviewfilter.ui;

public interface PinnedHeaderListView {
}
