/*
 * Supplies two parameters to the REST client. getAppKey returns the device UDID from
 * WbgApplicationLike, and getAppSecret returns the account's SSL HTTP URL.
 */
package com.pelvara.app.oa.core.net;

import android.text.TextUtils;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.openudid.OpenUDIDManager;
import com.pelvara.lib.sdk.utils.App;

public class PelvaraRestClientParameterImpl implements PelvaraRestClient.PelvaraRestClientParameter {
    private String udid;

    @Override
    public String getAppKey() {
        // The UDID is stored in the field only once OpenUDIDManager reports it is initialized.
        // Before that, every call fetches it again without keeping it.
        if (udid == null && OpenUDIDManager.isInitialized()) {
            udid = WbgApplicationLike.getUDID();
            return udid;
        } else {
            if (udid != null) {
                return udid;
            } else {
                return WbgApplicationLike.getUDID();
            }
        }
    }

    @Override
    public String getAppSecret() {
        // An empty URL is still returned, after a toast asking the user to clear the app's data
        // and retry.
        if (TextUtils.isEmpty(Account.getInstance().getSslHttpUrl())) {
            App.showToast("微办公初始化失败，请到【设置】>【应用管理】>【微办公】中清理应用数据后重试");
        }
        return Account.getInstance().getSslHttpUrl();
    }
}
