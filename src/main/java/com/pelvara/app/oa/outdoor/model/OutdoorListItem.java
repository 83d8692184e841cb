/*
 * Holds one row of an outdoor-work list and converts it to and from AssociateData by storing the
 * whole row as JSON in its meta field and rebuilding the row from that JSON, with id and title
 * carried in their own fields.
 */
package com.pelvara.app.oa.outdoor.model;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.lib.sdk.convert.Convert;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonSerializable
public class OutdoorListItem implements Serializable {
    private static final long serialVersionUID = -55222346292169077L;
    public static final int LIST_TYPE_ALL = 0;// 参人的全部
    public static final int LIST_TYPE_CREATE = 1;// 我发起的
    public static final int LIST_TYPE_RECEIVE = 2;// 我接受的
    public static final int LIST_TYPE_SCOPE = 4;// 我可见的

    public long id;
    public boolean deviceAvailable = true;
    public String title;
    public long createdAt;
    public String place;//地点Null
    public int status;// 状态
    public String outdoorType;// 类型
    public String startToEnd;// 时间String
    public long createdById;
    public UserMeta createdByIdInfo;
    public String customer;//客户String
    public int rootStatus;
    public List<LabelModel> tagList; //外勤标签
    public int leaveException;
    public String leaveExceptionDistance;

    /**
     * title must be non-null or replace throws NullPointerException; the <em> tags are removed
     * only from the copied title, e.g. "Site <em>A</em>" becomes "Site A", while meta still holds
     * the original text.
     */
    public static AssociateData convertAssociate(OutdoorListItem item) {
        AssociateData associateData = new AssociateData();
        associateData.id = String.valueOf(item.id);
        associateData.title = item.title.replace("<em>", "").replace("</em>", "");
        associateData.meta = Convert.toJson(item);
        return associateData;
    }

    /**
     * A null list yields an empty list, not null; a null element maps to an empty OutdoorListItem
     * through the overload below.
     */
    public static List<OutdoorListItem> convertAssociate2(List<AssociateData> list) {
        List<OutdoorListItem> converted = new ArrayList<>();
        if (list != null) {
            for (AssociateData item : list) {
                converted.add(convertAssociate(item));
            }
        }
        return converted;
    }

    /**
     * Fields come from the meta JSON when present, then id and title overwrite them; id must be a
     * decimal long string, else Long.parseLong throws NumberFormatException.
     */
    public static OutdoorListItem convertAssociate(AssociateData item) {
        OutdoorListItem listItem = new OutdoorListItem();
        if (item == null) {
           return listItem;
        }
        if (item.meta != null) {
            listItem = Convert.fromJson(item.meta, OutdoorListItem.class);
        }
        listItem.id = Long.parseLong(item.id);
        listItem.title = item.title;
        return listItem;
    }

    /**
     * A null input list yields an empty list; each element goes through the single-item overload,
     * so a null title in any element throws.
     */
    public static List<AssociateData> convertAssociate(List<OutdoorListItem> list) {
        List<AssociateData> converted = new ArrayList<>();
        if (list != null) {
            for (OutdoorListItem item : list) {
                converted.add(convertAssociate(item));
            }
        }
        return converted;
    }
}
