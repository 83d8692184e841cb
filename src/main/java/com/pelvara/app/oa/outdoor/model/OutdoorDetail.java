/*
 * Carries one outdoor record's detail, adding time, place, coordinate and exception fields to the
 * shared detail base, and converts it to and from the AssociateData record used for linking.
 * Conversion stores id and title directly and the whole object as JSON meta. The reverse parses
 * meta and then restores id and title from the record, and the list forms map element by element.
 */
package com.pelvara.app.oa.outdoor.model;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.lib.sdk.convert.Convert;
import com.lanritor.gson.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * 外勤详情.
 */

@JsonSerializable
public class OutdoorDetail extends BasicDetailModel {
    public String startToEnd;//开始到结束时间
    public String place;//地点
    public String coordinate;//地点坐标
    public int outdoorType;
    public long endAt; //结束时间
    public long startAt; //开始时间

    public int rootStatus; //根用户状态
    public int leaveException;//走出原因
    public String leaveExceptionDistance;//偏离范围
    public String mapServiceVendor;// 地图供应商
    public String uuid;//唯一id
    public String poi;

    public String leavePlace;
    public String leaveCoordinate;
    public boolean deviceAvailable = true;

    public static AssociateData convertAssociate(OutdoorDetail data) {
        AssociateData associateData = new AssociateData();
        associateData.id = String.valueOf(data.id);
        associateData.title = data.title;
        associateData.meta = Convert.toJson(data);
        return associateData;
    }

    public static OutdoorDetail convertAssociate(AssociateData data) {
        OutdoorDetail bean = new OutdoorDetail();
        // A null record gives an empty detail rather than null.
        if (data == null) {
            return bean;
        }

        String json = data.meta;
        if (json != null) {
            bean = Convert.fromJson(json, OutdoorDetail.class);
        }
        // id and title come from the record after parsing, which overrides the values inside meta
        // and fills them in when meta is null.
        bean.id = data.id;
        bean.title = data.title;
        return bean;
    }

    public static List<AssociateData> convertAssociate(List<OutdoorDetail> dataList) {
        List<AssociateData> converted = new ArrayList<>();
        // A null list gives an empty list.
        if (dataList != null) {
            for (OutdoorDetail data : dataList) {
                converted.add(convertAssociate(data));
            }
        }
        return converted;
    }

    public static List<OutdoorDetail> convertAssociate2(List<AssociateData> dataList) {
        List<OutdoorDetail> converted = new ArrayList<>();
        // A null list likewise gives an empty list, not null.
        if (dataList != null) {
            for (AssociateData data : dataList) {
                converted.add(convertAssociate(data));
            }
        }
        return converted;
    }
}
