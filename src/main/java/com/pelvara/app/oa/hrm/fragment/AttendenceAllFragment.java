/*
 * Shows one day's attendance summary as six fixed rows: normal, exception, outdoor, travel, leave
 * and overtime headcounts. selectedTime holds the day shown. The left and right buttons move it by
 * one day through slide animations, and the date picker sets it to midnight of a chosen date. Each
 * change calls loadData, which requests hrm/attendance/allException for that timestamp; on success
 * it stores the result and attaches a new adapter. Rows read attendanceSummary and show "--" while
 * it is null, and tapping a row opens the contact list for that category and day.
 */
package com.pelvara.app.oa.hrm.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hrm.HrmContactListActivity;
import com.pelvara.app.oa.hrm.model.AttendanceExceptionAll;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.Calendar;
import java.util.HashMap;

/*
    考勤管理(所有)
 */
public class AttendenceAllFragment extends BaseFragment implements Animation.AnimationListener, DatePickerDialog.OnDateSetListener {

    @BindView(R.id.left_btn)
    ImageView leftBtn;
    @BindView(R.id.right_btn)
    ImageView rightBtn;
    @BindView(R.id.record_time)
    TextView time;
    @BindView(R.id.record_time_hint)
    TextView endTimeHint;
    @BindView(R.id.list)
    RecyclerView recyclerView;

    /**
     * Both animations are loaded in onCreate with this fragment as listener, so the day change
     * runs from onAnimationStart.
     */
    Animation leftAnimation;
    Animation rightAnimation;
    Calendar calendar = Calendar.getInstance();
    DatePickerDialog datePicker;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, so the first day shown is yesterday at the
     * current time of day.
     */
    long selectedTime = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
    AttendanceExceptionAll attendanceSummary;
    AttendanceAllAdapter adapter;
    /**
     * Set by each button just before its animation starts and read in onAnimationStart to pick the
     * direction.
     */
    int slideDirection = 1; // 0: left, 1: right;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hrm_attendece_all_fragment_layout, container, false);
        ButterKnife.bind(this, view);
        // onCreate has already built the animations and the picker, so initViews can wire the
        // buttons; the first load shows the loading dialog.
        initViews();
        loadData(true);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        leftAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in);
        leftAnimation.setAnimationListener(this);
        rightAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_in);
        rightAnimation.setAnimationListener(this);
        // The picker opens on today's date, not on selectedTime.
        calendar.setTimeInMillis(System.currentTimeMillis());
        datePicker = new DatePickerDialog(getActivity(), R.style.time_picker_theme,
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void initViews() {
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideDirection = 0;
                recyclerView.startAnimation(leftAnimation);

            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideDirection = 1;
                recyclerView.startAnimation(rightAnimation);
            }
        });
        time.setText(String.format("%s %s", DateUtils.formatDate(String.valueOf(selectedTime)), DateUtils.getWeekDay(selectedTime)));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    /**
     * load decides whether the loading dialog is shown: true for the first load and for a picked
     * date, false for day slides.
     */
    private void loadData(final boolean load) {
        HashMap<String, String> params = new HashMap<>();
        params.put("attendanceDate", String.valueOf(selectedTime));
        time.setText(DateUtils.formatDate(String.valueOf(selectedTime)));
        if (load) {
            showLoading();
        }
        PelvaraRestClient.getWithAbsCallback(this, "hrm/attendance/allException", params, new WbgResponseCallback<WbgResponse<AttendanceExceptionAll>>() {
            @Override
            public void onSuccess(WbgResponse<AttendanceExceptionAll> response) {
                super.onSuccess(response);
                attendanceSummary = response.data;
                // The cutoff hint is set only when data arrives; a null result leaves the hint as
                // it was.
                if (attendanceSummary != null) {
                    endTimeHint.setText("统计截止至今天 00:00");
                }
                // A fresh adapter makes all six rows rebind from the new summary; after a failed
                // request the old adapter and summary stay in place.
                adapter = new AttendanceAllAdapter();
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }
        });
    }

    private void showLoading() {
        FragmentActivity activity = getActivity();
        // The dialog is shown only when the host activity is a BaseActivity; otherwise nothing is
        // shown.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showDialog();
        }
    }

    private void hideLoading() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissDialog();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The day shifts and the reload starts when the slide begins, so the request runs while
        // the list animates in.
        if (slideDirection == 0) {
            previousDay();
        } else if (1 == slideDirection) {
            nextDay();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @OnClick(R.id.record_time)
    public void onClickSelectTime() {
        if (datePicker != null && !datePicker.isShowing()) {
            datePicker.show();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // clear() zeroes the time fields, so selectedTime becomes midnight of the picked date in
        // the default time zone; the picker's month is 0-based, as Calendar expects.
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        selectedTime = calendar.getTimeInMillis();
        loadData(true);
    }

    // 下一天
    private void nextDay() {
        // This adds a fixed 86,400,000 ms, so across a daylight-saving change in local time the
        // time of day moves by an hour.
        selectedTime += 24 * 60 * 60 * 1000;
        loadData(false);
    }

    // 前一天
    private void previousDay() {
        selectedTime -= 24 * 60 * 60 * 1000;
        loadData(false);
    }

    static class AttendenceAllViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.type_name)
        public TextView typeName;
        @BindView(R.id.type_hint)
        public TextView typeHint;
        @BindView(R.id.type_num)
        public TextView typeNum;

        public AttendenceAllViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class AttendanceAllAdapter extends RecyclerView.Adapter<AttendenceAllViewHolder> {

        @Override
        public AttendenceAllViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AttendenceAllViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hrm_attendence_all_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final AttendenceAllViewHolder holder, int position) {
            // Hidden on every bind because holders are recycled and only row 1 shows the hint.
            holder.typeHint.setVisibility(View.GONE);
            // Positions map to fixed categories, 0 to 5, matching the count of six in
            // getItemCount.
            switch (position) {
                case 0:
                    holder.typeName.setText(R.string.normal);
                    if (attendanceSummary != null) {
                        holder.typeNum.setText(String.format("%s人", attendanceSummary.normal));
                    } else {
                        holder.typeNum.setText("--");
                    }
                    break;
                case 1:
                    holder.typeHint.setVisibility(View.VISIBLE);
                    holder.typeName.setText(R.string.error);
                    holder.typeHint.setText(R.string.error_hint);
                    if (attendanceSummary != null) {
                        holder.typeNum.setText(String.format("%s人", attendanceSummary.exception));
                    } else {
                        holder.typeNum.setText("--");
                    }
                    break;
                case 2:
                    holder.typeName.setText(R.string.outdoor);
                    if (attendanceSummary != null) {
                        holder.typeNum.setText(String.format("%s人", attendanceSummary.outdoor));
                    } else {
                        holder.typeNum.setText("--");
                    }
                    break;
                case 3:
                    holder.typeName.setText(R.string.travel);
                    if (attendanceSummary != null) {
                        holder.typeNum.setText(String.format("%s人", attendanceSummary.travel));
                    } else {
                        holder.typeNum.setText("--");
                    }
                    break;
                case 4:
                    holder.typeName.setText(R.string.vacate);
                    if (attendanceSummary != null) {
                        holder.typeNum.setText(String.format("%s人", attendanceSummary.leave));
                    } else {
                        holder.typeNum.setText("--");
                    }
                    break;
                case 5:
                    holder.typeName.setText(R.string.over);
                    if (attendanceSummary != null) {
                        holder.typeNum.setText(String.format("%s人", attendanceSummary.overTime));
                    } else {
                        holder.typeNum.setText("--");
                    }
                    break;
                default:
                    break;
            }

            // The listener reads selectedTime when the row is tapped, so it sends the day shown
            // then.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category index is the adapter position plus one: row 0 sends 1 and row 5
                    // sends 6.
                    HrmContactListActivity.navHrmContactListActivity(getActivity(),
                            holder.typeName.getText().toString(),
                            selectedTime,
                            holder.getAdapterPosition() + 1);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Always six rows, so the default case is never reached.
            return 6;
        }
    }

    /**
     * Returns the day currently shown, in epoch milliseconds.
     */
    public long getSelectedTime() {
        return selectedTime;
    }
}
