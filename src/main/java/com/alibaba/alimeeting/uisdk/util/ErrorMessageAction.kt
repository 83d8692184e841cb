/*
 * An RxJava Action that shows a short toast with the given message when run, and adds the cause's
 * message on a second line when the cause has one.
 */
package com.alibaba.alimeeting.uisdk.util

import android.content.Context
import android.widget.Toast
import io.reactivex.functions.Action

internal class ErrorMessageAction(
    private val message: String,
    private val cause: Throwable?,
    private val context: Context
) :
    Action {
    override fun run() {
        val sb = StringBuilder(message)
        // A cause with a null message adds nothing, so the toast never ends in an empty line.
        if (cause != null && cause.message != null) {
            sb.append("\n").append(cause.message)
        }
        Toast.makeText(
            context, sb.toString(),
            Toast.LENGTH_SHORT
        ).show()
    }
}
