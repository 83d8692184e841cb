/*
 * Serializable set of business-card fields, with a list of phone numbers and every other value
 * held as a single string.
 */
package com.pelvara.oa.crm.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VCardModel implements Serializable {
    public String fullname;
    public ArrayList<String> tels;
    public String address;
    public String email;
    public String title;
    public String company;
    public String department;
    public String website;
    public String im;
    public String zipcode;
    public String telFax;
    public String desc;
    public String note;

    /**
     * The phone list starts empty so numbers can be added without a null check; every other field
     * stays null until set.
     */
    public VCardModel() {
        tels = new ArrayList<>();
    }
}
