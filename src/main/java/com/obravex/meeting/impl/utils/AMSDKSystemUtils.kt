/*
 * Answers device queries for the SDK: whether the app is debuggable, the first non-loopback IPv4
 * address, and a coarse network type label. getCachedIpAddress wraps getLocalIpAddress in a
 * volatile cache that is refreshed in the background once it is older than a minute. Errors become
 * fallback values instead of exceptions.
 */
package com.obravex.meeting.impl.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import android.text.TextUtils
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Enumeration

object AMSDKSystemUtils {

    /**
     * Written both by the calling thread and by the IO task in getCachedIpAddress, so reads must
     * see the latest write.
     */
    @Volatile
    private var cachedIpAddress: String? = null

    /**
     * 上次缓存ip 的时间
     */
    @Volatile
    private var lastIpFetchTime: Long = 0

    /**
     * Returns true when no ApplicationInfo is available or its debuggable flag is set
     */
    @JvmStatic
    fun isDebuggableApp(context: Context?): Boolean {
        return try {
            // A null context counts as debuggable (true), while any thrown exception counts as not
            // debuggable (false).
            val ai: ApplicationInfo = context?.applicationInfo ?: return true
            val flags: Int = ai.flags
            (flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        } catch (e: java.lang.Exception) {
            false
        }
    }

    fun getLocalIpAddress(): String? {
        try {
            val netEnum = NetworkInterface.getNetworkInterfaces()
            while (netEnum.hasMoreElements()) {
                val netIf = netEnum.nextElement()
                val inetEnum: Enumeration<InetAddress> = netIf.inetAddresses
                while (inetEnum.hasMoreElements()) {
                    val inetAddress = inetEnum.nextElement()
                    // Takes the first match in interface and address enumeration order; IPv6 and
                    // loopback addresses are skipped.
                    if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                        return inetAddress.getHostAddress()
                    }
                }
            }
        } catch (ex: SocketException) {
        }
        // Reached when no interface has a non-loopback IPv4 address or enumeration throws
        // SocketException.
        return null
    }

    fun getCachedIpAddress(): String? {
        // An empty cache is filled synchronously. A stale one is returned as is while a refresh
        // runs on IO. The timestamp is reset before scheduling, so calls in the next minute do not
        // schedule again. Example: fetched at 0 ms, a call at 61 000 ms returns the old value and
        // schedules a refresh.
        if (TextUtils.isEmpty(cachedIpAddress)) {
            lastIpFetchTime = System.currentTimeMillis()
            cachedIpAddress = getLocalIpAddress()
        } else if (System.currentTimeMillis() - lastIpFetchTime > 60 * 1000) {
            lastIpFetchTime = System.currentTimeMillis()
            AMSDKSchedulerUtils.scheduleOnIo { cachedIpAddress = getLocalIpAddress() }
        }
        return cachedIpAddress
    }

    @SuppressLint("MissingPermission")
    fun getNetworkType(context: Context?): String {
        try {
            val connectivityManager: ConnectivityManager? =
                    context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val networkInfo: NetworkInfo? = connectivityManager?.getActiveNetworkInfo()
            // -1 matches no branch, so a missing or disconnected network falls through to "NONE".
            var subType = -1
            if (networkInfo != null && networkInfo!!.isConnected) {
                if (networkInfo!!.type == ConnectivityManager.TYPE_WIFI) {
                    return "WiFi"
                }
                subType = networkInfo!!.subtype
            }
            // Subtypes not listed here, including newer ones, also give "NONE".
            when (subType) {
                TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_IDEN -> return "2G"
                TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS -> return "3G"
                TelephonyManager.NETWORK_TYPE_LTE -> return "4G"
                else -> return "NONE"
            }
        } catch (e: Exception) {
            return "NONE"
        }
    }
}
