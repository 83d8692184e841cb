/*
 * Compares members through ContactComparator.compareKeys on each user's sort key, which keyOf
 * reads from the user model once per id and caches.
 */
package com.pelvara.oa.util;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.dao.UserDepartmentRelation;
import com.pelvara.oa.model.UserModel;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Orders the members of a department by their users' sort keys.
 */
public class UserDepartmentRelationComparator implements Comparator<UserDepartmentRelation> {

    private final Map<String, String> mKeys = new HashMap<String, String>();

    @Override
    public int compare(UserDepartmentRelation lhs, UserDepartmentRelation rhs) {
        return ContactComparator.compareKeys(keyOf(lhs.getUserId()), keyOf(rhs.getUserId()));
    }

    private String keyOf(String userId) {
        // containsKey, not a null get, decides the lookup, so an id with no user is cached as null
        // and not queried again.
        if (!mKeys.containsKey(userId)) {
            User user = UserModel.getInstance(PelvaraOAApplication.getInstance()).queryUserByUserId(userId);
            mKeys.put(userId, user != null ? user.getKey() : null);
        }
        return mKeys.get(userId);
    }
}
