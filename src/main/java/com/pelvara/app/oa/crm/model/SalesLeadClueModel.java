package com.pelvara.app.oa.crm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 线索model
 */

public class SalesLeadClueModel implements Serializable {
    /**
     * 已打电话次数
     */
    @SerializedName("called")
    public int called;
    /**
     * 线索id
     */
    @SerializedName("clue_id")
    public String clueId;
    /**
     * 企业地址
     */
    @SerializedName("company_addr")
    public String companyAddress;
    /**
     * 企业名称
     */
    @SerializedName("company_name")
    public String companyName;
    /**
     * 联系人列表
     */
    @SerializedName("contact_info")
    public List<SalesLeadContactModel> contactInfo;
    /**
     * 联系人数量
     */
    @SerializedName("contact_num")
    public int contactNum;
    /**
     * 找到时间
     */
    @SerializedName("found_time")
    public String foundTime;
    /**
     * 是否有手机号
     */
    @SerializedName("has_mobile")
    public int hasMobile;
    /**
     * 是否有网址
     */
    @SerializedName("has_website")
    public int hasWebsite;
    /**
     * 是否是规模以上的企业
     */
    @SerializedName("class")
    public int isClass;
    /**
     * 企业法人
     */
    public String legalPerson;
    /**
     * 主营范围
     */
    public String mainScope;
    /**
     * 是否是新增的企业
     */
    @SerializedName("newcomer")
    public int newComer;
    /**
     * 推荐原因
     */
    @SerializedName("recommend_reason")
    public String recommendReason;
    /**
     * 注册资本
     */
    public String regCapital;
    /**
     * 股东信息
     */
    public String sharedHolderInfo;

}
