/*
 * Models one selectable rejection target. It is either a single person (id with idInfo) or a group
 * (multiIds with multiIdsInfo), and it is tagged with type and processType. contentStr renders a
 * numbered label for display, and getTargetOwnerIds builds the JSON id array to submit. idStr
 * turns hashCode into a string key, so equal items share the same key.
 */
package com.pelvara.app.oa.approval.model;

import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.UserMeta;

import java.util.List;

import org.json.JSONArray;

/**
 * 驳回列表中的一个 item, 可以是多个人(multiIds), 也可以是单个人(id)
 */

public class RejectItem {

    public int type;
    public long id;
    public int processType;

    public UserMeta idInfo;
    public List<UserMeta> multiIdsInfo;

    public List<Long> multiIds;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        RejectItem that = (RejectItem) obj;

        if (id != that.id) return false;
        if (processType != that.processType) return false;
        if (type != that.type) return false;
        if (multiIds != null ? !multiIds.equals(that.multiIds) : that.multiIds != null)
            return false;
        if (idInfo != null ? !idInfo.equals(that.idInfo) : that.idInfo != null) return false;
        return !(multiIdsInfo != null ? !multiIdsInfo.equals(that.multiIdsInfo) : that.multiIdsInfo != null);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its two halves, the same folding Long.hashCode
        // uses.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (multiIds != null ? multiIds.hashCode() : 0);
        result = 31 * result + processType;
        result = 31 * result + type;
        result = 31 * result + (idInfo != null ? idInfo.hashCode() : 0);
        result = 31 * result + (multiIdsInfo != null ? multiIdsInfo.hashCode() : 0);
        return result;
    }

    public String contentStr(int index) {
        final StringBuilder build = new StringBuilder();
        build.append(index + "-");
        // processType 1 labels the item as parallel, 2 as race, and any other value as ordinary
        // approval. Only 1 also switches the name separator to a comma.
        switch (processType) {
            case 1:
                build.append("平行审批" + "-");
                break;
            case 2:
                build.append("抢占审批" + "-");
                break;
            default:
                build.append("普通审批" + "-");
                break;
        }
        // Group names take precedence over idInfo. For example, index 2, processType 2 and names A
        // and B build "2-抢占审批-A/B/", which is then trimmed to "2-抢占审批-A/B".
        if (!CollectionUtils.isEmpty(multiIdsInfo)) {
            for (UserMeta userMeta : multiIdsInfo) {
                build.append(DataPreprocessUtil.buildUserDisplayName(userMeta, false, false));
                if (1 == processType) {
                    build.append(",");
                } else {
                    build.append("/");
                }
            }
            // Drops the separator left after the last name. The list is non-empty here, so at
            // least one character exists to drop.
            return build.substring(0, build.length() - 1);
        }

        // With no group names and a null idInfo, the label is just the prefix, ending in '-', such
        // as "1-普通审批-".
        if (idInfo != null) {
            build.append(DataPreprocessUtil.buildUserDisplayName(idInfo, false, false));
        }
        return build.toString();
    }

    public String idStr() {
        return String.valueOf(hashCode());
    }


    public JSONArray getTargetOwnerIds() {
        JSONArray targetOwnerIds = new JSONArray();
        // multiIds wins whenever it is non-empty; otherwise the single id is sent. An id that was
        // never set contributes 0.
        if (!CollectionUtils.isEmpty(multiIds)) {
            //平行驳回还是驳回多人
            for (final Long aLong : multiIds) {
                JsonHelp.append(targetOwnerIds, aLong);
            }
        } else {
            //驳回单人
            JsonHelp.append(targetOwnerIds, id);
        }

        return targetOwnerIds;
    }

}
