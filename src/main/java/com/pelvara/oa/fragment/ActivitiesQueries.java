package com.pelvara.oa.fragment;

import com.pelvara.oa.dao.Activities;

import java.util.List;

/**
 * Puts the rows of a local feed query into a list: token 2 (load more) appends, any other token
 * replaces.
 */
final class ActivitiesQueries {
    private ActivitiesQueries() {
    }

    static void apply(List<Activities> target, List<Activities> rows, int token) {
        if (token != 2) {
            target.clear();
        }
        if (rows != null) {
            for (Activities row : rows) {
                if (!containsId(target, row.getActivityId())) {
                    target.add(row);
                }
            }
        }
    }

    private static boolean containsId(List<Activities> list, String id) {
        if (id == null) {
            return false;
        }
        for (Activities a : list) {
            if (id.equals(a.getActivityId())) {
                return true;
            }
        }
        return false;
    }
}
