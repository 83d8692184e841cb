/*
 * Callback for the result of an action: success, or an error with an optional message.
 */
package com.obravex.meeting.api

interface AMSDKActionCallBack {
    fun onSuccess()

    fun onError(error: String?)
}
