/*
 * Plain public-field record of a supplier or customer: its identity and number, phone, tax and
 * bank details, a remark, contacts, flags, and the tenant, creator and updater ids with their
 * times, all assigned directly by whoever builds or fills it.
 */
package com.pelvara.app.oa.projects.contract.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * A supplier or customer a contract is signed with. openCrm marks one taken from the CRM.
 */
@JsonSerializable
public class SupplierCustomer implements Serializable {

    public String id;
    public String name;
    public String number;
    public String supplierType;
    public int type;
    public int status;
    public String phoneNumber;
    public String taxpayerNumber;
    public String accountBank;
    public String accountNumber;
    public String remark;
    public List<SupplierContacts> contacts;
    public boolean openCrm;
    public boolean isFromControl;
    public boolean isCanDelete;
    public long tenantId;
    public long createdById;
    public long createdAt;
    public long updatedById;
    public long updatedAt;
}
