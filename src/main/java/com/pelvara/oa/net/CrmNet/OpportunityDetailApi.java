package com.pelvara.oa.net.CrmNet;

public class OpportunityDetailApi {
}
