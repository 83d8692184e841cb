package com.obravex.meeting.api.network

/**
 * Result of a request made through AMSDKNetworkCallClient: the decoded data, or an error code and
 * message.
 */
abstract class AMSDKResultCallBack<T> {
    abstract fun onSuccess(data: T?)

    abstract fun onError(errCode: String, msg: String?)
}
