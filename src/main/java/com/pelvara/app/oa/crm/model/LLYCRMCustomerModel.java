/*
 * Holds a customer summary and converts it to and from AssociateData, in the same pattern as
 * CustomerModel. Outgoing conversion puts cusId and cusName into id and title and stores the model
 * as JSON in meta via Convert.toJson. Incoming conversion parses meta, then overwrites cusId and
 * cusName from the AssociateData. The list helpers map each element in order and turn a null list
 * into an empty one.
 */
package com.pelvara.app.oa.crm.model;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LLYCRMCustomerModel implements Serializable {
    private static final long serialVersionUID = -2310581867208734740L;
    private String address;
    private String contact;
    private long cusId;
    private String cusName;
    private String productName;
    private String updatedTime;

    /**
     * A null argument gives an empty model. When meta is present the result is parsed from it, and
     * cusId and cusName always come from id and title.
     */
    public static LLYCRMCustomerModel convertAssociate(AssociateData ad) {
        LLYCRMCustomerModel cus = new LLYCRMCustomerModel();
        if (ad == null) {
            return cus;
        }
        String json = ad.meta;
        if (json != null) {
            cus = Convert.fromJson(json, LLYCRMCustomerModel.class);
        }
        cus.cusId = StringUtils.toLong(ad.id);
        cus.cusName = ad.title;
        return cus;
    }

    /**
     * Named convertAssociate2 because a List<AssociateData> overload would erase to the same List
     * parameter as the List<LLYCRMCustomerModel> one.
     */
    public static List<LLYCRMCustomerModel> convertAssociate2(List<AssociateData> ads) {
        List<LLYCRMCustomerModel> cus = new ArrayList<>();
        if (ads != null) {
            for (AssociateData ad : ads) {
                cus.add(convertAssociate(ad));
            }
        }
        return cus;
    }

    public String getAddress() {
        return address;
    }

    public String getContact() {
        return contact;
    }

    public long getCusId() {
        return cusId;
    }

    public String getCusName() {
        return cusName;
    }

    public String getProductName() {
        return productName;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setCusId(long cusId) {
        this.cusId = cusId;
    }

    public void setCusName(String cusName) {
        this.cusName = cusName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }


    /**
     * One AssociateData per model, in order; a null list gives an empty list.
     */
    public static List<AssociateData> convertAssociate(List<LLYCRMCustomerModel> cms) {
        List<AssociateData> dts = new ArrayList<>();
        if (cms != null) {
            for (LLYCRMCustomerModel cm : cms) {
                dts.add(convertAssociate(cm));
            }
        }
        return dts;
    }

    /**
     * A null model gives an empty AssociateData; otherwise cusId 7 becomes id "7", and meta holds
     * the model's JSON as built by Convert.toJson.
     */
    public static AssociateData convertAssociate(LLYCRMCustomerModel cm) {
        AssociateData dt = new AssociateData();
        if (cm != null) {
            dt.id = String.valueOf(cm.cusId);
            dt.title = cm.cusName;
            dt.meta = Convert.toJson(cm);
        }
        return dt;
    }
}
