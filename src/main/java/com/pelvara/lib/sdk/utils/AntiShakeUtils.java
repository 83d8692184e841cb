package com.pelvara.lib.sdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops repeats that come within an interval, e.g. a second tap within 500 ms.
 */
public class AntiShakeUtils {

    private final long interval;
    private final Map<String, Long> lastTimes = new HashMap<>();

    public AntiShakeUtils(long interval) {
        this.interval = interval;
    }

    /**
     * True when called again within the interval of the last call that returned false.
     */
    public boolean isShaking() {
        return isShakingFor("");
    }

    /**
     * As isShaking, counted separately for each key.
     */
    public boolean isShakingFor(String key) {
        long now = System.currentTimeMillis();
        Long last = lastTimes.get(key);
        if (last != null && now - last < interval) {
            return true;
        }
        lastTimes.put(key, now);
        return false;
    }
}
