/*
 * Wraps a result code string and tests it against fixed values; ERROR_RESULT is a shared instance
 * carrying "-2".
 */
package com.pelvara.app.oa.attendance.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class SimpleResult implements Serializable {

    public String code;

    public static SimpleResult ERROR_RESULT=new SimpleResult("-2");

    public SimpleResult() {
    }

    public boolean isDuplicate() {
        return "1089".equals(code);
    }

    /**
     * A null code counts as neither success nor duplicate.
     */
    public boolean isSuccess() {
        return "0".equals(code);
    }

    public SimpleResult(String code) {
        this.code = code;
    }
}
