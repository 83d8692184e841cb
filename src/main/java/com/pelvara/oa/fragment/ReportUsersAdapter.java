/*
 * Builds ReportItemsAdapter for the month fragment, using its activity and its imageOptions for
 * the avatars.
 */
package com.pelvara.oa.fragment;

import com.pelvara.oa.model.ReportMangerModel;

/**
 * The reports of the chosen month.
 */
public class ReportUsersAdapter extends ReportItemsAdapter {

    public ReportUsersAdapter(MonthRoportmanagerfragment fragment, ReportMangerModel model) {
        super(fragment.getActivity(), fragment.imageOptions, model);
    }
}
