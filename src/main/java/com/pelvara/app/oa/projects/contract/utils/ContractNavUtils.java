/*
 * Static entry points that each open a detail screen for an id. Only the contract screen gets
 * extra arguments: the permission and a contract type derived from the order type.
 */
package com.pelvara.app.oa.projects.contract.utils;

import android.content.Context;

import com.pelvara.app.oa.projects.contract.ContractDetailActivity;
import com.pelvara.app.oa.projects.contract.InvoiceDetailActivity;
import com.pelvara.app.oa.projects.contract.RecordDetailActivity;

public class ContractNavUtils {
    //打开合同
    public static void openContractDetail(Context context, String id, int permission, int orderType) {
        // ContractUtils.getContractType maps order types 1, 2, 5 and 8 to contract type 1 and any
        // other value to 2, so orderType 3 starts the screen with type 2.
        ContractDetailActivity.startAction(context, id, permission, ContractUtils.getContractType(orderType));
    }

    //打开发票
    public static void openInvoiceDetail(Context context, String id) {
        InvoiceDetailActivity.startAction(context, id);
    }

    //打开应收应付
    public static void openRecordDetail(Context context, String id) {
        RecordDetailActivity.startAction(context, id);
    }

}
