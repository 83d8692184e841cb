package com.pelvara.app.oa.core.util;

import android.os.Looper;

import java.util.Map;

/**
 * The report of an ANR: its cause chain holds the stack of the main thread first, then those of
 * the other threads that are asked for, one per thread.
 */
public class ANRError extends Error {

    private ANRError(Throwable threads) {
        super("Application Not Responding", threads);
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    /**
     * The main thread and every thread whose name starts with prefix; threads with an empty stack
     * only when logThreadsWithoutStackTrace.
     */
    static ANRError New(String prefix, boolean logThreadsWithoutStackTrace) {
        Thread main = Looper.getMainLooper().getThread();
        Throwable chain = null;
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread == main || !thread.getName().startsWith(prefix)
                    || (!logThreadsWithoutStackTrace && entry.getValue().length == 0)) {
                continue;
            }
            chain = new ThreadTrace(thread, entry.getValue(), chain);
        }
        return new ANRError(new ThreadTrace(main, main.getStackTrace(), chain));
    }

    static ANRError NewMainOnly() {
        Thread main = Looper.getMainLooper().getThread();
        return new ANRError(new ThreadTrace(main, main.getStackTrace(), null));
    }

    private static class ThreadTrace extends Throwable {
        ThreadTrace(Thread thread, StackTraceElement[] stack, Throwable next) {
            super(thread.getName() + " (state = " + thread.getState() + ")", next);
            setStackTrace(stack);
        }

        @Override
        public synchronized Throwable fillInStackTrace() {
            return this;
        }
    }
}
