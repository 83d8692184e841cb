package com.pelvara.oa.util;

import com.pelvara.oa.dao.User;

import java.util.ArrayList;

public class UserListUtil {

    /**
     * The user ids of the list, in its order.
     */
    public static ArrayList<String> getUserIds(ArrayList<User> users) {
        ArrayList<String> ids = new ArrayList<String>();
        for (User user : users) {
            ids.add(user.getUserId());
        }
        return ids;
    }
}
