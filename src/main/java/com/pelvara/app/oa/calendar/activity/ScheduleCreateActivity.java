/*
 * Builds and submits a calendar schedule from one form that serves new, edit, new-from-draft and
 * deep-link launches, plus two draft-save routes chosen on back press. initData reads the
 * launching Intent into scheduleData, contacts and currentMode, then initView copies that state
 * into the views and wires the time picker. Click handlers and onActivityResult write user choices
 * back into scheduleData and the views. validateAndSubmit checks times and repeat rules before
 * starting the attachment upload, while getApi picks createSchedule, updateSchedule, saveDraft or
 * updateDraft by currentMode. Each of those requests first calls collectScheduleData to copy the
 * editable fields in.
 */
package com.pelvara.app.oa.calendar.activity;

import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.associate.event.AssociateStatusEvent;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.model.ScheduleInvited;
import com.pelvara.app.oa.calendar.model.SuggestRequestModel;
import com.pelvara.app.oa.calendar.model.SuggestTimeModel;
import com.pelvara.app.oa.calendar.utils.ScheduleDataUtil;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.app.oa.core.CreateActionListener;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.core.views.items.CommonItemView;
import com.pelvara.app.oa.core.views.items.EditableItemView;
import com.pelvara.app.oa.draft.DraftOptionInterface;
import com.pelvara.app.oa.draft.DraftUtil;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.other.activity.SelectChatPoiSearchActivity;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.work.utils.WorkUtils;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.appmsg.AppMsg;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses base-class members delegate, delegateHelper, bottomBar and flag. flag comes from
 * IS_FROM_DRAFT and sends onBackPressed and createSchedule into their draft-specific branches.
 */
public class ScheduleCreateActivity extends BaseCreateActivity {

    /**
     * Intent extra holding a TYPE_* mode. initData defaults it to TYPE_CREATE and does not read it
     * at all when the deep-link flag is set.
     */
    public static final String TYPE_MODE = "type_mode";

    /**
     * Extra for a Serializable DraftModel. initFromDraft throws IllegalArgumentException when it
     * is missing.
     */
    public static final String DRAFT_MODEL = "_draftmodel";

    /**
     * Extra for a list of invitee id strings, which initData turns into Contact objects through
     * Contact.toLongIds and ContactDoc.
     */
    public static final String CONTACTSMODES = "_contactsmodel";

    /**
     * Boolean extra copied into the inherited flag. The draft runActivity overload sets it to
     * true.
     */
    public static final String IS_FROM_DRAFT = "isfromdraft";

    /**
     * Extra for a Serializable ScheduleData that seeds the form. When it is absent, initData
     * starts from an empty ScheduleData with alertTime -1.
     */
    public static final String SCHEDULE_DATA = "schedule_data";

    /**
     * Millisecond start time for a new schedule. initCreateData falls back to the current time
     * when it is absent.
     */
    public static final String SCHEDULE_CREATE_TIME = "schedule_create_time";

    /**
     * Repeat-update choice passed unchanged to modifySchedule. A value of 1 makes initForUpdate
     * clear the repeat type and status.
     */
    public static final String UPDATE_TYPE = "update_type";

    /**
     * Start time of the occurrence being edited, forwarded to modifySchedule together with the
     * update type.
     */
    public static final String UPDATE_START = "update_start";


    // 1 为日程编辑的模式
    public static final int TYPE_UPDATE = 1;
    // 2 为日程创建的模式
    public static final int TYPE_CREATE = 2;
    // 3 为日程草稿保存的模式
    public static final int TYPE_SAVE_DRAFT = 3;
    // 4 为日程草稿编辑的模式
    public static final int TYPE_UPDATE_DRAFT = 4;
    // 5 为从草稿创建日程的模式
    public static final int TYPE_FROM_DRAFT = 5;

    // 6 为从Deeplink中创建的模式
    public static final int TYPE_DEEPLINK = 6;

    /**
     * Character cap that MaxNumTextWatcher enforces on the content field.
     */
    public static final int MAX_NUM_CONTENT = 5000;

    // request code
    public static final int REQUEST_REPEAT_TYPE = 0x10;

    /**
     * Each request code pairs with a fixed result code in onActivityResult: repeat type 100,
     * frequency 101, end 102, alert time 103, location 107. The suggest screen uses
     * ScheduleSuggestActivity.RESULT_SUGGEST instead.
     */
    public static final int REQUEST_REPEAT_FREQUENCY = 0x20;

    public static final int REQUEST_REPEAT_END = 0x30;

    public static final int REQUEST_ALERT_TIME = 0x40;

    public static final int REQUEST_SELECT_LOCATION = 0x50;

    public static final int REQUEST_SUGGEST = 0x60;

    // 默认的状态
    public static final int TYPE_NORMAL = 0x10;
    // 检查中的模式
    public static final int TYPE_CHECKING = 0x11;
    // 冲突的状态
    public static final int TYPE_CONFLICT = 0x12;
    // 无冲突的状态
    public static final int TYPE_IDLE = 0x13;
    // 错误的状态
    public static final int TYPE_ERROR = 0x14;

    @BindView(R.id.scroll_view)
    ScrollView scroll_view;

    @BindView(R.id.item_content)
    EditableItemView item_content;

    @BindView(R.id.start_date_content)
    TextView tv_startDate;

    @BindView(R.id.start_time_content)
    TextView tv_startTime;

    @BindView(R.id.end_date_content)
    TextView tv_endDate;

    @BindView(R.id.start_text)
    TextView tv_start;

    @BindView(R.id.end_time_content)
    TextView tv_endTime;

    @BindView(R.id.item_invite_content)
    CommonItemView item_invite;

    @BindView(R.id.item_notify_content)
    CommonItemView item_notify;

    /**
     * Given a LayoutTransition in initView so the visibility changes made by clickMore and
     * unClickMore animate.
     */
    @BindView(R.id.linear_layout)
    LinearLayout linear_layout;

    @BindView(R.id.item_remind_content)
    CommonItemView item_remind;

    @BindView(R.id.item_repeat_content)
    CommonItemView item_repeatType;

    @BindView(R.id.item_repeat_step)
    CommonItemView item_repeatFrequency;

    @BindView(R.id.item_repeat_end_type)
    CommonItemView item_repeatEndType;

    @BindView(R.id.associate_container)
    FrameLayout associate_container;

    @BindView(R.id.associate_layout)
    LinearLayout layout_associate;

    @BindView(R.id.more_layout)
    LinearLayout layout_more;

    @BindView(R.id.note_content)
    EditText et_note;

    @BindView(R.id.item_location)
    CommonItemView item_location;

    @BindView(R.id.note_layout)
    LinearLayout layout_note;

    /**
     * Suggest bar, shown only while at least one invitee is selected; initView, clickInvite and
     * the suggest result all toggle it by contacts size.
     */
    @BindView(R.id.suggest_content_layout)
    LinearLayout layout_suggest;

    @BindView(R.id.suggest_check)
    TextView tv_suggest_check;

    @BindView(R.id.suggest_title)
    TextView tv_suggest_title;

    /**
     * Created anew on each startLoadingAnimation call and cancelled by stopLoadingAnimation or
     * onDestroy.
     */
    private ValueAnimator loadingAnimator;

    /**
     * Built once in initView and reused. clickStartAt and clickEndAt set its time before each
     * create().show().
     */
    private TimePickerDialog.Builder timePickerBuilder;

    /**
     * Form state shared by all handlers. initFromDraft replaces it, and collectScheduleData fills
     * it from the views before each request.
     */
    private ScheduleData scheduleData;

    /**
     * Last picked place, taken from a draft's location and coordinate or from the location
     * screen's result.
     */
    private PoiData poiData;

    // 当前的操作类型
    private int currentMode = TYPE_CREATE;

    // 保存草稿前的操作类型
    private int modeBeforeDraft = TYPE_CREATE;

    // 日程类型为编辑状态,更新类型(只针对重复性日程，默认为此次更新)
    private int updateType;
    //打开日程的时间
    private long updateStart;

    //当前开始时间与原开始时间所在的星期
    private int startDay;
    /**
     * startDay is the weekday index of the time last picked in the dialog, and originalStartDay is
     * the index of the start time when the start picker opened. The positive button swaps one for
     * the other in the repeat detail.
     */
    private int originalStartDay;

    //判断用户选择的时间是开始时间还是结束时间
    private boolean isEditingStart = true;

    /**
     * Becomes true once the end picker has been opened. After that, changing the start no longer
     * moves the end to start plus one hour.
     */
    private boolean endTimeEdited = false;

    // 日程从草稿创建及草稿点击进入
    private DraftModel draftModel;

    // 日程分配的相关人
    private ArrayList<Contact> contacts = new ArrayList<Contact>();

    /**
     * Built in initData before initView, which adds its detail view and loads scheduleData's
     * relate model into it.
     */
    private AssociateProcessor associateProcessor;

    /**
     * Maps a suggest state to the check button's text, color and enabled flag; TYPE_ERROR and any
     * other unhandled value leave the views unchanged. In TYPE_CONFLICT and TYPE_IDLE the check
     * button is disabled but the title stays enabled. The user can still open the suggest screen,
     * but cannot recheck until a start, end or invitee click resets the state to TYPE_NORMAL.
     */
    private void updateSuggestState(int mode) {
        switch (mode) {
            case TYPE_NORMAL:
                tv_suggest_check.setEnabled(true);
                tv_suggest_check.setText(getString(R.string.schedule_check));
                tv_suggest_check.setBackgroundColor(getResources().getColor(R.color.official_blue));
                tv_suggest_title.setEnabled(true);
                break;
            case TYPE_CHECKING:
                tv_suggest_check.setEnabled(false);
                tv_suggest_check.setText(getString(R.string.schedule_checking));
                tv_suggest_check.setBackgroundColor(getResources().getColor(R.color.official_blue));
                tv_suggest_title.setEnabled(false);
                break;
            case TYPE_CONFLICT:
                tv_suggest_check.setEnabled(false);
                tv_suggest_check.setText(getString(R.string.schedule_conflict));
                tv_suggest_check.setBackgroundColor(getResources().getColor(R.color.schedule_conflict_color));
                tv_suggest_title.setEnabled(true);
                break;
            case TYPE_IDLE:
                tv_suggest_check.setEnabled(false);
                tv_suggest_check.setText(getString(R.string.schedule_no_conflict));
                tv_suggest_check.setBackgroundColor(getResources().getColor(R.color.schedule_no_conflict_color));
                tv_suggest_title.setEnabled(true);
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure: non-empty content, end after start, and a
     * span of at least 15 minutes. Repeating entries must also stay on the same day within 24
     * hours and must not have a dated repeat end before the start. Only after all checks pass does
     * the attachment upload start the submission.
     */
    private void validateAndSubmit() {
        if (TextUtils.isEmpty(item_content.getContent().trim())) {
            // Scrolls so the content item sits at the top of the scroll view, less its top margin,
            // before marking the field invalid.
            scroll_view.scrollTo(0, item_content.getTop() - ((LinearLayout.LayoutParams) item_content.getLayoutParams()).topMargin);
            item_content.checkRequiredFiledValid();
            return;
        }
        Utils.hideSoftInput(this);
        long endAt = scheduleData.getEndAt();
        long startAt = scheduleData.getStartAt();
        if (endAt <= startAt) {
            showAlertAppMsg(getString(R.string.schedule_appmsg_startendTime));
            return;
        }
        // 15 * 60 * 1000 = 900000 ms. For example, 09:00 to 09:10 is 600000 ms and is rejected,
        // while 09:00 to 09:15 passes.
        if (endAt - startAt < 15 * 60 * 1000l) {
            showAlertAppMsg(getString(R.string.schedule_appmsg_min_time));
            return;
        }
        // 重复时间验证
        if (scheduleData.getRepeatType() != 0) {
            if (!ScheduleUtil.isSameDayWithin24h(startAt, endAt)) {
                showAlertAppMsg(getString(R.string.schedule_appmsg_norepeat));
                return;
            }
            // 重复日程的结束时间验证
            if (scheduleData.getRepeatEndType() == 1 && scheduleData.getRepeatEndTime() < startAt) {
                // Reached when the repeat ends at a date (end type 1) earlier than the schedule
                // start.
                showAlertAppMsg(getString(R.string.schedule_appmsg_repeatendtime));
                return;
            }
        }
        // A repeating schedule linked to a chamber needs an explicit confirmation. The negative
        // button has no callback, so cancelling submits nothing.
        if (scheduleData.isRepeatSchedule() && !TextUtils.isEmpty(scheduleData.getChamberId())) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.schedule_dialog_chamber_repeat);
            builder.negativeText(R.string.schedule_dialog_cancel);
            builder.positiveText(R.string.schedule_dialog_ok);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    delegateHelper.uploadAttachments();

                }
            });
            builder.show();
        } else {
            delegateHelper.uploadAttachments();
        }
    }

    /**
     * A model passed back from the suggest screen lets a cached answer be reused: if checkSuggest
     * gives a non-error state for the current times, that state is shown with no request.
     * Otherwise the times and invitees are posted to schedule/sug and the state is set from the
     * reply.
     */
    private void requestSuggestTime(SuggestTimeModel suggestTimeModel) {
        final long startAt = scheduleData.getStartAt();
        final long endAt = scheduleData.getEndAt();
        if (endAt <= startAt) {
            showAlertAppMsg(getString(R.string.schedule_appmsg_startendTime));
            return;
        }
        if (suggestTimeModel != null) {
            int mode = SuggestTimeModel.checkSuggest(suggestTimeModel, startAt, endAt);
            if (mode != TYPE_ERROR) {
                updateSuggestState(mode);
                return;
            }
        }
        updateSuggestState(TYPE_CHECKING);

        SuggestRequestModel suggestRequestModel = new SuggestRequestModel();
        suggestRequestModel.setStartDate(String.valueOf(startAt));
        suggestRequestModel.setEndDate(String.valueOf(endAt));
        List<String> users = new ArrayList<>();
        List<String> groups = new ArrayList<>();
        // Users go to refUsers, while groups and departments both go to refGroups. A contact that
        // matches neither test is left out of the request.
        for (Contact contact : contacts) {
            if (contact.isUser()) {
                users.add(contact.getSId());
            }
            if (contact.isGroup() || contact.isDepart()) {
                groups.add(contact.getSId());
            }
        }
        suggestRequestModel.setRefUsers(users);
        suggestRequestModel.setRefGroups(groups);
        // Replaces the TYPE_CHECKING text with animated dots until the reply arrives.
        startLoadingAnimation();
        PelvaraRestClient.postResult(this, "schedule/sug", null, SuggestRequestModel.buildPostString(suggestRequestModel), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String s, JSONObject jsonObject, JSONArray jsonArray, String s1) {
                stopLoadingAnimation();
                // A null parse result falls back to TYPE_NORMAL, which re-enables the check
                // button.
                SuggestTimeModel suggestTimeModel = SuggestTimeModel.parseResponse(jsonObject);
                int mode;
                if (suggestTimeModel != null) {
                    mode = SuggestTimeModel.checkSuggest(suggestTimeModel, startAt, endAt);

                } else {
                    mode = TYPE_NORMAL;
                }
                updateSuggestState(mode);
            }
        });
    }

    /**
     * Moving focus to the start label takes it away from any edit field before the keyboard is
     * hidden. Most click handlers begin with this call; clickLocation does not.
     */
    private void focusStartAndHideKeyboard() {
        tv_start.requestFocus();
        Utils.hideSoftInput(this);
    }

    /**
     * @param intent 日程创建初始化
     */
    private void initCreateData(Intent intent) {
        // The end defaults to one hour after the rounded start. For example, a start rounded to
        // 10:05 gets an end of 11:05.
        setTitle("新建日程");
        long startAt = ScheduleUtil.roundUpToFiveMinutes(intent.getLongExtra(SCHEDULE_CREATE_TIME, System.currentTimeMillis()));
        scheduleData.setStartAt(startAt);
        scheduleData.setEndAt(startAt + 60 * 60 * 1000L);
    }

    /**
     * 通过 Deeplink 打开日程新建
     */
    private void initFromIntentExtras(Intent intent) {
        setTitle("新建日程");

        // The toids string is parsed into ids, and ContactDoc resolves them into the Contact list
        // that replaces contacts.
        ArrayList<Long> contacts = Contact.toIds(intent.getStringExtra("toids"));
        this.contacts = ContactDoc.getInstance().getContactsFromCollection(contacts);

        String content = intent.getStringExtra("content");
        if (!TextUtils.isEmpty(content)) {
            scheduleData.setContent(content);
        }
        String loc = intent.getStringExtra("loc");
        if (!TextUtils.isEmpty(loc)) {
            scheduleData.setLoc(loc);
        }
        String note = intent.getStringExtra("note");
        if (!TextUtils.isEmpty(note)) {
            scheduleData.setNote(note);
        }
        String startAtStr = intent.getStringExtra("startAt");
        String endAtStr = intent.getStringExtra("endAt");
        String conferenceId = intent.getStringExtra("conferenceId");
        String chamberId = intent.getStringExtra("chamberId");
        // Conference and chamber ids are only taken as a pair. If either one is empty, neither is
        // set.
        if (!TextUtils.isEmpty(conferenceId) && !TextUtils.isEmpty(chamberId)) {
            scheduleData.setConferenceId(conferenceId);
            scheduleData.setChamberId(chamberId);
        }
        // Without both startAt and endAt, the schedule runs from now to one hour later, with each
        // end rounded separately. Otherwise both strings are parsed into millisecond longs and
        // rounded.
        if (TextUtils.isEmpty(startAtStr) || TextUtils.isEmpty(endAtStr)) {
            long currentTimeMillis = System.currentTimeMillis();
            scheduleData.setStartAt(ScheduleUtil.roundUpToFiveMinutes(currentTimeMillis));
            scheduleData.setEndAt(ScheduleUtil.roundUpToFiveMinutes(currentTimeMillis + 60 * 60 * 1000L));
        } else {
            scheduleData.setStartAt(ScheduleUtil.roundUpToFiveMinutes(StringUtils.toLong(startAtStr)));
            scheduleData.setEndAt(ScheduleUtil.roundUpToFiveMinutes(StringUtils.toLong(endAtStr)));
        }
        if (updateType == 1) {
            // 重复性日程的编辑初始化,编辑全部日程为不重复
            scheduleData.setRepeatType(0);
            scheduleData.setRepeatStatus(0);
        }
    }

    /**
     * @param intent 从草稿创建日程
     */
    private void initFromDraft(Intent intent) {
        setTitle("新建日程");
        // Replaces scheduleData with one built from the draft, discarding any SCHEDULE_DATA extra
        // that initData read earlier.
        draftModel = (DraftModel) intent.getSerializableExtra(ScheduleCreateActivity.DRAFT_MODEL);
        if (draftModel == null) {
            throw new IllegalArgumentException("草稿箱数据不允许为空!");
        }
        scheduleData = ScheduleData.builder(draftModel);
        // poiData mirrors the draft's location. When the coordinate parses, index 0 is taken as
        // latitude and index 1 as longitude.
        if (poiData == null) {
            poiData = new PoiData();
        }
        poiData.addressTitle = scheduleData.getLocation();
        double[] locations = MapUtils.parseLatLngArray(scheduleData.getCoordinate());
        if (locations != null) {
            poiData.latitude = locations[0];
            poiData.longitude = locations[1];
        }
        // Then applies the same update-type reading, rounding and repeat clearing as an edit.
        initForUpdate(intent);
    }

    private void initForUpdate(Intent intent) {
        setTitle("编辑日程");
        // Both extras default to 0, so an edit without them keeps its repeat settings and sends 0
        // as the occurrence start.
        updateType = intent.getIntExtra(UPDATE_TYPE, 0);
        updateStart = intent.getLongExtra(UPDATE_START, 0);
        scheduleData.setStartAt(ScheduleUtil.roundUpToFiveMinutes(scheduleData.getStartAt()));
        scheduleData.setEndAt(ScheduleUtil.roundUpToFiveMinutes(scheduleData.getEndAt()));
        if (updateType == 1) {
            // 重复性日程的编辑初始化,编辑全部日程为不重复
            scheduleData.setRepeatType(0);
            scheduleData.setRepeatStatus(0);
        }
    }

    /**
     * Sends the form as a new draft. On error, currentMode returns to modeBeforeDraft so a later
     * submit is not still routed to the draft save; on success the screen closes. onFinish
     * dismisses the progress dialog.
     */
    private void saveDraft() {
        showDialog();
        DraftModel draftModel = buildDraftModel();
        RequestBuilder requestBuilder = DraftUtil.createDraftRequest(this, draftModel);
        requestBuilder.setCallback(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                currentMode = modeBeforeDraft;
                Toast.makeText(ScheduleCreateActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                App.showToast("保存成功");
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
        PelvaraRestClient.dispatch(requestBuilder);
    }

    /**
     * 因键盘弹出而不能很好的显示内容. 所以使用延时确保位置合适.
     */
    private void scrollToView(final View v) {
        // v is only used to post the Runnable. The ScrollView is scrolled down by a fixed 150 dp
        // after 250 ms, whatever v's position is.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                scroll_view.smoothScrollBy(0, Utils.dp2px(150.0F));
            }
        }, 250);
    }

    /**
     * Only deep-link sessions broadcast the refresh action, after a successful create or update.
     */
    private void notifyWebRefresh() {
        if (currentMode == TYPE_DEEPLINK) {
            // 发送广播给web
            sendBroadcast(new Intent("com.pelvara.oa.action.jswebactivity"));
        }
    }

    /**
     * Sets currentMode, contacts, flag and scheduleData from the Intent, then runs the matching
     * init method. In deep-link mode the contacts extra and IS_FROM_DRAFT are not read;
     * initFromIntentExtras reads toids instead. Modes with no init branch here keep scheduleData
     * as it was read.
     */
    private void initData() {
        AssociateProcessor.Builder builder = new AssociateProcessor.Builder(this);
        builder.types("customer", "contract", "project");
        associateProcessor = builder.build();

        Intent intent = getIntent();
        scheduleData = (ScheduleData) intent.getSerializableExtra(SCHEDULE_DATA);
        if (scheduleData == null) {
            scheduleData = new ScheduleData();
            // New schedules start with alertTime -1, the same default onActivityResult uses when
            // the alert screen returns no value.
            scheduleData.setAlertTime(-1L);
        }
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            currentMode = TYPE_DEEPLINK;
        } else {
            currentMode = intent.getIntExtra(ScheduleCreateActivity.TYPE_MODE, ScheduleCreateActivity.TYPE_CREATE);
            ArrayList contacts = (ArrayList) intent.getSerializableExtra(ScheduleCreateActivity.CONTACTSMODES);
            this.contacts = ContactDoc.getInstance().getContactsFromCollection(Contact.toLongIds(contacts));
            flag = intent.getBooleanExtra(ScheduleCreateActivity.IS_FROM_DRAFT, false);
        }
        if (currentMode == TYPE_CREATE) {
            initCreateData(intent);
        } else if (currentMode == TYPE_UPDATE) {
            initForUpdate(intent);
        } else if (currentMode == TYPE_FROM_DRAFT) {
            initFromDraft(intent);
        } else if (currentMode == TYPE_DEEPLINK) {
            initFromIntentExtras(intent);
        }
        // Seeds startDay from the final start time, after any rounding done by the init methods.
        startDay = ScheduleUtil.getDayOfWeekIndex(scheduleData.getStartAt());
        // The menu content depends on currentMode, which is only known now.
        invalidateOptionsMenu();
    }

    /**
     * Copies scheduleData and contacts into the form, wires the watchers, time picker and bottom
     * bar, then focuses the content with the cursor at its end. It must run after initData, which
     * sets scheduleData, contacts and associateProcessor.
     */
    private void initView() {
        initBaseViews();
        linear_layout.setLayoutTransition(new LayoutTransition());

        // 日程内容
        item_content.setContent(scheduleData.getContent());
        item_content.addTextChangedListener(new MaxNumTextWatcher());
        item_content.getEditableView().setOnFocusChangeListener(new EditFocusChangeListener());

        // 地点
        item_location.setContent(scheduleData.getLocation());

        //日程时间
        tv_startDate.setText(ScheduleUtil.formatDateWithWeekday(scheduleData.getStartAt()));
        tv_startTime.setText(ScheduleUtil.formatHourMinute(scheduleData.getStartAt()));
        tv_endDate.setText(ScheduleUtil.formatDateWithWeekday(scheduleData.getEndAt()));
        tv_endTime.setText(ScheduleUtil.formatHourMinute(scheduleData.getEndAt()));

        //日程分配
        item_invite.setContent(Contact.buildContactsString(contacts));
        // When opened from IM, the invitee row gets drawable-right style 0 and clickInvite ignores
        // taps, so the invitees stay fixed.
        if ("IM".equals(getIntent().getStringExtra("from"))) {
            item_invite.setDrawableRightStyle(0);
        }
        if (contacts.size() > 0) {
            layout_suggest.setVisibility(View.VISIBLE);
        }

        //通知相关人
        item_notify.setContent(Contact.buildIdsString(scheduleData.getNotifyIds()));

        //日程提醒
        item_remind.setVisibility(View.VISIBLE);
        // The remind label is only filled when alert is 1. Otherwise the item keeps its layout
        // text.
        if (scheduleData.getAlert() == 1) {
            item_remind.setContent(WorkUtils.getRemindLabel(getApplicationContext(), scheduleData.getAlertTime()));
        }

        //日程重复
        item_repeatType.setVisibility(View.VISIBLE);
        int repeatType = scheduleData.getRepeatType();
        if (scheduleData.isRepeatSchedule()) {
            item_repeatType.setContent(ScheduleRepeatTypeActivity.getRepeatTypeString(repeatType));
        }
        // Frequency and end-type rows are shown only for repeating schedules with a non-zero type.
        if (scheduleData.isRepeatSchedule() && repeatType != 0) {
            item_repeatFrequency.setVisibility(View.VISIBLE);
            item_repeatFrequency.setContent(ScheduleRepeatFrequencyActivity.getRepeatFrequencyString(repeatType, scheduleData.getRepeatFrequency(), scheduleData.getRepeatFrequencyDetail()));
            item_repeatEndType.setVisibility(View.VISIBLE);
            setRepeatEndType(scheduleData.getRepeatEnd(), scheduleData.getRepeatEndType());
        }

        //相关数据
        layout_associate.setVisibility(View.VISIBLE);
        associate_container.addView(associateProcessor.getDetailView().getView());
        associateProcessor.loadModel(scheduleData.getRelate());

        //备注
        et_note.setText(scheduleData.getNote());
        et_note.setHintTextColor(getResources().getColor(R.color.color_cccccc));
        et_note.setOnFocusChangeListener(new EditFocusChangeListener());
        // The base-class delegate's attachment list sits inside the note section, loaded with both
        // the saved and the newly added attachments.
        layout_note.addView(delegate.getFileListView());
        delegate.setAttachments(scheduleData.getAttachments());
        delegate.setNewAttachments(scheduleData.getNewAttachments());

        // New and deep-link schedules start with the optional rows collapsed unless associate data
        // is present; every other mode shows them. This has to follow the visibility calls above,
        // which unClickMore may then override.
        if (currentMode == TYPE_CREATE || currentMode == TYPE_DEEPLINK) {
            if (associateProcessor.isAllDataEmpty()) {
                unClickMore();
            } else {
                clickMore();
            }
        } else {
            clickMore();
        }

        timePickerBuilder = new TimePickerDialog.Builder(this);
        timePickerBuilder.setMinuteStep(5);
        timePickerBuilder.addFlags(31);
        // Writes each picked time at once into the start or the end, depending on isEditingStart,
        // and records its weekday in startDay.
        timePickerBuilder.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
            @Override
            public void onDateSet(int year, int month, int day, int hour, int minute, int second, int halfIndex) {
                long timeInMillis = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                startDay = ScheduleUtil.getDayOfWeekIndex(timeInMillis);
                if (isEditingStart) {
                    scheduleData.setStartAt(timeInMillis);
                    tv_startDate.setText(ScheduleUtil.formatDateWithWeekday(timeInMillis));
                    tv_startTime.setText(ScheduleUtil.formatHourMinute(timeInMillis));
                    // 根据规则算出结束时间并设置
                    if (!endTimeEdited) {
                        // Until the end has been opened by hand, it follows the start by one hour.
                        // For example, picking 14:30 sets the end to 15:30.
                        long endTimeInMillis = timeInMillis + (60 * 60 * 1000L);
                        scheduleData.setEndAt(endTimeInMillis);
                        tv_endDate.setText(ScheduleUtil.formatDateWithWeekday(endTimeInMillis));
                        tv_endTime.setText(ScheduleUtil.formatHourMinute(endTimeInMillis));
                    }
                } else {
                    scheduleData.setEndAt(timeInMillis);
                    tv_endDate.setText(ScheduleUtil.formatDateWithWeekday(timeInMillis));
                    tv_endTime.setText(ScheduleUtil.formatHourMinute(timeInMillis));
                }
            }
        });
        // Pressing the positive button warns when the start is outside work hours but does not
        // block. For a repeating schedule whose start was being edited, the weekday in the repeat
        // detail is swapped and the frequency label is redrawn.
        timePickerBuilder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int l) {
                boolean workHour = ScheduleUtil.isWorkHour(scheduleData.getStartAt());
                if (!workHour) {
                    showAlertAppMsg(getString(R.string.schedule_appmsg_aworktime));
                }
                if (isEditingStart && scheduleData.isRepeatSchedule()) {
                    //开始时间改变后同步重复的星期
                    scheduleData.setRepeatFrequencyDetail(removeRepeatFrequencyDetail(
                            scheduleData.getRepeatFrequencyDetail(), startDay, originalStartDay));
                    String frequencyDetail = ScheduleRepeatFrequencyActivity.getRepeatFrequencyString(scheduleData.getRepeatType(), scheduleData.getRepeatFrequency(), scheduleData.getRepeatFrequencyDetail());
                    item_repeatFrequency.setContent(frequencyDetail);
                }
            }
        });
        // The negative button also writes the date and time it receives into the start or the end,
        // without the one-hour end rule.
        timePickerBuilder.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int l) {
                long timeInMillis = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                if (isEditingStart) {
                    scheduleData.setStartAt(timeInMillis);
                    tv_startDate.setText(ScheduleUtil.formatDateWithWeekday(timeInMillis));
                    tv_startTime.setText(ScheduleUtil.formatHourMinute(timeInMillis));
                } else {
                    scheduleData.setEndAt(timeInMillis);
                    tv_endDate.setText(ScheduleUtil.formatDateWithWeekday(timeInMillis));
                    tv_endTime.setText(ScheduleUtil.formatHourMinute(timeInMillis));
                }
            }
        });

        bottomBar.showFeature(131);
        // These callbacks only add tracking events before the default file and image handling.
        bottomBar.setActionListener(new CreateActionListener() {
            @Override
            public boolean interceptFileClick() {
                PelvaraAgent.trackEvent("M10097");
                PelvaraAgent.trackEvent("M10299");
                return super.interceptFileClick();
            }

            @Override
            public boolean interceptImageClick() {
                PelvaraAgent.trackEvent("M10096");
                PelvaraAgent.trackEvent("M10298");
                return super.interceptImageClick();
            }
        });

        // Focuses the content and puts the cursor after any existing text.
        item_content.getFocus();
        item_content.setSelection(item_content.getContent().length());
    }

    /**
     * 更新 模式
     *
     * @param context        启动的页面
     * @param scheduleData   日程内容
     * @param updateStart    当前日程的开始时间
     * @param scheduleUpdate 更新类型
     */
    public static void runActivity(Activity context, ScheduleData scheduleData, long updateStart, int scheduleUpdate) {
        // Builds an edit launch: invitees become id strings under CONTACTSMODES with the current
        // user left out, and the caller is finished after starting.
        Intent intent = new Intent(context, ScheduleCreateActivity.class);
        ArrayList<String> contacts = new ArrayList<>();
        ScheduleInvited invited = scheduleData.getInvited();
        // scheduleData.getInvited() must not be null; only its three lists are null-checked.
        if (invited.singleInviteItems != null) {
            for (Long single : invited.singleInviteItems) {
                // single is unboxed, so the ids are compared by value against the current user's
                // id.
                if (single != StringUtils.toLong(Account.getInstance().getUserId()))
                    contacts.add(String.valueOf(single));
            }
        }
        if (invited.departmentInviteItems != null) {
            for (Long single : invited.departmentInviteItems) {
                contacts.add(String.valueOf(single));
            }
        }
        if (invited.groupInviteItems != null) {
            for (Long single : invited.groupInviteItems)
                contacts.add(String.valueOf(single));
        }
        intent.putExtra(CONTACTSMODES, contacts);
        intent.putExtra(SCHEDULE_DATA, scheduleData);
        intent.putExtra(TYPE_MODE, TYPE_UPDATE);
        intent.putExtra(UPDATE_TYPE, scheduleUpdate);
        intent.putExtra(UPDATE_START, updateStart);
        context.startActivity(intent);
        context.finish();
    }

    /**
     * Takes a snapshot of the form through collectScheduleData, then copies the fields into a
     * fresh DraftModel. It keeps the loaded draft's id when one exists.
     */
    private DraftModel buildDraftModel() {
        ScheduleData scheduleData = collectScheduleData();
        DraftModel draftModel = new DraftModel();
        if (this.draftModel != null) {
            // 编辑状态
            draftModel.id = this.draftModel.id;
        }
        draftModel.content = scheduleData.getContent();
        draftModel.loc = scheduleData.getLocation();
        draftModel.coordinate = scheduleData.getCoordinate();
        draftModel.startAt = scheduleData.getStartAt();
        draftModel.endAt = scheduleData.getEndAt();
        draftModel.alert = scheduleData.getAlert();
        draftModel.alertTime = scheduleData.getAlertTime();
        draftModel.invited = scheduleData.getInvited();
        draftModel.note = scheduleData.getNote();
        draftModel.chamberId = scheduleData.getChamberId();
        draftModel.conferenceId = scheduleData.getConferenceId();
        draftModel.workType = "107";

        draftModel.repeatStatus = scheduleData.getRepeatStatus();
        draftModel.repeatType = scheduleData.getRepeatType();
        draftModel.repeatFrequency = scheduleData.getRepeatFrequency();
        draftModel.repeatFrequencyDetail = scheduleData.getRepeatFrequencyDetail();
        draftModel.repeatEnd = scheduleData.getRepeatEnd();
        // Attachments come from the delegate rather than scheduleData, through getDraftAttachments
        // for the existing ones.
        draftModel.attachments = delegate.getDraftAttachments();
        draftModel.newAttachments = delegate.getNewAttachments();
        draftModel.relate = scheduleData.getRelate();
        draftModel.notifyIds = scheduleData.getNotifyIds();

        return draftModel;
    }

    /**
     * Writes the editable views and invitees into the shared scheduleData and returns that same
     * object. Times, repeat, alert, notify ids and coordinate are set as the user picks them and
     * are not touched here.
     */
    private ScheduleData collectScheduleData() {
        scheduleData.setId(scheduleData.getId());
        scheduleData.setContent(item_content.getContent());
        scheduleData.setLoc(item_location.getContent().trim());
        // The invitees are rebuilt from contacts on each call, so the latest picker result is
        // used.
        scheduleData.setInvited(ScheduleInvited.buildInvited(contacts));
        scheduleData.setNote(et_note.getText().toString().trim());
        scheduleData.setAttachments(delegate.getAttachments());
        scheduleData.setNewAttachments(delegate.getNewAttachments());
        scheduleData.setRelate(associateProcessor.getCreateModel());
        return scheduleData;
    }

    @OnClick(R.id.item_remind_content)
    public void clickAlert() {
        focusStartAndHideKeyboard();
        showDrawOverlayDialogAll();
    }

    @OnClick(2131297754)
    public void clickAssociate() {
        focusStartAndHideKeyboard();
        associateProcessor.showSelectView();
    }

    /**
     * Marks the end as edited before the picker opens, so later start picks stop moving it. It
     * also resets the suggest state, since the time may change.
     */
    @OnClick(R.id.end_time_content)
    public void clickEndAt() {
        focusStartAndHideKeyboard();
        isEditingStart = false;
        endTimeEdited = true;
        timePickerBuilder.setTime(scheduleData.getEndAt());
        hideKeyboard(item_content.getEditableView());
        timePickerBuilder.create().show();
        updateSuggestState(TYPE_NORMAL);

        //埋点
        PelvaraAgent.trackEvent("M10293");
    }

    @OnClick(R.id.item_invite_content)
    public void clickInvite() {
        // Invitees are locked when the screen was opened from IM.
        if ("IM".equals(getIntent().getStringExtra("from"))) {
            return;
        }
        focusStartAndHideKeyboard();
        ContactBookParam param = ContactBookParam.buildMultiSelectParam(getResources().getString(R.string.invited),
                Contact.extractIds(contacts), new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> ids, int type) {
                        // Replaces the invitees with the picked ids and shows or hides the suggest
                        // bar depending on whether any remain.
                        contacts.clear();
                        contacts.addAll(ContactDoc.getInstance().getContactsFromCollection(ids));
                        item_invite.setContent(Contact.buildIdsString(ids));
                        if (contacts.size() > 0) {
                            layout_suggest.setVisibility(View.VISIBLE);
                        } else {
                            layout_suggest.setVisibility(View.GONE);
                        }
                        return true;
                    }
                });
        // The current user's id is passed to the picker as selectedGrayIds.
        ArrayList<Long> grayIds = new ArrayList<>();
        grayIds.add(StringUtils.toLong(Account.getInstance().getUserId()));
        param.selectedGrayIds = grayIds;
        ContactBookActivity.runActivity(this, param);
        // Resets the suggest state right after the picker launches, whatever the user later picks.
        updateSuggestState(TYPE_NORMAL);

        PelvaraAgent.trackEvent("M10295");
    }

    @OnClick(R.id.item_location)
    public void clickLocation() {
        PelvaraAgent.trackEvent("M10094");
        PelvaraAgent.trackEvent("M10296");
        mBooleanIsSearch = true;
        PoiData poiData = new PoiData();
        poiData.addressTitle = item_location.getContent().trim();
        // Pre-fills the search with the current location text, plus latitude and longitude when
        // the stored coordinate parses to at least two values.
        double[] latLng = MapUtils.parseLatLngArray(scheduleData.getCoordinate());
        if (latLng != null && latLng.length >= 2) {
            poiData.latitude = latLng[0];
            poiData.longitude = latLng[1];
        }

        SelectChatPoiSearchActivity.actionStartFromScheduleForResult(this, poiData, scheduleData);
    }

    @OnClick(R.id.more_layout)
    public void clickMore() {
        focusStartAndHideKeyboard();
        item_remind.setVisibility(View.VISIBLE);
        item_repeatType.setVisibility(View.VISIBLE);
        item_notify.setVisibility(View.VISIBLE);
        layout_associate.setVisibility(View.VISIBLE);
        layout_more.setVisibility(View.GONE);
    }

    @OnClick(R.id.note_content)
    public void clickNote() {
        focusStartAndHideKeyboard();
        // Focuses the note field and shows the keyboard for it.
        et_note.requestFocus();
        Utils.showSoftInput(this, et_note);
        scrollToView(et_note);

        //埋点
        PelvaraAgent.trackEvent("M10095");
        PelvaraAgent.trackEvent("M10297");
    }

    /**
     * Notify ids live directly on scheduleData, unlike invitees, which live in contacts until
     * collectScheduleData copies them over.
     */
    @OnClick(R.id.item_notify_content)
    public void clickNotify() {
        focusStartAndHideKeyboard();
        ContactBookParam param = ContactBookParam.buildMultiSelectParam(getResources().getString(R.string.schedule_notify),
                scheduleData.getNotifyIds(), new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> ids, int type) {
                        scheduleData.setNotifyIds(ids);
                        item_notify.setContent(Contact.buildIdsString(ids));
                        return true;
                    }
                });
        ArrayList<Long> grayIds = new ArrayList<>();
        grayIds.add(StringUtils.toLong(Account.getInstance().getUserId()));
        param.selectedGrayIds = grayIds;
        ContactBookActivity.runActivity(this, param);
    }

    @OnClick(R.id.item_repeat_end_type)
    public void clickRepeatEnd() {
        focusStartAndHideKeyboard();
        // Each repeat screen receives the current values and reports back through onActivityResult
        // with its own result code.
        Intent intent = new Intent(this, ScheduleRepeatEndTypeActivity.class);
        intent.putExtra("repeatEnd", scheduleData.getRepeatEnd());
        intent.putExtra("startAt", scheduleData.getStartAt());
        startActivityForResult(intent, REQUEST_REPEAT_END);
        //埋点
        PelvaraAgent.trackEvent("M10542");
    }

    @OnClick(R.id.item_repeat_step)
    public void clickRepeatFrequency() {
        focusStartAndHideKeyboard();
        Intent intent = new Intent(this,ScheduleRepeatFrequencyActivity.class);
        intent.putExtra("startAt",scheduleData.getStartAt());
        intent.putExtra("repeatType", scheduleData.getRepeatType());
        intent.putExtra("repeatFrequency", scheduleData.getRepeatFrequency());
        intent.putExtra("repeatFrequencyDetail", scheduleData.getRepeatFrequencyDetail());
        startActivityForResult(intent,REQUEST_REPEAT_FREQUENCY);
    }

    @OnClick(R.id.item_repeat_content)
    public void clickRepeatType() {
        focusStartAndHideKeyboard();
        Intent intent = new Intent(this, ScheduleRepeatTypeActivity.class);
        intent.putExtra("repeatType", scheduleData.getRepeatType());
        startActivityForResult(intent, REQUEST_REPEAT_TYPE);

        //埋点
        PelvaraAgent.trackEvent("M10537");
    }

    /**
     * Records the current start weekday as both originalStartDay and startDay before the picker
     * opens. Confirming without a change then leaves the repeat detail as it is.
     */
    @OnClick(R.id.start_time_content)
    public void clickStartAt() {
        focusStartAndHideKeyboard();
        originalStartDay = ScheduleUtil.getDayOfWeekIndex(scheduleData.getStartAt());
        startDay = originalStartDay;
        isEditingStart = true;
        timePickerBuilder.setTime(scheduleData.getStartAt());
        hideKeyboard(item_content.getEditableView());
        timePickerBuilder.create().show();
        updateSuggestState(TYPE_NORMAL);

        //埋点
        PelvaraAgent.trackEvent("M10090");
        PelvaraAgent.trackEvent("M10292");
    }

    @OnClick(R.id.suggest_check)
    public void clickSuggestTime() {
        focusStartAndHideKeyboard();
        // Passing null skips any cached suggest model and forces a server check.
        requestSuggestTime(null);
    }

    @OnClick(R.id.suggest_title)
    public void clickSuggestTitle() {
        focusStartAndHideKeyboard();
        Intent intent = new Intent(this, ScheduleSuggestActivity.class);
        // startAt is sent as a string and the invitees as the contacts list; the result returns
        // under REQUEST_SUGGEST.
        intent.putExtra("startAt", String.valueOf(scheduleData.getStartAt()));
        intent.putExtra("invited", contacts);
        startActivityForResult(intent, REQUEST_SUGGEST);
    }

    @Override
    protected EditText getEditText() {
        // Gives the base class the note field.
        return et_note;
    }

    /**
     * Starts the request for the current mode itself and always returns null. Which request runs
     * depends on currentMode, which DraftListener may have changed just before.
     */
    @Override
    protected RequestBuilder getApi() {
        switch (currentMode) {
            case TYPE_UPDATE:
                updateSchedule();
                break;
            case TYPE_CREATE:
            case TYPE_DEEPLINK:
                createSchedule();
                break;
            case TYPE_SAVE_DRAFT:
                saveDraft();
                break;
            case TYPE_UPDATE_DRAFT:
                updateDraft();
                break;
            case TYPE_FROM_DRAFT:
                // 草稿箱创建直接等同于日程新建
                createSchedule();
                break;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A type of 0 turns repeating off and hides its rows. Any other type turns it on, resets
        // the frequency to 1 and sets the detail to the start's weekday index alone, as a string.
        if (requestCode == REQUEST_REPEAT_TYPE && resultCode == 100) {
            int type = intent.getIntExtra("repeatType", 0);
            if (type == 0) {
                scheduleData.setRepeatStatus(0);
            } else {
                scheduleData.setRepeatStatus(1);
            }
            scheduleData.setRepeatType(type);
            item_repeatType.setContent(ScheduleRepeatTypeActivity.getRepeatTypeString(type));
            if (!scheduleData.isRepeatSchedule()) {
                item_repeatFrequency.setVisibility(View.GONE);
                item_repeatEndType.setVisibility(View.GONE);
            } else {
                item_repeatFrequency.setVisibility(View.VISIBLE);
                item_repeatEndType.setVisibility(View.VISIBLE);
                scheduleData.setRepeatFrequency(1);
                scheduleData.setRepeatFrequencyDetail(ScheduleUtil.getDayOfWeekIndex(scheduleData.getStartAt()) + "");
                String frequencyDetail = ScheduleRepeatFrequencyActivity.getRepeatFrequencyString(type, scheduleData.getRepeatFrequency(), scheduleData.getRepeatFrequencyDetail());
                item_repeatFrequency.setContent(frequencyDetail);
                setRepeatEndType(scheduleData.getRepeatEnd(), scheduleData.getRepeatEndType());
            }
        } else if (requestCode == REQUEST_REPEAT_FREQUENCY && resultCode == 101) {
            // Missing extras fall back to a frequency of 1.
            int repeatFrequency = intent.getIntExtra("repeatFrequency", 1);
            scheduleData.setRepeatFrequency(repeatFrequency);
            String repeatFrequencyDetail = intent.getStringExtra("repeatFrequencyDetail");
            scheduleData.setRepeatFrequencyDetail(repeatFrequencyDetail);
            String frequencyDetail = ScheduleRepeatFrequencyActivity.getRepeatFrequencyString(scheduleData.getRepeatType(), repeatFrequency, repeatFrequencyDetail);
            item_repeatFrequency.setContent(frequencyDetail);
        } else if (requestCode == REQUEST_REPEAT_END && resultCode == 102) {
            // Only repeatEnd changes here. The existing end type still decides how
            // setRepeatEndType reads the value.
            long repeatEnd = intent.getLongExtra("repeatEnd", 0l);
            scheduleData.setRepeatEnd(repeatEnd);
            setRepeatEndType(repeatEnd, scheduleData.getRepeatEndType());
        } else if (requestCode == REQUEST_ALERT_TIME && resultCode == 103) {
            long alertTime = intent.getLongExtra("alertTime", -1);
            scheduleData.setAlertTime(alertTime);
            item_remind.setContent(ScheduleAlertTimeActivity.getAlertTimeString(getApplicationContext(), alertTime));
        } else if (requestCode == REQUEST_SELECT_LOCATION) {
            // Result 107 carries the picked place, and possibly a ScheduleData carrying a chamber
            // id.
            if (resultCode == 107) {
                poiData = (PoiData) intent.getSerializableExtra("data_poi");
                ScheduleData scheduleData = (ScheduleData) intent.getSerializableExtra("scheduleData");
                // A returned chamber replaces the times, location and chamber and conference ids,
                // clears the coordinate and redraws the time labels.
                if (scheduleData != null && !TextUtils.isEmpty(scheduleData.getChamberId())) {
                    this.scheduleData.setStartAt(scheduleData.getStartAt());
                    this.scheduleData.setEndAt(scheduleData.getEndAt());
                    this.scheduleData.setLoc(scheduleData.getLocation());
                    this.scheduleData.setChamberId(scheduleData.getChamberId());
                    this.scheduleData.setConferenceId(scheduleData.getConferenceId());
                    this.scheduleData.setCoordinate("");
                    tv_startDate.setText(ScheduleUtil.formatDateWithWeekday(this.scheduleData.getStartAt()));
                    tv_startTime.setText(ScheduleUtil.formatHourMinute(this.scheduleData.getStartAt()));
                    tv_endDate.setText(ScheduleUtil.formatDateWithWeekday(this.scheduleData.getEndAt()));
                    tv_endTime.setText(ScheduleUtil.formatHourMinute(this.scheduleData.getEndAt()));
                } else {
                    // A plain place clears any chamber link. The coordinate is stored as an array
                    // of two quoted strings, for example latitude 31.2 and longitude 121.5 give
                    // ["31.2","121.5"], or as empty when the latitude is negative.
                    this.scheduleData.setChamberId("");
                    this.scheduleData.setConferenceId("");
                    this.scheduleData.setLoc(poiData.addressTitle);
                    if (poiData.latitude < 0) {
                        this.scheduleData.setCoordinate("");
                    } else {
                        this.scheduleData.setCoordinate("[\"" + poiData.latitude + "\",\"" + poiData.longitude + "\"]");
                    }
                }
                item_location.setContent(this.scheduleData.getLocation());
            }
        } else if (requestCode == REQUEST_SUGGEST) {
            if (resultCode == ScheduleSuggestActivity.RESULT_SUGGEST) {
                // Invitees from the suggest screen replace the current list. If any remain, the
                // returned model is checked against the current times before any new request is
                // made.
                List<Contact> contacts = (List<Contact>) intent.getSerializableExtra("invited");
                SuggestTimeModel suggestTimeModel = (SuggestTimeModel) intent.getSerializableExtra("suggestTimeModel");
                this.contacts.clear();
                this.contacts.addAll(contacts);
                item_invite.setContent(Contact.buildContactsString(contacts));
                if (this.contacts.size() > 0) {
                    layout_suggest.setVisibility(View.VISIBLE);
                    requestSuggestTime(suggestTimeModel);
                } else {
                    layout_suggest.setVisibility(View.GONE);
                    updateSuggestState(TYPE_NORMAL);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        focusStartAndHideKeyboard();
        // Screens opened from a draft always get the draft-change dialog. Otherwise the screen
        // closes at once only when content, note, location, files and images are all empty; any
        // input brings up the unsaved-draft dialog.
        if (flag) {
            DraftUtil.showDraftChangeDialog(this, new DraftListener());
        } else {
            if (TextUtils.isEmpty(item_content.getContent().trim())
                    && TextUtils.isEmpty(et_note.getText().toString().trim())
                    && TextUtils.isEmpty(item_location.getContent().trim())
                    && delegate.getSelectedFiles().isEmpty() && delegate.getImageList().isEmpty()) {
                super.onBackPressed();
            } else {
                DraftUtil.showUnsavedDraftDialog(this, new DraftListener());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_create_layout);
        // Binding must come before initView, which fills the bound views, and initData must also
        // come before initView, which reads scheduleData.
        ButterKnife.bind(this);
        initData();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Edit mode gets the edit menu; new, deep-link and from-draft modes get the add menu; any
        // other mode gets no items.
        if (currentMode == TYPE_UPDATE) {
            getMenuInflater().inflate(R.menu.schedule_toolbar_menu_edit,menu);
        }else if(currentMode == TYPE_FROM_DRAFT || currentMode == TYPE_CREATE || currentMode == TYPE_DEEPLINK){
            getMenuInflater().inflate(R.menu.schedule_toolbar_menu_add,menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancels a suggest animation that is still running, so its listener stops writing to the
        // button.
        if(loadingAnimator!=null){
            loadingAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the add and the edit item run the same validation and submit.
        switch (item.getItemId()) {
            case R.id.add:
            case R.id.edit:
                PelvaraAgent.trackEvent("M10099");
                PelvaraAgent.trackEvent("M10301");
                validateAndSubmit();
                break;
        }
        return true;
    }

    /**
     * Cycles through the values 0 to 4 every 2 seconds until cancelled, showing one, two, three or
     * no dots after the checking text. Value 4 has no branch and leaves the last text in place.
     */
    private void startLoadingAnimation() {
        loadingAnimator = new ValueAnimator();
        loadingAnimator.setDuration(2000L);
        loadingAnimator.setIntValues(0, 1, 2, 3, 4);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
        loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentValue = (Integer) valueAnimator.getAnimatedValue();
                if (currentValue == 0) {
                    tv_suggest_check.setText("检测中.");
                }
                if (currentValue == 1) {
                    tv_suggest_check.setText("检测中..");
                }
                if (currentValue == 2) {
                    tv_suggest_check.setText("检测中...");
                }
                if (currentValue == 3) {
                    tv_suggest_check.setText("检测中");
                }
            }
        });
        loadingAnimator.start();
    }

    private void stopLoadingAnimation() {
        loadingAnimator.cancel();
    }

    /**
     * Like saveDraft, but updates the loaded draft and posts the draft refresh event before
     * closing on success.
     */
    private void updateDraft() {
        showDialog();
        DraftModel draftModel = buildDraftModel();
        RequestBuilder requestBuilder = DraftUtil.updateDraftRequest(this, draftModel);
        requestBuilder.setCallback(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                currentMode = modeBeforeDraft;
                App.showToast(errorMessage);
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                DraftUtil.postRefreshEvent();
                App.showToast("保存成功");
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

        });
        PelvaraRestClient.dispatch(requestBuilder);
    }

    /**
     * 更新日程到服务器
     */
    private void updateSchedule() {
        showDialog();
        // Sends the edited data together with the occurrence start and the update type.
        final ScheduleData scheduleData = collectScheduleData();
        ScheduleDataUtil.getInstance().modifySchedule(scheduleData, updateStart, updateType, new ScheduleDataUtil.NetCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                dismissDialog();
                showToast(errorMessage);
            }

            @Override
            public void onSuccess(ScheduleData data) {
                dismissDialog();
                //关联会议的日程, 提示手动更新会议助手
                if (data.isRelateChamber()) {
                    showToast("日程内容已经更改，请手动更新会议助手内容");
                } else {
                    showToast("更新成功");
                }
                notifyWebRefresh();
                finish();
            }
        });
    }

    /**
     * Creates the schedule and posts an AssociateStatusEvent for either success or failure. On
     * success, a draft-opened screen deletes its draft; otherwise a deep-link launch sets a JSON
     * summary as the activity result before finishing.
     */
    private void createSchedule() {
        showDialog();
        ScheduleData scheduleData = collectScheduleData();
        ScheduleDataUtil.getInstance().createSchedule(scheduleData, new ScheduleDataUtil.NetCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                dismissDialog();
                EventBus.getDefault().post(AssociateStatusEvent.createFailed(107));
                showToast(errorMessage);
            }

            @Override
            public void onSuccess(ScheduleData scheduleData) {
                dismissDialog();
                EventBus.getDefault().post(AssociateStatusEvent.createSuccess(107));
                notifyWebRefresh();
                showToast(getString(R.string.schedule_add_successfully));
                if (ScheduleCreateActivity.this.flag) {
                    DraftUtil.deleteDraft(ScheduleCreateActivity.this, draftModel.id);
                } else {
                    Intent intent = getIntent();
                    if (intent.getBooleanExtra("is_deep_link_flag", false)) {
                        JSONObject resultObject = new JSONObject();
                        JsonHelp.put(resultObject, "id", scheduleData.getId());
                        JsonHelp.put(resultObject, "name", scheduleData.getTitle());
                        JsonHelp.put(resultObject, "createTime", scheduleData.getCreateAt());
                        JsonHelp.put(resultObject, "objectType", "107");
                        JsonHelp.put(resultObject, "title", item_content.getContent());
                        JsonHelp.put(resultObject, "attach",
                                (!delegate.getImageList().isEmpty() || !delegate.getSelectedFiles().isEmpty()) ? 1 : 0);
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("create_result_data", resultObject.toString());
                        setResult(Activity.RESULT_OK, resultIntent);
                    }
                    finish();
                }
            }
        });
    }

    /**
     * 删除一个选项得重复时间, 返回改变后的string
     */
    public String removeRepeatFrequencyDetail(String repeatFrequencyDetail, int current, int origin) {
        // The repeat detail is a #-separated list of weekday indexes. An unchanged weekday returns
        // the input untouched.
        if (current == origin)
            return repeatFrequencyDetail;
        // TreeSet drops duplicates and keeps the indexes in ascending order, so the output is
        // sorted. For example, detail 1#3#5 with current 2 and origin 1 becomes {1,2,3,5}, then
        // {2,3,5}, giving 2#3#5.
        Set<Integer> set = new TreeSet<>();
        if (!TextUtils.isEmpty(repeatFrequencyDetail)) {
            String[] repeatArr = repeatFrequencyDetail.split("#");
            for (String day : repeatArr) {
                if (!TextUtils.isEmpty(day))
                    set.add(StringUtils.toInt(day));
            }
        }
        if (!set.contains(current)) {
            set.add(current);
        }
        // Removal happens after current is added; the early return ensures the two differ, so
        // current is never removed.
        set.remove(origin);
        StringBuilder builder = new StringBuilder();
        for (int single : set) {
            builder.append(single).append("#");
        }
        // Drops the # appended after the last index.
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * End type 0 shows the forever label, type 1 reads repeatEnd as a date, and type 2 reads it as
     * an occurrence count cast to int. Any other type leaves the row text unchanged.
     */
    public void setRepeatEndType(long repeatEnd, int repeatEndType) {
        if (repeatEndType == 0) {
            item_repeatEndType.setContent(ScheduleRepeatEndTypeActivity.getRepeatForeverString(getApplicationContext()));
        }
        if (repeatEndType == 1) {
            item_repeatEndType.setContent("截止到 " + ScheduleRepeatEndTypeActivity.getRepeatEndTimeString(repeatEnd));
        }
        if (repeatEndType == 2) {
            item_repeatEndType.setContent("重复" + ScheduleRepeatEndTypeActivity.getRepeatMaxNumsString((int) repeatEnd));
        }
    }

    public void showAlertAppMsg(String content) {
        // Uses the schedule alert layout and color with push-from-top animations; the time, repeat
        // and content-length messages all go through here.
        AppMsg appMsg = AppMsg.makeText(this, content, new AppMsg.Style(3000, R.color.schedule_appmsg_alertcolor), R.layout.schedule_appmsg_alert);
        appMsg.setAnimation(R.anim.push_in_from_top, R.anim.push_out_from_top);
        appMsg.setMessageViewId(R.id.appmsg);
        appMsg.show();
    }

    @Override
    protected void onOverlayPermissionsGranted() {
        // Opens the alert-time screen with the current alertTime. The pick returns under
        // REQUEST_ALERT_TIME with result 103.
        Intent intent = new Intent(this, ScheduleAlertTimeActivity.class);
        intent.putExtra("alertTime", scheduleData.getAlertTime());
        startActivityForResult(intent, REQUEST_ALERT_TIME);

        //埋点
        PelvaraAgent.trackEvent("M10294");
    }

    /**
     * Reverse of clickMore, which additionally hides the repeat frequency and end-type rows.
     */
    public void unClickMore() {
        // 0.隐藏提醒
        item_remind.setVisibility(View.GONE);
        // 1.隐藏通知相关人
        item_notify.setVisibility(View.GONE);
        // 2.隐藏日程重复
        item_repeatType.setVisibility(View.GONE);
        item_repeatFrequency.setVisibility(View.GONE);
        item_repeatEndType.setVisibility(View.GONE);
        // 3.隐藏相关数据
        layout_associate.setVisibility(View.GONE);
        // 4.更多按钮显示
        layout_more.setVisibility(View.VISIBLE);
    }

    /**
     * 跳转新建
     */
    public static void runActivity(Context context, DraftModel draftModel) {
        // Unlike the edit overload, this one skips the current user by string comparison,
        // tolerates a null invited and does not finish the caller.
        Intent intent = new Intent(context, ScheduleCreateActivity.class);
        intent.putExtra(DRAFT_MODEL, draftModel);
        ArrayList<String> contacts = new ArrayList<>();
        if (draftModel.invited != null) {
            if (draftModel.invited.singleInviteItems != null) {
                for (Long single : draftModel.invited.singleInviteItems) {
                    if (String.valueOf(single).equals(Account.getInstance().getUserId())) {
                        continue;
                    }
                    contacts.add(String.valueOf(single));
                }
            }
            if (draftModel.invited.departmentInviteItems != null) {
                for (Long department : draftModel.invited.departmentInviteItems)
                    contacts.add(String.valueOf(department));
            }
            if (draftModel.invited.groupInviteItems != null) {
                for (Long group : draftModel.invited.groupInviteItems)
                    contacts.add(String.valueOf(group));
            }
        }
        intent.putExtra(CONTACTSMODES, contacts);
        intent.putExtra(IS_FROM_DRAFT, true);
        intent.putExtra(TYPE_MODE, TYPE_FROM_DRAFT);
        context.startActivity(intent);
    }

    /**
     * 跳转新建
     */
    public static void runActivity(Context context, long currentTimeMillis) {
        // Opens a blank new schedule at the given time, which initCreateData then rounds.
        Intent intent = new Intent(context, ScheduleCreateActivity.class);
        intent.putExtra(SCHEDULE_CREATE_TIME, currentTimeMillis);
        intent.putExtra(TYPE_MODE, TYPE_CREATE);
        context.startActivity(intent);
    }

    /**
     * 跳转新建
     */
    public static void runActivity(Context context, long currentTimeMillis, RelateModel relateModel) {
        // Same as the time-only overload, but seeds a ScheduleData that carries relateModel, which
        // initView loads into the associate section.
        Intent intent = new Intent(context, ScheduleCreateActivity.class);
        intent.putExtra(SCHEDULE_CREATE_TIME, currentTimeMillis);
        ScheduleData scheduleData = new ScheduleData();
        scheduleData.setRelate(relateModel);
        intent.putExtra(SCHEDULE_DATA, scheduleData);
        intent.putExtra(TYPE_MODE, TYPE_CREATE);
        context.startActivity(intent);
    }

    /**
     * Trims input beyond MAX_NUM_CONTENT as it arrives. ignoreChange is cleared while setContent
     * rewrites the text, so a nested call made during that rewrite skips trimming. It is set back
     * to true at the end of every call.
     */
    private class MaxNumTextWatcher implements TextWatcher {
        boolean ignoreChange = true;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // editEnd is the end of the selection after the insertion.
            int editEnd = Selection.getSelectionEnd(s);
            StringBuilder builder = new StringBuilder(s);
            if (builder.length() > MAX_NUM_CONTENT && count != 0 && ignoreChange) {
                ignoreChange = false;
                int offset = 0;
                // If the text was already over the cap before this input, the whole insertion is
                // deleted; otherwise only its overflowing tail is cut.
                if (builder.length() - count > MAX_NUM_CONTENT) {//已经超出字数,删除这次输入的所有内容
                    builder.delete(start, editEnd);
                } else {
                    // Example: pasting 20 chars at position 100 into 4990 chars gives 5010. Since
                    // 5010 - 20 = 4990 is not over 5000, offset is 10, the chars from 110 to the
                    // cursor at 120 are cut, and 5000 chars remain with the cursor at 110.
                    offset = MAX_NUM_CONTENT - (builder.length() - count);
                    builder.delete(start + offset, editEnd);
                }
                item_content.setContent(builder);
                item_content.setSelection(start + offset);
                showAlertAppMsg(getString(R.string.schedule_appmsg_max_content_length, MAX_NUM_CONTENT));
            }
            ignoreChange = true;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    //失去焦点改变颜色
    private class EditFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Ids without a case are ignored. On blur the content gets a white background;
            // location swaps its icon and the content title color; the note scrolls on focus.
            switch (v.getId()) {
                case R.id.schedule_content:
                    if (hasFocus) {
                        PelvaraAgent.trackEvent("M10291");
                    } else {
                        item_content.setBackgroundColor(getResources().getColor(R.color.color_white));
                    }
                    break;
                case R.id.item_location:
                    if (hasFocus) {
                        item_location.setDrawableLeft(R.drawable.schedule_location_press);
                        item_content.setTitleColor(R.color.text_blue);
                        PelvaraAgent.trackEvent("M10094");
                        PelvaraAgent.trackEvent("M10296");
                    }else{
                        item_location.setDrawableLeft(R.drawable.schedule_location);
                        item_content.setTitleColor(R.color.color_666666);
                    }
                    break;
                case R.id.note_content:
                    if (hasFocus) {
                        scrollToView(v);
                    }
                    break;
            }
        }
    }

    /**
     * Switches currentMode before submitting so getApi routes to saveDraft or updateDraft. Deleting
     * needs draftModel, which only the draft path sets.
     */
    private class DraftListener implements DraftOptionInterface {

        @Override
        public void onSaveDraft() {
            // Remembers the current mode so that a failed draft request can restore it.
            modeBeforeDraft = currentMode;
            currentMode = ScheduleCreateActivity.TYPE_SAVE_DRAFT;
            delegateHelper.uploadAttachments();
        }

        @Override
        public void onDeleteDraft() {
            DraftUtil.deleteDraft(ScheduleCreateActivity.this, draftModel.id);
        }

        @Override
        public void onDiscard() {
            finish();
        }

        @Override
        public void onUpdateDraft() {
            // Same mode switch as onSaveDraft, targeting the update route for an existing draft.
            modeBeforeDraft = currentMode;
            currentMode = ScheduleCreateActivity.TYPE_UPDATE_DRAFT;
            delegateHelper.uploadAttachments();
        }
    }

}
