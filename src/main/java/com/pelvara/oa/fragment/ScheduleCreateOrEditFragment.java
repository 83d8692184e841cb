/*
 * Builds a form for creating a schedule entry, or for editing one when the arguments carry an
 * existing ScheduleData, and saves it through tasks run by CalendarManager. onCreateView fills
 * every row with defaults or with the edited values. The pickers and dialogs write back into
 * shared fields (startTime, endTime, the remind fields, contacts and the id lists derived from
 * them), which validate and onDataReceive read later. Saving takes two steps. The confirm click
 * validates, then either starts an attachment upload through the presenter or posts a map with
 * "_@image" and "_@file" keys on EventBus. onDataReceive takes such a map, validates again and
 * builds the ScheduleData for an update or create task.
 */
package com.pelvara.oa.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.CommonSelectActivity;
import com.pelvara.oa.ContactBookScopeActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.calendar.CalendarManager;
import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.dialog.ReminderDialog;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.model.ChatModel;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.ScheduleData;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.mvp.SchedulePresenterImpl;
import com.pelvara.oa.mvp.presenter.SchedulePresenter;
import com.pelvara.oa.mvp.view.ScheduleView;
import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.util.TimeFormatUtil;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.oa.views.DateTimeChangeListener;
import com.pelvara.oa.views.DeletableEditText;
import com.pelvara.oa.views.MyDateAndTimePicker;
import com.pelvara.uicomp.widget.DeleteableListView.DeleteableListView;
import com.pelvara.uicomp.widget.DeleteableListView.FileItem;
import com.pelvara.uicomp.widget.calendar.CalendarInfo;
import com.pelvara.uicomp.widget.calendar.PickerType;
import com.pelvara.uicomp.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import de.greenrobot.event.EventBus;

/**
 * Implements ScheduleView so the presenter can fill the attachment list and deliver save data, and
 * OnDateTimePickedListener to receive start and end picks.
 */
public class ScheduleCreateOrEditFragment extends Fragment implements ScheduleView, CalendarManager.OnDateTimePickedListener {

    private Activity hostActivity;
    private View startTimeRow;
    private View attendeesRow;

    /**
     * Day handed in by the caller; when set, its year, month and day replace today's date in the
     * default start.
     */
    private CalendarInfo calendarInfo;
    /**
     * Created in onCreate; posts the delayed scroll when the note field gains focus.
     */
    protected Handler handler;

    private TextView confirmText;
    private TextView titleText;
    private TextView cancelText;

    private View startRow;
    private TextView startLabel;
    TextView startValue;

    private View endRow;
    private TextView endLabel;
    TextView endValue;

    private View reminderRow;
    private TextView reminderLabel;
    TextView reminderValue;

    private TextView repeatValue;

    private View locationRow;
    private TextView locationLabel;
    private DeletableEditText locationEdit;

    private View noteRow;
    private DeletableEditText noteEdit;

    private View attendeesRowView;
    private TextView attendeesLabel;
    private TextView attendeesValue;

    DeleteableListView attachmentList;
    RelativeLayout bottomBar;
    DeletableEditText contentEdit;

    /**
     * Created and initialised in onCreate and destroyed in onDestroy; its pendingImages and
     * pendingFiles decide whether a save uploads first.
     */
    SchedulePresenter presenter;
    /**
     * Built lazily by showReminderDialog and reused on every later click of the reminder row.
     */
    Dialog reminderDialog=null;


    private boolean dirty=false;

    /**
     * Read only through compareAndSet(true, true) in the edit-mode save click: while either flag
     * is true the click returns without saving.
     */
    AtomicBoolean fileUploading = new AtomicBoolean();

    AtomicBoolean imageUploading = new AtomicBoolean();



    /**
     * Starts true to match the picker shown by default; each click on the all-day row flips it
     * together with the picker's visibility.
     */
    private Boolean allDay = true;
    View allDayRow;
    /**
     * Start and end in epoch milliseconds, set from defaults or from the edited schedule in
     * onCreateView and from onDateTimePicked, and compared by validate.
     */
    long startTime;
    long endTime;
    /**
     * Reminder state from ReminderDialog: remindId is the chosen value as a string and must parse
     * as a long when saving, remindOffset the chosen position, and remindPicked tells the edit
     * save whether to take these or the stored reminder.
     */
    String remindId="-1";
    int remindOffset=0;
    boolean remindPicked = false;
    MyDateAndTimePicker dateTimePicker;
    /**
     * Non-null only in edit mode; every create-or-edit branch in this class tests this field.
     */
    ScheduleData scheduleData;
    /**
     * Selected attendees. onCreate replaces it with the "_contactsmodel" argument and the contact
     * picker result replaces it again, so it can be null.
     */
    ArrayList<ContactsModel> contacts = new ArrayList<ContactsModel>();
    private ArrayList<User> users=new ArrayList<User>();
    private ArrayList<Organization> organizations=new ArrayList<Organization>();
    private ArrayList<ChatData> chats=new ArrayList<ChatData>();

    /**
     * Ids derived from contacts by refreshContacts and turned into the invitee JSON when saving.
     */
    private ArrayList<String> userIds=new ArrayList<String>();
    private ArrayList<String> chatTargetIds=new ArrayList<String>();
    private ArrayList<String> organizationIds=new ArrayList<String>();

    /**
     * Set true when a save starts an attachment upload, and false when pending collections exist
     * but are empty.
     */
    boolean pendingSave = false;

    private ScrollView scrollView;


    /**
     * Numeric copies of the ids, rebuilt after each contact pick: user ids go to userIdInts, chat
     * and organization ids to groupIdInts.
     */
    List<Integer> userIdInts = new ArrayList<>();
    List<Integer> groupIdInts = new ArrayList<>();

    /**
     * Removes at most one entry, the first whose contact id equals the current user's; the break
     * right after remove keeps the for-each iterator from advancing over the changed list, which
     * would throw ConcurrentModificationException.
     */
    void removeCurrentUser(List<ContactsModel> list) {
        String currentId = YXUser.currentUser(getActivity()).getId();
        for (ContactsModel contactsModel : list) {
            if (contactsModel.getContactId().equals(currentId)) {
                list.remove(contactsModel);
                break;
            }
        }
    }

    /**
     * Uses contentEdit's window token, so contentEdit must already be bound by onCreateView.
     */
    void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    void showReminderDialog() {
        if (reminderDialog == null) {
            reminderDialog = new ReminderDialog(getActivity());
            ((ReminderDialog) reminderDialog).setResultListener(new ReminderDialog.Result() {
                @Override
                public void callback(int position, String name, String value) {
                    AppLogger.log("schedule", "cb");
                    remindId = value;
                    remindOffset = position;
                    remindPicked = true;
                    reminderValue.setText(name);
                }
            });
            reminderDialog.setCanceledOnTouchOutside(true);
        }
        // A second click while the dialog is open does not call show again.
        if (!reminderDialog.isShowing()) {
            reminderDialog.show();
        }
    }

    /**
     * Both loading helpers do nothing until onCreateView has created loadingDialog, and they check
     * isShowing so repeated calls don't show or dismiss twice.
     */
    void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    LoadingDialog loadingDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("schedule", "onCreate");
        hostActivity=getActivity();
        // Argument keys: "editdata" holds the schedule to edit (null means create),
        // "_contactsmodel" the preset attendees, and "_calendar_info" the day picked in the
        // calendar.
        scheduleData = (ScheduleData) getArguments().getSerializable("editdata");
        contacts = (ArrayList<ContactsModel>) getArguments().getSerializable("_contactsmodel");
        calendarInfo = getArguments().getParcelable("_calendar_info");

        // The presenter is initialised before any view exists; onCreateView later hands it the
        // attachments of an edited schedule.
        presenter = new SchedulePresenterImpl(getActivity(), this);
        presenter.init();
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.log("schedule", "onCreateView");
        View root = inflater.inflate(R.layout.fragment_create_schedule, null);
        scrollView = root.findViewById(R.id.scroll_view);
            String currentId = YXUser.currentUser(getActivity()).getId();
        if (contacts != null) {

            // The current user is dropped from the preset attendees; the loop stops after the
            // first match, so removing inside the for-each never advances its iterator again.
            for (ContactsModel contactsModel : contacts) {
                if (contactsModel.getContactId().equals(currentId)) {
                    contacts.remove(contactsModel);
                    break;
                }
            }

            // Rebuilds users, organizations, chats and the id lists from the trimmed contacts.
            refreshContacts();
        }
            allDayRow = root.findViewById(R.id.all_day);
            dateTimePicker = root.findViewById(R.id.date_time_picker);
            dateTimePicker.setQuaters(true);  // 时间精确到15分钟
            dateTimePicker.setDateTime(System.currentTimeMillis());
            dateTimePicker.setOnDateTimeChangeListener(new DateTimeChangeListener() {
                @Override
                public void onDateTimeChanged(String millis) {
                }
            });

            allDayRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turning all-day off hides the picker and sets the unselected background;
                    // turning it on restores both.
                    if (allDay) {
                        allDay = false;
                        TextView value = allDayRow.findViewById(R.id.row_value);
                        value.setBackgroundResource(R.drawable.all_day_unselected);
                        dateTimePicker.setVisibility(View.GONE);
                    } else {
                        allDay = true;
                        TextView value = allDayRow.findViewById(R.id.row_value);
                        value.setBackgroundResource(R.drawable.all_day_selected);
                        dateTimePicker.setVisibility(View.VISIBLE);
                    }
                }


            });


            // The title bar starts with the create texts, with save, title and cancel shown; edit
            // mode rewrites these texts further down.
            confirmText = root.findViewById(R.id.title_bar_right_txt);
            titleText = root.findViewById(R.id.title);
            cancelText = root.findViewById(R.id.title_bar_left_txt);

            confirmText.setText(R.string.save);
            titleText.setText(R.string.schedule_create_title);
            cancelText.setText(R.string.cancel);

            confirmText.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.VISIBLE);

            // The back control is hidden and the cancel text takes its place.
            View backLayout = root.findViewById(R.id.back);
            backLayout.setVisibility(View.GONE);
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hostActivity.finish();
                }
            });


            startRow = root.findViewById(R.id.date_time);
            startLabel = startRow.findViewById(R.id.row_label);
            startValue = startRow.findViewById(R.id.row_value);
            startLabel.setText(getResources().getString(R.string.schedule_start));

            // Default start: today, or the caller's day from calendarInfo, at the current time
            // rounded up to the next quarter hour with seconds and milliseconds cleared; at 09:07
            // the start is 09:15, and at 09:50 it is 10:00.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int minute = calendar.get(Calendar.MINUTE);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);


            // Rounding uses the current wall-clock time even when calendarInfo moves the date.
            Integer[] hourMinute = roundTime(hour, minute);

            if (calendarInfo != null) {
                // Calendar.MONTH is zero-based, so calendarInfo.getMonth is used here as a
                // zero-based month.
                calendar.set(Calendar.YEAR, calendarInfo.getYear());
                calendar.set(Calendar.MONTH, calendarInfo.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, calendarInfo.getDay());
            }


            // roundTime can return hour 24 (from 23:50); Calendar is lenient by default, so this
            // becomes 00:00 of the next day.
            calendar.set(Calendar.HOUR_OF_DAY, hourMinute[0]);
            calendar.set(Calendar.MINUTE, hourMinute[1]);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // The formatted text and startTime hold the same instant, so validate checks what the
            // user sees.
            String hintStartTimeStr = TimeFormatUtil.format(calendar.getTimeInMillis(),true);
            startValue.setText(hintStartTimeStr);
            startTime = calendar.getTimeInMillis();

        startRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens at the current time, not at the shown start; the chosen
                    // value comes back through onDateTimePicked with PickerType.BS.
                    Calendar beginCalendar = Calendar.getInstance();
                    beginCalendar.setTimeInMillis(System.currentTimeMillis());
                    CalendarManager.getInstance()
                            .showDateTimePicker(getActivity(),
                                    beginCalendar.get(Calendar.YEAR),
                                    beginCalendar.get(Calendar.MONTH),
                                    beginCalendar.get(Calendar.DAY_OF_MONTH),
                                    beginCalendar.get(Calendar.HOUR_OF_DAY),
                                    beginCalendar.get(Calendar.MINUTE),
                                    startValue.getText().toString(),
                                    ScheduleCreateOrEditFragment.this,
                                    null,
                                    PickerType.BS
                            );

                }
            });


            endRow = root.findViewById(R.id.end_time);
            endLabel = endRow.findViewById(R.id.row_label);
            endValue = endRow.findViewById(R.id.row_value);
            endLabel.setText(getResources().getString(R.string.schedule_end));

            // calendar2 is final because the end row's click listener reads it; later picks don't
            // update it, so the end picker always opens at this default end.
            final Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeInMillis(startTime);

            int minute2 = calendar2.get(Calendar.MINUTE);

            int hour2= calendar2.get(Calendar.HOUR_OF_DAY);


            // startTime is already on a quarter hour, so rounding leaves its hour and minute as
            // they are.
            Integer[] endHourMinute = roundTime(hour2, minute2);

            calendar2.set(Calendar.MINUTE, endHourMinute[0]);
            calendar2.set(Calendar.MINUTE, endHourMinute[1]);
            calendar2.set(Calendar.SECOND, 0);
            calendar2.set(Calendar.MILLISECOND, 0);
            // The default end is one hour after the start: 14:15 gives 15:15, and 23:30 carries to
            // 00:30 the next day.
            calendar2.set(Calendar.HOUR_OF_DAY, calendar2.get(Calendar.HOUR_OF_DAY) + 1);


            // As with the start row, the shown text and endTime hold the same instant.
            endValue.setText(TimeFormatUtil.format(calendar2.getTimeInMillis(),true));
            endTime = calendar2.getTimeInMillis();

            endRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Besides the end text, the picker gets the current start text, where the
                    // start picker passes null; the result arrives in onDateTimePicked as
                    // PickerType.BE.
                    CalendarManager.getInstance()
                            .showDateTimePicker(getActivity(),
                                    calendar2.get(Calendar.YEAR),
                                    calendar2.get(Calendar.MONTH),
                                    calendar2.get(Calendar.DAY_OF_MONTH),
                                    calendar2.get(Calendar.HOUR_OF_DAY),
                                    calendar2.get(Calendar.MINUTE),
                                    endValue.getText().toString(),
                                    ScheduleCreateOrEditFragment.this,
                                    startValue.getText().toString(),
                                    PickerType.BE
                            );
                }
            });


            contentEdit = root.findViewById(R.id.content_edit);

            // Places the cursor after any text already in the field, or at 0 when it is empty.
            String oldText = contentEdit.getText().toString();

            contentEdit.setFocusableInTouchMode(true);
            if (oldText != null
                    && !TextUtils.isEmpty(oldText)) {
                contentEdit.setSelection(oldText.length());
            } else {
                contentEdit.setSelection(0);
            }

            contentEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });


            reminderRow = root.findViewById(R.id.reminder);
            reminderLabel = reminderRow.findViewById(R.id.row_label);
            reminderLabel.setText(getResources().getString(R.string.reminder));
            reminderValue = reminderRow.findViewById(R.id.row_value);
            // In edit mode the stored remind offset picks the label, with -1 meaning no alert;
            // create mode always starts at no alert.
            if (scheduleData != null) {
                if (scheduleData.getRemindOffset() != -1) {
                    reminderValue.setText(ReminderDialog.getRemindText(getActivity(), scheduleData.getRemindOffset()));
                } else {
                    reminderValue.setText(getResources().getString(R.string.no_alert));
                }
            } else {
                reminderValue.setText(getResources().getString(R.string.no_alert));
            }

            reminderRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppLogger.log("schedule", "remindrow clicked");
                    showReminderDialog();
                }
            });


            locationRow = root.findViewById(R.id.location);
            locationLabel = locationRow.findViewById(R.id.row_label);
            locationLabel.setText(getResources().getString(R.string.location));
            // The location row swaps its text value and arrow for an editable field that allows up
            // to 100 lines.
            locationRow.findViewById(R.id.row_value).setVisibility(View.GONE);
            locationRow.findViewById(R.id.right_arrow).setVisibility(View.INVISIBLE);
            locationEdit = locationRow.findViewById(R.id.row_value_edit);
            locationEdit.setVisibility(View.VISIBLE);
            locationEdit.setMaxLines(100);
            // An edited schedule with a non-empty location fills the field; otherwise only the
            // empty hint is shown.
            if (scheduleData != null) {
                String location = scheduleData.getLocation();
                if (location != null
                        && !TextUtils.isEmpty(location)
                        ) {
                    locationEdit.setText(location);
                } else {
                    locationEdit.setHint(getResources().getString(R.string.empty_hint));
                }
            } else {
                locationEdit.setHint(getResources().getString(R.string.empty_hint));
            }

            noteRow = root.findViewById(R.id.note);
            noteEdit = noteRow.findViewById(R.id.note_edit);
            // The note follows the same rule as the location: stored text in edit mode, otherwise
            // the note hint.
            if (scheduleData != null) {
                String note = scheduleData.getNote();
                if (note != null
                        && !TextUtils.isEmpty(note)
                        ) {
                    noteEdit.setText(note);
                } else {
                    noteEdit.setHint(getResources().getString(R.string.note_hint));
                }
            } else {
                noteEdit.setHint(getResources().getString(R.string.note_hint));
            }

            noteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Only gaining focus triggers the scroll. It is posted on handler with a 333
                    // ms delay, so it runs after the focus callback returns and moves the
                    // ScrollView to its bottom.
                    if (hasFocus) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }, 333);
                    }
                }
            });


            attendeesRowView = root.findViewById(R.id.invitees);
            attendeesLabel = attendeesRowView.findViewById(R.id.row_label);
            attendeesValue = attendeesRowView.findViewById(R.id.row_value);
            attendeesLabel.setText(getResources().getString(R.string.attendees));


            // The label lists attendees through buildContactNames, or shows the empty hint when
            // none are set.
            if (contacts != null && contacts.size() > 0) {
                attendeesValue.setText(buildContactNames(contacts));
            } else {
                attendeesValue.setHint(getResources().getString(R.string.empty_hint));
            }

            attendeesRowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the contact picker in schedule mode with the current selection; the
                    // result comes back with request code 2000 in onActivityResult.
                    Intent intent = new Intent(getActivity(), ContactBookScopeActivity.class).putExtra("_schedule", 1);
                    if (contacts != null && contacts.size() > 0) {
                        intent.putExtra("selectedContacts", contacts);
                    }
                    startActivityForResult(intent, 2000);
                }
            });


            repeatValue = root.findViewById(R.id.repeat);
            repeatValue.setVisibility(View.GONE);

            attendeesRow = root.findViewById(R.id.attendees_row);
            // attendeesRow is visible only while at least one attendee is selected;
            // onActivityResult keeps it in step after a new pick.
            if (contacts != null && contacts.size() > 0) {
                attendeesRow.setVisibility(View.VISIBLE);
            } else {
                attendeesRow.setVisibility(View.GONE);
            }


            startTimeRow = root.findViewById(R.id.starttime);
            // The empty listener makes the row take clicks without doing anything.
            startTimeRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


            attachmentList = root.findViewById(R.id.attachment_list);

            // In edit mode the stored files and images are handed to the presenter before any
            // save.
            if (scheduleData != null) {
                presenter.addFiles(scheduleData.getNewAttachments());
                presenter.addImages(scheduleData.getAttachments());
            }

            attachmentList.setImageListener(new DeleteableListView.DeleteableListener() {
                @Override
                public void onFileChanged(String fname, String fid) {
                }

                // Deleting an image removes it from the presenter by id; file changes are not
                // forwarded.
                @Override
                public void onImageChanged(String imageId, String remoteSrc) {
                    presenter.removeImage(imageId);
                }
            });


            bottomBar = root.findViewById(R.id.bottom_bar);
            bottomBar.findViewById(R.id.send_file).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared selector is started with request code 0x001 and the tag
                    // select_file; the image button uses 0x002 and select_picutre.
                    CommonSelectActivity.start(ScheduleCreateOrEditFragment.this, 0x001, false, "select_file");
                }
            });

            bottomBar.findViewById(R.id.send_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonSelectActivity.start(ScheduleCreateOrEditFragment.this, 0x002, true, "select_picutre");
                }
            });

            final View rootView = root.findViewById(R.id.root);
            // The listener removes itself after the first layout pass, so the root view takes
            // focus only once.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    rootView.requestFocus();

                }
            });


            // Edit mode: the titles switch to the edit texts, and the fields and startTime and
            // endTime take the stored values, overriding the defaults set above. The save button
            // gets the edit handler.
            if (scheduleData != null) {

                AppLogger.log("schedule", "initEditData");
                confirmText.setText(getResources().getString(R.string.save));
                titleText.setText(getResources().getString(R.string.schedule_edit_title));
                cancelText.setText(getResources().getString(R.string.schedule_edit_cancel));
                contentEdit.setText(scheduleData.getContent());
                startValue.setText(TimeFormatUtil.format(scheduleData.getStartAt(), true));
                endValue.setText(TimeFormatUtil.format(scheduleData.getEndAt(), true));
                startTime = scheduleData.getStartAt();
                endTime = scheduleData.getEndAt();
                // Replaces the cancel listener set earlier; both close the host activity.
                cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hostActivity.finish();
                    }
                });

                // loadingDialog exists only from this point on, which is what showLoading and
                // dismissLoading check.
                loadingDialog = new LoadingDialog(getActivity());
                loadingDialog.setMessage(R.string.saving_schedule);

                confirmText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // validate returns 1 for empty content and 2 for an end before the start;
                        // either result shows a toast and saves nothing.
                        int validationResult = validate();
                        switch (validationResult) {
                            case 1:
                                showToast(R.string.schedule_empty_content_toast);
                                break;
                            case 2:
                                showToast(R.string.schedule_invalid_content_toast);
                                break;
                            default:

                                // compareAndSet(true, true) succeeds only when the flag is already
                                // true and leaves it unchanged, so it works as a plain read: the
                                // click is dropped while an image or file upload is flagged.
                                if (imageUploading.compareAndSet(true, true)) {

                                    return;
                                } else if (fileUploading.compareAndSet(true, true)) {

                                    return;
                                }

                                // Three cases. If both pending collections are null, the code goes
                                // on to post. If any image or file is pending, it sets
                                // pendingSave, shows loading, uploads and returns. If the
                                // collections exist but are empty, it clears pendingSave and
                                // posts. && binds tighter than ||, so each side pairs its own null
                                // check with its size test.
                                if (presenter.pendingImages == null && presenter.pendingFiles == null) {
                                } else if (presenter.pendingImages != null
                                        && presenter.pendingImages.size() > 0
                                        || presenter.pendingFiles != null
                                        && presenter.pendingFiles.length > 0
                                        ) {
                                    pendingSave = true;
                                    showLoading();
                                    presenter.uploadAttachments(hostActivity, presenter.pendingImages, presenter.pendingFiles);
                                    return;
                                } else {
                                    pendingSave = false;
                                }

                                // The map carries both attachment keys with null values and goes
                                // out on the default EventBus; onDataReceive reads the same keys
                                // and treats a null value as no list.
                                Map<String, Object> arg = new HashMap<String, Object>();
                                arg.put("_@image", null);
                                arg.put("_@file", null);


                                EventBus.getDefault().post(arg);

                                break;
                        }

                    }
                });


            } else {

                AppLogger.log("schedule", "initCreateData");

                loadingDialog = new LoadingDialog(getActivity());
                loadingDialog.setMessage(R.string.creating_schedule);
                // Create mode runs the same steps as edit mode, minus the upload-in-progress
                // check.
                confirmText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int validationResult = validate();
                        switch (validationResult) {
                            case 1:
                                showToast(R.string.schedule_empty_content_toast);
                                break;
                            case 2:
                                showToast(R.string.schedule_invalid_content_toast);
                                break;
                            default:
                                if (presenter.pendingImages == null && presenter.pendingFiles == null) {
                                } else if (presenter.pendingImages != null
                                        && presenter.pendingImages.size() > 0
                                        || presenter.pendingFiles != null
                                        && presenter.pendingFiles.length > 0
                                        ) {
                                    pendingSave = true;
                                    showLoading();
                                    presenter.uploadAttachments(hostActivity, presenter.pendingImages, presenter.pendingFiles);
                                    return;
                                } else {
                                    pendingSave = false;
                                }
                                Map<String, Object> arg = new HashMap<String, Object>();
                                arg.put("_@image", null);
                                arg.put("_@file", null);


                                EventBus.getDefault().post(arg);


                                break;
                        }
                    }
                });

            }



        return root;
    }


    /**
     * Whitespace-only content counts as empty, and an end equal to the start passes: 14:00 to
     * 14:00 returns 0, and 14:00 to 13:45 returns 2.
     */
    private int validate() {
        String emptyText = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(emptyText)) {
            return 1;
        }

        if (endTime < startTime) {
            return 2;
        }


        return 0;
    }


    private void showToast(int stringResId) {
        Toast.makeText(getActivity(), getResources().getString(stringResId), Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onDestroy() {
        // Releases the CalendarManager singleton and the presenter before calling super.
        CalendarManager.getInstance().release();
        presenter.destroy();
        super.onDestroy();
    }
    @Override
    public final void showFiles(List<MyFile> attachments) {
        // Appends one FileItem per file, with the icon chosen by file name; entries already in the
        // list are kept.
        for (MyFile file : attachments) {
            FileItem item = new FileItem(
                    file.getFname()
                    , file.getFsize()
                    , file.getRecordid()
                    , CustomeDetailAttachmentView.getAttachmentIcon(file.getFname())
                    , file.getFileid()
                    , file.getRemotesrc());
            attachmentList.addFileView(item);
        }
    }

    @Override
    public void onDateTimePicked(PickerType type, long timeMillis) {
        // Only BS updates the start, and every other picker type is taken as the end; the text and
        // the millisecond field are set together.
        if (type == PickerType.BS) {
            startTime = timeMillis;
            startValue.setText(TimeFormatUtil.format(timeMillis, true));
        } else {
            endTime = timeMillis;
            endValue.setText(TimeFormatUtil.format(timeMillis, true));
        }
    }

    @Override
    public final void showImages(List<String> images) {

        // Adds the images without removing the current ones; refreshImages below clears the grid
        // first.
        attachmentList.addImageView(images, null);
    }

    @Override
    public final void refreshImages(List<String> images) {
        attachmentList.removeGridlayou();
        attachmentList.addImageView(images, null);
    }

    @Override
    public final void onDataReceive(Map<String, Object> data) {
        AppLogger.log("schedule", "onDataReceive");
        List imageList = null;
        List fileList = null;

        // A missing key and a null value both leave the list null, which is then passed on to the
        // task.
        if (data.containsKey("_@image")) {
            imageList = (List) data.get("_@image");
        }

        if (data.containsKey("_@file")) {
            fileList = (List) data.get("_@file");
        }


        // Validation is repeated here, so this path also refuses empty content or a reversed
        // range.
        if (scheduleData != null) {
            int result = validate();


            switch (result) {
                case 1:
                    showToast(R.string.schedule_empty_content_toast);
                    break;
                case 2:
                    showToast(R.string.schedule_invalid_content_toast);
                    break;
                default:
                    // The invitee JSON is built only from the id lists of the current selection.
                    final String updatedSchedule = ScheduleData.buildInvitedJSONString(userIds, organizationIds, chatTargetIds);
                    String updateNote = noteEdit.getText().toString();
                    if (updateNote == null) {
                        updateNote = scheduleData.getNote();
                    }
                    String updateLocation = locationEdit.getText().toString();
                    if (updateLocation == null) {
                        updateLocation = scheduleData.getLocation();
                    }


                    String updateContent = contentEdit.getText().toString();

                    if (updateContent == null) {
                        updateContent = scheduleData.getContent();
                    }

                    // Keeps the original id, creator and creation time, and the remind fields unless
                    // a reminder was picked; the update time is set to now.
                    ScheduleData updated = new ScheduleData(scheduleData.getScheduleId().toString()
                            , scheduleData.getCreateById()
                            , scheduleData.getUpdateById()
                            , updateContent
                            , startTime
                            , endTime
                            , updateNote, scheduleData.getCreateAt()
                            , System.currentTimeMillis()
                            , remindPicked ? remindOffset : scheduleData.getRemind()
                            , remindPicked ? Long.parseLong(remindId) : scheduleData.getRemindOffset()
                            , updateLocation
                            , updatedSchedule
                            , scheduleData.getCommentCount()
                            , scheduleData.getLikeCount()
                            , -1
                    );
                    // The update task runs on CalendarManager with the new data and the image and
                    // file lists from the map.
                    CalendarManager.getInstance().execute(new UpdateScheduleTask(this, "create", updated, imageList, fileList));
                    break;
            }

        } else {
            int result = validate();
            switch (result) {
                case 1:
                    showToast(R.string.schedule_empty_content_toast);
                    break;
                case 2:
                    showToast(R.string.schedule_invalid_content_toast);
                    break;
                default:

                    YXUser user = YXUser.currentUser(getActivity());

                    String createdSchedule = ScheduleData.buildInvitedJSONString(userIds, organizationIds, chatTargetIds);

                    // Creator and updater are both the current user, create and update times are
                    // now, and the comment and like counts are 0; with no reminder chosen,
                    // remindOffset stays 0 and remindId "-1" parses to -1.
                    ScheduleData data2 = new ScheduleData(startValue.getText().toString()
                            , user.getId()
                            , user.getId()
                            , contentEdit.getText().toString()
                            , startTime
                            , endTime
                            , noteEdit.getText().toString()
                            , System.currentTimeMillis()
                            , System.currentTimeMillis()
                            , remindOffset
                            , Long.parseLong(remindId)
                            , locationEdit.getText().toString()
                            , createdSchedule
                            ,0
                            ,0
                            ,-1

                    );

                    // The create task gets the same image and file lists as the update path.
                    CalendarManager.getInstance().execute(new CreateScheduleTask(this, "create", data2, imageList, fileList));

                    break;
            }
        }


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public final SchedulePresenter getPresenter() {
        return presenter;
    }

    /**
     * Sorts contacts by type: 0 and 1 become users, 2, 4 and 11 organizations, 5 chats, and any
     * other type is dropped. The lists are cleared first so repeated calls don't add duplicates,
     * and contacts must be non-null.
     */
    private void refreshContacts() {
        users.clear();
        organizations.clear();
        chats.clear();

        for (int i = 0; i < contacts.size(); i++) {

            if (contacts.get(i).getType() == 0 || contacts.get(i).getType() == 1) {
                users.add(UserModel.getInstance(getActivity()).convertToUser(contacts.get(i)));
            } else if (contacts.get(i).getType() == 4
                    || contacts.get(i).getType() == 2
                    || contacts.get(i).getType() == 11
                    ) {
                organizations.add(OrganizationModel.getInstance(getActivity()).revertContacts(contacts.get(i)));
            } else if (contacts.get(i).getType() == 5) {
                chats.add(ChatModel.getInstance(getActivity()).revertContacts(contacts.get(i)));
            }
        }


        // Each id list is replaced by a new instance rather than filled in place.
        ArrayList<String> userIds = new ArrayList<String>();

        for (User user : users) {
            userIds.add(user.getUserId());
        }
        this.userIds = userIds;

        this.organizationIds = collectOrganizationIds();


        this.chatTargetIds =  collectChatTargetIds();

    }

    @Override
    public void onActivityResult(int reqeustCode, int resultCode, Intent data) {
        super.onActivityResult(reqeustCode, resultCode, data);


        // Only the contact picker's request 2000 is handled; a missing intent or missing extras
        // leave the selection unchanged.
        if (reqeustCode == 2000) {
            if (data != null) {
                Bundle args = data.getExtras();
                if (args != null) {
                    // The returned selection replaces contacts as it is; buildContactNames still
                    // leaves the current user out of the label.
                    contacts = (ArrayList<ContactsModel>) data.getSerializableExtra("selectedContacts");

                    if (contacts.size() > 0) {
                        attendeesRow.setVisibility(View.VISIBLE);
                    } else {
                        attendeesRow.setVisibility(View.GONE);
                    }

                    refreshContacts();
                    attendeesValue.setText(buildContactNames(contacts));

                    // Rebuilt from scratch on each pick, with chat target ids placed before
                    // organization ids in groupIdInts; Integer.valueOf throws
                    // NumberFormatException if an id is not numeric.
                    userIdInts.clear();
                    groupIdInts.clear();
                    for (String userId : userIds) {
                        userIdInts.add(Integer.valueOf(userId));
                    }
                    for (String  userId : chatTargetIds) {
                        groupIdInts.add(Integer.valueOf(userId));
                    }
                    for (String  userId : organizationIds) {
                        groupIdInts.add(Integer.valueOf(userId));
                    }
                }
            }
        }

    }

    /**
     * Collects the id of each organization, in list order.
     */
    private ArrayList<String> collectOrganizationIds() {
        ArrayList<String> organizationIds =new ArrayList<String>();
        for (Organization organization : organizations) {
            organizationIds.add(organization.getOrganizationId());
        }
        return organizationIds;
    }

    /**
     * Collects the targetId field of each chat, in list order.
     */
    private ArrayList<String> collectChatTargetIds() {
        ArrayList<String> chatTargetIds =new ArrayList<String>();
        for (ChatData chatData : chats) {
            chatTargetIds.add(chatData.targetId);
        }
        return chatTargetIds;
    }

    /**
     * Joins names with "、" and skips the current user. Once the index passes 2 in a list of more
     * than four, it adds that name plus "等" and stops, so A,B,C,D,E gives "A、B、C、D等" and A,B,C,D
     * gives "A、B、C、D". The index also counts a skipped current user.
     */
    private String buildContactNames(ArrayList<ContactsModel> contacts) {
        StringBuffer nameBuffer = new StringBuffer();
        String currentId = YXUser.currentUser(getActivity()).getId();
        for (int i = 0; i < contacts.size(); i++) {
            if (!contacts.get(i).getContactId().equals(currentId)) {
                if (i > 2 && contacts.size() > 4) {
                    nameBuffer.append(contacts.get(i).getFullname()).append("等");
                    break;
                } else if (i > 2 || i == contacts.size() - 1) {
                    nameBuffer.append(contacts.get(i).getFullname());
                } else {
                    nameBuffer.append(contacts.get(i).getFullname()).append("、");
                }
            }
        }
        String ret = nameBuffer.toString();
        // Drops a trailing separator. For A, B and then the current user, B is appended with "、"
        // at index 1, the user is skipped, and "A、B、" becomes "A、B".
        if (ret.endsWith("、")) {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }


    // Rounds the minute up to the next quarter hour.
    private static Integer[] roundTime(int hour, int minute) {
        // The top of each quarter is inclusive: 15 stays 15, 16 becomes 30, and anything above 45
        // moves to the next hour at 0, so 23:50 gives {24, 0}. The final else is reached only by a
        // negative minute.
        if (minute == 0) {
            return new Integer[]{hour, 0};
        } else if (minute > 0 && minute <= 15) {
            return new Integer[]{hour, 15};
        } else if (minute > 15 && minute <= 30) {
            return new Integer[]{hour, 30};
        } else if (minute > 30 && minute <= 45) {
            return new Integer[]{hour, 45};
        } else if (minute > 45) {
            return new Integer[]{hour + 1, 0};
        } else {
            return new Integer[]{hour, 0};
        }
    }
}
