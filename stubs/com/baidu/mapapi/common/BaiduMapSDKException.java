package com.baidu.mapapi.common;

/**
 * Stand-in for BaiduMapSDKException of the Baidu map SDK, which no registry serves.
 */
public class BaiduMapSDKException extends RuntimeException {
    public BaiduMapSDKException(String message) {
        super(message);
    }
}
