package com.pelvara.oa.model;

/**
 * The detail of a custom-form approval ("data" of GeneralApprovalDetailApi), filled by Gson; it has
 * the shape of an expense claim ({@link Reimburse}).
 */
public class GeneralApprovalDetailModel extends Reimburse {

    private static final long serialVersionUID = 1L;
}
