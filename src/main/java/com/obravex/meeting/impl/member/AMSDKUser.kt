/*
 * Holds the SDK's internal profile of a meeting member, the devices that member is present on, and
 * lazily parsed custom attributes. Device lookups go through findDevice, which may retype a stored
 * device in place. Equality depends only on uuid, memberType and roomType.
 */
package com.obravex.meeting.impl.member

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.obravex.meeting.impl.AMSDKMemberType
import com.obravex.meeting.impl.loggor.AMSDKLogger
import java.util.concurrent.CopyOnWriteArrayList

// SDK内部用户信息
open class AMSDKUser(
    val uuid: String,
    val displayName: String?,
    val alias: String?,
    val memberType: AMSDKMemberType,
    val roomType: String,
    val roomId: String?,
    val roomPassword: String?,
    val extensionPhone: String,
    val cellPhone: String,
    val email: String?,
    val department: String?,
    val avatar: String?,
    val organization: String?,
    private val attributesJson: String?,
    private val extra: String?
) {
   /**
    * Iteration works on a snapshot, so reads such as findDevice and toString do not fail if the
    * list changes meanwhile; each write copies the array.
    */
   internal val deviceList = CopyOnWriteArrayList<AMSDKMeetingDevice>()
    private val tag: String = "AMSDKUser"

    private var parsedAttributes: JSONObject? = null
    internal fun findDevice(deviceType: Int, streamLabel: String?): AMSDKMeetingDevice? {
        var device = deviceList.find {
            it.deviceType == deviceType
        }
        // The matched type-3 device is changed in place: with a list holding only a type-3 device,
        // findDevice(1, ...) returns it as type 1, and a later findDevice(3, ...) returns null.
        if (device == null) {
            // fall back to a device of type 3 and give it the requested type
            device = deviceList.find { it.deviceType == 3 }
            device?.deviceType = deviceType
        }
        return device
    }

    /**
     * Display details are not compared, so two profiles with the same uuid, memberType and
     * roomType are equal; hashCode uses the same three fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AMSDKUser) return false
        if (memberType != other.memberType) return false
        if (roomType != other.roomType) return false
        return uuid == other.uuid
    }

    override fun hashCode(): Int {
        var result = uuid.hashCode()
        result = 31 * result + memberType.ordinal
        result = 31 * result + roomType.hashCode()
        return result
    }

    override fun toString(): String {
        return "User(uuid='$uuid', displayName=$displayName, deviceList=$deviceList)"
    }


    /**
     * Parses attributesJson on the first call and reuses the result after that; when
     * attributesJson is null nothing is parsed and every key gives null.
     */
    fun getAttribute(key: String): String? {
        if(parsedAttributes == null && attributesJson != null){
            AMSDKLogger.logDebug(tag, "getAttribute originalJsonStr:$attributesJson")
            parsedAttributes = JSON.parseObject(attributesJson)
        }
        return parsedAttributes?.getString(key)
    }
}
