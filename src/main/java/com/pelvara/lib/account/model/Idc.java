/*
 * Serializable holder for the one API host returned for an account.
 */
package com.pelvara.lib.account.model;

import java.io.Serializable;

/**
 * security/idc 的返回：该账号所在机房的接口地址
 */
public class Idc implements Serializable {
    public String host;
}
