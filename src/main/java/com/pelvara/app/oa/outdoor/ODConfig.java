/*
 * Fetches outdoor configuration from the server and caches it in ODPreferences through a lazily
 * created singleton. fetchConfig stores the main config, logs the stored copy and posts an
 * ODConfigEvent for subscribers. fetchExtraConfig stores the extra config, then asks
 * OutdoorFieldDelegate to load config from its onFinish callback. Both requests are tagged with
 * the application context rather than an Activity. A response with null data leaves the cached
 * values unchanged.
 */
package com.pelvara.app.oa.outdoor;

import com.pelvara.app.oa.outdoor.model.OutdoorConfig;
import com.pelvara.app.oa.outdoor.model.OutdoorConfigExtra;
import com.pelvara.app.oa.outdoor.other.event.ODConfigEvent;
import com.pelvara.app.oa.outdoor.util.ODPreferences;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

public class ODConfig {

    private static ODConfig instance = null;

    private ODConfig() {
    }

    public static ODConfig getInstance() {
        // Created on the first call and reused after that.
        if (instance == null) {
            instance = new ODConfig();
        }
        return instance;
    }

    public void fetchConfig() {
        GetRequest request = (GetRequest) PelvaraRestClient.get("outdoorConfig/getConfig");
        request.tag(App.context);
        request.execute(new WbgResponseCallback<WbgResponse<OutdoorConfig>>() {
            @Override
            public void onSuccess(WbgResponse<OutdoorConfig> outdoorConfig) {
                super.onSuccess(outdoorConfig);
                // A null response or null data returns before caching, so the previously stored
                // config stays and no event is posted.
                if ((null == outdoorConfig) || (null == outdoorConfig.data)) {
                    return;
                }
                ODPreferences.setOutdoorConfig(outdoorConfig.data);
                // Logs the value read back from preferences, not the raw response.
                PelvaraLog.debug("ODConfig", "拉取外勤配置:" + Convert.toJson(ODPreferences.getOutdoorConfig()));
                EventBus.getDefault().post(new ODConfigEvent(outdoorConfig.data));
            }
        });
    }

    public void fetchExtraConfig() {
        GetRequest request = (GetRequest) PelvaraRestClient.get("outdoorConfig/Extra");
        request.tag(App.context);
        request.execute(new WbgResponseCallback<WbgResponse<OutdoorConfigExtra>>() {
            @Override
            public void onSuccess(WbgResponse<OutdoorConfigExtra> outdoorConfigExtra) {
                super.onSuccess(outdoorConfigExtra);
                if ((null == outdoorConfigExtra) || (null == outdoorConfigExtra.data)) {
                    return;
                }
                ODPreferences.setOutdoorConfigExtra(outdoorConfigExtra.data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // This runs in onFinish rather than onSuccess, so loading does not depend on new
                // data having been stored and may read an earlier cached value.
                OutdoorFieldDelegate.loadConfig();
            }
        });
    }
}
