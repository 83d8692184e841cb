/*
 * Builds company records from JSON. builder reads the person fields and parses the nested
 * organization string into CompanyInfo, and builderList applies builder across a JSON array.
 */
package com.pelvara.oa.model;

import android.annotation.TargetApi;
import android.os.Build;

import com.pelvara.oa.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.FROYO)
public class CompanyModel implements Serializable {
    public String id;
    public String fullname;
    public String avatar;
    public String status;
    public String jobTitle;
    public CompanyInfo companyInfo;

    /**
     * A null object gives null. The JSON key "jobtitle" is lowercase, while the field is jobTitle.
     */
    public static CompanyModel builder(JSONObject obj) {
        if (obj == null) return null;
        CompanyModel company = new CompanyModel();
        company.id = JsonUtils.getString(obj,"id");
        company.fullname = JsonUtils.getString(obj,"fullname");
        company.avatar = JsonUtils.getString(obj,"avatar");
        company.status = JsonUtils.getString(obj,"status");
        company.jobTitle =  JsonUtils.getString(obj,"jobtitle");
        company.companyInfo =  CompanyInfo.getCompanyInfo(JsonUtils.getString(obj,"organization"));
        return company;
    }

    public static ArrayList<CompanyModel> builderList(JSONArray arr) {
        ArrayList<CompanyModel> companies = new ArrayList<>();
        if (arr != null) {
            // Any exception ends the loop and keeps what was already built, so a failure at index
            // 2 of 5 returns two companies. A null array gives an empty list.
            try {
                for (int i = 0; i < arr.length(); i++) {
                    companies.add(CompanyModel.builder(arr.getJSONObject(i)));
                }
            } catch (Exception e) {
            }
        }
        return companies;
    }

    public static class CompanyInfo implements Serializable{
        public String id;
        public String fullname;
        public String status;

        /**
         * Always returns an object. If JsonUtils.parseObject gives null for the string, id,
         * fullname and status stay null.
         */
        public static CompanyInfo getCompanyInfo(String organization){
            CompanyInfo info = new CompanyInfo();
            JSONObject obj = JsonUtils.parseObject(organization);
            if(obj != null){
                info.id = JsonUtils.getString(obj,"id");
                info.fullname = JsonUtils.getString(obj,"fullname");
                info.status = JsonUtils.getString(obj,"status");
            }
            return info;
        }
    }
}
