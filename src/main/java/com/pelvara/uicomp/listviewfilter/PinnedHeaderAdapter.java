package com.pelvara.uicomp.listviewfilter;

public interface PinnedHeaderAdapter {
}
