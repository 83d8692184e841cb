/*
 * Read-only serializable result made of a boolean flag and a message. It has no setters or
 * constructor arguments, so values arrive only through deserialization.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * 外勤轨迹授权状态: result 为是否已授权, message 为授权提示
 */
public class FieldAllowModel implements Serializable {
    private boolean result;
    private String message;

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
