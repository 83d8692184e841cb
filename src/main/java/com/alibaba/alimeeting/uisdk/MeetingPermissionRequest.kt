/*
 * Device permission request for a meeting, passing 186 to PermissionRequest and giving the meeting
 * permission reason string.
 */
package com.alibaba.alimeeting.uisdk

import android.Manifest
import android.app.Activity
import com.alibaba.alimeeting.uisdk.permission.DevicePermissionResultListener
import com.alibaba.alimeeting.uisdk.permission.PermissionRequest

class MeetingPermissionRequest(activity: Activity, listener: DevicePermissionResultListener) :
    PermissionRequest(activity, listener, 186) {

    override fun collectPermissions(permissions: MutableList<String>) {
        // Adds camera and microphone only if no permissions were collected yet, so a non-empty
        // list passes through unchanged.
        if (permissions.isEmpty()) {
            permissions.add(Manifest.permission.CAMERA)
            permissions.add(Manifest.permission.RECORD_AUDIO)
        }
    }

    override fun getStatus(): Int {
        return R.string.meeting_permission_reason
    }
}
