/*
 * Filters incoming lists of mq entries, accepting a list only when it differs enough from the last
 * accepted one. h is the gate: the flag must be set, d's time window must hold and the list must
 * be non-empty, and then either nothing has been accepted yet, the new fix is far enough from the
 * stored one, or the list overlaps little with the stored list. On acceptance, a stores the raw
 * list and the fix and rebuilds the reused output list through g.
 */
package com.amap.api.col._3sl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ll {
    /**
     * b is the last accepted fix, a the raw last accepted list, and c the output list that a
     * returns; c is the same instance every time.
     */
    private mp b;                        private List<mq> a = new ArrayList<>();     private ArrayList<mq> c = new ArrayList<>();    public ll() {
    }
    /**
     * A later entry with the same c key replaces an earlier one, and the result follows HashMap
     * order rather than input order, so f must sort it afterwards.
     */
    private static List<mq> b(List<mq> results) {
        List<mq> dedupedResults = new ArrayList();
        Map<Integer, mq> map = new HashMap();
        for (int i = 0; i < results.size(); i++) {
            mq candidate = (mq) results.get(i);
            map.put(Integer.valueOf(candidate.c), candidate);
        }
        dedupedResults.addAll(map.values());
        return dedupedResults;
    }

    /**
     * Picks the distance threshold from fix.f, for example 15 gives 200, 5 gives 50 and exactly 2
     * gives 10. The caller h ensures this.b is non-null.
     */
    private boolean c(mp fix) {
        float minDistance;
        if (fix.f > 10.0f) {
            minDistance = 200.0f;
        } else if (fix.f > 2.0f) {
            minDistance = 50.0f;
        } else {
            minDistance = 10.0f;
        }
        return fix.a(this.b) > minDistance;
    }

    private static boolean d(mp fix, long startTime, long currentTime) {
        // Fails when startTime is zero or negative; with f of 12, a start of 1000 and a current
        // time of 3000, 2000 is not below 2000, so it is false.
        return startTime > 0 && currentTime - startTime < ((long) (fix.f >= 10.0f ? 2000 : 3500));
    }

    // Whether the two lists share enough entries to be treated as the same scan
    private static boolean e(List<mq> newSet, List<mq> existingSet) {
        if (newSet == null || existingSet == null) {
            return false;
        }
        int numElements = newSet.size() + existingSet.size();
        // Equal sizes also swap. The larger list fills the map and the smaller one is counted
        // against it.
        if (newSet.size() <= existingSet.size()) {
            List<mq> temp = newSet;
            newSet = existingSet;
            existingSet = temp;
        }
        Map<Object, Integer> tempSet = new HashMap(newSet.size());
        for (mq candidate : newSet) {
            tempSet.put(candidate.a, 1);
        }
        int overlap = 0;
        for (mq candidate : existingSet) {
            if (tempSet.get(candidate.a) != null) {
                overlap++;
            }
        }
        // Overlap must be at least a quarter of the combined size; for sizes 8 and 10 that needs 5
        // shared keys.
        if (((double) overlap) * 2.0d >= ((double) numElements) * 0.5d) {
            return true;
        }
        return false;
    }

    private List<mq> f(List<mq> candidates) {
        // Sorts in place by c, highest first.
        Collections.sort(candidates, new Comparator<mq>() {
            public int compare(mq candidate0, mq candidate1) {
                return candidate1.c - candidate0.c;
            }
        });
        return candidates;
    }

    private void g(List<mq> selected, List<mq> candidates) {
        // Clearing first means null or empty input leaves the output empty.
        selected.clear();
        if (candidates != null) {
            candidates = b(candidates);
            f(candidates);
            int count = candidates.size();
            if (count > 40) {
                count = 40;
            }
            for (int i = 0; i < count; i++) {
                selected.add(candidates.get(i));
            }
        }
    }

    private boolean h(mp fix, List<mq> scans, boolean isWifiEnabled, long startTime, long currentTime) {
        if (!isWifiEnabled) {
            return false;
        }
        if (!d(fix, startTime, currentTime) || scans == null || scans.size() <= 0) {
            return false;
        }
        // With no prior fix, c cannot be called, so the first valid list is accepted outright.
        if (this.b == null) {
            return true;
        }
        if (c(fix)) {
            return true;
        }
        return !e(scans, this.a);
    }

    // Returns the top entries when the scan differs from the last accepted one, otherwise null
    final List<mq> a(mp fix, List<mq> candidates, boolean isWifiEnabled, long startTime, long currentTime) {
        if (!h(fix, candidates, isWifiEnabled, startTime, currentTime)) {
            return null;
        }
        // The stored list keeps the caller's raw entries, not the deduplicated ones. The fix is
        // stored last so the next call compares against this one. The returned list is rebuilt by
        // the next accepted call.
        g(this.c, candidates);
        this.a.clear();
        this.a.addAll(candidates);
        this.b = fix;
        return this.c;
    }
}
