package com.pelvara.oa.views.crm;

import com.pelvara.oa.model.CrmModel.BarEntity;

/**
 * Told which bar of a HorizontalBarChart was tapped.
 */
public interface ItemClickListener {

    void onItemClick(BarEntity entity);
}
