package com.pelvara.app.oa.projects.contract.model;

import java.util.List;

/**
 * The fields a contract list can be filtered by (api/project/contract/custom/query/order/field_v2).
 */
public class ContractFilterModel {

    public List<CustomFieldsBean> customFields;
}
