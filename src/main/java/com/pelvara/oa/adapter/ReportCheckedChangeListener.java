package com.pelvara.oa.adapter;

/**
 * Keeps the selection of PinnedHeaderReportAdapter in step with a row's checkbox, as PinnedHeaderCheckListener does.
 */
public class ReportCheckedChangeListener extends PinnedHeaderCheckListener {

    public ReportCheckedChangeListener(PinnedHeaderReportAdapter adapter) {
        super(adapter);
    }
}
