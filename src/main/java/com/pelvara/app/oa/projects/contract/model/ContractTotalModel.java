/*
 * Serializable holder of one contract summary: three int counts and seven amounts kept as Strings,
 * set and read through plain accessors. Nothing here computes, converts or validates the values;
 * they are stored exactly as given.
 */
package com.pelvara.app.oa.projects.contract.model;

import java.io.Serializable;

public class ContractTotalModel implements Serializable {

    /**
     * Amounts are text, so callers must parse them before any arithmetic, and an unset amount is
     * null rather than a numeric zero.
     */
    private String amount;


    /**
     * Counts are primitive ints, so a summary whose count was never set reports 0 rather than
     * null.
     */
    private int contractCount;

    private String contractPaying;

    private String contractReceving;

    private int invoiceCount;

    private String invoicePay;

    private String invoiceReceivable;

    /**
     * Setters store counts as given, so a negative value passes through unchanged.
     */
    private int payRecordCount;

    private String specPay;

    private String specReceivable;


    public String getAmount() {
        return amount;
    }



    public int getContractCount() {
        return contractCount;
    }

    public String getContractPaying() {
        return contractPaying;
    }

    public String getContractReceving() {
        return contractReceving;
    }

    public int getInvoiceCount() {
        return invoiceCount;
    }

    public String getInvoicePay() {
        return invoicePay;
    }

    public String getInvoiceReceivable() {
        return invoiceReceivable;
    }

    public int getPayRecordCount() {
        return payRecordCount;
    }

    public String getSpecPay() {
        return specPay;
    }

    public String getSpecReceivable() {
        return specReceivable;
    }

    /**
     * The string reference is stored as given, so null and an empty string stay distinct.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }


    public void setContractCount(int contractCount) {
        this.contractCount = contractCount;
    }

    public void setContractPaying(String contractPaying) {
        this.contractPaying = contractPaying;
    }

    public void setContractReceving(String contractReceving) {
        this.contractReceving = contractReceving;
    }

    public void setInvoiceCount(int invoiceCount) {
        this.invoiceCount = invoiceCount;
    }

    public void setInvoicePay(String invoicePay) {
        this.invoicePay = invoicePay;
    }

    public void setInvoiceReceivable(String invoiceReceivable) {
        this.invoiceReceivable = invoiceReceivable;
    }

    public void setPayRecordCount(int payRecordCount) {
        this.payRecordCount = payRecordCount;
    }

    public void setSpecPay(String specPay) {
        this.specPay = specPay;
    }

    public void setSpecReceivable(String specReceivable) {
        this.specReceivable = specReceivable;
    }
}
