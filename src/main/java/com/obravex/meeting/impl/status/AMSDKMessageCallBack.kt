/*
 * Reports a sent message's outcome: a nullable response, or an error code and message.
 */
package com.obravex.meeting.impl.status

internal interface AMSDKMessageCallBack {
    fun onSuccess(response: String?)
    fun onFailure(errCode: String, errMsg: String)
}
