/*
 * A single instance, created on first use, that starts and stops ODOutDoorOIService through the
 * application context. It also posts OutdoorModelEvent on the default EventBus, with true for show
 * and false for hide. The service calls catch and print any exception, so callers are never
 * interrupted by a failure there.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance.notify;

import android.content.Intent;

import com.pelvara.app.oa.outdoor.moudle.attendance.ODOutDoorOIService;
import com.pelvara.app.oa.outdoor.other.event.OutdoorModelEvent;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

public class OANotifyManager {

    private static OANotifyManager instance = null;

    private OANotifyManager() {
    }

    public static OANotifyManager getInstance() {
        if (null == instance) {
            instance = new OANotifyManager();
        }
        return instance;
    }


    public void startOutdoorService() {
        try {
            Intent intent = new Intent(App.context, ODOutDoorOIService.class);
            App.context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopOutdoorService() {
        try {
            Intent intent = new Intent(App.context, ODOutDoorOIService.class);
            App.context.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Subscribers to OutdoorModelEvent receive true here and false from postHideModelEvent.
     */
    public void postShowModelEvent() {
        EventBus.getDefault().post(new OutdoorModelEvent(true));
    }


    public void postHideModelEvent() {
        EventBus.getDefault().post(new OutdoorModelEvent(false));
    }
}
