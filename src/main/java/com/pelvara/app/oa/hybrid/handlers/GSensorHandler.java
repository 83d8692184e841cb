/*
 * Reads one accelerometer sample on request and returns it to the page. handle fetches the
 * SensorManager on first use and caches it. It then registers a fresh listener that replies with
 * the x, y and z values of the first event and unregisters itself, so every call yields a single
 * reading.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.hybrid.JsHandler;

import org.json.JSONObject;

@JsHandler
public class GSensorHandler extends BaseHandler<JSONObject> {
    private SensorManager mSensorManager;

    public GSensorHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView webview, JSONObject params, final JSCallback callback, String method) {
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        }
        mSensorManager.registerListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                JSONObject data = new JSONObject();
                // Indices 0, 1 and 2 are the three accelerometer axes in SensorEvent order.
                JsonHelp.put(data, "x", event.values[0]);
                JsonHelp.put(data, "y", event.values[1]);
                JsonHelp.put(data, "z", event.values[2]);
                callback.respond(NativeResponse.withData(data));
                // Unregistering only this listener lets concurrent requests each receive their own
                // first sample.
                mSensorManager.unregisterListener(this);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        }, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }
}
