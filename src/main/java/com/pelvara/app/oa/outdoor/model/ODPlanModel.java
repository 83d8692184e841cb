/*
 * Holds one outdoor-work plan on top of the shared schedule base and moves it between three forms:
 * a database row, JSON, and the AssociateData record used for linking. change2ContentValues writes
 * a few scalar columns plus the whole model as JSON under "object", and builder(Cursor) rebuilds
 * the model from that JSON column alone by going through builder(String). The convertAssociate
 * overloads wrap the model as id, title and JSON meta and unwrap it again, and their list forms
 * map element by element. builder(ODPlanModel) makes a field-by-field copy, and compare orders
 * plans by start time.
 */
package com.pelvara.app.oa.outdoor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.outdoor.moudle.plan.rebuild.ISchedule;
import com.pelvara.lib.sdk.convert.Convert;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外勤计划 model.
 */

public class ODPlanModel extends ISchedule<ODPlanModel> {

    private static final long serialVersionUID = 8956807693232486887L;
    private String coordinate;      //精确坐标

    /**
     * isNomal, isFinished and isOverdue each test one of these three codes, so any other value
     * makes all three false.
     */
    private int status;            //状态：0-未完成, 1-完成，2-过期

    private String province;        //省
    private String city;            //市
    private String district;        //区（县）
    private String place;

    private String poi;
    /**
     * Starts at 1 on a newly constructed model, and builder(ODPlanModel) carries the source's
     * value over.
     */
    private int mapServiceVendor = 1;// 地图供应商

    private List<Long> owner;// 参与人
    private List<UserMeta> ownerInfo;// 参与人信息

    public boolean isNomal() {
        return getStatus() == 0;
    }

    public boolean isFinished() {
        return status == 1;
    }

    public boolean isOverdue() {
        return getStatus() == 2;
    }

    /**
     * 表数据库列名.
     */
    public static final String COLUMN_PLANID = "id";      //id
    public static final String COLUMN_CREATEDAT = "createdAt";  //创建时间
    public static final String COLUMN_STARTAT = "startAt";      //開始时间

    /**
     * Only the "object" column is read back by builder(Cursor), so a field reaches a rebuilt model
     * only if Convert.toJson writes it; the other columns hold copies of the schedule times and
     * alert state beside the JSON.
     */
    public ContentValues change2ContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_PLANID, getId());
        contentValues.put("alert", getAlert());
        contentValues.put("noticedAt", getNoticedAt());
        contentValues.put("noticed", getNoticed());
        contentValues.put(COLUMN_CREATEDAT, getCreatedAt());
        contentValues.put(COLUMN_STARTAT, getStartAt());
        contentValues.put("endAt", getEndAt());
        String json = Convert.toJson(this);
        contentValues.put("object", json);
        return contentValues;
    }

    @Override
    public int compare(ODPlanModel o1, ODPlanModel o2) {
        // Ties on start time fall back to creation time. Starts 1000 and 1000 with creations 5 and
        // 9 give a negative result, so o1 sorts first; starts 2000 and 1000 give a positive result
        // whatever the creation times.
        if (o1.getStartAt() == o2.getStartAt()) {
            return Long.valueOf(o1.getCreatedAt()).compareTo(o2.getCreatedAt());
        } else {
            return Long.valueOf(o1.getStartAt()).compareTo(o2.getStartAt());
        }
    }

    public static AssociateData convertAssociate(ODPlanModel data) {
        AssociateData associateData = new AssociateData();
        associateData.id = String.valueOf(data.getId());
        associateData.title = data.getTitle();
        associateData.meta = Convert.toJson(data);
        return associateData;
    }

    public static ODPlanModel convertAssociate(AssociateData data) {
        ODPlanModel planModel = new ODPlanModel();
        // A null record gives an empty model rather than null.
        if (data == null) {
            return planModel;
        }

        String json = data.meta;
        if (json != null) {
            planModel = Convert.fromJson(json, ODPlanModel.class);
        }
        // id and title are set from the record after parsing, so they override whatever the meta
        // JSON held and also fill in those fields when meta is null.
        planModel.setId(data.id);
        planModel.setTitle(data.title);
        return planModel;
    }

    public static List<AssociateData> convertAssociate(List<ODPlanModel> dataList) {
        List<AssociateData> converted = new ArrayList<>();
        // A null list gives an empty list, and elements map in order.
        if (dataList != null) {
            for (ODPlanModel data : dataList) {
                converted.add(convertAssociate(data));
            }
        }
        return converted;
    }

    public static List<ODPlanModel> convertAssociate2(List<AssociateData> dataList) {
        List<ODPlanModel> converted = new ArrayList<>();
        if (dataList != null) {
            for (AssociateData data : dataList) {
                converted.add(convertAssociate(data));
            }
        }
        return converted;
    }

    public static ODPlanModel builder(Cursor cursor) {
        // A null or closed cursor yields null. Otherwise only the "object" column of the current
        // row is used, so the cursor must already be positioned on a row.
        if (null != cursor && !cursor.isClosed()) {
            String objString = cursor.getString(cursor.getColumnIndex("object"));
            return builder(objString);
        }
        return null;
    }

    public static ODPlanModel builder(JSONObject object) {
        // Unlike builder(String), a null object gives an empty model, not null.
        if (null == object) {
            return new ODPlanModel();
        }
        return builder(object.toString());
    }

    public static ODPlanModel builder(String objString) {
        // Null or empty text gives null instead of a parsed model.
        if (TextUtils.isEmpty(objString)) {
            return null;
        }
        return Convert.fromJson(objString, ODPlanModel.class);
    }

    public static List<ODPlanModel> builder(JSONArray array) {
        List<ODPlanModel> models = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // An element that getJSONObject rejects is logged and skipped, so the result can be
            // shorter than the array and its indexes then no longer match the array's.
            try {
                models.add(builder(array.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return models;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getProvince() {
        return province;
    }

    public String getPlace() {
        return place;
    }

    public String getPoi() {
        return poi;
    }

    public int getMapServiceVendor() {
        return mapServiceVendor;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public void setMapServiceVendor(int mapServiceVendor) {
        this.mapServiceVendor = mapServiceVendor;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public static ODPlanModel builder(ODPlanModel data) {
        // Null input gives null. Base-class fields are copied through their setters and this
        // class's fields directly; the owner and ownerInfo lists are assigned, not copied, so the
        // copy and the source share the same list objects.
        if (null == data) return null;
        ODPlanModel model = new ODPlanModel();
        model.setId(data.getId());
        model.setTitle(data.getTitle());
        model.setTenantId(data.getTenantId());
        model.setCreatedAt(data.getCreatedAt());
        model.setCreatedById(data.getCreatedById());
        model.setCreatedByIdInfo(data.getCreatedByIdInfo());
        model.setUpdatedAt(data.getUpdatedAt());
        model.setUpdatedById(data.getUpdatedById());
        model.setUpdatedByIdInfo(data.getUpdatedByIdInfo());
        model.setOwnerId(data.getOwnerId());
        model.setOwnerIdInfo(data.getOwnerIdInfo());
        model.setContent(data.getContent());
        model.setStartAt(data.getStartAt());
        model.setEndAt(data.getEndAt());
        model.setAlertTime(data.getAlertTime());
        model.setAlert(data.getAlert());
        model.setCustomerId(data.getCustomerId());
        model.setAssociateCustomer(data.getAssociateCustomer());
        model.setRelate(data.getRelate());
        model.setNow(data.getNow());

        model.coordinate = data.coordinate;
        model.status = data.status;
        model.province = data.province;
        model.city = data.city;
        model.district = data.district;
        model.place = data.place;
        model.poi = data.poi;
        model.mapServiceVendor = data.mapServiceVendor;

        model.owner = data.owner;
        model.ownerInfo = data.ownerInfo;
        return model;
    }

    public List<Long> getOwner() {
        return owner;
    }

    public List<UserMeta> getOwnerInfo() {
        return ownerInfo;
    }

    public void setOwner(List<Long> owner) {
        this.owner = owner;
    }

    public void setOwnerInfo(List<UserMeta> ownerInfo) {
        this.ownerInfo = ownerInfo;
    }
}
