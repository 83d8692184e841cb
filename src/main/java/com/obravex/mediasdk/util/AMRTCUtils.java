/*
 * Supplies random version 4 UUID strings for use as identifiers.
 */
package com.obravex.mediasdk.util;

import java.util.UUID;

public class AMRTCUtils {
    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }
}
