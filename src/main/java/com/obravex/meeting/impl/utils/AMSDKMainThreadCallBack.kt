/*
 * Relays meeting callbacks from whatever thread the SDK uses onto the main thread. Each override
 * wraps its arguments in a CallBackMsg, adds it to a thread-safe queue and posts a wake-up to a
 * Handler bound to the main looper. The Handler drains the queue and dispatches each message by
 * type to the current callBack, so events reach the listener in the order they were queued. After
 * stop() clears running, every override except onJoined drops its event instead of queueing it,
 * but events already queued are still delivered.
 */
package com.obravex.meeting.impl.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.obravex.meeting.api.AMSDKErrorCode
import com.obravex.meeting.api.AMSDKFinishCode
import com.obravex.meeting.api.AMSDKMeetingCallBack
import com.obravex.meeting.api.AMSDKMeetingStatus
import com.obravex.meeting.api.member.AMSDKClientListEvent
import com.obravex.meeting.api.member.AMSDKMeetingClient
import com.obravex.meeting.api.member.AMSDKStatusEvent
import com.obravex.meeting.impl.loggor.AMSDKLogger
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue

/**
 * SDK不保证会议回调在主线程，这里转换一下
 */
internal class AMSDKMainThreadCallBack : AMSDKMeetingCallBack {

    /**
     * Read again for each drained message, so it can be set or swapped while events are pending;
     * while it is null, drained events are polled and discarded.
     */
    var callBack: AMSDKMeetingCallBack? = null
    /**
     * Volatile so that a stop() on one thread is seen by the SDK threads that call the overrides
     * and check the flag.
     */
    @Volatile
    private var running = true
    /**
     * LinkedBlockingQueue lets SDK threads add while the main thread polls; it is created without
     * a capacity bound, so add never fails for being full.
     */
    private val msgQueue: Queue<CallBackMsg> = LinkedBlockingQueue()
    /**
     * The Message content is ignored, and one wake-up drains everything queued so far. Example:
     * three events queued before the main thread runs post three messages; the first delivers all
     * three, and the other two find an empty queue and return at once.
     */
    private val handler = Handler(Looper.getMainLooper(), Handler.Callback { message: Message ->
        var msg = msgQueue.poll()
        while (msg != null) {
            val back = callBack
            when (msg.type) {
                MSG_TYPE_JOINED -> {
                    back?.onJoined()
                }
                MSG_TYPE_LEFT -> {
                    back?.onLeft()
                }
                MSG_TYPE_STREAM_STATUS_CHANGED -> {
                    // For this type, client is set by onClientChanged, so the non-null assertion
                    // holds; the same applies to MSG_TYPE_CLIENT_STATUS_CHANGED below.
                    back?.onClientChanged(msg.client!!, msg.flag)
                }
                MSG_TYPE_FINISHED -> {
                    back?.onFinished(msg.finishCode, msg.message)
                }
                MSG_TYPE_MESSAGE -> {
                    back?.onMessage(msg.channelMsg)
                }
                MSG_TYPE_ERROR -> {
                    back?.onError(msg.errorCode, msg.message)
                }
                MSG_TYPE_CLIENT_LIST_CHANGED -> {
                    back?.onClientListChanged(msg.clientList, msg.listEvent)
                }
                MSG_TYPE_CLIENT_STATUS_CHANGED -> {
                    back?.onClientStatusChanged(msg.client!!, msg.statusEvent)
                }
                MSG_TYPE_STATUS_CHANGED -> {
                    back?.onStatusChanged(msg.connectStatus)
                }
                else -> {
                    // An unknown type ends this drain early, and anything still queued waits for
                    // the next wake-up.
                    return@Callback true
                }
            }
            msg = msgQueue.poll()
        }
        // Returning true tells the Handler the message was handled here.
        true
    })

    /**
     * Only flips the flag: it neither clears msgQueue nor removes posted wake-ups, so already
     * queued events still reach callBack.
     */
    fun stop() {
        AMSDKLogger.logDebug(TAG, "stop meeting callback");
        running = false;
    }

    companion object {
        private const val TAG = "AMSDKThreadCallBack"
        /**
         * The what code of every wake-up post; the Handler callback never inspects it.
         */
        private const val MSG_THREAD_LOOP = 1111
        private const val MSG_TYPE_JOINED = 1
        private const val MSG_TYPE_STREAM_STATUS_CHANGED = 2
        private const val MSG_TYPE_FINISHED = 3
        private const val MSG_TYPE_MESSAGE = 4
        private const val MSG_TYPE_ERROR = 5
        private const val MSG_TYPE_CLIENT_LIST_CHANGED = 6
        private const val MSG_TYPE_CLIENT_STATUS_CHANGED = 7
        private const val MSG_TYPE_LEFT = 8
        private const val MSG_TYPE_STATUS_CHANGED = 9
    }

    /**
     * Unlike the other overrides, this one queues without checking running, so a join is delivered
     * even after stop().
     */
    override fun onJoined() {
        msgQueue.add(CallBackMsg(type = MSG_TYPE_JOINED))
        handler.sendEmptyMessage(MSG_THREAD_LOOP)
    }

    override fun onClientChanged(client: AMSDKMeetingClient, flag: Boolean) {
        if (!running) {
            AMSDKLogger.logDebug(TAG, "skip stream status change callback after stop callback")
            return
        }
        msgQueue.add(CallBackMsg(type = MSG_TYPE_STREAM_STATUS_CHANGED, client = client, flag = flag))
        handler.sendEmptyMessage(MSG_THREAD_LOOP)
    }

    override fun onFinished(code: AMSDKFinishCode, message: String?) {
        if (!running) {
            AMSDKLogger.logDebug(TAG, "skip meeting finish callback after stop callback")
            return
        }
        msgQueue.add(CallBackMsg(type = MSG_TYPE_FINISHED, finishCode = code, message = message))
        handler.sendEmptyMessage(MSG_THREAD_LOOP)
    }

    override fun onMessage(msg: String) {
        if (!running) {
            AMSDKLogger.logDebug(TAG, "skip channel message callback after stop callback")
            return
        }
        msgQueue.add(CallBackMsg(type = MSG_TYPE_MESSAGE, channelMsg = msg))
        handler.sendEmptyMessage(MSG_THREAD_LOOP)
    }

    override fun onError(code: AMSDKErrorCode, message: String?) {
        if (!running) {
            AMSDKLogger.logDebug(TAG, "skip error callback after stop callback")
            return
        }
        msgQueue.add(CallBackMsg(type = MSG_TYPE_ERROR, errorCode = code, message = message))
        handler.sendEmptyMessage(MSG_THREAD_LOOP)
    }

    override fun onClientListChanged(list: List<AMSDKMeetingClient>, event: AMSDKClientListEvent) {
        if (!running) {
            AMSDKLogger.logDebug(TAG, "skip client list callback after stop callback")
            return
        }
        msgQueue.add(CallBackMsg(type = MSG_TYPE_CLIENT_LIST_CHANGED, clientList = list, listEvent = event))
        handler.sendEmptyMessage(MSG_THREAD_LOOP)
    }

    override fun onClientStatusChanged(client: AMSDKMeetingClient, event: AMSDKStatusEvent) {
        if (!running) {
            AMSDKLogger.logDebug(TAG, "skip client status callback after stop callback")
            return
        }
        msgQueue.add(CallBackMsg(type = MSG_TYPE_CLIENT_STATUS_CHANGED, client = client, statusEvent = event))
        handler.sendEmptyMessage(MSG_THREAD_LOOP)
    }

    override fun onLeft() {
        if (!running) {
            AMSDKLogger.logDebug(TAG, "skip client status callback after stop callback")
            return
        }
        msgQueue.add(CallBackMsg(type = MSG_TYPE_LEFT))
        handler.sendEmptyMessage(MSG_THREAD_LOOP)
    }

    /**
     * The status is logged before the running check, so it shows in the log even when the event is
     * then dropped.
     */
    override fun onStatusChanged(status: AMSDKMeetingStatus) {
        AMSDKLogger.logDebug(TAG, "onMeetingStatusChanged:$status")
        if (!running) {
            AMSDKLogger.logDebug(TAG, "skip client status callback after stop callback")
            return
        }
        msgQueue.add(CallBackMsg(type = MSG_TYPE_STATUS_CHANGED, connectStatus = status))
        handler.sendEmptyMessage(MSG_THREAD_LOOP)
    }

    /**
     * Each message fills only the fields its type reads (for example, FINISHED uses finishCode and
     * message, and ERROR uses errorCode and message). The other fields keep defaults that the
     * dispatcher never reads for that type.
     */
    private class CallBackMsg(
        val type: Int = 0,
        val client: AMSDKMeetingClient? = null,
        val flag: Boolean = false,
        val finishCode: AMSDKFinishCode = AMSDKFinishCode.SIGNALING_ERROR,
        val errorCode: AMSDKErrorCode = AMSDKErrorCode.UNEXPECTED_STATUS,
        val message: String? = null,
        val channelMsg: String = "",
        val clientList: List<AMSDKMeetingClient> = listOf(),
        val listEvent: AMSDKClientListEvent = AMSDKClientListEvent.EVENT_INIT,
        val statusEvent: AMSDKStatusEvent = AMSDKStatusEvent.STATUS_STREAM_READY,
        val connectStatus: AMSDKMeetingStatus = AMSDKMeetingStatus.STATUS_IDLE
    )
}
