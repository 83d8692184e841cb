/*
 * Wraps an action callback so that its success and error results always reach it on the main
 * thread. A call already on the main thread is forwarded directly; any other call is posted there.
 */
package com.obravex.meeting.impl.utils

import com.obravex.meeting.api.AMSDKActionCallBack

/**
 * A null callBack is accepted, and both results are then dropped without error.
 */
class AMSDKActionMainThreadCallBack(val callBack: AMSDKActionCallBack?) : AMSDKActionCallBack {

    override fun onSuccess() {
        if (AMSDKSchedulerUtils.isMainThread()) {
            callBack?.onSuccess()
        } else {
            AMSDKSchedulerUtils.scheduleOnMainThread({
                callBack?.onSuccess()
            })
        }
    }

    override fun onError(errorMsg: String?) {
        if (AMSDKSchedulerUtils.isMainThread()) {
            callBack?.onError(errorMsg)
        } else {
            AMSDKSchedulerUtils.scheduleOnMainThread({
                callBack?.onError(errorMsg)
            })
        }
    }
}
