package com.pelvara.app.oa.announce.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * One announcement title of "announcements/public", shown in the workbench ticker.
 */
@JsonSerializable
public class AnnouncementCenterItem implements Serializable {
    public Long id;
    public String title;
    public String annTypeId;
    public String annTypeName;
    public String icon;
}
