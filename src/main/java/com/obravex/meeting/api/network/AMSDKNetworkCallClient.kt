/*
 * Host-supplied URL request with string parameters and a typed result callback.
 */
package com.obravex.meeting.api.network

interface AMSDKNetworkCallClient {
    fun <I> request(url: String, params: Map<String, String?>?, callback: AMSDKResultCallBack<I>?)
}
