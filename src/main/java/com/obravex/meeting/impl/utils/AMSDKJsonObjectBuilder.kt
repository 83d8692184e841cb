package com.obravex.meeting.impl.utils

import com.alibaba.fastjson.JSONObject

/**
 * Fills a JSONObject: put(key, value), this[key] = value, or key to value.
 */
class AMSDKJsonObjectBuilder {
    val jsonObject = JSONObject()

    fun put(key: String, value: Any?) {
        jsonObject[key] = value
    }

    operator fun set(key: String, value: Any?) {
        jsonObject[key] = value
    }

    infix fun String.to(value: Any?) {
        jsonObject[this] = value
    }
}

fun buildJsonObject(builder: AMSDKJsonObjectBuilder.() -> Unit): JSONObject =
    AMSDKJsonObjectBuilder().apply(builder).jsonObject

fun jsonObject(builder: AMSDKJsonObjectBuilder.() -> Unit): JSONObject = buildJsonObject(builder)

fun json(builder: AMSDKJsonObjectBuilder.() -> Unit): JSONObject = buildJsonObject(builder)

fun buildJson(builder: AMSDKJsonObjectBuilder.() -> Unit): JSONObject = buildJsonObject(builder)

fun map(builder: AMSDKJsonObjectBuilder.() -> Unit): JSONObject = buildJsonObject(builder)

fun resolveJson(resolver: (JSONObject) -> Unit): JSONObject = JSONObject().also(resolver)

/**
 * The ICE server entries sent to the server: here the single entry the supplier gives.
 */
fun <T> buildIceServerList(supplier: () -> T): List<T> = listOf(supplier())
