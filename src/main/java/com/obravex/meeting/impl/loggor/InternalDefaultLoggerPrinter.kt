/*
 * Implements the SDK printer interface in two halves. Text logs go to the delegate when one is
 * given, otherwise to android.util.Log only when logEnabled is true. Events become HTTP GET
 * requests whose query string carries the event fields. configure parses a JSON token description,
 * validates it and rebuilds the target url, and setClientAppId supplies a value added to later
 * events. Requests go through OkHttp with this object as the callback, so no caller waits on the
 * network.
 */
package com.obravex.meeting.impl.loggor

import android.content.Context
import android.util.Log
import com.alibaba.fastjson.JSON
import com.obravex.meeting.api.logger.AMSDKLoggerPrinter
import com.obravex.meeting.impl.utils.AMSDKInstanceHolder
import com.obravex.meeting.impl.utils.AMSDKProguardKeep
import com.obravex.meeting.impl.utils.AMSDKSystemUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.io.Serializable

/**
 * 内部默认的LoggerPrinter
 */
class InternalDefaultLoggerPrinter(
    private val logEnabled: Boolean,
    private val delegate: AMSDKLoggerPrinter?,
    private val context: Context?
): AMSDKLoggerPrinter, Callback {
    private var tokenInfo: AMSDKSLSTokenInfo? = null
    /**
     * Fetched from AMSDKInstanceHolder on the first logEvent and then reused; while it is null,
     * each logEvent retries the fetch and sends nothing.
     */
    private var httpClient: OkHttpClient? = null
    /**
     * Null until setClientAppId runs, so events sent before that pass null as the clientAppId
     * value.
     */
    private var clientAppId: String? = null
    /**
     * Default target until configure succeeds; whenever url is null, logEvent builds no request.
     */
    private var url: HttpUrl? = HttpUrl.parse("http://sdk-logs.example/logstores/client_info/track?APIVersion=0.6.0")

    /**
     * Null info throws, with the raw input in the message, when logEnabled is true, and returns
     * false otherwise; non-null info passes without its fields being looked at.
     */
    private fun checkTokenInfo(
        context: Context?,
        tokenInfo: AMSDKSLSTokenInfo?,
        originalData: String?
    ): Boolean {
        if (tokenInfo == null) {
            if (logEnabled) {
                throw IllegalArgumentException("check sls info failed, as data parsed is empty, original data:$originalData")
            } else {
                return false
            }
        }
        return true
    }

    fun setClientAppId(clientAppId: String) {
        this.clientAppId = clientAppId
    }

    /**
     * Parses slsInfo with fastjson, then checks that it parsed and that endpoint, logstore and
     * project are non-empty. The && chain stops at the first failure, so only that check can
     * throw. tokenInfo and url are replaced only when all checks pass.
     */
    fun configure(slsInfo: String): Boolean {
        val info = JSON.parseObject<AMSDKSLSTokenInfo>(
            slsInfo,
            AMSDKSLSTokenInfo::class.java
        )
        val meetingConfigs = AMSDKInstanceHolder.meetingManager?.meetingConfigs
        val context: Context? = meetingConfigs?.context
        if (this.checkTokenInfo(context, info, slsInfo)
          && this.checkField(context, "logServiceEndpoint", info?.logServiceEndpoint)
          && this.checkField(context, "logstore", info?.logstore)
          && this.checkField(context, "project", info?.project)) {
            this@InternalDefaultLoggerPrinter.tokenInfo = info
            this@InternalDefaultLoggerPrinter.tokenInfo?.let {
                // The host joins project and endpoint with a dot and the path holds the logstore;
                // for example, project p, endpoint e and logstore s give host p.e and path
                // /logstores/s/track.
                this@InternalDefaultLoggerPrinter.url = HttpUrl.parse("http://${it.project}.${it.logServiceEndpoint}/logstores/${it.logstore}/track?APIVersion=0.6.0")
            }

            return true
        } else {
            return false
        }
    }

    /**
     * A null or empty value throws only when a context is known and the app is debuggable; every
     * other failure returns false.
     */
    private fun checkField(context: Context?, fieldName: String?, value: String?): Boolean {
        if (value.isNullOrEmpty()) {
            if (context != null) {
                if (AMSDKSystemUtils.isDebuggableApp(context)) {
                    throw IllegalArgumentException("check sls info failed, as $fieldName is empty")
                } else {
                    return false
                }
            } else {
                return false
            }
        } else {
            return true
        }
    }

    override fun logInfo(tag: String, msg: String) {
        val currentDelegate = this.delegate
        if (currentDelegate == null) {
            if (logEnabled) {
                Log.i(tag, msg)
            }

        } else {
            currentDelegate.logInfo(tag, msg)
        }
    }

    override fun logWarning(tag: String, msg: String) {
        if (this.delegate == null) {
            if (logEnabled) {
                Log.d(tag, msg)
            }
        } else {
            delegate?.logWarning(tag, msg)
        }
    }

    override fun logDebug(tag: String, msg: String) {
        if (this.delegate == null) {
            if (logEnabled) {
                Log.w(tag, msg)
            }
        } else {
            delegate?.logDebug(tag, msg)
        }
    }

    override fun logError(tag: String, msg: String, throwable: Throwable?) {
        if (this.delegate == null) {
            if (logEnabled) {
                Log.e(tag, msg, throwable)
            }
        } else {
            delegate?.logError(tag, msg, throwable)
        }
    }

    /**
     * Builds on a copy of url, so the APIVersion query of the base url is kept and url itself is
     * never changed.
     */
    override fun logEvent(module: String, event: String, map: Map<String, String>?) {
        if (this.httpClient == null) {
            this.httpClient = AMSDKInstanceHolder.getDefaultClient()
        }

        this.httpClient?.let { client ->
            url?.newBuilder()?.let {
                addParams(it, module, event, map)
                val request = Request.Builder()
                    .url(it.build())
                    .get()
                    .build()

                // The request is sent asynchronously with this object as the callback; both outcomes
                // are ignored, and a response is only closed.
                client.newCall(request).enqueue(this)
            }
        }
    }

    /**
     * Map entries come first, then the fixed module, value, project, agent and clientAppId pairs.
     * addQueryParameter appends rather than replaces, so a map key such as module ends up twice in
     * the query.
     */
    private fun addParams(builder: HttpUrl.Builder, module: String, event: String, map: Map<String, String>?) {
        if (map != null) {
            map.entries.forEach {
                it.value?.let { value ->
                    builder.addQueryParameter(it.key, value)
                }
            }
        }
        builder.addQueryParameter("module", module)
        builder.addQueryParameter("value", event)
        builder.addQueryParameter("project", "ecology")
        builder.addQueryParameter("agent", "AliMeetingSDK_Android")
        builder.addQueryParameter("clientAppId", this.clientAppId)
    }

    override fun onFailure(call: Call, e: IOException) {
    }

    override fun onResponse(call: Call, response: Response) {
        response.close()
    }

    /**
     * Target for fastjson in configure, filled by field name; any field missing from the JSON
     * stays null.
     */
    class AMSDKSLSTokenInfo : AMSDKProguardKeep, Serializable {
        var logServiceEndpoint: String? = null
        var logstore: String? = null
        var project: String? = null
    }
}
