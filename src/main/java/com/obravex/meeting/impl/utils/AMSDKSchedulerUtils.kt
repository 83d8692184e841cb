/*
 * Runs a lambda once on the Android main thread or on the RxJava io scheduler, optionally after a
 * delay in milliseconds. The caller gets back an AMSDKTask that hides the underlying Disposable.
 * Each call creates its own Worker, which disposes itself after the lambda runs; disposing the
 * returned handle first cancels a run that has not started yet.
 */
package com.obravex.meeting.impl.utils

import android.os.Looper
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AMSDKSchedulerUtils {

    private class AMSDKScheduleTask constructor(delegate: Disposable) : AMSDKTask {

        private val disposable: Disposable = delegate

        override fun isDisposed(): Boolean {
            return disposable.isDisposed
        }

        override fun dispose() {
            disposable.dispose()
        }
    }

    interface AMSDKTask {
        fun isDisposed(): Boolean
        fun dispose()
    }

    companion object {

        /**
         * Compares looper identity, so it returns false on any thread without a looper.
         */
        fun isMainThread() : Boolean {
            return Looper.myLooper() == Looper.getMainLooper()
        }

        fun scheduleOnMainThread(r: () -> Unit): AMSDKTask = scheduleOnMainThread(r, 0)

        fun scheduleOnMainThread(r: () -> Unit, delay: Long = 0): AMSDKTask {
            return schedule(AndroidSchedulers.mainThread(), r, delay)
        }

        fun scheduleOnIo(r: () -> Unit): AMSDKTask = scheduleOnIo(r, 0)

        fun scheduleOnIo(r: () -> Unit, delay: Long = 0): AMSDKTask {
            return schedule(Schedulers.io(), r, delay)
        }

        /**
         * Delay is in milliseconds; 0 runs the lambda as soon as the scheduler reaches it.
         */
        fun schedule(scheduler: Scheduler, r: () -> Unit, delay: Long): AMSDKTask {
            val worker = scheduler.createWorker()
            // The worker is disposed once the task has run.
            worker.schedule({
                try {
                    r.invoke()
                } finally {
                    // The worker is released once r has finished, normally or not.
                    worker.dispose()
                }
            }, delay, TimeUnit.MILLISECONDS)
            // The handle wraps the worker itself, so isDisposed turns true once the lambda has
            // finished or dispose was called.
            return AMSDKScheduleTask(worker)
        }
    }

}
