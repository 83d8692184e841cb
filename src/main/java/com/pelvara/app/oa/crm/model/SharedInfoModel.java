/*
 * Gson-mapped record of one shared post, read from snake_case server keys; SuccessExpCustomerModel
 * holds a list of these per company.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A shared success story about a company.
 */
public class SharedInfoModel implements Serializable {
    @SerializedName("post_text_id")
    public String postTextId;
    @SerializedName("post_type")
    public String postType;
    /**
     * Kept as the server's text; nothing here parses it.
     */
    @SerializedName("post_time")
    public String postTime;
    @SerializedName("person_name")
    public String personName;
    @SerializedName("post_content")
    public String postContent;
}
