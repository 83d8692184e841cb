package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;

/**
 * A joint follower of a customer and what he may do with its customer, contacts and contracts.
 */
public class PrincipalModel implements Serializable {
    public long principalId;
    public UserMeta principalIdInfo;
    public int optionsCustomer;
    public int optionsContact;
    public int optionsContract;
}
