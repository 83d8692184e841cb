package com.lanritor.contact;

import com.lanritor.gson.JsonSerializable;

/**
 * One address book record of "addressbook/sync/v2": a user (type 1 or 5), a department (3) or a
 * group (4). Read and written by AddressBookModelTypeAdapter.
 */
@JsonSerializable
public class AddressBookModel {
    public long id;
    public String fullname;
    public String avatar;
    public String type;
    public String status;
    public long managerId;
    public long[] userIds;
    public int[] roles;
    public boolean root;
    public String mobile;
    public String email;
    public String jobTitle;
    public String qq;
    public String sn;
    public String birthday;
    public long joinedAt;
    public String introduction;
    public String phone;
    public String sex;
    public long parentId;
    public long weight;
    public boolean hide;
}
