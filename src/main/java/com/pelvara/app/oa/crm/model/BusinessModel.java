package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * 工商信息 of one company, as BusinessApiController reads it from the search and detail replies.
 */
public class BusinessModel implements Serializable {
    public String companyName;
    public String hlCompanyName;    // name with the keyword marked in HTML
    public String legalPerson;
    public String operatingState;
    public String address;
    public String registerDate;
    public String registerMoney;
    public String operatingScope;
}
