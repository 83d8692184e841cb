/*
 * Holds one entry of a contract's schedule, with money and percent kept as strings, a numeric
 * execute date and an optional nested origin entry. Its helpers build the date label, parse the
 * percent and make a field-by-field copy.
 */
package com.pelvara.app.oa.projects.contract.model;

import android.app.Activity;

import com.google.gson.annotations.Expose;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class ContractSpec implements Serializable {

    /**
     * A JSON object without a clientId key leaves this at -1, not 0.
     */
    public int clientId = -1;
    public String historyId;
    public String id;
    public int number; // 期

    public long executeDate;
    public String percent;
    public String amount;
    public String contractId;
    public String contractName; //合同名称
    public String received;
    public String receivables;
    public String payType;
    public String payTypeId;
    public String payTerms;

    public int order;
    public int type;

    @Expose
    public ContractSpec origin;

    /**
     * Returns an empty string when executeDate is 0. Otherwise it appends the payment title when
     * the type argument is 1 and the receive title for any other value. This parameter shadows the
     * type field.
     */
    public String getDateStr(Activity activity, int type) {
        if (executeDate == 0) return "";
        String title = activity.getString(type == 1 ? R.string.contract_payment_title : R.string.contract_receive_title);
        return ContractUtils.formatDate(executeDate) + title;
    }

    public double getPercent() {
        return StringUtils.toDouble(percent);
    }

    @Override
    public ContractSpec clone() {
        ContractSpec spec = new ContractSpec();
        spec.id = id;
        spec.executeDate = executeDate;
        spec.percent = percent;
        spec.amount = amount;
        spec.contractId = contractId;
        spec.contractName = contractName;
        spec.received = received ;
        spec.receivables = receivables;
        spec.payType = payType;
        spec.payTypeId = payTypeId;
        spec.payTerms = payTerms;
        spec.order = order;
        spec.type = type;
        return spec;
    }
}
