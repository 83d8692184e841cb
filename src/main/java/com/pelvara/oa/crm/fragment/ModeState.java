package com.pelvara.oa.crm.fragment;

import android.graphics.drawable.Drawable;

import com.pelvara.oa.crm.controller.CustomerStatusController;
import com.pelvara.oa.crm.controller.SaleFunnelController;

/**
 * Header state of one mode of CustomerFragment: its filter and sort drop-downs, the title of the
 * sort tab, the header's edit icon and whether a filter is in force.
 */
class ModeState {
    int mode;
    CustomerStatusController statusController;
    SaleFunnelController funnelController;
    Drawable editIcon;
    String title;
    boolean selected;
}
