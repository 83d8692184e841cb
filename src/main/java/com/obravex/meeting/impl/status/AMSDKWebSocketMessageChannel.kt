/*
 * Keeps one OkHttp WebSocket to serverUrl and passes its traffic on to registered observers.
 * connect() opens the socket through startConnect(), whose listener sets the connected flag, may
 * retry after failures or ordinary closes, and routes each incoming message either to the callback
 * that sendMessage() stored under its requestId or to every observer. reconnect() starts a
 * self-rescheduling heartbeat loop that reads the same connected flag. disconnect() turns off
 * retries and the heartbeat, drops pending callbacks and closes the socket, so the channel sends
 * nothing until connect() runs again.
 */
package com.obravex.meeting.impl.status

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.AMSDKSchedulerUtils
import com.obravex.meeting.impl.utils.json
import java.util.Collections
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

internal class AMSDKWebSocketMessageChannel(
        private val httpClient: OkHttpClient?,
        private val serverUrl: String?,
        private val selfMemberUuid: String,
        private val extraInfo: String? = null
) : AMSDKMessageChannel {

    /**
     * A synchronized linked set keeps observers in the order they were added and holds each one
     * only once.
     */
    private val observers: MutableCollection<AMSDKChannelObserver> =
            Collections.synchronizedCollection(linkedSetOf())
    private var webSocket: WebSocket? = null
    private var reconnectCount = 0
    /**
     * Maps the requestId of each sent message to its callback until a reply with that id arrives
     * or disconnect() clears the map.
     */
    private var pendingCallbacks: MutableMap<String, AMSDKMessageCallBack> =
            Collections.synchronizedMap(hashMapOf())
    private var connected: Boolean = false
    private var lastHeartbeatTime = 0L
    /**
     * Set only by disconnect() and read in onClosed to decide whether a close with an out-of-range
     * code reaches observers.
     */
    private var notifyOnClose: Boolean = true
    private var reconnectEnabled = true
    @Volatile private var heartbeatEnabled = false
    /**
     * Guards the heartbeat loop so that at most one scheduled chain of startHeartBeatLoop() calls
     * exists at a time.
     */
    private val heartbeatRunning = AtomicBoolean(false)
    private var heartbeatStarted = false

    init {
        AMSDKLogger.logDebug(TAG, "create AMSDKWebSocketMessageChannel")
    }

    override fun addObserver(observer: AMSDKChannelObserver?) {
        if (observer != null && !observers.contains(observer)) {
            AMSDKLogger.logDebug(TAG, "addChannelObserver ${observer.hashCode()}")
            observers.add(observer)
        }
    }

    override fun removeObserver(observer: AMSDKChannelObserver?) {
        AMSDKLogger.logDebug(TAG, "removeChannelObserver ${observer.hashCode()}")
        observer?.let {
            observers.remove(it)
        }
    }

    /**
     * A missing or malformed URL makes the builder throw. Observers then get onTopicError and the
     * null result stops startConnect() before any socket is created.
     */
    private fun buildRequest(): Request? {
        return try {
            Request.Builder()
                .url(serverUrl)
                .build()
        } catch (e: Exception) {
            observers.forEach {
                it.onTopicError("server url is wrong $serverUrl")
            }
            null
        }
    }

    override fun connect() {
        AMSDKMonitor.recordProgress("meeting.meetingSignaling")
        // Re-enables retries that disconnect() turned off, so later failures and closes lead to a
        // new attempt again.
        reconnectEnabled = true
        reconnectCount = 0
        startConnect()
        // A heartbeat that disconnect() stopped runs again on the new connection.
        if (heartbeatStarted) {
            reconnect()
        }
    }

    override fun close() {
        disconnect(notifyOnClose)
    }

    private fun startConnect() {
        AMSDKLogger.logDebug(TAG, "start connect $serverUrl")
        // Observers are told, but the code goes on: the safe call below then leaves webSocket
        // null, so sends become no-ops.
        if (httpClient == null) {
            observers.forEach {
                it.onTopicError("okhttp client not set")
            }
        }
        val request = buildRequest()
        if (request == null) {
            return
        }
        webSocket = httpClient?.newWebSocket(
                request,
                object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        AMSDKLogger.logDebug(TAG, "onOpen")
                        AMSDKMonitor.recordProgress("meeting.meetingSignaling", result = true)
                        reconnectCount = 0
                        notifyConnected()
                    }

                    override fun onFailure(webSocket: WebSocket, throwable: Throwable, response: Response?) {
                        AMSDKLogger.logErrorWithThrowable(TAG, "on Failure", throwable)
                        AMSDKMonitor.recordProgress("meeting.meetingSignaling", result = false)
                        val errMap = hashMapOf<String, String>(
                            "mtype" to "main",
                            "errMsg" to "wss  failed, ${throwable.message}",
                            "errCode" to "314",
                            "level" to "warn"
                        )
                        AMSDKMonitor.reportError("conference", "signalError", errMap)
                        connected = false
                        // A retry waits 3000 ms and happens only while some observer is
                        // registered. If disconnect() ran during the wait, the scheduled task
                        // calls disconnect(true) instead of reconnecting.
                        if (observers.isNotEmpty()) {
                            AMSDKSchedulerUtils.scheduleOnIo({
                                if (reconnectEnabled) {
                                    reconnectCount++
                                    startConnect()
                                } else {
                                    disconnect(true)
                                }
                            }, 3000)
                        }
                    }

                    override fun onMessage(webSocket: WebSocket, text: String) {
                        AMSDKLogger.logDebug(TAG, "onMessage $text")
                        if (TextUtils.isEmpty(text)) {
                            return
                        }
                        val response = JSON.parseObject(text, AMSDKWSMessageResponse::class.java)
                        // remove() rather than get() makes each callback fire at most once, even
                        // if the server repeats a reply.
                        val callback = pendingCallbacks.remove(response.requestId)
                        if (callback != null) {
                            if (response.responseCode == 200) {
                                // A 200 reply passes data, or body when data is null. Any other
                                // code goes to onFailure as a string, e.g. 500 becomes "500".
                                callback.onSuccess(response.data ?: response.body)
                            } else {
                                callback.onFailure(
                                        response.responseCode.toString(), response.responseMsg ?: "")
                            }
                        } else {
                            // Messages with no matching callback go to every observer. An
                            // exception from one observer is logged and skips the observers after
                            // it.
                            try {
                                observers.forEach { listener ->
                                    listener.onWsMessage("", response, "websocket")
                                }
                            } catch (e: Exception) {
                                AMSDKLogger.logErrorWithThrowable(TAG, "on message error $text", e)
                            }
                        }
                    }

                    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                        super.onClosed(webSocket, code, reason)
                        AMSDKLogger.logDebug(
                                TAG, "server closed, code: $code, reason: $reason $notifyOnClose")
                        // Close codes 1..3999 trigger a reconnect; any other code is reported to observers
                        if (1 > code || 3999 < code) {
                            // disconnect() closes with code 4999, which lands here. For example
                            // disconnect(false) leads to close code 4999, which is above 3999, and
                            // since notifyOnClose is false no onTopicError is sent.
                            if (notifyOnClose) {
                                observers.forEach {
                                    it.onTopicError(reason)
                                }
                            }
                        } else {
                            // Retry paths bump reconnectCount before startConnect(), which opens a
                            // fresh socket. onOpen resets the count to 0.
                            reconnectCount++
                            startConnect()
                        }
                        connected = false
                    }
                })
    }

    private fun notifyConnected() {
        connected = true
        observers.forEach {
            it.onChannelClosed()
        }
    }

    override fun reconnect() {
        // Both flags are set before the compareAndSet. A loop that is already scheduled sees
        // heartbeatEnabled and keeps running, so only a stopped loop is started anew.
        heartbeatStarted = true
        heartbeatEnabled = true
        if (heartbeatRunning.compareAndSet(false, true)) {
            startHeartBeatLoop()
        }
    }

    override fun sendMessage(body: AMSDKChannelMsgBody, sendCallBack: AMSDKMessageCallBack?) {
        webSocket?.let {
            // The random requestId is how onMessage finds this message's callback in
            // pendingCallbacks.
            val uuid = UUID.randomUUID().toString()
            val message = json {
                "requestId" to uuid
                "memberUuid" to selfMemberUuid
                "extra" to extraInfo
                "body" to body
            }.toJSONString()
            // The callback is stored before send(), so a fast reply still finds it. With no socket
            // nothing is stored or sent, and the callback is never called.
            if (sendCallBack != null) {
                pendingCallbacks[uuid] = sendCallBack
            }
            AMSDKLogger.logDebug(TAG, "sendMsg for callback:$message")
            it.send(message)
        }
    }

    /**
     * Sends the text unwrapped, with no requestId or callback, and does nothing while there is no
     * socket.
     */
    fun sendText(text: String) {
        AMSDKLogger.logDebug(TAG, "sendMsg:$text")
        webSocket?.send(text)
    }

    private fun startHeartBeatLoop() {
        if (!heartbeatEnabled) {
            heartbeatRunning.set(false)
            // Between the first check and set(false), reconnect() may have enabled the heartbeat
            // and failed its compareAndSet because the flag was still true. This second check lets
            // the loop claim the flag and keep running in that case.
            if (!heartbeatEnabled || !heartbeatRunning.compareAndSet(false, true)) return
        }
        val now = System.currentTimeMillis()
        // Sends at most one heartbeat per 30 s and only while connected. The loop reschedules
        // itself until disconnect(), and only one loop runs at a time.
        if (now - lastHeartbeatTime >= 30000 && connected) {
            lastHeartbeatTime = now
            val requestId = UUID.randomUUID().toString()
            // The heartbeat has no body and registers no callback, so any reply with this
            // requestId goes to observers.
            val message = json {
                "requestId" to requestId
                "memberUuid" to selfMemberUuid
                "extra" to extraInfo
            }.toJSONString()
            sendText(message)
        }
        // The loop always reschedules, even when connected is false, so sending resumes by itself
        // once onOpen sets connected again.
        AMSDKSchedulerUtils.scheduleOnIo({ startHeartBeatLoop() }, 30000)
    }

    override fun disconnect(needCloseNotify: Boolean) {
        notifyOnClose = needCloseNotify
        connected = false
        reconnectEnabled = false
        heartbeatEnabled = false
        // Callbacks still waiting for a reply are dropped and never called.
        pendingCallbacks.clear()
        webSocket?.close(4999, "stop websocket")
        // Clearing the reference makes sendMessage() and sendText() no-ops until connect() creates
        // a new socket.
        webSocket = null
    }

    companion object {
        private const val TAG = "AMSDKWSMessageChannel"
    }
}
