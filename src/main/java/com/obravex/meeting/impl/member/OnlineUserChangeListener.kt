/*
 * One-method callback through which implementers receive an updated online-user count.
 */
package com.obravex.meeting.impl.member

internal interface OnlineUserChangeListener {
    fun onOnlineUserChanged(count: Int)
}
