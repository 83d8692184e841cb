/*
 * Composes and sends a new task. Two contact pickers return through onActivityResult: request 4000
 * fills userIds, and request 2000 splits the chosen contacts into users, organizations and chats
 * and derives their id lists. checkInput validates the form, and uploadAndSubmit either calls
 * submitTask at once or first uploads each attachment through uploadFile into uploadedUrls. The
 * deadline lives in deadlineMillis and is set from the date-time wheel via onDateTimeChanged. The
 * back key either closes the wheel or saves a draft and finishes.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.model.ChatModel;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.net.CreateTaskApi;
import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.views.DateTimeChangeListener;
import com.pelvara.oa.views.DeletableEditText;
import com.pelvara.oa.views.MyDateAndTimePicker;
import com.pelvara.uicomp.DialogClickListener;
import com.pelvara.uicomp.widget.switchbutton.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class TaskActivity extends PhotoChooseActicity implements DateTimeChangeListener {

    private Gson gson12 = new Gson();
    private View cancelView;
    private TextView submitView;
    private TextView headerText;

    private DialogClickListener clickListener;

    private MyDateAndTimePicker dateTimePicker;

    private TextView receiverNamesView;
    private TextView selectedNamesView;
    private View deadlineLayout;
    private View deadlineClearView;
    private View titleClearView;
    DeletableEditText titleEdit;
    DeletableEditText contentEdit;
    protected ProgressBar progressBar;

    ArrayList<String> filePaths = new ArrayList<String>();
    /**
     * Holds contact ids from request 4000, and checkInput refuses an empty list. It shadows the
     * inherited userIds, which submitTask passes separately as super.userIds.
     */
    ArrayList<String> userIds = new ArrayList<String>();
    private ArrayList<String> userIdList = new ArrayList<String>();

    private ArrayList<Organization> organizations = new ArrayList<Organization>();
    /**
     * Holds organization ids followed by chat target ids, as built by collectTargetIds.
     */
    private ArrayList<String> organizationIds = new ArrayList<String>();

    private ArrayList<ChatData> chats = new ArrayList<ChatData>();

    ArrayList<ContactsModel> selectedContacts = new ArrayList<ContactsModel>();
    ArrayList<ContactsModel> groupContacts = new ArrayList<ContactsModel>();
    private ArrayList<User> users = new ArrayList<User>();
    private final int maxCount = 2;
    SwitchButton deadlineSwitch;
    /**
     * Passed to the upload handlers as the result slots and then to CreateTaskApi.
     */
    String[] uploadedUrls;
    TextView deadlineText;
    /**
     * Deadline in epoch milliseconds, where 0 means none is chosen and submitTask sends no
     * deadline.
     */
    long deadlineMillis = 0;
    private Boolean isSaved = false;
    /** The photo and file area, hidden while the deadline wheel is open. */
    View bottomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.d("lifie","create");
        setContentView(R.layout.activity_task);
        enableHideKeyboardOnTouch();

        clickListener = new TaskClickListener(this);
        cancelView = findViewById(R.id.sub_bar_left_btn);
        cancelView.setVisibility(View.VISIBLE);
        ((TextView) cancelView).setText("取消");
        cancelView.setOnClickListener(clickListener);
        submitView = findViewById(R.id.subbar_right_btn);
        headerText = findViewById(R.id.sub_bar_title);
        headerText.setText(R.string.title_create_task);
        submitView.setText(R.string.send_task);
        submitView.setVisibility(View.VISIBLE);
        progressBar = findViewById(R.id.progress_bar);
        titleEdit = findViewById(R.id.task_title_edit);
        deadlineText = findViewById(R.id.deadline_text);
        titleClearView = findViewById(R.id.title_clear_view);
        titleClearView.setOnClickListener(clickListener);
        contentEdit = findViewById(R.id.task_content_edit);
        receiverNamesView = findViewById(R.id.receiver_names);
        selectedNamesView = findViewById(R.id.selected_names);
        deadlineLayout = findViewById(R.id.select_deadline_layout);
        deadlineClearView = findViewById(R.id.deadline_clear_view);
        deadlineLayout.setOnClickListener(clickListener);
        deadlineClearView.setOnClickListener(clickListener);
        submitView.setOnClickListener(clickListener);
        deadlineSwitch = findViewById(R.id.deadline_switch_button);
        deadlineSwitch.setOnCheckedChangeListener(new DeadlineCheckedListener(this));
        dateTimePicker = findViewById(R.id.date_time_wheel);
        dateTimePicker.setOnDateTimeChangeListener(this);
        bindPicker(findViewById(R.id.btn_choose_photo), contentEdit, 103);
        bottomView = findViewById(R.id.btn_choose_photo);
    }

    // 校验标题、执行人和截止时间
    final boolean checkInput() {
        boolean valid = false;
        // The checks run in order and only the first failure shows a toast: a title that is blank
        // after trimming, an empty userIds, then, only with the deadline switch on, an unset or
        // past deadline.
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(2131231899), Toast.LENGTH_SHORT).show();
        } else if (userIds.size() == 0) {
            Toast.makeText(this, getResources().getString(2131231898), Toast.LENGTH_SHORT).show();
        } else {
            if (deadlineSwitch.isChecked()) {
                if (deadlineMillis == 0) {
                    Toast.makeText(this, getResources().getString(2131231897), Toast.LENGTH_SHORT).show();
                    return valid;
                }
                // When no deadline was set, showTimeWheel stores the current time. Opening the
                // wheel without scrolling it therefore leaves a time that is already past at
                // submit, and this check catches it rather than the zero check.
                if (System.currentTimeMillis() > deadlineMillis) {
                    Toast.makeText(this, getResources().getString(2131231892), Toast.LENGTH_SHORT).show();
                    return valid;
                }
            }
            valid = true;
        }
        return valid;
    }

    // 有附件时先逐个上传，否则直接提交
    final void uploadAndSubmit() {
        // Refreshes the attachment list from the inherited picker list; the cast requires
        // getPathList to return an ArrayList.
        filePaths = (ArrayList<String>) listView.getPathList();
        removeStaleMentions(contentEdit.getText().toString());
        if (filePaths.isEmpty()) {
            uploadedUrls = null;
            submitTask();
        } else {
            String[] paths = new String[filePaths.size()];
            filePaths.toArray(paths);
            uploadedUrls = new String[filePaths.size()];
            // Uploads start at index 0, and uploadedUrls has one slot per attachment. With no
            // attachments, uploadedUrls is set to null.
            uploadFile(paths, 0, uploadedUrls);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a null data Intent, leaves every selection unchanged.
        if (requestCode == 4000 && data != null) {
            if (data.getExtras() != null) {
                // The result replaces rather than merges: the earlier selection is dropped and
                // userIds is rebuilt from the returned contact ids.
                groupContacts = (ArrayList<ContactsModel>) data.getSerializableExtra("selectedContacts");
                ArrayList<String> ids = new ArrayList<String>();
                for (ContactsModel model : groupContacts) {
                    ids.add(model.getContactId());
                }
                userIds = ids;
                selectedNamesView.setText(joinContactNames(groupContacts));
            }
        } else if (requestCode == 2000 && data != null) {
            selectedContacts = (ArrayList<ContactsModel>) data.getSerializableExtra("selectedContacts");

            // Clearing first makes each result from request 2000 fully replace the previous
            // receiver set.
            users.clear();
            organizations.clear();
            chats.clear();

            chats.clear();
            int size = selectedContacts.size();
            for (int i = 0; i < size; i++) {
                // Types 0 and 1 become users, 2 and 4 organizations, and 5 and 11 chats. Any other
                // type stays out of the id lists but still appears in the displayed names.
                if (selectedContacts.get(i).getType() == 0
                        || selectedContacts.get(i).getType() == 1) { // 联系人
                    users.add(UserModel.getInstance(this).convertToUser(selectedContacts.get(i)));
                } else if (selectedContacts.get(i).getType() == 4
                        || selectedContacts.get(i).getType() == 2) { // 组织架构和子组织架构
                    organizations.add(OrganizationModel.getInstance(this).revertContacts(selectedContacts.get(i)));
                } else if (selectedContacts.get(i).getType() == 5
                        || selectedContacts.get(i).getType() == 11) { // 群组
                    chats.add(ChatModel.getInstance(this).revertContacts(selectedContacts.get(i)));
                }
            }
            userIdList = extractUserIds(users);
            organizationIds = collectTargetIds();
            receiverNamesView.setText(joinContactNames(selectedContacts));
        }
    }
    /**
     * Maps each User to its id in order; an empty list gives an empty list.
     */
    private static ArrayList<String> extractUserIds(ArrayList<User> users) {
        ArrayList<String> userIdLists = new ArrayList<String>();
        for (User user : users) {
            userIdLists.add(user.getUserId());
        }
        return userIdLists;
    }

    /**
     * Reads the organizations and chats fields, so it must run after onActivityResult has refilled
     * them.
     */
    private ArrayList<String> collectTargetIds() {
        ArrayList<String> targetIds = new ArrayList<String>();
        for (Organization org : organizations) {
            targetIds.add(org.getOrganizationId());
        }

        for (ChatData chat : chats) {
            targetIds.add(chat.targetId);
        }
        return targetIds;
    }

    /**
     * Joins up to four names with "、", and a fourth name of five or more ends with "等". Five
     * contacts A to E give "A、B、C、D等", three give "A、B、C", and an empty list gives "".
     */
    private static String joinContactNames(ArrayList<ContactsModel> models) {
        StringBuffer recever = new StringBuffer();
        for (int i = 0; i < models.size(); i++) {
            if (i > 2 && models.size() > 4) { // 超过 4 个，剩下用“等”
                recever.append(models.get(i).getFullname());
                recever.append("等");
                break;
            } else if (i <= 2 && !(i == models.size() - 1)) { // 不是最后一个
                recever.append(models.get(i).getFullname());
                recever.append("、");
            } else if (i == models.size() - 1) { // 是最后一个
                recever.append(models.get(i).getFullname());
            }
        }
        return recever.toString();
    }

    @Override
    final void onImagePicked(String filePath) {

    }

    @Override
    final void onImagesPicked(List<String> filePaths) {

    }

    final void submitTask(){
        // Once flag is set, further calls only show a toast and send nothing.
        if (!flag) {
            flag = true;
            progressBar.setVisibility(View.VISIBLE);

            String title = titleEdit.getText().toString();
            String description = contentEdit.getText().toString();
            String deadline = null;
            // The deadline is sent as a decimal millisecond string only when the switch is on and
            // deadlineMillis is nonzero; otherwise it is null.
            if (deadlineSwitch.isChecked() && deadlineMillis!=0) {
                deadline = deadlineMillis + "";
            }
            String extraData = null;
            if (selectedCustomer != null) {
                extraData = selectedCustomer.getId() + "";
            }
            // Two different lists named userIds go in: this class's field from request 4000 and
            // the inherited super.userIds. chooseFileList, orgIds and selectedCustomer also come
            // from the parent class.
            CreateTaskApi api = new CreateTaskApi(title, description, deadline, userIds,
                    userIdList, organizationIds, uploadedUrls, chooseFileList, super.userIds, orgIds, extraData, false);
            new PelvaraHttpResponseHandler(this, api, new CreateTaskResponseHandler(this));
            PelvaraRestClient.execute(api);
        } else {
            Toast.makeText(this, R.string.toast_is_submitting, Toast.LENGTH_SHORT).show();
        }
    }
    final void saveState() {
        // The draft key is the simple class name, "TaskActivity". Both user id lists, the combined
        // target ids and both contact selections are stored.
        DraftStore.save(this, this.getClass().getSimpleName(),
                userIds, userIdList, organizationIds,
                groupContacts, selectedContacts);
    }

    /**
     * As uploadAndSubmit passes them, urls holds the local file paths and files holds the result
     * slots. Only urls[index] is uploaded, so index must be below urls.length. The progress text
     * shows index + 1 of urls.length, for example 1 of 3 for the first of three files. The index
     * and both arrays go to UploadFileResponseHandler, and this method does not move on to the
     * next file itself.
     */
    void uploadFile(final String[] urls, final int index, final String[] files) {
        showLoading(String.format(getString(R.string.format_upload_attachment), index + 1, urls.length));
        UploadFileApi uploadFileApi = new UploadFileApi(urls[index]);
        new PelvaraHttpResponseHandler(this,
                uploadFileApi, new UploadFileResponseHandler(this, files, index, urls));
        PelvaraRestClient.execute(uploadFileApi);
    }

    @Override
    public final void onDateTimeChanged(String timeStampString) {
        // The wheel reports epoch milliseconds as a string. Storing the value here is what lets
        // checkInput and submitTask see the chosen deadline.
        deadlineMillis = Long.valueOf(timeStampString);
        deadlineText.setText(ScreenTextUtils.formatDateTime(timeStampString));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here; repeats from a held key and all other keys go
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // With the wheel open, back only closes it and keeps the form. Otherwise the draft is
            // saved before finishing. In both cases super.onKeyDown is not called for this press.
            if (findViewById(R.id.date_time_layout).getVisibility() == View.VISIBLE) {
                hideTimeWheel(null);
                return false;
            } else {
                saveState();
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * v is ignored, so onKeyDown can pass null. This shows the photo picker and the bottom view
     * again, undoing showTimeWheel.
     */
    public void hideTimeWheel(View v) {
        findViewById(R.id.date_time_layout).setVisibility(View.GONE);
        setPickerVisibility(View.VISIBLE);
        setBottomVisibility(View.VISIBLE);
    }

    public final void showTimeWheel() {
        // An unset deadline becomes the current time so the wheel opens on now, and deadlineMillis
        // is no longer 0 after the wheel has been shown.
        if (deadlineMillis == 0) {
            deadlineMillis = System.currentTimeMillis();
        }
        dateTimePicker.setDateTime(deadlineMillis);
        setPickerVisibility(View.GONE);
        setBottomVisibility(View.GONE);
        findViewById(R.id.date_time_layout).setVisibility(View.VISIBLE);
    }


    private void setBottomVisibility(int visibility) {
        if (bottomView != null)
            bottomView.setVisibility(visibility);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit uses pop_out with no enter animation, set after super.finish so that it applies
        // to this transition.
        overridePendingTransition(0, R.anim.pop_out);
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        overridePendingTransition(0, R.anim.pop_out);
    }
}
