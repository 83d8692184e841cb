package com.pelvara.oa.fragment.CRMFragment;

import com.pelvara.oa.model.CrmModel.BarEntity;
import com.pelvara.oa.model.CrmModel.CustomerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * State of one mode of CustomerStatusFragment: the bars shown, the customers they count, the
 * mode's filter and whether the bars were rebuilt since they were last shown.
 */
class ImageAddListener {
    boolean dirty;
    final List<BarEntity> entities = new ArrayList<>();
    final List<CustomerModel> customers = new ArrayList<>();
    final CustomerFilter filter = new CustomerFilter();
}
