/*
 * Chooses customer or contact ranking; CrmRankApi uses it to pick an endpoint.
 */
package com.pelvara.oa.net.CrmNet;

/**
 * 客户排行与联系人排行
 */
public enum CrmRankApi$CCRankType {
    CUSTOMER_RANK,
    CONTACT_RANK
}
