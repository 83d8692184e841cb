package com.pelvara.oa.adapter;

import com.pelvara.oa.dao.User;

import java.util.ArrayList;

/**
 * What the department screen does for the cells of DepartmentAdapter.
 */
public interface DepartmentAdapterListener {

    void onManagerChanged(ArrayList<User> members, User manager);

    void updateMemberCount(int memberCount, boolean hasMoved);

    /** The add-people cell: pick members to add. */
    void addDepartment();

    /** The add-department cell: pick the department's manager. */
    void addManagerDepartment();

    /** A member's avatar: show that member. */
    void showManagerWithUser(User user);

    /** A member's delete mark on an existing department: take the member out. */
    void deleteDepartment(User user);
}
