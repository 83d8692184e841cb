/*
 * Serializable holder that pairs a server version with a flag for showing a notification; each
 * chained setter assigns one field and returns the same instance.
 */
package com.pelvara.app.oa.upgrade.model;

import com.pelvara.app.oa.work.model.ServerConfig;

import java.io.Serializable;

public class UpgradeInfo implements Serializable {
    public ServerConfig.Version version;
    public boolean showNotification; //后台提示

    public UpgradeInfo showNotification(boolean showNotification){
        this.showNotification=showNotification;
        return this;
    }

    public UpgradeInfo version(ServerConfig.Version version){
        this.version=version;
        return this;
    }
}
