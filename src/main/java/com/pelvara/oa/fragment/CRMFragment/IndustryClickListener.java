package com.pelvara.oa.fragment.CRMFragment;

import android.view.View;

/**
 * The industry tab of SalesLeadsFragment opens the industry picker under the filter bar, arrow up.
 */
class IndustryClickListener implements View.OnClickListener {
    private final SalesLeadsFragment fragment;
    private final View panelLayout;

    IndustryClickListener(SalesLeadsFragment fragment, View panelLayout) {
        this.fragment = fragment;
        this.panelLayout = panelLayout;
    }

    @Override
    public void onClick(View v) {
        fragment.setArrow(fragment.industryView, true);
        fragment.industryController.show(panelLayout != null ? panelLayout : v);
    }
}
