/*
 * One page of two-step verification records, each a device name and an integer source.
 */
package com.pelvara.lib.account.model;

import java.util.List;

/**
 * 二次验证记录的一页
 */
public class AuthRecordResponse {
    public List<AuthRecord> data;

    public static class AuthRecord {
        public String deviceName;
        public int source;
    }
}
