/*
 * One workload entry with its dates as strings. Ids 3 and 4 make regular and overtime columns
 * titled 正常 and 加班.
 */
package com.pelvara.app.oa.workreport.Model;

import com.bin.david.form.annotation.SmartColumn;

import java.io.Serializable;

public class WorkloadBean implements Serializable {
    public String startDate;
    public String endDate;
    @SmartColumn(id = 3,name = "正常")
    public String regular;
    @SmartColumn(id = 4,name = "加班")
    public String overtime;
}
