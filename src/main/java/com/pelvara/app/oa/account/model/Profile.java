/*
 * Holds the signed-in user's profile together with the app settings, plus the nested company and
 * organization beans that ProfileBean refers to. Its accessors give defaults (false, an empty
 * string, a new empty list) when profile or settings is null, so callers need no null checks of
 * their own.
 */
package com.pelvara.app.oa.account.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Profile {

    /**
     * allProfiles lists the companies tied to this account, each with its own organization and job
     * title.
     */
    public static class ProfileBean implements Serializable {
        public String fullname;
        public String id;
        public long updatedAt;
        public int status;
        public String avatar;
        public boolean root;
        public String email;
        public String mobile;
        public String loginAccount;
        public String access_token;
        public String jobTitle;
        public String phone;
        public String qq;
        public long birthday;
        public String sn;
        public String plan;
        public String joinedAt;
        public OrganizationBean organization;
        public List<String> roles;
        public ArrayList<CompanyBean> allProfiles;
        public List<Integer> featureRoles;
        public boolean defaultAvatar;
        public String industry;
        public int sex;
    }

    public static class CompanyBean implements Serializable {
        public String id;
        public String fullname;
        public String avatar;
        public int status;
        public OrganizationBean organization;
        public String jobtitle;
    }

    public static class OrganizationBean implements Serializable {
        public String id;
        public String fullname;
        public String status;
    }

    public ProfileBean profile;

    public AppSetting settings;

    /**
     * Each feature flag is false when settings is absent.
     */
    public boolean isMailEnabled() {
        return settings != null && settings.mailEnabled;
    }

    public boolean isCrmEnabled() {
        return settings != null && settings.crmEnabled;
    }

    public boolean isAgoraEnabled() {
        return settings != null && settings.agoraEnabled;
    }

    /**
     * The empty string covers only a missing settings object; a null marketingUrl inside it is
     * returned as is.
     */
    public String getMarketingUrl() {
        return settings == null ? "" : settings.marketingUrl;
    }

    /**
     * Returns the bean's own list, so changes to it change this profile; when there is none, each
     * call makes a new empty list that is not stored.
     */
    public ArrayList<CompanyBean> getCompanyList() {
        if (profile != null && profile.allProfiles != null) {
            return profile.allProfiles;
        }
        return new ArrayList<>();
    }

    /**
     * An empty string stands in for the id when profile is null; a null id inside a present
     * profile is returned as null.
     */
    public String getCurrentUserId() {
        return profile == null ? "" : profile.id;
    }
}
