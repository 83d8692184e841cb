package com.pelvara.app.oa.projects.contract.utils;

/**
 * Settings of the contract module shared by its screens. viewMode and contractViewType 0 list the
 * user's own contracts (viewType=1), other values the ones they may see (viewType=2); entranceType
 * 1 marks the entrance that may filter by subordinates.
 */
public class ContractConstant {

    public static int entranceType;
    public static int contractViewType;
    public static int viewMode;
}
