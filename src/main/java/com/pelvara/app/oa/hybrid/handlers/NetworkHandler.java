/*
 * Reports the current network type to the web page. On Wi-Fi it also reports the network name and
 * a MAC address taken from NetworkUtils.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.lanritor.hybrid.JsHandler;

import org.json.JSONObject;

@JsHandler
public class NetworkHandler extends BaseHandler<JSONObject> {
    public NetworkHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, JSONObject data, JSCallback callback, String action) {
        JSONObject json = new JSONObject();

        String networkType = "unknown";
        // network type codes: 1 = 2g, 2 = 3g, 3 = 4g, 5 = wifi
        switch (NetworkUtils.getNetworkType(mActivity)) {
            case 1:
                networkType = "2g";
                break;
            case 2:
                networkType = "3g";
                break;
            case 3:
                networkType = "4g";
                break;
            case 5:
                networkType = "wifi";
                break;
            // Any code not listed above is reported as "unknown".
            default:
                networkType = "unknown";
        }

        JsonHelp.put(json, "networkType", networkType);

        // The extra fields are added only when the code mapped to "wifi", that is code 5.
        if ("wifi".equals(networkType)) {
            // The Wi-Fi manager is taken from the application context App.context, not from the
            // activity.
            WifiManager manager = (WifiManager) App.context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            // getSSID wraps a UTF-8 network name in double quotes, and every quote character is
            // stripped here, so "\"Office\"" becomes Office.
            String ssid = info.getSSID().replaceAll("\"", "");
            JsonHelp.put(json, "ssid", ssid);
            JsonHelp.put(json, "mac", NetworkUtils.getMacAddress());
        }

        callback.respond(NativeResponse.withData(json));
    }
}
