package com.pelvara.app.oa.crm.utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;

/**
 * Payment types of receivable records: the id of a type is its index in R.array.pay_type.
 */
public class PayUtils {

    private static String[] payTypeNames() {
        return App.context.getResources().getStringArray(R.array.pay_type);
    }

    /**
     * Name of the type, or "" for an id outside the list (such as -1, not chosen yet).
     */
    public static String getPayTypeName(int payType) {
        String[] names = payTypeNames();
        return payType >= 0 && payType < names.length ? names[payType] : "";
    }

    public static ArrayList<DictItem> getPayTypes() {
        return toDictItems(payTypeNames());
    }

    /**
     * One item per name, carrying the id of that name in the type list (its position when the name
     * is no type).
     */
    public static ArrayList<DictItem> toDictItems(String[] names) {
        String[] allNames = payTypeNames();
        ArrayList<DictItem> items = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            int id = i;
            for (int j = 0; j < allNames.length; j++) {
                if (allNames[j].equals(names[i])) {
                    id = j;
                    break;
                }
            }
            items.add(new DictItem(names[i], id));
        }
        return items;
    }
}
