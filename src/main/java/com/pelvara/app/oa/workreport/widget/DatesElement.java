/*
 * Approval form element backed by a DateTimeModel that lists the selected days as epoch
 * milliseconds. The view is built lazily on the first getView. At that point it marks those days
 * in the shared SelectTime selection and shows the first date, so the calendar opened from the
 * label starts with them already chosen.
 */
package com.pelvara.app.oa.workreport.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.workreport.Model.report.DateTimeModel;
import com.pelvara.app.oa.workreport.activity.WorkReportTimeActivity;
import com.pelvara.app.oa.workreport.widget.calendar.CalendarUtil;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.DayInfo;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.SelectTime;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.lib.sdk.utils.DateUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

/**
 * Form element for the selected report dates. Tapping the label opens WorkReportTimeActivity, and
 * getData returns the model as held.
 */
public class DatesElement implements IElement {
    /**
     * Used both to inflate the layout and to start the time activity, so it must be non-null
     * before getView is called.
     */
    private Context context;
    protected View view;
    private DateTimeModel model;

    private TextView dateText;

    public DatesElement(Context context, DateTimeModel model) {
        this.context = context;
        this.model = model;
    }

    @Override
    public String getType() {
        return "dates";
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getKey() {
        return null;
    }

    /**
     * Always true, because isEmpty always returns false.
     */
    @Override
    public boolean isValid() {
        return !isEmpty();
    }

    @Override
    public void setOnDataChangedListener(OnDataChangedListener listener) {

    }

    @Override
    public ApprovalOptionsModel getOptionsModel() {
        return null;
    }


    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Returns the same model instance passed to the constructor, not a copy.
     */
    @Override
    public Object getData() {
        return getModel();
    }

    /**
     * Inflates only once; later calls return the same view.
     */
    @Override
    public View getView() {
        if (view == null) {
            initView();
        }
        return view;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.item_workreport_select_time_rv, null);
        dateText = view.findViewById(R.id.tv_date);

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the time picker with the flag set to false.
                WorkReportTimeActivity.startToTimeActivity(context, false);
            }
        });

        // With a null model or no dates, the label keeps its layout text and the shared selection
        // is left untouched.
        if (model != null) {
            List<Long> dates = model.getDates();
            if (dates != null && !dates.isEmpty()) {
                markSelectedDays(dates);
                // Only the first date is shown, followed by "..." however many dates there are.
                dateText.setText(DateUtils.format(dates.get(0), "yyyy年MM月dd日") + "...");
            }
        }
    }

    //标记已选时间
    private void markSelectedDays(List<Long> selectDate){
        // The selection lives in the SelectTime singleton, so clearing it here resets what any
        // other screen using it has selected.
        SelectTime.getInstance().getSelectedDays().clear();
        Calendar calendar = Calendar.getInstance();
        for(Long time : selectDate){
            calendar.setTimeInMillis(time);
            int y = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so DayInfo, CalendarInfo and getDayIndex receive 0 to
            // 11. The day is taken in the device's default time zone.
            int m = calendar.get(Calendar.MONTH);
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            int index = CalendarUtil.getDayIndex(y,m,d);
            SelectTime.getInstance().getSelectedDays().toggle(new DayInfo(new CalendarInfo(y,m,d),index));
        }
    }

    public DateTimeModel getModel() {
        return model;
    }

    @Override
    public void onDetachedFromWindow() {
        // Called by WorkReportForm.onDestroy for each element it built.
        EventBus.getDefault().unregister(this);
    }
}
