package com.pelvara.oa;

import android.widget.TextView;

import com.pelvara.oa.model.ReimburseChildren;
import com.pelvara.oa.util.ScreenTextUtils;

/**
 * The date wheel of a form field on GeneralApprovalCreateActivity or GeneralCreateAddOneActivity:
 * each turn stores the time (epoch milliseconds) as the field's value, shows it formatted and
 * remembers it for the field's index. Picking the start date arms the end wheel to start from it.
 * Creating the listener makes sure the field and the start field have an entry (time 0 when
 * nothing is picked yet), which showing the end wheel reads.
 */
class DateTimeChangeListener implements com.pelvara.oa.views.DateTimeChangeListener {
    private GeneralApprovalCreateActivity approvalActivity;
    private GeneralCreateAddOneActivity addOneActivity;
    private final ReimburseChildren.Items item;
    private final int index;
    private final TextView valueView;

    DateTimeChangeListener(GeneralApprovalCreateActivity activity, ReimburseChildren.Items item, int index,
                           TextView valueView) {
        this.approvalActivity = activity;
        this.item = item;
        this.index = index;
        this.valueView = valueView;
        if (!activity.dateItems.containsKey(index)) {
            activity.dateItems.put(index, new DateItem(parse(item.value)));
        }
        if (!activity.dateItems.containsKey(activity.startDateIndex)) {
            activity.dateItems.put(activity.startDateIndex, new DateItem(0L));
        }
    }

    DateTimeChangeListener(GeneralCreateAddOneActivity activity, ReimburseChildren.Items item, int index,
                           TextView valueView) {
        this.addOneActivity = activity;
        this.item = item;
        this.index = index;
        this.valueView = valueView;
        if (!activity.dateValues.containsKey(index)) {
            activity.dateValues.put(index, new DateValueHolder(parse(item.value)));
        }
        if (!activity.dateValues.containsKey(activity.startDateIndex)) {
            activity.dateValues.put(activity.startDateIndex, new DateValueHolder(0L));
        }
    }

    private static long parse(String value) {
        try {
            return value == null || value.length() == 0 ? 0L : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    @Override
    public void onDateTimeChanged(String millis) {
        item.value = millis;
        valueView.setText(ScreenTextUtils.formatDate(millis));
        long time = parse(millis);
        if (approvalActivity != null) {
            approvalActivity.dateItems.put(index, new DateItem(time));
            GeneralApprovalCreateActivity.markDateEdited(approvalActivity);
            if (index == approvalActivity.startDateIndex) {
                GeneralApprovalCreateActivity.markDateReset(approvalActivity);
            }
        } else if (addOneActivity != null) {
            addOneActivity.dateValues.put(index, new DateValueHolder(time));
            GeneralCreateAddOneActivity.markEdited(addOneActivity);
            if (index == addOneActivity.startDateIndex) {
                GeneralCreateAddOneActivity.markResetDefaultTime(addOneActivity);
            }
        }
    }
}
