/*
 * Builds a serializable snapshot of one user's profile from a cached UserObj, copying its fields
 * one to one. It adds a text path of every department that ContactDoc lists for the user.
 */
package com.lanritor.contact;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户详情数据模型
 */
public class UserDetailModel implements Serializable {
    public long id;
    public String fullname;
    public String sn;
    public String email;
    public String jobTitle;
    public String mobile;
    public String phone;
    public String qq;
    public String status;
    public String avatar;
    public String birthday;
    public String introduction;
    public String joinedAt;
    public String directDepartmentStr;
    /**
     * Returns null for a null user; fields are copied as they are, with joinAt landing in joinedAt
     * and qqId in qq.
     */
    public static UserDetailModel buildFromUserObj(UserObj userObj) {
        if (userObj == null) {
            return null;
        }

        UserDetailModel model = new UserDetailModel();
        model.id = userObj.id;
        model.avatar = userObj.avatar;
        // The department text is computed from the id just copied, so it reflects ContactDoc at
        // build time.
        model.directDepartmentStr = buildUserDepartPath(model.id);
        model.email = userObj.email;
        model.fullname = userObj.fullname;
        model.introduction = userObj.introduction;
        model.jobTitle = userObj.jobTitle;
        model.joinedAt = userObj.joinAt;
        model.mobile = userObj.mobile;
        model.phone = userObj.phone;
        model.qq = userObj.qqId;
        model.sn = userObj.sn;
        model.status = userObj.status;
        model.birthday = userObj.birthday;
        return model;
    }

    /**
     * 拼接用户所属全部部门的完整路径，以“、”分隔
     */
    public static String buildUserDepartPath(long userId) {

        //获取他属于的所有部门
        ArrayList<DepartObj> departs = ContactDoc.getInstance().getDepartsContaining(userId);
        // No departments gives an empty string; otherwise the full paths are joined with "、", so
        // paths P1 and P2 give "P1、P2".
        if (departs.size() == 0) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < departs.size(); i++) {
                sb.append(departs.get(i).getFullDepartPath());
                if (i < departs.size() - 1) {
                    sb.append("、");
                }
            }
            return sb.toString();
        }
    }

}
