/*
 * Profile data for one participant, keyed by userId, with optional display fields.
 */
package com.alibaba.alimeeting.uisdk

import java.io.Serializable

class AliMeetingUserInfo(val userId: String) : Serializable {

    /*用户头像URL*/
    var avatarUrl: String? = null
    /*用户名称*/
    var displayName: String? = null

    var detail: String? = null
}
