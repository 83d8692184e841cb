/*
 * Handles the REST client's unsupported-version callback: it logs the HTTP code, status code and
 * message under the NET_LOG tag, then opens the upgrade alert screen.
 */
package com.pelvara.app.oa.core.net;

import com.pelvara.app.oa.upgrade.UpgradeAlertActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

/**
 * 版本不受支持时弹出升级提示
 */

public class DefaultUnsupportedVersionCallback implements PelvaraRestClient.UnsupportedVersionCallback {
    @Override
    public void onUnsupportedVersion(int httpCode, String statusCode, String errorMsg) {
        PelvaraLog.debug("NET_LOG", "[http code = %d,status code = %s,error msg = %s]", httpCode, statusCode, errorMsg);
        UpgradeAlertActivity.launchActivity();

    }

}
