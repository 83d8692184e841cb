package com.pelvara.oa.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * A category of an approval or expense claim ("categories" of the detail), filled by Gson: id,
 * name, type, version, its amount (text) and its fields or expense items (children).
 */
public class ReimburseCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String type;
    private String version;
    private String amount;
    private ArrayList<ReimburseChildren> children = new ArrayList<ReimburseChildren>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /** Never null. */
    public ArrayList<ReimburseChildren> getChildren() {
        if (children == null) {
            children = new ArrayList<ReimburseChildren>();
        }
        return children;
    }

    public void setChildren(ArrayList<ReimburseChildren> children) {
        this.children = children;
    }

    /** Sets amount to the sum of the children's amounts (non-numeric or empty ones count 0). */
    public void calAmount() {
        BigDecimal total = BigDecimal.ZERO;
        for (ReimburseChildren child : getChildren()) {
            if (child == null || TextUtils.isEmpty(child.amount)) {
                continue;
            }
            try {
                total = total.add(new BigDecimal(child.amount.trim()));
            } catch (NumberFormatException e) {
                // not a number: counts 0
            }
        }
        amount = total.toPlainString();
    }
}
