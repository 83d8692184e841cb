/*
 * Plain holder for a customer's detail header, with public fields and no logic.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;
import com.pelvara.app.oa.outdoor.model.PoiData;

import java.util.List;

/**
 * Customer header of the detail page; CustomerDetailModelTypeAdapter maps it.
 */
@JsonSerializable
public class CustomerDetailModel {
    public long id;
    public String name;
    public long owner;
    public UserMeta ownerInfo;
    public long openseaId;
    public float customerScore;
    public int jointCount;
    /**
     * The geocoder listener may rewrite these coordinates in place and pass the object to the
     * fragment's customer model.
     */
    public PoiData poiData;
    public List<String> operations;
}
