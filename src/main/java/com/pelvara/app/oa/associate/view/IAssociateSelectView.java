package com.pelvara.app.oa.associate.view;

import com.pelvara.app.oa.associate.model.AssociateType;

import java.util.Map;

/**
 * Offers the kinds of records that can be linked.
 */
public interface IAssociateSelectView {

    void showSelectTypes(Map<String, AssociateType> typeMap);
}
