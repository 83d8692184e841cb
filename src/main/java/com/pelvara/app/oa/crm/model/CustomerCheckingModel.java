package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

/**
 * 查重 result: an existing customer that matches the keyword, with the match counts per field;
 * CustomerCheckingModelTypeAdapter maps it.
 */
@JsonSerializable
public class CustomerCheckingModel {
    public long customerId;
    public String customerName;
    public long owner;
    public UserMeta ownerInfo;
    public long openseaId;
    public String openseaName;
    public int customerPhoneCount;
    public int contactPhoneCount;
    public int customerQQCount;
    public int customerWeChatCount;
}
