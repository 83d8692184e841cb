/*
 * Holds target user ids as longs in a list that starts empty.
 */
package com.pelvara.app.oa.agora.model;

import java.util.ArrayList;
import java.util.List;

public class UserListModel {
    public List<Long> targetIds = new ArrayList<>();
}
