/*
 * Reports connectivity from ConnectivityManager's active network. Each check goes through
 * getActiveNetworkInfo, and the type code from getNetworkType decides isWifi and isMobile. The
 * no-argument isNetworkAvailable uses App.context, which must be set first. getMacAddress stands
 * apart and reads the wlan0 interface.
 */
package com.pelvara.lib.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The state of the active network connection.
 */
public class NetworkUtils {

    /**
     * ConnectivityManager.TYPE_WIFI (1), TYPE_MOBILE (0) or another connected type, or -1 with no
     * connection.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is still connecting counts as none and gives -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(App.context);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // The application context is used, so an activity or service context gives the same
        // result.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no connection.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * The hardware address of the Wi-Fi interface, e.g. "a4:5e:60:01:02:03", or
     * "02:00:00:00:00:00" when the system does not reveal it.
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = face.getHardwareAddress();
                // Only the interface named wlan0 counts, matched in any case; an interface without
                // a hardware address is skipped too.
                if (!"wlan0".equalsIgnoreCase(face.getName()) || address == null) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    // A colon goes before each byte but the first, and %02x pads 10 to "0a".
                    builder.append(builder.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xff));
                }
                return builder.toString();
            }
        } catch (SocketException | NullPointerException e) {
            // no interfaces to read
        }
        // This is returned when no wlan0 address was found, or when the lookup threw, including a
        // NullPointerException from Collections.list on a null enumeration.
        return "02:00:00:00:00:00";
    }
}
