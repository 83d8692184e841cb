package com.pelvara.oa.mail.helper.power;

public class TracingPowerManager {
    public static class TracingWakeLock {}
}
