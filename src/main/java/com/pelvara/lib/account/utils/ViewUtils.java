/*
 * Hands out view ids from one shared counter, using a compare-and-set loop so concurrent callers
 * get distinct values.
 */
package com.pelvara.lib.account.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {

    private static final AtomicInteger idCounter = new AtomicInteger(1);

    public static int nextViewId() {
        int vid, nid;
        do {
            vid = idCounter.get();
            nid = vid + 1;
            // Wraps from 0x00ffffff back to 1, so ids stay between 1 and 0x00ffffff and are never
            // 0 or negative.
            if (nid > 0x00ffffff) nid = 1;
        } while (!idCounter.compareAndSet(vid, nid));

        return vid;
    }
}
