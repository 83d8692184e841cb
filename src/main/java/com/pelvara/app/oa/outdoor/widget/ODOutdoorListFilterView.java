/*
 * Shows a drop-down filter panel for the outdoor list, where the user picks a date range, people
 * or departments, outdoor types and, in mode 1, labels, and then hands them back as one
 * ODSearchType. Each picker writes its choice through a setter that updates both the field and its
 * text view, so the fields are the panel's only state. Type selection returns through the host's
 * onActivityResult, which must be forwarded here with request code 10001. Confirm checks the time
 * range, copies every field into a new ODSearchType, passes it to the FilterCallBack and
 * dismisses. showWithFilter reloads the fields from an earlier ODSearchType each time the panel
 * opens.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.outdoor.ODTypeSelectActivity;
import com.pelvara.app.oa.outdoor.model.MutipleFilter;
import com.pelvara.app.oa.outdoor.model.ODSearchType;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.List;

public class ODOutdoorListFilterView extends PopupWindow {
    @BindView(R.id.mStartTimeText)
    TextView mStartTimeText;
    @BindView(R.id.mEndTimeText)
    TextView mEndTimeText;
    @BindView(R.id.mTypeText)
    TextView mTypeText;
    @BindView(R.id.mPeopleText)
    TextView mPeopleText;
    @BindView(R.id.mClearText)
    TextView mClearText;
    @BindView(R.id.mConfirmText)
    TextView mConfirmText;

    /**
     * Used to inflate the layout, start the pickers and show toasts; type selection is started for
     * a result through this context.
     */
    private Context context;
    private FilterCallBack callBack;
    //开始时间
    private long startTime = 0;
    //结束时间
    private long endTime = 0;
    //联系人Ids
    private List<Long> contactIds;
    //外出类型
    private List<Long> outdoorTypes;
    //标签
    @BindView(R.id.mLabelView)
    LabelView mLabelView;
    /**
     * Comma-joined label ids from the label view, set to empty when the label list becomes null or
     * empty; confirm attaches labels only when it is non-empty.
     */
    private String labelIdString;
    /**
     * Mode 1 hides the type row, shows the label row, offers only users in the contact picker and
     * changes the people caption; any other value keeps types and also allows departments.
     */
    private int mode = 0;

    @BindView(R.id.mLabelLayout)
    View mLabelLayout;
    @BindView(R.id.mTypeLinear)
    View mTypeLinear;
    @BindView(R.id.type_filter_line)
    View type_filter_line;
    @BindView(R.id.mPeopleTextPre)
    TextView mPeopleTextPre;

    public ODOutdoorListFilterView(Context context, int mode) {
        this(context, null, mode);
    }

    public ODOutdoorListFilterView(Context context, AttributeSet attrs, int mode) {
        this(context, attrs, 0, mode);
    }

    public ODOutdoorListFilterView(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.mode = mode;
        initViews();
    }

    private void initViews() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A transparent background drawable is set so that, together with setOutsideTouchable, a
        // touch outside the popup dismisses it.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        View rootView = LayoutInflater.from(context).inflate(R.layout.od_filter_item, null);
        setContentView(rootView);
        // Binding runs after setContentView, because every listener below uses the bound views.
        ButterKnife.bind(this, rootView);

        //标签
        mLabelView.setEditable(true);
        mLabelView.setOnDataChangeListener(new LabelView.OnDataChangeListener() {
            @Override
            public void onDataChanged(List<LabelModel> data) {
                if (data != null && !data.isEmpty()) {
                    labelIdString = mLabelView.getIdString();
                } else {
                    labelIdString = "";
                }
            }
        });

        if (mode == 1) {
            mTypeLinear.setVisibility(View.GONE);
            type_filter_line.setVisibility(View.GONE);
            mLabelLayout.setVisibility(View.VISIBLE);
            mPeopleTextPre.setText("选择员工");
        }

        mPeopleText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ContactBookParam param;
                // Both branches pass the current contactIds so the contact book opens with them
                // preselected; a null result is ignored and leaves the earlier choice in place.
                if (mode == 1) {
                    param = ContactBookParam.buildMultiSelectUserParam("选择员工", contactIds, new ContactBookParam.ISelect() {
                        @Override
                        public boolean onSelect(List<Long> result, int category) {
                            if (result != null) {
                                PelvaraLog.info("ODOutdoorListFilterView", "选择员工" + result);
                                setContactIds(result);
                            }
                            return true;
                        }
                    });
                } else {
                    param = ContactBookParam.buildMultiSelectNoGroupParam("选择部门、员工", contactIds, new ContactBookParam.ISelect() {
                        @Override
                        public boolean onSelect(List<Long> result, int category) {
                            if (result != null) {
                                PelvaraLog.info("ODOutdoorListFilterView", "选择员工" + result);
                                setContactIds(result);
                            }
                            return true;
                        }
                    });
                }
                ContactBookActivity.runActivity(context, param);
            }
        });

        mTypeText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The request code 10001 must match the check in onActivityResult, or the chosen
                // types are never applied.
                ODTypeSelectActivity.runActivityForResult(context, outdoorTypes, 10001);
            }
        });

        mStartTimeText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Opens on the current start time, or on today when none is set.
                long time = startTime == 0 ? System.currentTimeMillis() : startTime;
                TimePickerDialog.Builder builder = new TimePickerDialog.Builder(context);
                builder.addFlags(7);
                builder.setTime(time);
                // The picker opens at midnight. The date callback and both buttons store the time
                // the picker reports, so Cancel also applies the date shown.
                builder.setHour(0);
                builder.setMinute(0);
                builder.setSecond(0);
                builder.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
                    @Override
                    public void onDateSet(int year, int month, int day,
                                          int hour, int minute, int second, int halfDay) {
                        long time = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                        setStartTime(time);
                    }
                });
                builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        long time = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                        setStartTime(time);
                    }
                });
                builder.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        long time = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                        setStartTime(time);
                    }
                });
                builder.create().show();
            }
        });

        mEndTimeText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Opens on the current end time, or on today when none is set.
                long time = endTime == 0 ? System.currentTimeMillis() : endTime;
                TimePickerDialog.Builder builder = new TimePickerDialog.Builder(context);
                builder.addFlags(7);
                builder.setTime(time);
                builder.setHour(0);
                builder.setMinute(0);
                builder.setSecond(0);
                builder.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
                    @Override
                    public void onDateSet(int year, int month, int day,
                                          int hour, int minute, int second, int halfDay) {
                        // The picker's time is ignored and 23:59:59 is forced, so the end covers
                        // the whole chosen day; picking the same day for both gives 00:00:00 to
                        // 23:59:59, which passes validation.
                        long time = TimePickerDialog.toTimeInMillis(year, month, day, 23, 59, 59);
                        setEndTime(time);
                    }
                });
                builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        long time = TimePickerDialog.toTimeInMillis(year, month, day, 23, 59, 59);
                        setEndTime(time);
                    }
                });
                builder.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        long time = TimePickerDialog.toTimeInMillis(year, month, day, 23, 59, 59);
                        setEndTime(time);
                    }
                });
                builder.create().show();
            }
        });

        mConfirmText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // When validation fails a toast is shown and the popup stays open with its values
                // kept.
                if (isTimeRangeValid()) {
                    ODSearchType searchType = new ODSearchType();
                    searchType.contactIds = ODOutdoorListFilterView.this.contactIds;
                    searchType.startTime = ODOutdoorListFilterView.this.startTime;
                    searchType.endTime = ODOutdoorListFilterView.this.endTime;
                    searchType.outdoorType = ODOutdoorListFilterView.this.outdoorTypes;
                    // userIds and departIds come from splitContactIds, so they reflect the last
                    // contact list that could be looked up.
                    searchType.toIds = ODOutdoorListFilterView.this.userIds;
                    searchType.toDeparts = ODOutdoorListFilterView.this.departIds;
                    // Labels are attached only when some are selected, which leaves mLabels and
                    // labelIds unset otherwise.
                    if (!TextUtils.isEmpty(ODOutdoorListFilterView.this.labelIdString)) {
                        searchType.mLabels = ODOutdoorListFilterView.this.labelIdString;
                        searchType.labelIds = mLabelView.getIdsList();
                    }
                    if (ODOutdoorListFilterView.this.callBack != null) {
                        ODOutdoorListFilterView.this.callBack.onFilter(searchType);
                    }
                    ODOutdoorListFilterView.this.dismiss();
                }
            }
        });

        mClearText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                clearFilters();
            }
        });
    }

    /**
     * Both times 0 means no date filter and is allowed. Exactly one set, or a start later than the
     * end, shows a toast and returns false. Equal start and end pass; for example start 1000 with
     * end 500 fails, and 1000 with 1000 passes.
     */
    private boolean isTimeRangeValid() {
        if (startTime != 0 && endTime == 0) {
            Toast.makeText(context, "请选择结束时间", Toast.LENGTH_SHORT).show();
            return false;
        } else if (endTime != 0 && startTime == 0) {
            Toast.makeText(context, "请选择开始时间", Toast.LENGTH_SHORT).show();
            return false;
        } else if (endTime != 0 && startTime > endTime) {
            Toast.makeText(context, context.getString(R.string.end_time_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void setCallBack(FilterCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * A value of 0 clears the text rather than formatting the epoch.
     */
    public void setStartTime(long startTime) {
        mStartTimeText.setText(startTime == 0 ? "" : ODDateUtils.formatTimestamp(startTime, ODDateUtils.dateFormat));
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        mEndTimeText.setText(endTime == 0 ? "" : ODDateUtils.formatTimestamp(endTime, ODDateUtils.dateFormat));
        this.endTime = endTime;
    }

    /**
     * Updates the stored list and the label text, then splits the ids into users and departments
     * for the search.
     */
    public void setContactIds(List<Long> contactIds) {
        this.contactIds = contactIds;
        String value = Contact.buildIdsString(contactIds);
        mPeopleText.setText(value);

        splitContactIds(this.contactIds);
    }

    /**
     * The display text is built by MutipleFilter from the type ids.
     */
    public void setOutdoorTypes(List<Long> outdoorTypes) {
        this.outdoorTypes = outdoorTypes;
        String value = MutipleFilter.getOutdoorTypes(outdoorTypes);
        mTypeText.setText(value);
    }

    private List<Long> userIds;
    private List<Long> departIds;

    private void setDepartIds(List<Long> departIds) {
        this.departIds = departIds;
    }

    /**
     * Looks the ids up in the shared ContactDoc and sorts each contact into departments or users;
     * contacts that are neither are dropped. When the lookup returns null, userIds and departIds
     * keep what they held before.
     */
    private void splitContactIds(List<Long> contactIds) {
        List<Contact> list = ContactDoc.getInstance().getContactsFromCollection(contactIds);
        if (list != null) {
            List<Long> departList = new ArrayList<>();
            List<Long> userList = new ArrayList<>();
            for (Contact c : list) {
                if (c.isDepart()) {
                    departList.add(c.getId());
                } else if (c.isUser()) {
                    userList.add(c.getId());
                }
            }
            userIds = userList;
            setDepartIds(departList);
        }
    }

    /**
     * The host activity must call this from its own onActivityResult. Only request code 10001 with
     * RESULT_OK is handled, and the type list is read from the "type" extra.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            setOutdoorTypes((List<Long>) data.getSerializableExtra("type"));
        }
    }

    /**
     * A null searchType leaves the panel as it is. Labels are not restored from the search type.
     */
    public void applySearchType(ODSearchType searchType) {
        if (searchType != null) {
            setStartTime(searchType.startTime);
            setEndTime(searchType.endTime);
            setContactIds(searchType.contactIds);
            setOutdoorTypes(searchType.outdoorType);
        }
    }

    public void showWithFilter(View parent, ODSearchType searchType) {
        // The popup is shown first, then the fields are refilled, so changes the user made without
        // confirming are replaced by the given filter.
        showAsDropDown(parent);
        applySearchType(searchType);
    }

    /**
     * Resets every field to its unset value without dismissing and without calling the callback,
     * so the cleared filter takes effect only after confirm.
     */
    public void clearFilters() {
        setContactIds(null);
        setOutdoorTypes(null);
        setStartTime(0);
        setEndTime(0);
        mLabelView.setDataList(new ArrayList<LabelModel>());
    }

    /**
     * Receives the ODSearchType built on confirm, just before the popup dismisses.
     */
    public interface FilterCallBack {
        void onFilter(ODSearchType searchType);
    }
}
