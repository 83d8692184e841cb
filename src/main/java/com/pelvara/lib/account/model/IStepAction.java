/*
 * A page calls onNext with its step number and collected inputs to advance.
 */
package com.pelvara.lib.account.model;

import android.os.Bundle;

/**
 * 验证流程中页面请求进入下一步
 */
public interface IStepAction {
    void onNext(int step, Bundle inputs);
}
