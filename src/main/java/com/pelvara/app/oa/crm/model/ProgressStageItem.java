package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One stage of an opportunity pipeline; type 1 is the lost stage, 2 the won stage. Stages sort by
 * order.
 */
public class ProgressStageItem implements Serializable, Comparable<ProgressStageItem> {
    public int id;
    public String stageName;
    public int type;
    public int order;
    public int percentage;

    /**
     * The stages as dictionary items (id, stage name, percentage), in the same order.
     */
    public static List<DictItem> toDictItemList(List<ProgressStageItem> items) {
        List<DictItem> dictItems = new ArrayList<>();
        if (items != null) {
            for (ProgressStageItem item : items) {
                DictItem dictItem = new DictItem(item.stageName, item.id);
                dictItem.setPercentage(item.percentage);
                dictItems.add(dictItem);
            }
        }
        return dictItems;
    }

    @Override
    public int compareTo(ProgressStageItem other) {
        return order < other.order ? -1 : (order == other.order ? 0 : 1);
    }
}
