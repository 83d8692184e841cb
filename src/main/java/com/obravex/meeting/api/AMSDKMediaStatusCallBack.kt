/*
 * Callback that receives media statistics as a fastjson object, with a flag for success.
 */
package com.obravex.meeting.api

import com.alibaba.fastjson.JSONObject

interface AMSDKMediaStatusCallBack {
    fun onMediaStatus(success: Boolean, status: JSONObject?)
}
