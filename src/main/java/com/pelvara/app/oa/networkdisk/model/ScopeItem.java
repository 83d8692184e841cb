/*
 * One scope a recent file belongs to, given as an id, a display name and a type, all as text.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * 最近文件所属的范围（公司、个人、项目网盘等）
 */
@JsonSerializable
public class ScopeItem implements Serializable {
    public String scopeId;
    public String scopeName;
    public String scopeType;
}
