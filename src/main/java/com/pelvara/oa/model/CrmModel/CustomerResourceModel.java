package com.pelvara.oa.model.CrmModel;

public class CustomerResourceModel {
}
