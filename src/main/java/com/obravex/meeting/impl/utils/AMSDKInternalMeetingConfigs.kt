/*
 * Holds per-meeting settings that other code fills in field by field. commonConfig is lateinit and
 * throws if it is read before being set. The HTTP client is fetched lazily on first access, using
 * the constructor's debug flag unless the shared client already exists.
 */
package com.obravex.meeting.impl.utils

import android.content.Context
import com.obravex.meeting.impl.initialize.AMSDKCommonMeetingConfig
import com.obravex.meeting.impl.initialize.AMSDKMeetingInitializer
import okhttp3.OkHttpClient

class AMSDKInternalMeetingConfigs(debug: Boolean = false) {
    var mcu: Boolean = false//是否是mcu场景
    lateinit var commonConfig: AMSDKCommonMeetingConfig
    var uuid: String? = null
    var roomId: Int? = null

    var appointmentId: Long? = null
    var meetingId: String? = null
    var context: Context? = null
    var silentMode: Boolean = false
    var initializer: AMSDKMeetingInitializer? = null

    var masterId: String? = null
    var masterUUID:String?=null
    var tenantId: String? = null
    val monitorScreenForCamera:Boolean = true
    // mirror the local view while the front camera captures
    val localRenderConfig: Boolean = true

    val okHttpClient: OkHttpClient? by lazy {
        AMSDKInstanceHolder.getCustomDnsClient(debug)
    }

    /**
     * Only some fields go into the string. context, tenantId, initializer and commonConfig are
     * left out, so printing never reads a commonConfig that has not been set.
     */
    override fun toString(): String {
        return "AMSDKMeetingConfigs(mcu=$mcu, Uuid=$uuid, roomId=$roomId, appointmentId=$appointmentId, meetingId=$meetingId" +
                ",  monitorScreenForCamera=$monitorScreenForCamera" +
                ",  masterId=$masterId" +
                ", masterUUID=$masterUUID')"
    }


}
