/*
 * Parses the root of a three-level reimbursement tree: the root's id, version, name and type, then
 * categories, second-level options and details built from nested "children" arrays, each node
 * holding this object as owner. A JSONException at root level is printed and swallowed, and the
 * categories parsed so far are kept.
 */
package com.pelvara.oa.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseOptions implements Serializable {

    String idString;
    String versionString;
    String nameString;
    String typeString;
    ArrayList<ReimburseOptions$ReimburseCategoryOption1> categorys;

    public ArrayList<ReimburseOptions$ReimburseCategoryOption1> getCategorys() {
        return categorys;
    }

    public void setCaategorys(ArrayList<ReimburseOptions$ReimburseCategoryOption1> categorys) {
        this.categorys = categorys;
    }

    public ReimburseOptions(JSONObject json) {
        super();
        try {
            idString = json.getString("id");
            versionString = json.getString("version");
            nameString = json.getString("name");
            typeString = json.getString("type");
            // Created before "children" is read, so a missing children array yields an empty list,
            // while a failure on an earlier key leaves it null.
            categorys = new ArrayList<ReimburseOptions$ReimburseCategoryOption1>();
            JSONArray array = json.getJSONArray("children");
                for (int i = 0;i < array.length();i++){
                    JSONObject object = array.getJSONObject(i);
                    ReimburseOptions$ReimburseCategoryOption1 option1 = new ReimburseOptions$ReimburseCategoryOption1(this, object);
                    // Only categories that have sub-options are kept
                    if(!option1.getOption2s().isEmpty()){
                        categorys.add(option1);
                    }
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
