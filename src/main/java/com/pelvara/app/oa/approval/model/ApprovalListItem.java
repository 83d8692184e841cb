/*
 * Serializable row of an approval list, with public fields for JSON mapping and chainable setters.
 * Static conversions turn items into AssociateData and back, carrying the whole item as JSON text
 * in the meta field. Equality and hash code rest on id alone, and the current review node is found
 * by scanning reviews in order.
 */
package com.pelvara.app.oa.approval.model;

import android.text.TextUtils;

import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.lib.sdk.convert.Convert;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 审批流列表 item
 */
@JsonSerializable
public class ApprovalListItem implements Serializable {
    private static final long serialVersionUID = 5850196020594428210L;

    /**
     * Codes for listType: 0 to 3 are current lists and 4 to 7 the matching history lists, each
     * history code being its current code plus 4, e.g. TO_ME 2 becomes 6.
     */
    public static final int LIST_TYPE_CURRENT_ALL = 0;
    public static final int LIST_TYPE_CURRENT_TO_ME = 2;
    public static final int LIST_TYPE_CURRENT_MY_APPROVAL = 1;
    public static final int LIST_TYPE_CURRENT_NOTIFY_ME = 3;
    public static final int LIST_TYPE_HISTORY_ALL = 4;
    public static final int LIST_TYPE_HISTORY_TO_ME = 6;
    public static final int LIST_TYPE_HISTORY_MY_APPROVAL = 5;
    public static final int LIST_TYPE_HISTORY_NOTIFY_ME = 7;

    public String id;                // 实例id
    public String type;             // 审批类型
    public long lastUpdateTime;
    public String title;            // 标题
    public UserMeta ownerInfo;      // 申请人
    public String number;           // 申请编号
    public int status;              // 流程状态
    public int listType;            // 列表类型 (0:当前审批:全部, 1:当前审批:我审批的，2:当前审批:待我审批的，3:当前审批：抄送给我的。
    public int bePushed;
    public List<UserMeta> realOperatorListInfo;
    public Map<String, List<String>> mrMap;

    public ArrayList<History> reviews; // 审批节点
    public long startTime;//开始时间
    public List<UserMeta> approvalListInfo;
    public boolean dealingMark;
    public Meta meta;
    public UserMeta approverInfo;
    public Map<String, Object> persistOwner;

    public ApprovalListItem setId(String id) {
        this.id = id;
        return this;
    }

    public ApprovalListItem setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        return this;
    }

    public ApprovalListItem setListType(int listType) {
        this.listType = listType;
        return this;
    }

    public ApprovalListItem setNumber(String number) {
        this.number = number;
        return this;
    }

    public ApprovalListItem setOwnerInfo(UserMeta ownerInfo) {
        this.ownerInfo = ownerInfo;
        return this;
    }

    public ApprovalListItem setStatus(int status) {
        this.status = status;
        return this;
    }

    public ApprovalListItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public ApprovalListItem setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * Has its own name because an overload taking List<AssociateData> would share the erasure of
     * convertAssociate(List<ApprovalListItem>) and not compile; a null list yields an empty list.
     */
    public static List<ApprovalListItem> convertAssociate2(List<AssociateData> list) {
        ArrayList<ApprovalListItem> results = new ArrayList<>();
        if (list != null) {
            for (AssociateData item : list) {
                results.add(convertAssociate(item));
            }
        }
        return results;
    }

    public static ApprovalListItem convertAssociate(AssociateData item) {
        ApprovalListItem approval = new ApprovalListItem();
        if (null == item) {
            return approval;
        }
        // When meta is set, the blank item is replaced by one parsed from that JSON, and the id,
        // type and title lines below then overwrite whatever the parse gave.
        if (item.meta != null) {
            approval = Convert.fromJson(item.meta, ApprovalListItem.class);
        }
        approval.id = item.id;
        approval.type = item.type;
        approval.title = item.title;
        return approval;
    }

    public static List<AssociateData> convertAssociate(List<ApprovalListItem> list) {
        ArrayList<AssociateData> approvals = new ArrayList<>();
        if (list != null) {
            for (ApprovalListItem item : list) {
                approvals.add(convertAssociate(item));
            }
        }
        return approvals;
    }

    /**
     * item and its title must be non-null, since both are dereferenced; a null id instead becomes
     * the text "null" through String.valueOf.
     */
    public static AssociateData convertAssociate(ApprovalListItem item) {
        AssociateData approval = new AssociateData();
        approval.id = String.valueOf(item.id);
        // strip highlight tags from the title
        approval.title = item.title.replace("<em>", "").replace("</em>", "");
        approval.type = item.type;
        // meta keeps the full item with its tagged title, e.g. "<em>Trip</em>", while title here
        // is "Trip"; converting back restores the other fields from meta but keeps "Trip".
        approval.meta = Convert.toJson(item);
        return approval;
    }

    /**
     * 是否 所有人都不可编辑
     */
    public boolean isEmptyRole(UserMeta userMeta) {
        return DataPreprocessUtil.isAllApproversUnavailable(userMeta, this.mrMap, this.realOperatorListInfo);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ApprovalListItem that = (ApprovalListItem) o;

        // Items with the same id are equal whatever their other fields, and two null ids count as
        // equal; hashCode uses the same id with 0 for null, so sets treat same-id items as
        // duplicates.
        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Returns the first review in list order whose result is "0" or "9" and whose flowIndex is
     * non-negative; a null review list or no match gives null, and TextUtils.equals counts a null
     * result as no match.
     */
    public History getCurrentApprovalNode() {
        if (reviews == null) {
            return null;
        }
        for (History history : reviews) {
            if ((TextUtils.equals(history.getResult(), "0") || TextUtils.equals(history.getResult(), "9")) &&
                    history.getFlowIndex() >= 0) {
                return history;
            }
        }
        return null;
    }

    /**
     * Whether the current approval node's multi-approval process item type is 2
     * @return true if so
     */
    public boolean isRaceApproval() {
        History currentApprovalNode = getCurrentApprovalNode();
        if (currentApprovalNode == null) {
            return false;
        }
        // The && stops before getProcessItemType when the multi-approval history is null.
        return currentApprovalNode.getMultiApprovalHistory() != null
                && currentApprovalNode.getMultiApprovalHistory().getProcessItemType() == 2;
    }
}
