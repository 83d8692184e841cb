/*
 * Holds one CRM contact's address, name and customer fields along with companyTop and the two
 * check flags. Being Serializable lets it travel in intents and bundles.
 */
package com.pelvara.app.oa.mail.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * CRM 联系人的邮箱，由 MailCrmContactTypeAdapter 读写；isCheck、topAllCheck 为选择状态
 */
@JsonSerializable
public class MailCrmContact implements Serializable {
    public String id;
    public String name;
    public String email;
    public String customerName;
    public String customerId;
    public boolean companyTop;
    public boolean isCheck;
    public boolean topAllCheck;
}
