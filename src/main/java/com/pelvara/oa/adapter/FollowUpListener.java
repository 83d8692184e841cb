package com.pelvara.oa.adapter;

import com.pelvara.oa.dao.User;

/**
 * What the joint follow-up screen does for the cells of JointFollowUpAdapter.
 */
public interface FollowUpListener {

    /** The add cell: pick more joint follow-up people. */
    void onAddUsers();

    /** The remove mark of a person. */
    void onDeleteUser(User user);
}
