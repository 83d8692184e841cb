/*
 * Holds one trace record in plain fields: configured start, end, first and last times and first
 * and last places, the record id, the creator id and creator details, a trace date, and start and
 * end places. Every field is private and reached through a getter and setter pair, with no checks
 * or derived values.
 */
package com.pelvara.app.oa.outdoor.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;

/**
 * As a Serializable, the object is written whole, including createdByIdInfo. When that field is
 * non-null, this works only if UserMeta is itself Serializable; otherwise writing throws
 * NotSerializableException.
 */
public class FieldInfo implements Serializable {
    /**
     * The long time fields stay 0 when never set, so a 0 cannot be told apart from a missing
     * value.
     */
    private long configStartTime;
    private long configEndTime;
    private long configFirstTime;
    private long configLastTime;
    private String configFirstPlace;
    private String configLastPlace;

    private long id;
    private long createdById;
    /**
     * Stays null until setCreatedByIdInfo is called, so callers of getCreatedByIdInfo must allow
     * for null.
     */
    private UserMeta createdByIdInfo;

    /**
     * traceDate and the place strings are kept exactly as given, with no parsing or validation.
     */
    private String traceDate;
    private String startPlace;
    private String endPlace;

    public long getConfigStartTime() {
        return configStartTime;
    }

    public String getConfigFirstPlace() {
        return configFirstPlace;
    }

    public String getConfigLastPlace() {
        return configLastPlace;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public long getConfigFirstTime() {
        return configFirstTime;
    }

    public long getConfigEndTime() {
        return configEndTime;
    }

    public long getConfigLastTime() {
        return configLastTime;
    }

    public long getId() {
        return id;
    }

    public long getCreatedById() {
        return createdById;
    }

    public UserMeta getCreatedByIdInfo() {
        return createdByIdInfo;
    }

    public String getTraceDate() {
        return traceDate;
    }

    public void setConfigStartTime(long configStartTime) {
        this.configStartTime = configStartTime;
    }

    public void setConfigFirstPlace(String configFirstPlace) {
        this.configFirstPlace = configFirstPlace;
    }

    public void setConfigLastPlace(String configLastPlace) {
        this.configLastPlace = configLastPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }

    public void setConfigFirstTime(long configFirstTime) {
        this.configFirstTime = configFirstTime;
    }

    public void setConfigEndTime(long configEndTime) {
        this.configEndTime = configEndTime;
    }

    public void setConfigLastTime(long configLastTime) {
        this.configLastTime = configLastTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCreatedById(long createdById) {
        this.createdById = createdById;
    }

    public void setCreatedByIdInfo(UserMeta createdByIdInfo) {
        this.createdByIdInfo = createdByIdInfo;
    }

    public void setTraceDate(String traceDate) {
        this.traceDate = traceDate;
    }
}
