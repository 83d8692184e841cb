/*
 * Reads the device's compass heading for the page and answers in degrees. handle queues the
 * callback and registers one listener for both the accelerometer and the magnetometer. Each event
 * updates the latest reading for its sensor and recomputes the orientation. After seven events the
 * listener unregisters itself, answers every queued callback with the same azimuth, and resets the
 * counter for the next request. onDestroy unregisters the listener if the page closes first.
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
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.hybrid.JsHandler;

import org.json.JSONObject;

@JsHandler
public class CompassHandler extends BaseHandler<JSONObject> {


    private SensorManager mSensorManager;
    private SensorListener mListener;

    public CompassHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    protected void onDestroy() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mListener);
        }
    }

    @Override
    public void handle(WBGWebView view, JSONObject data, JSCallback callback, String action) {
        // The sensor manager and listener are created once and reused, so later calls register the
        // same listener again.
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        }
        if (mListener == null) {
            mListener = new SensorListener();
        }
        // Each call pushes one callback, and each completed reading answers all pending ones.
        pushCallback(callback);
        mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);//TYPE_ACCELEROMETER加速度
        mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);//TYPE_MAGNETIC_FIELD 磁力计
    }

    private class SensorListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Each event refreshes only one of the two readings; the other keeps its last value,
            // and both start as zeros.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {//TYPE_ACCELEROMETER加速度
                PelvaraLog.info(TAG, "TYPE_ACCELEROMETER");
                System.arraycopy(event.values, 0, mAccelerometerReading,
                        0, mAccelerometerReading.length);
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {//磁力计
                PelvaraLog.info(TAG, "TYPE_MAGNETIC_FIELD");
                System.arraycopy(event.values, 0, mMagnetometerReading,
                        0, mMagnetometerReading.length);
            }
            updateOrientationAngles();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        // Compute the three orientation angles based on the most recent readings from
        // the device's accelerometer and magnetometer.
        public void updateOrientationAngles() {
            // Update rotation matrix, which is needed to update orientation angles.
            SensorManager.getRotationMatrix(mRotationMatrix, null, mAccelerometerReading, mMagnetometerReading);
            SensorManager.getOrientation(mRotationMatrix, mOrientationAngles);
            // The post-increment compares the old count, so counts 0 through 5 fail and the
            // seventh event, with count 6, passes.
            if (cnt++ > 5) {
                // Unregistering without naming a sensor removes the listener from both sensors at
                // once.
                mSensorManager.unregisterListener(this);
                JSCallback callback = popCallback();
                // Drains the whole queue, so callbacks pushed by several handle calls before this
                // point all get this one reading.
                while (callback != null && mSensorManager != null) {
                    JSONObject response = new JSONObject();
                    // Converts azimuth from radians to degrees. Negative values get 360 added,
                    // e.g. 90 stays 90 and -90 becomes 270.
                    double direction = mOrientationAngles[0] / 3.1415926 * 180.0;
                    JsonHelp.put(response, "direction", direction < 0 ? direction + 360 : direction);
                    callback.onResult(NativeResponse.withData(response));
                    callback = popCallback();
                }
                // Resetting makes the next handle call wait for a fresh batch of seven events.
                cnt = 0;
            }
        }
    }

    /**
     * Number of events seen since the last answer, shared across requests.
     */
    private int cnt = 0;

    // Rotation matrix based on current readings from accelerometer and magnetometer.
    private final float[] mRotationMatrix = new float[9];
    // Orientation angles from accel and magnet.
    private final float[] mOrientationAngles = new float[3];

    /**
     * Latest raw values, three axes each. They are kept between events because each event brings
     * data from only one sensor.
     */
    private final float[] mAccelerometerReading = new float[3];
    private final float[] mMagnetometerReading = new float[3];
}
