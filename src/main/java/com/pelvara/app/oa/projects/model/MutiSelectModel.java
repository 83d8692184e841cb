package com.pelvara.app.oa.projects.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One option of the project pickers (single, multi and tree select). Serializable, since whole
 * option lists travel in intents; a role from project/role/list also carries its permission and
 * roleFlag.
 */
public class MutiSelectModel implements Serializable {

    private String id;
    private String title;
    private String desc;
    private String url;
    private long permission;
    private int roleFlag;
    private ArrayList<MutiSelectModel> children;
    /**
     * Whether the option is ticked in a multi-select list; not part of the server data.
     */
    public transient boolean isSelect;
    /**
     * Creator and predicted workload when the option is a task; null for other options.
     */
    public UserMeta createdByIdInfo;
    public String predictWorkload;
    /**
     * The project's leaders when the option is a project; null for other options.
     */
    public ArrayList<UserMeta> leadersInfo;

    public MutiSelectModel() {
    }

    public MutiSelectModel(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public MutiSelectModel(String id, String title, String desc) {
        this(id, title);
        this.desc = desc;
    }

    public MutiSelectModel(String id, String title, ArrayList<UserMeta> leadersInfo) {
        this(id, title);
        this.leadersInfo = leadersInfo;
    }

    /**
     * The titles of the options whose ids are in roleIds, joined by "、" in option order.
     */
    public static String genRolesString(List<MutiSelectModel> options, List<String> roleIds) {
        StringBuilder builder = new StringBuilder();
        for (MutiSelectModel option : options) {
            if (roleIds.contains(option.getId())) {
                if (builder.length() > 0) {
                    builder.append("、");
                }
                builder.append(option.getTitle());
            }
        }
        return builder.toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getPermission() {
        return permission;
    }

    public int getRoleFlag() {
        return roleFlag;
    }

    public ArrayList<MutiSelectModel> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<MutiSelectModel> children) {
        this.children = children;
    }
}
