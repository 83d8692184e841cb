/*
 * Composes and sends one report of four kinds: a task report (type 0) whose title is typed into
 * contentInput, or weekly, monthly and personal-praise reports (types 1 to 3) whose title is a
 * period shown in dateText. The intent's "type" extra sets reportType in onCreate, and
 * validateInput and submitReport both use it to choose which field is the title. Recipients,
 * target groups and the chosen period come back through onActivityResult into contactIds, userIds,
 * organizationIds and startTime. startSubmit either sends at once or starts uploading photos from
 * position 0 into uploadedFileIds. The back key stores a draft keyed by the class's simple name.
 */
package com.pelvara.oa;

import com.pelvara.uicomp.DialogClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvara.oa.calendar.CalendarDateUtil;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.model.ChatModel;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.net.CreateReportApi;
import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.DateFormatUtil;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.views.DeletableEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class ReportActivity extends PhotoChooseActicity {

    /**
     * Starts as the moment the activity is created and is sent as the report's start time unless a
     * date-screen result (request 2003) replaces it.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Snapshot of the picker's photo paths, taken again each time startSubmit runs.
     */
    ArrayList<String> attachmentPaths = new ArrayList<String>();
    private View backButton;
    private TextView submitButton;

    private ArrayList<User> selectedUsers = new ArrayList<User>();
    private ArrayList<Organization> selectedOrganizations = new ArrayList<Organization>();
    private ArrayList<ChatData> selectedChats = new ArrayList<ChatData>();
    /**
     * Recipient ids rebuilt from the request 4000 result; validateInput refuses to send while it
     * is empty.
     */
    ArrayList<String> contactIds = new ArrayList<String>();
    /**
     * User ids from the request 2000 result; only contacts of type 0 or 1 add to it.
     */
    private ArrayList<String> userIds = new ArrayList<String>();
    /**
     * Mixes department ids and chat target ids, built by getTargetIds from the request 2000
     * result.
     */
    private ArrayList<String> organizationIds = new ArrayList<String>();
    private ArrayList<TextView> textViewList = new ArrayList<TextView>();

    /**
     * Targets picked with request 2000, while selectedContactsAll holds the recipients from
     * request 4000; saveDraftState stores both lists.
     */
    ArrayList<ContactsModel> selectedContacts = new ArrayList<ContactsModel>();
    ArrayList<ContactsModel> selectedContactsAll = new ArrayList<ContactsModel>();

    private GregorianCalendar calendar;
    private int chooseType;
    private String dateShown;
    private String todayDisplay;

    private View contactsRow;
    private TextView contactsText;
    private View chatRow;
    private TextView chatText;

    private DialogClickListener clickListener;
    EditText contentInput;
    DeletableEditText contentEditor;
    private ImageView clearImage;
    private TextView titleText;
    /**
     * One slot per photo, sized in startSubmit and null when there are no photos; passed as is to
     * CreateReportApi.
     */
    String[] uploadedFileIds;

    private String todayDate;
    private String currentMonth;

    TextView dateText;

    private LinearLayout optionsLayout;
    private TextView hintText;

    /**
     * 0 is a task report, 1 weekly, 2 monthly, 3 personal praise, as the switch in onCreate shows;
     * other values show neither title field.
     */
    int reportType;
    private static int sequence = 0;

    private Gson gson = new Gson();

    /**
     * Runs uploadFile on the given activity for the given position, reusing the same attachments
     * and result arrays so ids collect in one place.
     */
    static void uploadNext(ReportActivity activity, String[] attachments, int position, String[] result) {
        activity.uploadFile(attachments, position, result);
    }

    // 校验标题、内容和接收人
    static boolean validateInput(ReportActivity activity) {
        // Types 1 to 3 take the displayed period from dateText as the title, and type 0 takes the
        // typed text, the same choice submitReport makes.
        String title = activity.reportType != 0 ? activity.dateText.getText().toString()
                : activity.contentInput.getText().toString();
        String content = activity.contentEditor.getText().toString();
        boolean valid;
        // Checks run in order (title, body, recipients) and only the first failure shows a toast.
        // A title of only spaces counts as empty after trim, while the body passes if editor text,
        // a picked photo or a picked file is present.
        if (TextUtils.isEmpty(title.trim())) {
            Toast.makeText(activity, activity.getResources().getString(2131231503), Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (TextUtils.isEmpty(content) && activity.listView.getPathList().isEmpty()
                && activity.listView.getFilesData().isEmpty()) {
            Toast.makeText(activity, activity.getResources().getString(2131231502), Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (activity.contactIds.size() == 0) {
            Toast.makeText(activity, activity.getResources().getString(2131231504), Toast.LENGTH_SHORT).show();
            valid = false;
        } else {
            valid = true;
        }
        return valid;
    }

    // 有图片时先逐个上传，否则直接提交
    static void startSubmit(ReportActivity activity) {
        // The picker's list is cast to ArrayList, so getPathList must return one.
        activity.attachmentPaths = (ArrayList<String>) activity.listView.getPathList();
        activity.removeStaleMentions(activity.contentEditor.getText().toString());
        // With no photos, uploadedFileIds is reset to null and the report is sent at once.
        if (activity.attachmentPaths.isEmpty()) {
            activity.uploadedFileIds = null;
            activity.submitReport();
        } else {
            String[] paths = new String[activity.attachmentPaths.size()];
            activity.attachmentPaths.toArray(paths);
            activity.uploadedFileIds = new String[activity.attachmentPaths.size()];
            activity.uploadFile(paths, 0, activity.uploadedFileIds);
        }
    }

    /**
     * Removes the draft under the class's simple name, the same key persistDraft and
     * saveDraftState use.
     */
    static void clearDraft(ReportActivity activity) {
        DraftStore.removeDraft(activity, activity.getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        enableHideKeyboardOnTouch();

        // Callers must pass a "type" extra; if the key is missing from the bundle, getInt yields
        // 0, the task report.
        Bundle extras = getIntent().getExtras();
        reportType = extras.getInt("type");
        calendar = new GregorianCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        todayDisplay = CalendarDateUtil.formatDate(System.currentTimeMillis(), false);
        clickListener = new ReportClickListener(this);

        todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        currentMonth = new SimpleDateFormat("yyyy-MM").format(new Date());

        backButton = findViewById(R.id.title_bar_back);
        submitButton = findViewById(R.id.title_bar_tv_right);
        titleText = findViewById(R.id.title_bar_title);
        clearImage = findViewById(R.id.editor_clear);
        optionsLayout = findViewById(R.id.layout_options);

        titleText.setText(R.string.report_task_report);
        submitButton.setText(R.string.send);
        submitButton.setVisibility(View.VISIBLE);

        hintText = findViewById(R.id.report_hint);

        dateText = (TextView) findViewById(R.id.report_time);
        contentInput = findViewById(R.id.report_edit);

        // Both title fields start hidden; the switch then shows exactly one of them for types 0 to
        // 3.
        dateText.setVisibility(View.GONE);
        contentInput.setVisibility(View.GONE);

        contentEditor = findViewById(R.id.editor);
        // 接收人、接收群组和参与人
        contactsText = (TextView) findViewById(R.id.report_contacts);
        chatText = findViewById(R.id.report_chat);
        contactsRow = findViewById(R.id.row_contacts);
        chatRow = findViewById(R.id.row_chat);

        switch (reportType) {
            case 0 :
                clearImage.setVisibility(View.GONE);
                titleText.setText(R.string.report_task_report);
                hintText.setText(R.string.report_report_content);
                contentInput.setVisibility(View.VISIBLE);
                contentInput.requestFocus();
                contentInput.setCursorVisible(true);
                break;
            case 1 :
                titleText.setText(R.string.report_weekly_report);
                dateText.setVisibility(View.VISIBLE);
                // The weekly title is the week start, a space, then the week label; this text is
                // also what gets sent as the title.
                dateText.setText(DateFormatUtil.getWeekStart() + " " + DateFormatUtil.getWeekLabel());
                break;
            case 2 :
                titleText.setText(R.string.report_monthly_report);
                dateText.setVisibility(View.VISIBLE);
                // Monthly title is month start and month end joined by "-", each built from a
                // fresh calendar set to now.
                dateText.setText(DateFormatUtil.getMonthStart(new GregorianCalendar()) + "-"
                        + DateFormatUtil.getMonthEnd(new GregorianCalendar()));
                break;
            case 3 :
                titleText.setText(R.string.report_personal_work_praise);
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(DateFormatUtil.getCurrentMonth());
                break;
            default :
                break;
        }

        // One ReportClickListener serves every clickable view, so it must tell them apart by view.
        clearImage.setOnClickListener(clickListener);

        contactsRow.setOnClickListener(clickListener);
        chatRow.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        dateText.setOnClickListener(clickListener);

        // 照片相关模块初始化
        bindPicker(findViewById(R.id.report_content_ll), contentEditor, 101);
    }

    @Override
    final void onImagePicked(String result) {
    }

    @Override
    final void onImagesPicked(List<String> selectedResult) {
    }

    final void submitReport() {
        String title;
        // Same title choice as validateInput, but trimmed before sending.
        if (reportType == 0) {
            title = contentInput.getText().toString().trim();
        } else {
            title = dateText.getText().toString().trim();
        }
        String content = contentEditor.getText().toString();
        String createdById = null;
        // When selectedCustomer is set, its id is turned into a string by concatenating with "".
        if (selectedCustomer != null) {
            // The linked customer's id goes out as the report's customerId; it stays null when no
            // customer is linked.
            createdById = selectedCustomer.getId() + "";
        }

        // While flag is true, another call sends nothing and only shows a toast, so a report
        // is not created twice.
        if (!flag) {
            // The flag is raised before the request goes out, so a second tap while it is still
            // true does not create a second report.
            flag = true;
            showDefaultLoading();
            // Both this class's userIds, from request 2000, and super.userIds, held by the parent
            // class, go into the request, along with chooseFileList and orgIds from the parent.
            CreateReportApi api = new CreateReportApi(title, content, startTime, reportType, contactIds, userIds,
                    organizationIds, uploadedFileIds, chooseFileList, super.userIds, orgIds, false, createdById);
            new PelvaraHttpResponseHandler(this, api, new CreateReportCallback(this));
            PelvaraRestClient.execute(api);
        } else {
            Toast.makeText(this, R.string.error_data_processing, Toast.LENGTH_SHORT).show();
        }
    }

    final void saveDraftState() {
        DraftStore.saveSelection(this, getClass().getSimpleName(), contactIds, userIds, organizationIds,
                selectedContactsAll, selectedContacts);
    }

    void uploadFile(final String[] attachments, final int position, final String[] result) {
        // The progress text is 1-based: position 0 of 3 attachments shows 1 and 3.
        showLoading(String.format(getString(R.string.report_uploading_image), position + 1,
                attachments.length));
        // Each call uploads only attachments[position]; the callback gets the result array, the
        // position and the full list.
        UploadFileApi api = new UploadFileApi(attachments[position]);
        new PelvaraHttpResponseHandler(this, api, new UploadFileCallback(this, result, position, attachments));
        PelvaraRestClient.execute(api);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 4000 (recipients) replaces selectedContactsAll and rebuilds contactIds from
        // scratch, so recipients picked earlier drop out unless picked again.
        if (requestCode == 4000 && data != null) {
            if (data.getExtras() != null) {
                selectedContactsAll = (ArrayList<ContactsModel>) data.getSerializableExtra("selectedContacts");
                ArrayList<String> ids = new ArrayList<String>();
                for (ContactsModel contact : selectedContactsAll) {
                    ids.add(contact.getContactId());
                }
                contactIds = ids;
                contactsText.setText(joinContactNames(selectedContactsAll));
            }
        } else if (requestCode == 2000 && data != null) {
            // Request 2000 (targets) clears all three typed lists before sorting the new picks, so
            // nothing from a previous pick remains.
            selectedContacts = (ArrayList<ContactsModel>) data.getSerializableExtra("selectedContacts");
            // 把选择结果放到集合里
            selectedUsers.clear();
            selectedOrganizations.clear();
            selectedChats.clear();

            for (int i = 0; i < selectedContacts.size(); i++) {
                // Types 0 and 1 become users, 4 and 2 organizations, 5 and 11 chats; a contact of
                // any other type still shows in chatText but adds no id.
                if (selectedContacts.get(i).getType() == 0
                        || selectedContacts.get(i).getType() == 1) {
                    selectedUsers.add(UserModel.getInstance(this).convertToUser(selectedContacts.get(i)));
                } else if (selectedContacts.get(i).getType() == 4
                        || selectedContacts.get(i).getType() == 2) {
                    selectedOrganizations.add(OrganizationModel.getInstance(this).revertContacts(selectedContacts.get(i)));
                } else if (selectedContacts.get(i).getType() == 5
                        || selectedContacts.get(i).getType() == 11) {
                    selectedChats.add(ChatModel.getInstance(this).revertContacts(selectedContacts.get(i)));
                }
            }
            // userIds comes only from users, while organizationIds holds department ids followed
            // by chat target ids.
            userIds = getUserIds(selectedUsers);
            organizationIds = getTargetIds();

            chatText.setText(joinContactNames(selectedContacts));

        } else if (requestCode == 2003 && data != null) {
            Bundle bundle = data.getExtras();
            chooseType = bundle.getInt("choose");
            dateShown = (String) bundle.get("dateshow");
            String dateToPost = (String) bundle.get("datetopost");
            // With choose -1 the start time is the current default period: week start for type 1,
            // month start for type 2, current month for type 3, and unchanged for type 0.
            if (chooseType == -1) {
                switch (reportType) {
                    case 1:
                        try {
                            this.startTime = ScreenTextUtils.parseDate(DateFormatUtil.getWeekStart());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            this.startTime = ScreenTextUtils.parseDate(DateFormatUtil.getMonthStart(new GregorianCalendar()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            this.startTime = ScreenTextUtils.parseMonth(DateFormatUtil.getCurrentMonth());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Otherwise "datetopost" is parsed as a date for types 1 and 2 and as a month for
                // any other type. A ParseException is printed and startTime keeps its previous
                // value.
                if (reportType == 1 || reportType == 2) {
                    try {
                        this.startTime = ScreenTextUtils.parseDate(dateToPost);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        this.startTime = ScreenTextUtils.parseMonth(dateToPost);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            // dateText takes "dateshow" whether or not parsing succeeded.
            dateText.setText(dateShown);
        }
    }

    // 获取当前选择的所有用户Id
    private static ArrayList<String> getUserIds(ArrayList<User> users) {
        ArrayList<String> ids = new ArrayList<String>();
        for (User user : users) {
            ids.add(user.getUserId());
        }
        return ids;
    }

    // 获取所选部门的Id与所选群聊的targetId
    private ArrayList<String> getTargetIds() {
        ArrayList<String> targetIds = new ArrayList<String>();
        for (Organization organization : selectedOrganizations) {
            targetIds.add(organization.getOrganizationId());
        }
        for (ChatData chatData : selectedChats) {
            targetIds.add(chatData.targetId);
        }
        return targetIds;
    }

    // 用逗号拼接联系人名字
    private static String joinContactNames(ArrayList<ContactsModel> contacts) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < contacts.size(); i++) {
            if (i > 2 && contacts.size() > 4) {
                sb.append(contacts.get(i).getFullname());
                sb.append("等");
                break;
            } else if (i <= 2 && i != contacts.size() - 1) {
                sb.append(contacts.get(i).getFullname());
                sb.append("、");
            } else if (i == contacts.size() - 1) {
                sb.append(contacts.get(i).getFullname());
            }
        }
        return sb.toString();
    }

    @Override
    public void finish() {
        super.finish();
        // 0 means no enter animation for the next screen; this screen fades out.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        // The same fade-out follows finishing an activity started for a result.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Serialized with Gson under the class's simple name: a holds the date text, c the content, b
     * the report type and d the photo paths.
     */
    final void persistDraft() {
        ReportDraft draft = new ReportDraft(this);
        draft.a = dateText.getText().toString();
        draft.c = contentEditor.getText().toString();
        draft.b = reportType;
        draft.d = (ArrayList<String>) listView.getPathList();
        DraftStore.saveDraft(this, getClass().getSimpleName(), gson.toJson(draft));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, onBackPressed runs first, then the draft and the recipient selection are saved,
        // then finish; other keys go straight to super.onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                persistDraft();
                saveDraftState();
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
