/*
 * Background thread that classifies one location fix and posts it to the outdoorTrace endpoint.
 * run() stamps the device id and picks a trace point type from three inputs: the map field control
 * preference, the tracking flag and the gap since the last saved upload time. It then sends the
 * location as JSON. On a successful response with data it stores the location time as the new last
 * time and posts EventBus events; on error it shows the message as a toast.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.outdoor.model.FieldLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.event.FieldStatusEvent;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.event.OpenFieldEvent;
import com.pelvara.app.oa.outdoor.util.ODPreferences;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

public class UpLoadLocationThread extends Thread {

    private FieldLocation fieldLocation;
    private boolean fieldTracking;
    private long locationTime;
    private boolean openFlag;
    /**
     * Set only when this upload carries a type 1 point; both callbacks then post an OpenFieldEvent
     * with the outcome.
     */
    private boolean notifyOpenField = false;

    public UpLoadLocationThread(FieldLocation fieldLocation,
                                long locationTime,
                                boolean fieldTracking,
                                boolean openFlag) {
        this.fieldLocation = fieldLocation;
        this.fieldTracking = fieldTracking;
        this.locationTime = locationTime;
        this.openFlag = openFlag;

    }


    @Override
    public void run() {
        boolean mapFieldControl = ODPreferences.isMapFieldControl();
        fieldLocation.setUuid(WbgApplicationLike.getUDID());
        // Tracking without control gives type 3; tracking with control gives 0 if openFlag is set,
        // otherwise 1; not tracking falls to the gap check.
        if(!mapFieldControl && fieldTracking){
            fieldLocation.setTracePointType(3);
        } else if(mapFieldControl && fieldTracking){
            if(openFlag){
                fieldLocation.setTracePointType(0);
            }else{
                fieldLocation.setTracePointType(1);
                notifyOpenField = true;
            }
        }else{
            // Example with interval 60000 and last time 1,000,000: a fix at 1,080,000 has a gap of
            // 80000, which is over 72000, so it gets type 3; a fix at 1,070,000 has a gap of 70000
            // and gets type 0.
            long lastTimes = ODPreferences.getMapFieldLastTime();
            // a gap longer than 1.2 times the configured interval
            if(locationTime - lastTimes > (ODPreferences.getMapFieldConfigTime() == 0 ?
                    60000 : ODPreferences.getMapFieldConfigTime())*1.2){
                fieldLocation.setTracePointType(3);
            }else{
                fieldLocation.setTracePointType(0);
            }
        }
        // The body is serialized here, after the type and uuid are set, so both are included.
        PostRequest postRequest = PelvaraRestClient.post("outdoorTrace")
                .body(Convert.toJson(fieldLocation));
        postRequest.execute(new WbgResponseCallback<WbgResponse<FieldLocation>>() {
            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                App.showToast(message);
                if(notifyOpenField){
                    EventBus.getDefault().post(new OpenFieldEvent(false));
                }
            }

            @Override
            public void onSuccess(WbgResponse<FieldLocation> response) {
                super.onSuccess(response);
                if (response != null && response.data != null) {
                    // The last time advances only on a successful response with data, so a failed
                    // upload leaves the old reference for the next gap check.
                    ODPreferences.setMapFieldLastTime(locationTime);
                    // A status event is posted only for trace types 1 or 2.
                    if (fieldLocation.getTracePointType() == 1
                            || fieldLocation.getTracePointType() == 2) {
                        EventBus.getDefault().post(new FieldStatusEvent());
                    }
                    if(notifyOpenField){
                        EventBus.getDefault().post(new OpenFieldEvent(true));
                    }
                }
            }
        });

    }
}
