/*
 * Holds a field-work submission (times, location, report targets, tags, files, offsets) and moves
 * it in and out of a database row. change2ContentValues puts userId, startAt, endAt and outdoorTag
 * into their own columns and the whole model as JSON into "object". builder rebuilds the model
 * from that JSON column alone, so the separate columns are never read back here.
 */
package com.pelvara.app.oa.outdoor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicCreateModel;
import com.pelvara.lib.sdk.convert.Convert;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;
import com.lanritor.gson.JsonSerializable;

import java.util.List;

/**
 * 外勤提交体
 */
@JsonSerializable
public class CreateOutdoorModel extends BasicCreateModel {
    public String userId;

    public String startAt; //开始时间
    public String endAt;   //结束时间

    public int outdoorTag;
    // 位置信息字段
    public String coordinate;
    public String leaveCoordinate;
    public String province;
    public String city;
    public String district;
    public String place;
    public String leavePlace;
    public String poi;
    /**
     * Defaults to "1". CreateOutdoorModelTypeAdapter starts from a new instance, so this default
     * survives JSON that lacks the key.
     */
    public String mapServiceVendor = String.valueOf(1);
    // 汇报人相关字段
    public List<Long> reportToIds;
    public String receiptRequired;
    public String rootStatus;
    public String allowRoot;

    public List<LabelModel> tagList;

    public List<CommonFileModel> mAttachFiles;
    public List<LocalFileWrapper> mPictures;
    public List<String> picUrls;
    public List<ODOffsetInfo> offsets;

    public String uuid;

    public int leaveException;
    public String leaveExceptionDistance;

    /**
     * Returns null for a null or closed cursor. The cursor must already sit on a row, and only the
     * "object" column is read.
     */
    public static CreateOutdoorModel builder(Cursor cursor){
        if (cursor != null && !cursor.isClosed()) {
            String objJson = cursor.getString(cursor.getColumnIndex("object"));
            return Convert.fromJson(objJson, CreateOutdoorModel.class);
        }
        return null;
    }

    /**
     * model must be non-null. Every field, including the four copied to their own columns, also
     * lands in the JSON under "object".
     */
    public static ContentValues change2ContentValues(CreateOutdoorModel model){
        ContentValues values = new ContentValues();
        values.put("userId", model.userId);
        values.put("startAt", model.startAt);
        values.put("endAt", model.endAt);
        values.put("outdoorTag", model.outdoorTag);
        values.put("object", Convert.toJson(model));
        return values;
    }

}
