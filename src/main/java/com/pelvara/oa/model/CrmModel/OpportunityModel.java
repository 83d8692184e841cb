/*
 * Holds one sales opportunity: its customer, expected amount and time, level, progress,
 * percentage, description and audit fields. Fields are private with getters and setters, and Gson
 * fills them from JSON keys matching their names. The level and progress codes sit next to
 * readable levelName and progressName strings, which are separate fields that no setter keeps in
 * step.
 */
package com.pelvara.oa.model.CrmModel;

import com.google.gson.annotations.SerializedName;

public class OpportunityModel extends CrmModel {

    /**
     * The key names equal the field names, so these annotations only fix the JSON keys against
     * renames. Gson works on the private fields directly.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;
    @SerializedName("customerId")
    private long customerId;
    @SerializedName("expectedAmount")
    private double expectedAmount;
    @SerializedName("expectedTime")
    private long expectedTime;

    @SerializedName("level")
    private int level;
    @SerializedName("description")
    private String description;

    /**
     * Progress and percentage are both ints, but nothing here ties one to the other, so setting
     * progress leaves percentage as it was.
     */
    @SerializedName("progress")
    private int progress;

    @SerializedName("createDate")
    private long createDate;
    @SerializedName("updateDate")
    private long updateDate;
    @SerializedName("createBy")
    private long createBy;

    /**
     * Changes only through JSON or setLevelName; calling setLevel does not update it.
     */
    @SerializedName("levelName")
    private String levelName;

    @SerializedName("progressName")
    private String progressName;

    @SerializedName("percentage")
    private int percentage;

    /**
     * Public, unannotated and without accessors: Gson still maps it under the key changesType, and
     * callers read or write it directly.
     */
    public int changesType;

    public void setName(String name) {
        this.name = name;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setExpectedAmount(double expectedAmount) {
        this.expectedAmount = expectedAmount;
    }

    public void setExpectedTime(long expectedTime) {
        this.expectedTime = expectedTime;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public void setCreateBy(long createBy) {
        this.createBy = createBy;
    }

    public String getName() {
        return name;
    }

    public long getCustomerId() {
        return customerId;
    }

    public double getExpectedAmount() {
        return expectedAmount;
    }

    public long getExpectedTime() {
        return expectedTime;
    }

    public int getLevel() {
        return level;
    }

    public String getDescription() {
        return description;
    }

    public int getProgress() {
        return progress;
    }

    public long getId() {
        return id;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public long getCreateBy() {
        return createBy;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getProgressName() {
        return progressName;
    }

    public void setProgressName(String progressName) {
        this.progressName = progressName;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public int getPercentage() {
        return percentage;
    }
}
