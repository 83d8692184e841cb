package com.pelvara.app.oa.work.model;

/**
 * 单点登录票据(security/certification/ticket)
 */
public class SinglePointTicket {
    public String ticket;
    public String signature;
}
