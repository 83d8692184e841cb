package com.pelvara.app.oa.crm.model;

import com.google.gson.annotations.SerializedName;
import com.pelvara.app.oa.outdoor.model.PoiData;

import java.util.List;

/**
 * 线索 of the clue library, read with the snake_case keys of the api/tourc endpoints. name to city
 * are the clue form fields that ClueModelTypeAdapter maps.
 */
public class ClueModel {
    @SerializedName("clue_id")
    public String clueId;
    @SerializedName("company_name")
    public String companyName;
    @SerializedName("company_addr")
    public String companyAddress;
    @SerializedName("called")
    public int called;              // 已打电话次数
    @SerializedName("contact_num")
    public int contactNum;
    @SerializedName("found_time")
    public String foundTime;
    @SerializedName("has_mobile")
    public int hasMobile;
    @SerializedName("has_website")
    public int hasWebsite;
    @SerializedName("class")
    public int isClass;             // 规模以上企业
    @SerializedName("newcomer")
    public int newComer;
    @SerializedName("recommend_reason")
    public String recommendReason;
    @SerializedName("distance")
    public double distance;         // 米
    public String legalPerson;
    public String mainScope;
    public String regCapital;
    public String sharedHolderInfo;
    /**
     * Filled from coordinate_addr by TourcApiController.getClueDetail, so Gson leaves it alone.
     */
    public transient List<PoiData> address;

    public String name;
    public String industry;
    public String contact;
    public String mobile;
    public String phone;
    public String province;
    public String city;
}
