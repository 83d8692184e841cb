package com.pelvara.app.oa.app;

import com.lanritor.contact.UserMeta;

import java.util.ArrayList;

/**
 * EventBus 事件：选中了一项(id 与名称)，type 标明是哪一处的选择
 */
public class OnSimpleIdNameEvent {
    public String type;
    public String id;
    public String name;
    /**
     * Leaders of a picked project; null for other picks.
     */
    public ArrayList<UserMeta> leadersInfo;
    /**
     * Creator and predicted workload of a picked task ("taskSelect"); null for other picks.
     */
    public UserMeta createdByIdInfo;
    public String predictWorkload;

    public OnSimpleIdNameEvent(String type, String id, String name) {
        this.type = type;
        this.id = id;
        this.name = name;
    }
}
