/*
 * One page of work report data, read and written by WorkReportModelTypeAdapter under the same key
 * names as these fields.
 */
package com.pelvara.app.oa.workreport.Model;

import com.bin.david.form.annotation.ColumnType;
import com.bin.david.form.annotation.SmartColumn;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

@JsonSerializable
public class WorkReportModel implements Serializable {

    public int total;
    public int offset;
    public int limit;
    @SmartColumn(type = ColumnType.ArrayChild)
    public List<ProjectDetailBean> projectDetail;
}
