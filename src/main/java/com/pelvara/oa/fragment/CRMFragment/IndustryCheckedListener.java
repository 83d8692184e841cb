package com.pelvara.oa.fragment.CRMFragment;

import android.text.TextUtils;

import com.pelvara.oa.crm.controller.TextTwoLinkageController;

/**
 * A industry picked in SalesLeadsFragment's picker (first level and detail) becomes the industry filter,
 * shows in its tab, and the clues load again from the first page.
 */
class IndustryCheckedListener implements TextTwoLinkageController.LinkageListener {
    private final SalesLeadsFragment fragment;

    IndustryCheckedListener(SalesLeadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLinkageSelected(String first, String second) {
        fragment.industryKey = first;
        fragment.industryDetail = second;
        fragment.industryView.setText(TextUtils.isEmpty(second) ? first : second);
        fragment.resetPaging();
        fragment.adapter.notifyDataSetChanged();
        fragment.loadPage();
    }
}
