/*
 * Holds two strings set together in the constructor: a decode type and its result.
 */
package com.pelvara.oa.mail.utils.FileDecompress;

public class DecodeResult {
    public DecodeResult(String decodeType, String decodeResult) {
        this.decodeType = decodeType;
        this.decodeResult = decodeResult;
    }
    public String decodeType;
    public String decodeResult;
}
