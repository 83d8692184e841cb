/*
 * Request body that records a download: the file's id and editable flag, and the user's id.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.gson.JsonSerializable;

/**
 * onlinedisk/putDownloadUser 的请求体
 */
@JsonSerializable
public class PutDownloadUserParam {
    public String id;
    public boolean editable;
    public String userId;
}
