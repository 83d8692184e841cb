/*
 * One page of recent files with its total count, plus an update time that is kept as text.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.gson.JsonSerializable;

import java.util.List;

/**
 * documents/list 的返回
 */
@JsonSerializable
public class DocumentsList {
    public List<RecentFileModel> items;
    public int total;
    public String updatedAt;
}
