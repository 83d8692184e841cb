/*
 * Lets the page subscribe to native lifecycle and network events, which are pushed into the
 * WebView as qy.dispatchNativeEvent calls. addEventListener sets a flag for active or inactive, or
 * registers a connectivity BroadcastReceiver for networkSwitch, and removeEventListener reverses
 * each. onResume and onStop check the flags, and the receiver reports on every connectivity
 * broadcast. onDestroy unregisters a receiver that is still held.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.lanritor.hybrid.JsHandler;

import org.json.JSONObject;

@JsHandler
public class EventRegisterHandler extends BaseHandler<EventRegisterHandler.Params> {

    public static final String EVENT_ACTIVE = "active";
    public static final String EVENT_inactive = "inactive";
    public static final String EVENT_network = "networkSwitch";
    /**
     * Non-null exactly while the connectivity receiver is registered on mActivity; handle and
     * onDestroy check it so the receiver is neither registered twice nor unregistered when absent.
     */
    private BroadcastReceiver mNetworkReceiver;

    class Params {
        String eventName;
    }

    /**
     * Set and cleared only through handle; they decide whether onResume and onStop notify the
     * page.
     */
    private boolean isMonitorOnResume;
    private boolean isMonitorOnStop;

    public EventRegisterHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    /**
     * 向网页派发原生事件
     *
     * @param data
     */
    private void dispatchEvent(String eventType, String data) {
        String format = "javascript:qy.dispatchNativeEvent('%s', '%s');";
        // Both values go inside single quotes in the script, and an empty payload becomes {}. For
        // a wifi change the script reads javascript:qy.dispatchNativeEvent('networkSwitch',
        // '{"type":"wifi"}').
        data = TextUtils.isEmpty(data) ? "{}" : data;
        String script = String.format(format, eventType, data);
        HybridUtils.evaluateScript(mFragment.getWebView(), script, null);
    }

    private void monitorNetWork(Context ctx) {
        mNetworkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // NetworkUtils codes 1, 2, 3 and 5 map to 2g, 3g, 4g and wifi; any other code, 4
                // included, is reported as unknown.
                int type = NetworkUtils.getNetworkType(context);
                String networkType = "unknown";
                switch (type) {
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
                    default:
                        break;
                }
                JSONObject data = new JSONObject();
                JsonHelp.put(data, "type", networkType);
                dispatchEvent(EVENT_network, data.toString());
            }
        };
        // Registered on the context passed in, which handle supplies as mActivity, the same
        // activity later used to unregister.
        ctx.registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        if (mNetworkReceiver != null) {
            mActivity.unregisterReceiver(mNetworkReceiver);
        }
    }

    @Override
    public void onResume() {
        if (isMonitorOnResume) {
            dispatchEvent(EVENT_ACTIVE, null);
        }
    }

    @Override
    public void onStop() {
        if (isMonitorOnStop) {
            dispatchEvent(EVENT_inactive, null);
        }
    }

    @Override
    public void handle(WBGWebView webview, Params params, JSCallback callback, String method) {
        if ("addEventListener".equals(method)) {
            // Event names other than the three constants match no case and change nothing; neither
            // method sends a reply to the page.
            switch (params.eventName) {
                case EVENT_network:
                    // A second networkSwitch subscription returns early and keeps the single
                    // existing receiver.
                    if (mNetworkReceiver != null) {
                        return;
                    }
                    monitorNetWork(mActivity);
                    break;
                case EVENT_ACTIVE:
                    isMonitorOnResume = true;
                    break;
                case EVENT_inactive:
                    isMonitorOnStop = true;
                    break;
            }
        } else if ("removeEventListener".equals(method)) {
            switch (params.eventName) {
                case EVENT_network:
                    if (mNetworkReceiver != null) {
                        mActivity.unregisterReceiver(mNetworkReceiver);
                        // Nulling the field keeps onDestroy from unregistering the same receiver
                        // again and lets a later addEventListener register a new one.
                        mNetworkReceiver = null;
                    }
                    break;
                case EVENT_ACTIVE:
                    isMonitorOnResume = false;
                    break;
                case EVENT_inactive:
                    isMonitorOnStop = false;
                    break;
            }
        }
    }
}
