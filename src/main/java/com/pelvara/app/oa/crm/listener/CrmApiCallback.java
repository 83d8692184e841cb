/*
 * Callback for CRM requests: results arrive as values, or failure as text.
 */
package com.pelvara.app.oa.crm.listener;

public interface CrmApiCallback {
    /**
     * 处理请求结果
     */
    void onResult(Object... objects);

    /**
     * 处理请求失败
     */
    void onError(String errorMessage);
}
