/*
 * Runs a permission request, reporting through the request's listener. The still-missing
 * permissions are worked out from request's activity. If none are missing, it reports granted at
 * once. A non-fragment activity is treated as a denial. Otherwise a view-less PermissionFragment
 * is added, carrying the request in a plain field and the missing permissions in its arguments.
 * The fragment asks the system, removes itself and reports granted only when every answer is
 * granted; any other answer goes through onDenied, which also shows a toast.
 */
package com.alibaba.alimeeting.uisdk.permission

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.widget.Toast

/**
 * Asks for the permissions of a request and tells its listener the outcome. Permissions already
 * granted are not asked again; the others are asked through a fragment added to the activity,
 * which receives the answer. On denial the request's reason is shown.
 */
object DevicePermissionCenter {

    /**
     * All request fragments share this tag; it does not stop several from being added at once.
     */
    private const val FRAGMENT_TAG = "DevicePermissionCenter"

    fun request(request: PermissionRequest) {
        // With no activity, the listener is never called.
        val activity = request.getActivity() ?: return
        // Only permissions not yet granted are passed to the fragment; the listener still gets the
        // full request's code.
        val missing = request.getPermissions().filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            request.listener.onGranted(request.requestCode)
            return
        }
        if (activity !is FragmentActivity) {
            onDenied(request)
            return
        }
        val fragment = PermissionFragment()
        // The request lives only in this field, not in the arguments, so it is lost if the
        // fragment is recreated.
        fragment.pending = request
        fragment.arguments = Bundle().apply { putStringArray(PermissionFragment.KEY_PERMISSIONS, missing.toTypedArray()) }
        // commitAllowingStateLoss lets the add go through even after the activity saved its state;
        // the transaction runs later, and the system request starts in the fragment's onCreate.
        activity.supportFragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss()
    }

    private fun onDenied(request: PermissionRequest) {
        // The toast needs the activity, but the listener is told of the denial even when it is
        // gone.
        request.getActivity()?.let {
            Toast.makeText(it, request.getStatus(), Toast.LENGTH_LONG).show()
        }
        request.listener.onDenied(request.requestCode)
    }

    class PermissionFragment : Fragment() {
        var pending: PermissionRequest? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val request = pending
            val permissions = arguments?.getStringArray(KEY_PERMISSIONS)
            if (request == null || permissions == null) {
                // Recreated after the process died: nobody waits for the answer any more.
                fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
                return
            }
            // The request code is sent with the permissions so the answer can be matched in
            // onRequestPermissionsResult.
            requestPermissions(permissions, request.requestCode)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // Clearing pending first makes any later callback on this fragment a no-op.
            val request = pending ?: return
            pending = null
            // The fragment is removed before the code check, so an answer with a different code
            // ends the request without telling the listener.
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            if (requestCode != request.requestCode) {
                return
            }
            // An empty result array counts as a denial, as does any single permission refused.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                request.listener.onGranted(request.requestCode)
            } else {
                onDenied(request)
            }
        }

        companion object {
            const val KEY_PERMISSIONS = "permissions"
        }
    }
}
