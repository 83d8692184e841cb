package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Plain id and name pair, used for the project and task references in form rows. A task also
 * carries its person and planned hours, a project its leaders.
 */
public class IdName implements Serializable {

    @Expose public String id;
    @Expose public String name;

    private String userName;
    private String predictWorkload;
    private ArrayList<UserMeta> leadersInfo;

    public IdName() {
    }

    public IdName(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public IdName(String id, String name, String userName, String predictWorkload) {
        this(id, name);
        this.userName = userName;
        this.predictWorkload = predictWorkload;
    }

    public IdName(String id, String name, ArrayList<UserMeta> leadersInfo) {
        this(id, name);
        this.leadersInfo = leadersInfo;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public String getPredictWorkload() {
        return predictWorkload;
    }

    public ArrayList<UserMeta> getLeadersInfo() {
        return leadersInfo;
    }
}
