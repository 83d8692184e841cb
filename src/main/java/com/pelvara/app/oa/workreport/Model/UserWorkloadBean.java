/*
 * Carries one user's workload within a ProjectDetailBean. Getters and setters cover only userId,
 * userName and workload, so the fourteen numbered WorkloadBean slots are reached as public fields.
 */
package com.pelvara.app.oa.workreport.Model;

import com.bin.david.form.annotation.SmartColumn;

import java.io.Serializable;
import java.util.List;

public class UserWorkloadBean implements Serializable {
    public String userId;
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
     * Id 5 puts this column after the workload columns 3 and 4. Among the beans shown, only this
     * column sets autoCount.
     */
    @SmartColumn(id = 5,autoCount = true)
    public String userName;
    public List<WorkloadBean> workload;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<WorkloadBean> getWorkload() {
        return workload;
    }

    public void setWorkload(List<WorkloadBean> workload) {
        this.workload = workload;
    }
}
