/*
 * Carries the error code and message of that failure to the caller.
 */
package com.pelvara.app.oa.upgrade.callback;

/**
 * 配置请求失败
 */
public interface INetErrorCallback {
    void onNetError(String errorCode, String errorMessage);
}
