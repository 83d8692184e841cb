package com.pelvara.oa.fragment.CRMFragment;

import android.text.TextUtils;

import com.pelvara.oa.crm.controller.TextTwoLinkageController;

/**
 * A region picked in SalesLeadsFragment's picker (first level and detail) becomes the region filter,
 * shows in its tab, and the clues load again from the first page.
 */
class RegionCheckedListener implements TextTwoLinkageController.LinkageListener {
    private final SalesLeadsFragment fragment;

    RegionCheckedListener(SalesLeadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLinkageSelected(String first, String second) {
        fragment.regionKey = first;
        fragment.regionDetail = second;
        fragment.regionView.setText(TextUtils.isEmpty(second) ? first : second);
        fragment.resetPaging();
        fragment.adapter.notifyDataSetChanged();
        fragment.loadPage();
    }
}
