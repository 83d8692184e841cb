package com.pelvara.design.widget.listviewfilter;

/**
 * The same contract as IPinnedHeader, under the name some adapters implement.
 */
public interface PinnedHeaderAdapter extends IPinnedHeader {
}
