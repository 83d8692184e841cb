package com.pelvara.oa;

import com.pelvara.oa.crm.fragment.CustomerFragment;
import com.pelvara.oa.views.MenuItem;
import com.pelvara.oa.views.OptionMenu;
import com.pelvara.uicomp.widget.iconview.IconCompoundText;

/**
 * The title menu of CustomerListActivity: the chosen list (0 my customers, 1 those I own, 2 those
 * I follow jointly) becomes the title and the shown list's mode (1, 2, 3).
 */
class OptionSelectListener implements OptionMenu.OptionMenuItemClickListener {
    private final CustomerListActivity activity;
    private final IconCompoundText titleText;
    private final CustomerFragment fragment;

    OptionSelectListener(CustomerListActivity activity, IconCompoundText titleText, CustomerFragment fragment) {
        this.activity = activity;
        this.titleText = titleText;
        this.fragment = fragment;
    }

    @Override
    public void onMenuItemClicked(MenuItem item) {
        titleText.setText(item.getTitle());
        activity.listMode = item.getId() + 1;
        fragment.setMode(activity.listMode);
    }
}
