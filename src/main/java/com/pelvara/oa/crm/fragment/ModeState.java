package com.pelvara.oa.crm.fragment;

import com.pelvara.oa.crm.controller.CustomerStatusController;
import com.pelvara.oa.crm.controller.SaleFunnelController;

/**
 * Header state of one mode of CustomerFragment: its filter and sort drop-downs, the title of the
 * sort tab and whether a filter is in force.
 */
class ModeState {
    int mode;
    CustomerStatusController statusController;
    SaleFunnelController funnelController;
    String title;
    boolean selected;
}
