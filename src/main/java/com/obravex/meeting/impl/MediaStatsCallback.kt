/*
 * Turns WebRTC stats reports into one JSON object grouped by media kind and hands it to the status
 * callback on the main thread. Each ssrc report is flattened by the manager, tagged by direction,
 * and appended to an "audio" or "video" array. A VideoBwe report is stored under its own type key,
 * and all other report types are dropped.
 */
package com.obravex.meeting.impl

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.obravex.mediasdk.connection.AMRTCStatsCallback
import com.obravex.meeting.api.AMSDKMediaStatusCallBack
import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.utils.AMSDKSchedulerUtils
import org.webrtc.StatsReport

internal class MediaStatsCallback(
    private val manager: AMSDKMeetingManagerImpl,
    private val callback: AMSDKMediaStatusCallBack
) : AMRTCStatsCallback {
    override fun onCompleted(success: Boolean, statusReports: Array<out StatsReport>?) {
        // A failed query, a null array or an empty array all report false with no data, and no
        // parsing is done.
        if (!success || statusReports.isNullOrEmpty()) {
            AMSDKSchedulerUtils.scheduleOnMainThread { callback.onMediaStatus(false, null) }
            return
        }
        val data = JSONObject()
        statusReports.forEach { ssrc ->
            if (TextUtils.equals("ssrc", ssrc.type)) {
                val dataItem = JSONObject()
                manager.convertStatsValuesToMap(ssrc.values, dataItem)
                val mediaType = dataItem.getString("mediaType")
                if (TextUtils.equals("audio", mediaType)) {
                    // An item with both byte counters gets only sendAudio, since bytesSent is
                    // checked first; one with neither gets no direction flag.
                    if (dataItem.containsKey("bytesSent")) {
                        dataItem["sendAudio"] = true
                    } else if (dataItem.containsKey("bytesRecv")) {
                        dataItem["receiveAudio"] = true
                    }
                    // The array is created on the first audio item and reused after that, so two
                    // audio ssrc reports give one array of two items.
                    var audioList: JSONArray? = data["audio"] as? JSONArray
                    if (audioList == null) {
                        audioList = JSONArray()
                    }
                    audioList.add(dataItem)
                    data["audio"] = audioList
                } else if (TextUtils.equals("video", mediaType)) {
                    if (dataItem.containsKey("bytesRecv")) { //订阅的视频流
                        dataItem["receiveVideo"] = true
                    }
                    // Video items are only tagged when received, so a sent video stream is added
                    // without a direction flag.
                    var videoList: JSONArray? = data["video"] as? JSONArray
                    if (videoList == null) {
                        videoList = JSONArray()
                    }
                    videoList.add(dataItem)
                    data["video"] = videoList
                }
            } else if ("VideoBwe" == ssrc.type) {
                val dataItem = JSONObject()
                manager.convertStatsValuesToMap(ssrc.values, dataItem)
                // A later VideoBwe report replaces an earlier one under the same key.
                data[ssrc.type] = dataItem
            }
        }
        AMSDKLogger.logDebug("AMSDKMeetingManager", "getMediaStats " + JSON.toJSONString(data))
        AMSDKSchedulerUtils.scheduleOnMainThread { callback.onMediaStatus(true, data) }
    }
}
