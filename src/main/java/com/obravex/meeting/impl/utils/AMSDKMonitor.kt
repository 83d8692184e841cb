/*
 * Holds meeting context in a process-wide singleton and adds it to every event reported through
 * the SDK logger, and times named stages of a join. The setters fill fields that buildParams
 * copies into each report made by reportEvent, reportAction or reportError. recordProgress pairs
 * two calls with the same stage name into a duration record, and checkAndPrintJoinProcess sends
 * the collected records as one event and then clears them.
 */
package com.obravex.meeting.impl.utils

import android.os.Build
import com.obravex.meeting.impl.loggor.AMSDKLogger
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.JvmStatic

/**
 * 会议质量监控
 */
internal object AMSDKMonitor {
    private var startTime: Long = 0
    private var roomId: String? = null
    private var meetingId: String? = null
    private var memberUuid: String? = null
    private var meetingType: String? = null
    private var sessionId: String? = null
    private var srflxIpA: String? = null
    /**
     * userName and employeeId are looked up on the first report made while userName is null and
     * then kept, because reset does not clear them.
     */
    private var userName: String? = null
    private var employeeId: String? = null
    /**
     * Created on the first completed stage; holds finished stages until checkAndPrintJoinProcess
     * sends them.
     */
    private var progressRecords: LinkedList<ProgressRecord>? = null
    /**
     * Start time of each stage that has begun but not yet ended, keyed by stage name.
     */
    private var progressStartTimes: HashMap<String, Long>? = null
    /**
     * Gates only recordProgress; reports are still sent when this is false.
     */
    private var enabled = true

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH)

    /**
     * Clears room, member and type but keeps sessionId, srflxIpA and the cached user fields.
     */
    fun reset(meetingId: String?) {
        this.roomId = null
        this.meetingId = meetingId
        this.memberUuid = null
        this.meetingType = null
    }

    fun setSessionId(sessionId: String){
        this.sessionId = sessionId
    }

    fun setSrflxIpA(srflxIpA:String?){
        this.srflxIpA = srflxIpA
    }

    @JvmStatic
    fun setMeetingInfo(roomId: String?, meetingId: String?, memberUuid: String?, mcu: Boolean) {
        this.roomId = roomId
        this.meetingId = meetingId
        this.memberUuid = memberUuid
        this.meetingType = if (mcu) "mcumeeting" else "saturnmeeting"
    }

    /**
     * The caller's map goes in first and the fixed keys after it, so a caller key with the same
     * name, such as roomId, is overwritten by the monitor's value. LinkedHashMap keeps this order.
     * When addTopic is false, the topic key is absent rather than null.
     */
    private fun buildParams(topic: String?, map: Map<String, String?>?, addTopic: Boolean): Map<String, String?> {
        val params = LinkedHashMap<String, String?>()
        if(map != null){
            params.putAll(map)
        }
        if(addTopic){
            params["topic"] = topic
        }
        params["time"] = dateFormat.format(System.currentTimeMillis())
        params["roomId"] = roomId
        params["meeting"] = meetingType
        params["meetingId"] = meetingId
        params["memberUUid"] = memberUuid
        params["sessionId"] = sessionId
        if(userName == null){
            // If no publisher client exists yet, userName stays null and the lookup is tried again
            // on the next report.
            val uc = AMSDKInstanceHolder.meetingManager?.getPublisherClient()
            userName = uc?.getClientId()
            employeeId = uc?.getAvatarUrl()
        }
        // Unlike userName, reporter is read again on every report.
        val reporter = AMSDKInstanceHolder.meetingManager?.meetingConfigs?.masterId
        params["reporter"] = reporter
        params["employeeId"] = employeeId
        params["userName"] = userName
        params["srflxIpA"] = srflxIpA
        params["meetingSdkVersion"] = "1.0.0.4"
        params["ip"] = AMSDKSystemUtils.getCachedIpAddress()
        params["deviceModel"] = "os:${Build.VERSION.SDK_INT},brand:${Build.BRAND},model:${Build.MODEL}"
        params["os"] = Build.VERSION.SDK_INT.toString()
        params["networkType"] = AMSDKSystemUtils.getNetworkType(AMSDKInstanceHolder.meetingManager?.meetingConfigs?.context)
        params["timeZone"] = TimeZone.getDefault().displayName
        return params
    }

    @JvmStatic
    fun reportEvent(module: String, event: String, map: Map<String, String?>?, addTopic: Boolean = true) {
        AMSDKLogger.logEvent(module, event, buildParams("Event", map, addTopic))
    }

    @JvmStatic
    fun reportAction(module: String, event: String, map: Map<String, String?>?) {
        AMSDKLogger.logEvent(module, event, buildParams("Action", map, true))
    }

    @JvmStatic
    fun reportError(module: String, event: String, map: Map<String, String?>?) {
        AMSDKLogger.logEvent(module, event, buildParams("Error", map, true))
    }

    fun setEnabled(enabled: Boolean){
        this.enabled = enabled
    }

    /**
     * The first call for a name stores time as the stage start, and the second removes it and
     * records time minus start. Example: calls at 1000 and 1350 give a record with duration 350
     * and start 1000, and a third call begins a new pair. Only the closing call's result is kept.
     */
    fun recordProgress(progress: String, time: Long = System.currentTimeMillis(), result:Boolean = true){
        if(!enabled){
            return
        }
        // Marks the start of a round with the current clock, not the time argument;
        // checkAndPrintJoinProcess sets it back to 0.
        if(startTime == 0L){
            startTime = System.currentTimeMillis()
        }
        if(progressStartTimes == null){
            progressStartTimes = HashMap()
        }
        if(progressStartTimes?.containsKey(progress) == true){
            if(progressRecords == null){
                progressRecords = LinkedList()
            }
            val startTime = progressStartTimes?.remove(progress) ?: System.currentTimeMillis()
            progressRecords?.add(ProgressRecord(progress, time - startTime, result, startTime))
        } else {
            progressStartTimes?.put(progress, time)
        }
    }

    /**
     * Sends nothing when no stage has completed. Stages that were opened but never closed remain
     * in progressStartTimes and are not included.
     */
    fun checkAndPrintJoinProcess(){
        progressRecords?.let { records ->
            if(records.isEmpty()){
                return
            }
            reportEvent("conference", "meetingStage", mapOf("stages" to buildJson {
                put("start", startTime)
                put("records", records)
            }.toJSONString()))
            // Clearing the records and startTime makes the next recordProgress begin a fresh
            // round.
            records.clear()
            startTime = 0
        }
    }

    /**
     * One completed stage: its name, the milliseconds between its two recordProgress times, the
     * closing call's result, and the start time.
     */
    private class ProgressRecord(val name: String, val durataion: Long, val result: Boolean, val start: Long):
        AMSDKProguardKeep {

    }
}
