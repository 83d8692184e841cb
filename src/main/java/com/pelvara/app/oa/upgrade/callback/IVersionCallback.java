/*
 * Either passes the newer version's details or tells that no update is needed.
 */
package com.pelvara.app.oa.upgrade.callback;

import com.pelvara.app.oa.work.model.ServerConfig;

/**
 * 版本检查结果
 */
public interface IVersionCallback {
    void shouldUpdate(ServerConfig.Version version);

    void noNeedUpdate();
}
