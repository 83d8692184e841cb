package com.pelvara.app.oa.crm.utils;

import android.text.TextUtils;
import android.view.View;

import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort options of the customer, opportunity and contract lists. orderType is the field the server
 * sorts by; times sort newest first, names alphabetically.
 */
public class SortUtils {

    private static Sort createSort(String title, String orderType, boolean descFirst, boolean visible) {
        Sort sort = new Sort();
        sort.title = title;
        sort.content = title + "排序";
        sort.orderType = orderType;
        sort.isDescFirstSelected = descFirst;
        sort.visibility = visible ? View.VISIBLE : View.GONE;
        return sort;
    }

    /**
     * The two fall-into-open-sea sorts start hidden; the list shows them when that rule is on.
     */
    public static List<Sort> getCustomerSorts() {
        List<Sort> sorts = new ArrayList<>();
        sorts.add(createSort("最近更新", "updatedAt", true, true));
        sorts.add(createSort("创建时间", "createdAt", true, true));
        sorts.add(createSort("最近跟进", "followupAt", true, true));
        sorts.add(createSort("客户名称", "name", false, true));
        sorts.add(createSort("客户评分", "customerScore", true, true));
        sorts.add(createSort("未成交掉入公海", "fallAtDeal", false, false));
        sorts.add(createSort("未跟进掉入公海", "fallAtComment", false, false));
        return sorts;
    }

    public static List<Sort> getOpportunitySorts() {
        List<Sort> sorts = new ArrayList<>();
        sorts.add(createSort("创建时间", "createdAt", true, true));
        sorts.add(createSort("最近更新", "updatedAt", true, true));
        sorts.add(createSort("预计成交时间", "expectedTime", true, true));
        sorts.add(createSort("预计成交金额", "expectedAmount", true, true));
        sorts.add(createSort("机会名称", "name", false, true));
        return sorts;
    }

    public static List<Sort> createContractSorts() {
        List<Sort> sorts = new ArrayList<>();
        sorts.add(createSort("创建时间", "createdAt", true, true));
        sorts.add(createSort("最近更新", "updatedAt", true, true));
        sorts.add(createSort("签约日期", "signedDate", true, true));
        sorts.add(createSort("合同金额", "totalAmount", true, true));
        sorts.add(createSort("合同名称", "name", false, true));
        return sorts;
    }

    /**
     * A rule hides or shows the sort on its field and renames it when it carries a field name.
     * Sorts with no rule stay as they are.
     */
    public static void applyFieldRules(List<Sort> sorts, List<FieldRule> rules) {
        if (sorts == null || rules == null) {
            return;
        }
        for (FieldRule rule : rules) {
            for (Sort sort : sorts) {
                if (TextUtils.equals(sort.orderType, rule.field)) {
                    sort.visibility = rule.hidden == 1 ? View.GONE : View.VISIBLE;
                    if (!TextUtils.isEmpty(rule.fieldName)) {
                        sort.title = rule.fieldName;
                        sort.content = rule.fieldName + "排序";
                    }
                }
            }
        }
    }
}
