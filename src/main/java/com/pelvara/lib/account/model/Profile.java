/*
 * Holds a user's profile as parsed data: the AppSetting block plus a ProfileBean of personal, job
 * and company fields, with CompanyBean and OrganizationBean describing each company the user
 * belongs to. The helper methods on Profile read through these nested objects and return a
 * fallback instead of failing when settings or profile is missing. The nested beans are
 * Serializable; Profile itself does not implement it.
 */
package com.pelvara.lib.account.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Profile {

    /**
     * May be null; the isXxxEnabled helpers and getMarketingUrl check it before reading.
     */
    public AppSetting   settings;
    public ProfileBean  profile;

    public static class ProfileBean implements Serializable{

        public String                   id;
        public String                   avatar;
        public boolean                  defaultAvatar;
        public long                     birthday;
        public String                   directDepartmentStr;
        public String                   email;
        public String                   fullname;
        public String                   idNum;
        public String                   address;
        public int                      idType;
        public List<String>             roles;
        public List<Integer>            featureRoles;
        public boolean                  openHomeRevision;
        public String                   mobile;
        public int                      sex;
        public int                      marriage;
        public String                   phone;
        public String                   qq;
        public int                      status;
        public String                   plan;
        public String                   sn;
        public String                   postiveAt;
        public boolean                  root;
        public long                     updatedAt;
        public String                   jobTitle;
        public String                   joinedAt;
        public String                   access_token;
        public boolean                  companyGroup;
        public String                   introduction;
        public String                   jobTime;
        public String                   industry;
        public OrganizationBean         organization;
        /**
         * One entry per company the user has a profile in; getCompanyList substitutes an empty
         * list when this is null.
         */
        public ArrayList<CompanyBean>   allProfiles;
        public String                   tenantId;
        public String                   kaoqinToken;        // attendance token
        public String                   kaoqinCompanyId;    //attendance company id
        public String                   loginAccount;//login account
    }

    public static class CompanyBean implements Serializable {

        public String fullname;
        public String id;
        public String avatar;
        public String jobtitle;
        public int status;
        public OrganizationBean organization;
    }

    public static class OrganizationBean implements Serializable {
        public String fullname;
        public String status;
        public String id;
        public int plan;
    }

    /**
     * Returns "" only when profile is missing; if profile exists but its id is unset, the result
     * is null.
     */
    public String getCurrentUserId() {
        if (profile == null) {
            return "";
        }
        return profile.id;
    }

    /**
     * The fallback is a fresh list on each call, so items added to it are not kept in the profile.
     */
    public ArrayList<CompanyBean> getCompanyList() {
        return profile != null && profile.allProfiles != null ? profile.allProfiles : new ArrayList<CompanyBean>();
    }

    /**
     * Each of these flags reads as false whenever settings is null.
     */
    public boolean isCrmEnabled() {
        return settings != null && settings.crmEnabled;
    }

    public boolean isAgoraEnabled() {
        return settings != null && settings.agoraEnabled;
    }

    public boolean isMailEnabled() {
        return settings != null && settings.mailEnabled;
    }

    /**
     * Gives "" when settings is null, but passes a null marketingUrl through unchanged.
     */
    public String getMarketingUrl() {
        return settings == null ? "" : settings.marketingUrl;
    }
}
