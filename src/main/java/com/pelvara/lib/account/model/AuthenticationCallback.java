/*
 * Reports whether verification succeeded, plus a result bundle.
 */
package com.pelvara.lib.account.model;

import android.os.Bundle;

/**
 * 二次验证结果回调：AuthenticationActivity 关闭时回报是否验证成功及其结果
 */
public interface AuthenticationCallback {
    void onResult(boolean isSuccess, Bundle result);
}
