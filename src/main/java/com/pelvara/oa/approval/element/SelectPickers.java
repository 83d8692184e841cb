package com.pelvara.oa.approval.element;

import android.content.Context;
import android.content.Intent;

import com.pelvara.oa.approval.element.activity.GeneralSelectActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the option picker for a radio or checkbox element; the choice comes back as a
 * SelectDataEvent under the element's key.
 */
final class SelectPickers {

    private SelectPickers() {
    }

    @SuppressWarnings("unchecked")
    static void open(Context context, String key, String type, Conditionner conditionner, List<Integer> last) {
        if (conditionner == null || conditionner.getItems() == null) {
            return;
        }
        Intent intent = new Intent(context, GeneralSelectActivity.class);
        intent.putExtra("_selectdata", new ArrayList<String>((List<String>) conditionner.getItems()));
        intent.putExtra("_key", key);
        intent.putExtra("_TYPE", type);
        if (last != null) {
            intent.putExtra("_lastselectData", new ArrayList<Integer>(last));
        }
        context.startActivity(intent);
    }
}
