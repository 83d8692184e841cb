package com.pelvara.app.oa.projects.utils;

/**
 * Bit positions of the team permission mask ("teamPermission" of a team), tested by the team
 * checks in ProjectUtils with the same shift as ProjectUserPermission. The positions follow the
 * order of those checks; the server's numbering is not named anywhere in the app.
 */
public enum TeamPermission {
    QUIT_TEAM(1, "退出团队"),
    ADD_TEAMMEMBERS(2, "添加团队成员"),
    REMOVE_TEAMMEMBERS(3, "移除团队成员"),
    UPDATE_TEAMMEMBERSIDE(4, "更新团队成员身份");

    int teamPermission;

    TeamPermission(int teamPermission, String description) {
        this.teamPermission = teamPermission;
    }
}
