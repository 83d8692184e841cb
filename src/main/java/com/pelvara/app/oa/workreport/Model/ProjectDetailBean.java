/*
 * Holds one project and task row of the work report table. @SmartColumn picks the fields that
 * become columns, and the two ArrayChild lists attach UserWorkloadBean and WorkloadBean entries as
 * child columns.
 */
package com.pelvara.app.oa.workreport.Model;

import com.bin.david.form.annotation.ColumnType;
import com.bin.david.form.annotation.SmartColumn;

import java.io.Serializable;
import java.util.List;

public class ProjectDetailBean implements Serializable {
    public long projectId;
    /**
     * Fourteen numbered WorkloadBean slots with no column annotation, separate from the workload
     * list.
     */
    public WorkloadBean workloadBean0;
    public WorkloadBean workloadBean1;
    public WorkloadBean workloadBean2;
    public WorkloadBean workloadBean3;
    public WorkloadBean workloadBean4;
    public WorkloadBean workloadBean5;
    public WorkloadBean workloadBean6;
    public WorkloadBean workloadBean7;
    public WorkloadBean workloadBean8;
    public WorkloadBean workloadBean9;
    public WorkloadBean workloadBean10;
    public WorkloadBean workloadBean11;
    public WorkloadBean workloadBean12;
    public WorkloadBean workloadBean13;
    /**
     * Ids 1 and 2 place these columns before WorkloadBean's 3 and 4 and UserWorkloadBean's 5.
     */
    @SmartColumn(id = 1,name="项目名称")
    public String projectName;
    public long taskId;
    @SmartColumn(id = 2,name="任务名称")
    public String taskName;
    public String predictWorkload;
    public String confirmWorkload;
    @SmartColumn(type = ColumnType.ArrayChild)
    public List<UserWorkloadBean> userWorkload;
    @SmartColumn(type = ColumnType.ArrayChild)
    public List<WorkloadBean> workload;


}
