/*
 * Callback pair: deliver a typed result, then signal completion.
 */
package com.pelvara.app.oa.approval.core;

public interface IDataFinish<Result> {
    void onFinish();
    void onDataReceived(Result data);
}
