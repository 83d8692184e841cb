/*
 * Sends debug, warning and error output to Android's log behind one switch, prefixing every tag
 * with AliMeetingUI_ and every message with the hash code of the calling object. The switch takes
 * its first value from the debuggable check when the object is first used, and setEnabled can
 * change it at any time after that.
 */
package com.alibaba.alimeeting.uisdk.util

import android.content.pm.ApplicationInfo
import android.util.Log
import com.alibaba.alimeeting.uisdk.AliMeetingUIManager
import kotlin.jvm.JvmStatic

internal object AMUISDKLogger {

    val isDebuggable: Boolean
        get() {
            var debuggable = false
            try {
                val pkgManager: ApplicationInfo? = AliMeetingUIManager.appContext?.applicationInfo
                // A null application info, for example while the app context is still null, counts
                // as debuggable, so logging starts switched on.
                debuggable = pkgManager == null || (pkgManager.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            } catch (e: Exception) {
                // logging stays off when the application info can't be read
            }
            return debuggable
        }

    private var enabled: Boolean = isDebuggable

    @JvmStatic
    fun setEnabled(enabled:Boolean){
        this.enabled = enabled
    }

    @JvmStatic
    fun logDebug(obj: Any?, tag: String, log: Any?) {
        if (!enabled) return
        Log.d("AliMeetingUI_$tag", buildLogItem(obj, log))
    }

    @JvmStatic
    fun logWarning(obj: Any?, tag: String, log: Any?) {
        if (!enabled) return
        Log.w("AliMeetingUI_$tag", buildLogItem(obj, log))
    }

    @JvmStatic
    fun logError(obj: Any?, tag: String, log: Any?, e: Throwable? = null) {
        if (!enabled) return
        Log.e("AliMeetingUI_$tag", buildLogItem(obj, log), e)
    }

    private fun buildLogItem(obj: Any?, log: Any?): String {
        // A null obj writes [0] and a null log prints as the text null, so two nulls give "[0]
        // null".
        return "[${obj?.hashCode() ?: 0}] ${log?.toString()}"
    }
}
