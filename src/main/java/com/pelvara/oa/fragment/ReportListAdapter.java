package com.pelvara.oa.fragment;

import com.pelvara.oa.model.ReportMangerModel;

/**
 * The reports of the chosen day (or week).
 */
public class ReportListAdapter extends ReportItemsAdapter {

    public ReportListAdapter(DayRoportmanagerfragment fragment, ReportMangerModel model) {
        super(fragment.getActivity(), fragment.displayOptions, model);
    }
}
