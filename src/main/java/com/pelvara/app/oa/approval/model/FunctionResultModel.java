/*
 * Holds the result of a formula calculation as a decimal result plus its expression text. It is
 * built either directly from a BigDecimal or from a parsed map in which "result" is a numeric
 * string. getResult reports zero whenever no result has been set.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

public class FunctionResultModel implements Serializable {

    @Expose private String exp = "";
    @Expose private BigDecimal result;

    public FunctionResultModel(BigDecimal result) {
        this.result = result;
    }

    @SuppressWarnings("unused")
    public FunctionResultModel(Map dataMap) {
        if (dataMap.containsKey("result")) {
            try {
                // The value must be a String for the cast. Trimming accepts padded text such as "
                // 12.50 ", which becomes 12.50. Non-numeric text falls back to 0 and the parse
                // message is logged.
                result = new BigDecimal(((String) (dataMap.get("result"))).trim());
            } catch (NumberFormatException e) {
                result = new BigDecimal("0");
                PelvaraLog.error(FunctionResultModel.class, e.getMessage());
            }
        }

        // If the key is present but its value is null, exp becomes null and replaces the ""
        // default.
        if (dataMap.containsKey("exp")) {
            exp = (String) dataMap.get("exp");
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        FunctionResultModel that = (FunctionResultModel) obj;

        if (exp != null && !exp.equals(that.exp)) return false;
        // True when both results are null or equal under BigDecimal.equals, which also compares
        // scale, so 1.0 and 1.00 count as different.
        return !(result != null ? !result.equals(that.result) : that.result != null);
    }

    public String getExp() {
        return exp;
    }

    public BigDecimal getResult() {
        // A missing result, such as one from a map without "result", is reported as
        // BigDecimal.ZERO rather than null.
        return null == result ? BigDecimal.ZERO : result;
    }

    public FunctionResultModel setExp(String exp) {
        this.exp = exp;
        return this;
    }

    public FunctionResultModel setResult(BigDecimal result) {
        this.result = result;
        return this;
    }
}
