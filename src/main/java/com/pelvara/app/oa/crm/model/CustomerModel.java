/*
 * Holds one customer record and converts it to and from AssociateData, the generic id, title and
 * meta form. Outgoing conversion copies id and name into id and title and stores the @Expose
 * fields as JSON in meta. Incoming conversion parses meta back into a model, then overwrites id
 * and name from the AssociateData's id and title, so those two win over whatever meta holds. The
 * list helpers apply the single-item conversions in order, and getSortLetters gives the index
 * letter from the name's pinyin.
 */
package com.pelvara.app.oa.crm.model;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.PinyinUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerModel extends CrmModel implements Serializable {

    private static final long serialVersionUID = -2310581867208734740L;
    @Expose
    private String address;
    @Expose
    public String attachments;
    @Expose
    public long bindAt;
    @Expose
    private int category;
    @Expose
    private String coordinate;
    @Expose
    public long createdAt;
    @Expose
    public UserMeta createdByIdInfo;
    @Expose
    private ArrayList<CrmCustomFieldModel> crmCustomFieldModels;
    @Expose
    public float customerScore;
    @Expose
    public int dealStatus;
    @Expose
    private String description;
    @Expose
    private String distance;
    @Expose
    public long fallAtComment;
    @Expose
    public int fallAtCommentDays;
    @Expose
    public long fallAtDeal;
    @Expose
    public int fallAtDealDays;
    @Expose
    private String fax;
    @Expose
    public long followupAt;
    @Expose
    private long id;
    @Expose
    public int isForbiddenModify;
    @Expose
    private int level;
    @Expose
    private String name;
    @Expose
    public List<CommonFileModel> newAttachments;
    @Expose
    private double openSeaScore;
    @Expose
    private double openSeaStar;
    @Expose
    private long openseaId;
    /**
     * Starts as an empty list; setOperations replaces the reference rather than copying into it.
     */
    @Expose
    private List<String> operations = new ArrayList<>();
    /**
     * Starts as an empty list that setContact refills in place, so references returned by
     * getContact stay tied to this model.
     */
    @Expose
    private List<ContactModel> contacts = new ArrayList<>();
    @Expose
    private UserMeta ownerInfo;
    @Expose
    private String phone;
    @Expose
    private String place;
    @Expose
    private PoiData poiData;
    @Expose
    private String qq;
    @Expose
    private int source;
    @Expose
    private int status;
    @Expose
    public long updatedAt;
    @Expose
    private String url;
    @Expose
    private String weChat;
    @Expose
    private String zipcode;

    /**
     * A null model gives an AssociateData with no fields set; otherwise id 42 becomes the string
     * "42", the name becomes the title, and meta holds the exposed fields as JSON.
     */
    public static AssociateData convertAssociate(CustomerModel cm) {
        AssociateData dt = new AssociateData();
        if (cm != null) {
            dt.id = String.valueOf(cm.id);
            dt.title = cm.name;
            // The builder skips fields without @Expose, so only annotated instance fields reach
            // meta.
            dt.meta = Convert.createGson(new GsonBuilder().excludeFieldsWithoutExposeAnnotation()).toJson(cm);
        }
        return dt;
    }

    /**
     * One model per entry, in input order; a null list gives an empty list. It cannot share the
     * name convertAssociate with the List<CustomerModel> overload because both parameters erase to
     * List.
     */
    public static List<CustomerModel> convertAssociate2(List<AssociateData> dts) {
        List<CustomerModel> cms = new ArrayList<>();
        if (dts != null) {
            for (AssociateData data : dts) {
                cms.add(convertAssociate(data));
            }
        }
        return cms;
    }

    public String getAddress() {
        return address;
    }

    public int getCategory() {
        return category;
    }

    /**
     * Returns the live list, so changes made through it change this model.
     */
    public List<ContactModel> getContact() {
        return contacts;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public ArrayList<CrmCustomFieldModel> getCrmCustomFieldModels() {
        return crmCustomFieldModels;
    }

    public String getDescription() {
        return description;
    }

    public String getDistance() {
        return distance;
    }

    public String getFax() {
        return fax;
    }

    public long getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public double getOpenSeaStar() {
        return openSeaStar;
    }

    public double getOpennSeaScore() {
        return openSeaScore;
    }

    public long getOpenseaId() {
        return openseaId;
    }

    public List<String> getOperations() {
        return operations;
    }

    public UserMeta getOwnerInfo() {
        return ownerInfo;
    }

    public String getPhone() {
        return phone;
    }

    public String getPlace() {
        return place;
    }

    public PoiData getPoiData() {
        return poiData;
    }

    public String getQq() {
        return qq;
    }

    public int getSource() {
        return source;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getWeChat() {
        return weChat;
    }

    public String getZipcode() {
        return zipcode;
    }

    /**
     * Index letter of the name: the upper-cased first letter of its pinyin, or "#".
     */
    public String getSortLetters() {
        // A null or empty name skips the pinyin conversion and ends up as "#".
        String pinyin = TextUtils.isEmpty(name) ? "" : PinyinUtils.toPinyin(name);
        String letter = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();
        // Only a plain A–Z first letter is kept; a pinyin that starts with "3" gives "3", which
        // fails the pattern and returns "#".
        return letter.matches("[A-Z]") ? letter : "#";
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Copies the entries into the existing list instead of keeping the caller's list; the argument
     * must not be null because addAll reads it.
     */
    public void setContact(List<ContactModel> contact) {
        this.contacts.clear();
        this.contacts.addAll(contact);
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public void setCrmCustomFieldModels(ArrayList<CrmCustomFieldModel> crmCustomFieldModels) {
        this.crmCustomFieldModels = crmCustomFieldModels;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenSeaScore(double openSeaScore) {
        this.openSeaScore = openSeaScore;
    }

    public void setOpenSeaStar(double openSeaStar) {
        this.openSeaStar = openSeaStar;
    }

    public void setOpenseaId(long openseaId) {
        this.openseaId = openseaId;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getOperations.
     */
    public void setOperations(List<String> operations) {
        this.operations = operations;
    }

    public void setOwnerInfo(UserMeta ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setPoiData(PoiData poiData) {
        this.poiData = poiData;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    /**
     * A null argument gives a fresh, empty model. Otherwise meta, when present, is parsed into the
     * result, and id and name are then always taken from the AssociateData. With a null meta, only
     * those two fields are set.
     */
    public static CustomerModel convertAssociate(AssociateData data) {
        CustomerModel res = new CustomerModel();
        if (data == null) {
            return res;
        }
        String json = data.meta;
        if (json != null) {
            res = Convert.fromJson(json, CustomerModel.class);
        }
        res.id = StringUtils.toLong(data.id);
        res.name = data.title;
        return res;
    }

    /**
     * One AssociateData per model, in order; a null list gives an empty list.
     */
    public static List<AssociateData> convertAssociate(List<CustomerModel> cms) {
        List<AssociateData> dts = new ArrayList<>();
        if (cms != null) {
            for (CustomerModel cm : cms) {
                dts.add(convertAssociate(cm));
            }
        }
        return dts;
    }
}
