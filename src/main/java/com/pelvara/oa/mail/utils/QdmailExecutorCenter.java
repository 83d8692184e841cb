/*
 * Runs queued attachment jobs one at a time on a singleton background thread that is started
 * lazily. Callers pass work to doTask, which appends it to a shared list under lockForTasks and
 * signals the condition. The loop in run takes the head of the list, runs it on a fresh one-thread
 * pool, and waits for it to finish before taking the next job. When the list is empty, the loop
 * calls the registered idle listeners and sleeps on the condition. Any exception in the loop other
 * than an interrupt stops the center, clears the singleton so getInstance builds a new one, and
 * fires and then drops all listeners.
 */
package com.pelvara.oa.mail.utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class QdmailExecutorCenter extends Thread {

    private static final String TAG = "QdmailExecutorCenter";
    private static final String SYNCSTRING = "SYNCSTRING";
    /**
     * A new single-thread pool replaces this for each task, and it is set back to null once that
     * task ends.
     */
    private static ExecutorService threadPool = null;
    private static QdmailExecutorCenter qdmailExecutorCenter = null;

    private List<Runnable> attachmentTasks = new LinkedList<Runnable>();
    private Lock lockForTasks = new ReentrantLock();
    private Condition conditionForCenterRun = lockForTasks.newCondition();
    /**
     * True while no task is queued or running; doTask clears it, and the loop sets it again after
     * a task only if the list is then empty.
     */
    private volatile boolean bIdle = true;
    /**
     * Goes false only in the loop's general-exception path; after that, doTask drops new work and
     * isAttachmentTaskIdle reports true.
     */
    private volatile boolean bRunning = true;
    /**
     * Keyed by listener.toString(), so a second listener with the same string replaces the first;
     * weak references let listeners be collected without being removed, and collected ones are
     * skipped when notifying.
     */
    private Map<String, WeakReference<AttachmentTaskIdleListener>> idleListener = new HashMap<String, WeakReference<AttachmentTaskIdleListener>>();

    /**
     * Builds and starts the thread on first use, and again after the exception path has nulled the
     * field; locking on the shared literal stops two callers from starting two threads.
     */
    public static QdmailExecutorCenter getInstance() {
        synchronized (SYNCSTRING) {
            if (qdmailExecutorCenter == null) {
                qdmailExecutorCenter = new QdmailExecutorCenter();
                qdmailExecutorCenter.start();
            }
            return qdmailExecutorCenter;
        }

    }

    @Override
    public void run() {
        // Holds the task taken from the list; each pass either fetches one (when null) or runs it,
        // so fetching and running alternate.
        Runnable run = null;

        while (true) {
            try {
                if (run == null) {


                    lockForTasks.lock();
                    try {
                        QdLogger.v(TAG, "attachmentTasks size : " + attachmentTasks.size());
                        // Because this is an if and not a loop, a wakeup with nothing queued
                        // leaves run null, and the next pass simply waits again.
                        if (attachmentTasks.size() == 0) {

                            // Listeners are called on this thread while lockForTasks is still
                            // held.
                            notifyIdle();
                            QdLogger.v(TAG, "wait task");
                            conditionForCenterRun.await();
                            QdLogger.v(TAG, "has task");
                        }
                    } finally {
                        // Taking the task here, under the same lock that doTask uses to add, makes
                        // tasks run in the order they were added.
                        if (attachmentTasks.size() > 0) {

                            run = attachmentTasks.remove(0);
                        }
                        lockForTasks.unlock();
                    }


                } else if (run != null) {

                    QdLogger.v(TAG, "before execute task");
                    // Running each task through its own pool and awaiting termination keeps one
                    // task at a time; an exception thrown by the task stays in the discarded
                    // Future and does not reach this loop.
                    threadPool = Executors.newFixedThreadPool(1);
                    threadPool.submit(run);
                    threadPool.shutdown();
                    threadPool.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);

                    threadPool = null;
                    QdLogger.v(TAG, "after execute task");

                    lockForTasks.lock();
                    try {
                        // Tasks added while this one ran keep the center busy; otherwise it is
                        // idle again.
                        bIdle = attachmentTasks.size() == 0;
                    } finally {
                        lockForTasks.unlock();
                    }
                    run = null;

                }
            } catch (InterruptedException e) {
                // Interrupting the thread while it waits on the condition or on the pool ends the
                // loop.
                QdLogger.v(TAG, "interrupt exception");
                break;

            } catch (Exception e) {

                QdLogger.v(TAG, "other exception : " + e);

                // Marking the center stopped under the lock makes later doTask calls drop their
                // work and idle queries return true.
                lockForTasks.lock();
                try {
                    bRunning = false;
                    bIdle = true;
                } finally {
                    lockForTasks.unlock();
                }
                synchronized (SYNCSTRING) {
                    qdmailExecutorCenter = null;
                }
                removeAndNotifyAllIdleListener();
                break;
            }
        }
    }


    /**
     * Appends a task and wakes the loop; once the center has stopped, the task is silently
     * dropped.
     */
    public void doTask(Runnable run) {
        //Add run task
        QdLogger.v(TAG, "doTask");
        lockForTasks.lock();
        try {
            if (!bRunning) {
                return;
            }
            bIdle = false;
            attachmentTasks.add(run);
            conditionForCenterRun.signal();
        } finally {

            lockForTasks.unlock();
        }
    }

    public boolean isAttachmentTaskIdle() {
        lockForTasks.lock();
        try {
            if (!bRunning) {
                return true;
            }
            return bIdle;
        } finally {

            lockForTasks.unlock();
        }
    }

    public synchronized void addIdleListener(AttachmentTaskIdleListener listener) {
        String key = listener.toString();

        idleListener.put(key, new WeakReference<AttachmentTaskIdleListener>(listener));
    }

    public synchronized void removeIdleLIstener(AttachmentTaskIdleListener listener) {
        String key = listener.toString();
        idleListener.remove(key);
    }

    public synchronized void notifyIdle() {
        for (WeakReference<AttachmentTaskIdleListener> listener : idleListener.values()) {
            if (listener.get() != null) {
                listener.get().onAttachmentTaskIdle();
            }
        }

    }

    /**
     * Called when the center stops: gives every live listener a final idle callback, then forgets
     * them all.
     */
    private synchronized void removeAndNotifyAllIdleListener() {

        for (WeakReference<AttachmentTaskIdleListener> listener : idleListener.values()) {
            if (listener.get() != null) {
                listener.get().onAttachmentTaskIdle();
            }
        }
        idleListener.clear();
    }

    public interface AttachmentTaskIdleListener {
        public void onAttachmentTaskIdle();
    }
}
