/*
 * Holds one Gson-mapped user list response: the items list, a sort list of users, and a total
 * count.
 */
package com.pelvara.oa.model;

import com.google.gson.annotations.SerializedName;
import com.pelvara.oa.dao.User;

import java.util.List;

public class UserListData {
    @SerializedName("sort")
    public List<User> sort;
    @SerializedName("total")
    public int total;
    @SerializedName("items")
    public List<User> userList;
}
