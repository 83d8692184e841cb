package com.pelvara.lib.account.model;

/**
 * security/idc 的返回：该账号所在机房的接口地址
 */
public class Idc {
    public String host;
}
