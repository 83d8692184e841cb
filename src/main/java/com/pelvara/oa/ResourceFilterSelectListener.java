package com.pelvara.oa;

import com.pelvara.oa.views.MenuItem;
import com.pelvara.oa.views.OptionMenu;

/**
 * The pool filter of CustomerResourceActivity: the chosen pool (-1 all) becomes the button's text
 * and the list reloads from its first page.
 */
class ResourceFilterSelectListener implements OptionMenu.OptionMenuItemClickListener {
    private final CustomerResourceActivity activity;

    ResourceFilterSelectListener(CustomerResourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuItemClicked(MenuItem item) {
        activity.filterButton.setText(item.getTitle());
        CustomerResourceActivity.selectResource(activity, item.getId());
    }
}
