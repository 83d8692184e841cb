/*
 * Shows short toasts from any thread. Each method takes a Completable that has already completed,
 * moves its completion onto the Android main thread and shows the toast there, so callers on
 * background threads can use it directly.
 */
package com.alibaba.alimeeting.uisdk.util

import android.content.Context
import android.widget.Toast
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action

object ToastMaster {
    @JvmStatic
    fun showToast(resId: Int, context: Context) {
        // The toast is shown asynchronously on the main thread, after this call has returned.
        Completable.complete()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(Action { Toast.makeText(context, resId, Toast.LENGTH_SHORT).show() })
                .subscribe(Subscriber.create<Any>())
    }

    @JvmStatic
    fun showToastText(text: String, context: Context) {
        Completable.complete()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(Action { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() })
                .subscribe(Subscriber.create<Any>())
    }
}
