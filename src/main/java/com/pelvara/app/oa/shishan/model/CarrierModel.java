/*
 * Holds one carrier's fields as strings exactly as received, with getters only and no setters,
 * constructor logic or parsing. Because it is Serializable, a whole model can be handed to the
 * detail screen, as CarrierAdapter does on tap.
 */
package com.pelvara.app.oa.shishan.model;

import java.io.Serializable;

/**
 * One carrier (building) of "api/work/carrier/list". Every value is text as the server sends it;
 * the units are in the labels of the screens.
 */
public class CarrierModel implements Serializable {
    /**
     * Values that look numeric, such as floors or rent, are kept as text, so comparing them as
     * numbers needs parsing first.
     */
    private String number;
    private String name;
    private String buildTime;
    private String floors;
    private String coveredSpace;
    private String buildSpace;
    private String leasedSpace;
    private String availableSpace;
    private String companyNum;
    private String address;
    private String rent;
    private String propertyCosts;
    private String generalTax;
    private String allTax;
    private String taxTime;
    private String propertyCompany;
    private String propertyPerson;
    private String propertyPhone;

    public String getNumber() {
        return number;
    }

    /**
     * Shown as the name column of the carrier list.
     */
    public String getName() {
        return name;
    }

    public String getBuildTime() {
        return buildTime;
    }

    public String getFloors() {
        return floors;
    }

    public String getCoveredSpace() {
        return coveredSpace;
    }

    /**
     * Shown in the carrier list's area column as raw text.
     */
    public String getBuildSpace() {
        return buildSpace;
    }

    public String getLeasedSpace() {
        return leasedSpace;
    }

    public String getAvailableSpace() {
        return availableSpace;
    }

    public String getCompanyNum() {
        return companyNum;
    }

    public String getAddress() {
        return address;
    }

    public String getRent() {
        return rent;
    }

    public String getPropertyCosts() {
        return propertyCosts;
    }

    public String getGeneralTax() {
        return generalTax;
    }

    /**
     * Shown in the carrier list's tax column as raw text.
     */
    public String getAllTax() {
        return allTax;
    }

    public String getTaxTime() {
        return taxTime;
    }

    public String getPropertyCompany() {
        return propertyCompany;
    }

    public String getPropertyPerson() {
        return propertyPerson;
    }

    public String getPropertyPhone() {
        return propertyPhone;
    }
}
