/*
 * Base for a permission request: subclasses supply permission names and a status, while the
 * activity is held only weakly.
 */
package com.alibaba.alimeeting.uisdk.permission

import android.app.Activity
import java.lang.ref.WeakReference

abstract class PermissionRequest(activity: Activity, val listener: DevicePermissionResultListener, val requestCode: Int) {
    private val permissions = arrayListOf<String>()

    private val activityRef = WeakReference(activity)

    fun getPermissions(): ArrayList<String> {
        collectPermissions(permissions)
        return permissions
    }

    /**
     * Null once the activity has been garbage collected.
     */
    fun getActivity() = activityRef.get()

    abstract fun getStatus(): Int
    protected abstract fun collectPermissions(permissions: MutableList<String>)
}
