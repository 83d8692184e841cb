/*
 * Holds one stock record: amounts, batch, price and stock id kept as text, owner and editor
 * metadata, and timestamps as long values. Only available gets numeric handling: getAvailableDou
 * reads it as a double, and setAvailable writes it back rounded to two decimals, storing whole
 * values with no fraction. The only other setter is setType; every other field can only be read.
 */
package com.pelvara.app.oa.zcgl.model;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;

public class StoreEntity implements Serializable {


    /**
     * Amount, inAmount and total stay as raw text; nothing in this class parses them.
     */
    private String amount;
    private String available;
    private String batch;
    private String belongTo;
    private UserMeta belongToInfo;
    /**
     * A long here, while HistoryEntity holds createdAt as a String.
     */
    private long createdAt;
    private String createdById;
    private String id;
    private String inAmount;
    private String inRemark;
    private String itemInfoId;
    private TimeEntity objectId;
    private String outRemark;
    private String price;
    private String sn;
    private int status;
    private String tenantId;
    private String total;
    private int type;
    private long updatedAt;
    private String updatedById;
    private UserMeta updatedByInfo;
    private String version;

    public String getAmount() {
        return amount;
    }

    public String getAvailable() {
        return available;
    }

    /**
     * Null or empty text gives 0; any other text goes straight to Double.parseDouble, so text that
     * is not a number throws NumberFormatException.
     */
    public double getAvailableDou() {
        if (TextUtils.isEmpty(available)) {
            return 0;
        }
        return Double.parseDouble(available);
    }

    public String getBatch() {
        return batch;
    }

    public String getBelongTo() {
        return belongTo;
    }

    public UserMeta getBelongToInfo() {
        return belongToInfo;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getCreatedById() {
        return createdById;
    }

    public String getId() {
        return id;
    }

    public String getInAmount() {
        return inAmount;
    }

    public String getInRemark() {
        return inRemark;
    }

    public String getItemInfoId() {
        return itemInfoId;
    }

    public TimeEntity getObjectId() {
        return objectId;
    }

    public String getOutRemark() {
        return outRemark;
    }

    public String getPrice() {
        return price;
    }

    public String getSn() {
        return sn;
    }

    public int getStatus() {
        return status;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTotal() {
        return total;
    }

    public int getType() {
        return type;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getUpdatedById() {
        return updatedById;
    }

    public UserMeta getUpdatedByInfo() {
        return updatedByInfo;
    }

    public String getVersion() {
        return version;
    }

    // 整数值不保留小数部分
    public void setAvailable(Double available) {
        // The two-decimal text is parsed back. If its value is whole, the int form is
        // stored, so 3.0 becomes "3". Otherwise the two-decimal text is kept.
        String p = StringUtils.keepTwoDecimalPlaces(available != null ? available : 0d);
        // With a null argument the value formatted is 0, which is whole, so available becomes "0".
        Double d = Double.parseDouble(p);
        // The int is widened to double for this comparison, so values outside int range never
        // match and keep the two-decimal text.
        if (d == d.intValue()) {
            this.available = d.intValue()+"";
        } else {
            this.available = p;
        }
    }

    public void setType(int type) {
        this.type = type;
    }
}
