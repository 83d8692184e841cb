package com.pelvara.app.oa.projects.contract.dialog;

/**
 * Choices of the contract create menu: a receipt or payment contract, a receipt or payment
 * record, a receipt or payment invoice, or closing the menu.
 */
public interface OnCreateDialogListener {

    void onContractReceive();

    void onContractPayment();

    void onRecordReceive();

    void onRecordPayment();

    void onInvoiceReceive();

    void onInvoicePayment();

    void onClose();
}
