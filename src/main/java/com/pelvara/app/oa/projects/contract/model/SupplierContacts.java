/*
 * Plain public-field holder of one supplier contact; it is Serializable so a SupplierCustomer's
 * contacts list can be serialized with it.
 */
package com.pelvara.app.oa.projects.contract.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * A contact person of a supplier.
 */
@JsonSerializable
public class SupplierContacts implements Serializable {

    public String name;
    public String phone;
    public String email;
    public String remark;
}
