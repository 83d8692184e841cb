package com.pelvara.oa.app;

import java.util.TimerTask;

/**
 * Run by the app's MQTTService a minute after it was created: starts the chat connection of the
 * signed-in user (again, if it was started before).
 */
public class MqttStartTask extends TimerTask {

    private final MQTTService service;

    public MqttStartTask(MQTTService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            AppController.start(service.getApplicationContext(), true);
        } catch (RuntimeException e) {
            com.pelvara.oa.sdk.log.AppLogger.e("MqttStartTask", "start failed: " + e);
        }
    }
}
