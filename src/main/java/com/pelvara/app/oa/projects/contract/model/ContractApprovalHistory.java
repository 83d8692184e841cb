/*
 * Holds one approval record whose integer result code drives every display getter: the
 * person-label prefix, the drawable id, the remark prefix and the result text. Instances are
 * filled by ContractApprovalHistoryTypeAdapter, which maps the JSON keys onto these public fields,
 * and they are nested in ContractModel.reviews. Each getter is a pure lookup on the current field
 * values, so it can be called in any order.
 */
package com.pelvara.app.oa.projects.contract.model;

import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class ContractApprovalHistory implements Serializable {
    public long owner;
    public long startTime;
    public String remark;
    /**
     * Each getter below switches on this code. Values 0 through 7 have mappings, and any other
     * value falls through to each getter's default.
     */
    public int result;
    public ApprovalHistoryDiffModel diff;
    public UserMeta ownerInfo;

    /**
     * The local starts with the default prefix, which codes 3 and 4 keep because their cases only
     * break. Code 1 yields an empty string, while codes outside 0–7 return null. For example,
     * result 9 gives null rather than the default.
     */
    public String getOwner() {
        String owner = "经办人：";
        switch (result) {
            case 0:
                owner = "创建人：";
                break;
            case 1:
                owner = "";
                break;
            case 2:
            case 7:
                owner = "提交人：";
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                owner = "撤回人：";
                break;
            case 6:
                owner = "作废人：";
                break;
            default:
                owner = null;
                break;
        }
        return owner;
    }

    /**
     * Returns 0 when result has no mapping, so callers must treat 0 as "no icon". Codes 4 and 6
     * resolve to the same drawable.
     */
    public int getResId() {
        int resId = 0;
        switch (result) {
            case 0:
            case 1:
            case 2:
            case 7:
                resId = R.drawable.contract_approval_history_draft_icon;
                break;
            case 3:
                resId = R.drawable.contract_approval_history_tg_icon;
                break;
            case 4:
                resId = R.drawable.contract_approval_history_bh_icon;
                break;
            case 5:
                resId = R.drawable.contract_approval_history_retract_icon;
                break;
            case 6:
                resId = R.drawable.contract_approval_history_bh_icon;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * A null or empty remark yields null whatever the result. Only codes 3, 4 and 6 add a prefix,
     * so result 5 with remark "x" returns just "x".
     */
    public String getRemark() {
        if (TextUtils.isEmpty(remark)) {
            return null;
        }
        String remarkPrefix = "";
        switch (result) {
            case 3:
                remarkPrefix = "备注:";
                break;
            case 4:
                remarkPrefix = "原因:";
                break;
            case 6:
                remarkPrefix = "理由:";
                break;
        }
        return remarkPrefix+remark;
    }

    /**
     * The local variable shadows the field, which is why the switch must read this.result.
     * Unmapped codes return null.
     */
    public String getResult() {
        String result = null;
        switch (this.result) {
            case 0:
                result = "未提交";
                break;
            case 1:
                result = "未处理";
                break;
            case 2:
                result = "提交";
                break;
            case 3:
                result = "已通过";
                break;
            case 4:
                result = "驳回";
                break;
            case 5:
                result = "已撤回";
                break;
            case 6:
                result = "作废";
                break;
            case 7:
                result = "提交修改申请";
                break;
            default:
                break;
        }
        return result;
    }

}
