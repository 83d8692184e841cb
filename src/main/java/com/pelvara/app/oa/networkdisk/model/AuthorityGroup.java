/*
 * Holds a list of permission codes together with the group ids and role names it applies to, plus
 * groupsInfo, which is user metadata derived from the group ids. setGroups rebuilds groupsInfo by
 * resolving each id through Contact and UserMetaUtils. getGroupsInfo renders groupsInfo as display
 * names joined by "、". The fields are package-private, so the adapter in this package fills them
 * directly; groupsInfo then comes only from the JSON, not from setGroups.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * AuthorityGroup
 */
@JsonSerializable
public class AuthorityGroup implements Serializable {
    List<Integer> authorities;
    List<Long> groups;
    List<String> roles;
    List<UserMeta> groupsInfo;

    public AuthorityGroup() {
    }

    public AuthorityGroup(List<Integer> list) {
        this.authorities = list;
    }

    /**
     * A null groups leaves groupsInfo unchanged, and a null element in groups throws on unboxing.
     */
    private void generateGroupsInfo() {
        if (groups == null) {
            return;
        }
        if (groupsInfo == null) {
            groupsInfo = new ArrayList<>();
        }
        groupsInfo.clear();
        for (long id : groups) {

            Contact contact = Contact.fromId(id);
            UserMeta userMeta = UserMetaUtils.toUserMeta(contact);
            groupsInfo.add(userMeta);
        }
    }

    public List<Integer> getAuthorities() {
        return authorities;
    }

    public List<Long> getGroups() {
        return groups;
    }

    /**
     * Falls back to Contact.buildIdsString(groups) when groupsInfo was never built, and entries
     * with an empty display name add no text.
     */
    public String getGroupsInfo() {
        if (groupsInfo == null) {
            return Contact.buildIdsString(groups);
        }
        StringBuilder sb = new StringBuilder(groupsInfo.size() * 10);
        for (UserMeta userMeta : groupsInfo) {
            if (sb.length() > 0) {
                sb.append("、");
            }
            if (UserMetaUtils.getDisplayName(userMeta).length() > 0) {
                sb.append(UserMetaUtils.getDisplayName(userMeta));
            }
        }
        return sb.toString();
    }

    public List<String> getRoles() {
        if (roles == null) {
            return new ArrayList<>();
        } else {
            return roles;
        }
    }

    public void setAuthorities(List<Integer> authorities) {
        this.authorities = authorities;
    }

    public void setGroups(List<Long> groups) {
        this.groups = groups;
        generateGroupsInfo();
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }
}
