package com.pelvara.oa.fragment.CRMFragment;

import android.view.View;

/**
 * The region tab of SalesLeadsFragment opens the region picker under the filter bar, arrow up.
 */
class RegionClickListener implements View.OnClickListener {
    private final SalesLeadsFragment fragment;
    private final View panelLayout;

    RegionClickListener(SalesLeadsFragment fragment, View panelLayout) {
        this.fragment = fragment;
        this.panelLayout = panelLayout;
    }

    @Override
    public void onClick(View v) {
        fragment.setArrow(fragment.regionView, true);
        fragment.regionController.show(panelLayout != null ? panelLayout : v);
    }
}
