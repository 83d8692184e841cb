/*
 * Keeps one process-wide HMS client for push, built on the first connect with the push API and its
 * callbacks, then reused. Once connected it requests a push token in the background. Suspension
 * and failure are only logged. disconnect keeps the client, so a later connect reconnects the same
 * instance.
 */
package com.pelvara.app.oa.app;

import android.app.Activity;
import android.support.annotation.NonNull;

import bolts.Task;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;

import java.util.concurrent.Callable;

public  class  HuaweiPushClient {

    private static HuaweiApiClient mHuaweiClient;

    public static void connect(final Activity activity) {
        if (mHuaweiClient == null) {
            // Built only once, so the builder keeps the first activity passed in; later calls only
            // pass their activity to connect.
            mHuaweiClient = new HuaweiApiClient.Builder(activity)
                    .addApi(HuaweiPush.PUSH_API).addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected() {
                            // await blocks until the token request finishes, so it runs on a bolts
                            // background thread rather than the callback thread; any error is only
                            // printed.
                            Task.callInBackground(new Callable<Void>() {

                                @Override
                                public Void call() {
                                    try {
                                        HuaweiPush.HuaweiPushApi.getToken(mHuaweiClient).await();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }
                            });
                        }

                        @Override
                        public void onConnectionSuspended(int err) {
                            PelvaraLog.error("Huawei", "onConnectionSuspended " + err);
                        }
                    }).addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult result) {
                            PelvaraLog.error("Huawei", "onConnectionFailed " + result.getErrorCode());
                        }
                    }).build();
        }
        mHuaweiClient.connect(activity);
    }

    public static void disconnect() {
        if (mHuaweiClient != null) {
            mHuaweiClient.disconnect();
        }
    }
}
