/*
 * Callback that reports whether a permission request was granted or denied.
 */
package com.alibaba.alimeeting.uisdk.permission

interface DevicePermissionResultListener {
    fun onGranted(requestCode: Int)

    fun onDenied(requestCode: Int)
}
