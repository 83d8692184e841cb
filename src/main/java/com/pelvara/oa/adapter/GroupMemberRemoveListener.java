package com.pelvara.oa.adapter;

import com.pelvara.oa.dao.User;

/**
 * Told when the remove mark of a member of an existing group is tapped.
 */
public interface GroupMemberRemoveListener {

    void removeMember(User member);
}
