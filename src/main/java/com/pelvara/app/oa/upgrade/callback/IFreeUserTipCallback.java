/*
 * Receives the free-user tip part of the server config.
 */
package com.pelvara.app.oa.upgrade.callback;

import com.pelvara.app.oa.work.model.ServerConfig;

/**
 * 服务器下发的免费用户提示
 */
public interface IFreeUserTipCallback {
    void freeUserTip(ServerConfig.FreeUserTip freeUserTip);
}
