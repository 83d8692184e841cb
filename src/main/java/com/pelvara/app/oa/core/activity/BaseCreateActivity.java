/*
 * Base screen for create forms that wraps a subclass layout in a shared frame with a bottom bar,
 * and sends input, attachment, voice and contact selection through a CreateDelegate. onCreate
 * builds the delegate and its CreateHelper. The helper turns upload events into hook calls and,
 * once every upload has finished, dispatches the request from getApi if the network is available.
 * Subclasses override getApi, getEditText and the empty hooks. They must call setContentView after
 * super.onCreate, because setContentView hands the delegate to the bottom bar. Typing '@' opens
 * contact selection, and onAtUsers replaces that '@' with mention text.
 */
package com.pelvara.app.oa.core.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.core.BottomBarView;
import com.pelvara.app.oa.core.CreateDelegate;
import com.pelvara.app.oa.core.CreateDelegateHelper;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.views.VoiceDelegate;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODAttendanceActivity;
import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.app.oa.report.templates.ReportCreateActivity;
import com.pelvara.app.oa.share.activity.ShareActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.calrovel.wbg.ContextUtil;
import com.lanritor.contact.Contact;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

/**
 * base 创建界面
 */
public class BaseCreateActivity extends BaseActivity implements CreateDelegate.DataChangeListener {

    //related
    public static final String INTENT_RELATED = "intent_related";

    /**
     * Set only by bindInputView; onAtUsers edits this view, so it must be bound before contacts
     * come back.
     */
    protected TextView inputView;
    protected LinearLayout autoLayout;

    private RelativeLayout rootView;
    protected BottomBarView bottomBar;

    /**
     * Created in onCreate and used by almost every method below, including onActivityResult,
     * onDestroy and setContentView.
     */
    protected CreateDelegate delegate;

    protected CheckBox fileCheckBox;

    protected int mode;

    protected BasicDetailModel.ElementsObject elementsObject;

    protected CreateDelegateHelper delegateHelper;

    protected boolean flag;
    protected boolean isSubmitting = false;

    /**
     * 检测当前用户的黑名单列表
     */
    private void checkBlacklist() {
        // The user id is appended to the path. A response whose data is null is treated as not
        // blacklisted.
        PelvaraRestClient.getWithAbsCallback(this, "contacts/blacklist/exist/" + Account.getInstance().getUserId(), null, new WbgResponseCallback<WbgResponse<BlackListResult>>() {
            @Override
            public void onSuccess(WbgResponse<BlackListResult> result) {
                boolean blacklisted = result.data != null && result.data.blacklisted;
                applyBlacklistState(blacklisted);
            }
        });
    }

    /**
     * 检查网络,发送网络请求
     */
    private void sendRequestIfOnline() {
        // If the network is unavailable, the request is not dispatched
        // and the network-unavailable toast is shown.
        if (NetworkUtils.isNetworkAvailable()) {
            // The request comes from getApi, which returns null in this base class, so each
            // subclass that submits must override it.
            PelvaraRestClient.dispatch(getApi());
        } else {
            Toast.makeText(this, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Connects upload progress in CreateDelegateHelper to this activity's overridable hooks and to
     * the final submit.
     */
    class CreateHelper extends CreateDelegateHelper {

        public CreateHelper(CreateDelegate delegate) {
            super(delegate);
        }

        @Override
        public void onAttachmentQueueReady(UploadMangerUtils.IUploadQueue queue) {
            onUploadQueueAdded(queue);
        }

        @Override
        public void onImageQueueReady(UploadMangerUtils.IUploadQueue queue) {
            onImageUploadQueueAdded(queue);
        }

        @Override
        public void onAllUploaded() {
            // Submission happens here and only here, after every queued upload has finished.
            sendRequestIfOnline();
        }

        @Override
        public void onUploadFailed(List<CommonFileModel> files, int imageCount) {
            // After a failed upload, the files and image count are handed back to onFilesSelected
            // so the subclass can restore its selection.
            onFilesSelected(files, imageCount);
        }

        @Override
        public void onImagesUploaded(int imageCount) {
            onImageCountChanged(imageCount);
        }
    }

    protected void onUploadQueueAdded(UploadMangerUtils.IUploadQueue queue) {

    }

    protected void onImageUploadQueueAdded(UploadMangerUtils.IUploadQueue queue) {

    }

    protected void onFilesSelected(List<CommonFileModel> files, int imageCount) {
    }

    protected void onImageCountChanged(int imageCount) {
    }

    /**
     * Fallback target for voice input when no EditText has focus; when it returns null, the
     * recognised text is dropped.
     */
    protected EditText getEditText() {
        return null;
    }

    protected RequestBuilder getApi() {
        return null;
    }

    protected void bindInputView(View view) {
        inputView = (TextView) view;
        if (inputView instanceof EditText) {
            ((EditText) inputView).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // count == 1 means a single character was typed. Typing '@' at offset 4 gives
                    // start=4 and s.charAt(4)=='@', but pasting a longer text that contains '@'
                    // does not open selection.
                    if (count == 1 && s.charAt(start) == '@') {
                        delegate.openContactSelect();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    protected EditText getFocusedEditText() {
        View view = getCurrentFocus();
        if (view instanceof EditText) {
            return (EditText) view;
        }
        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
    }

    /**
     * Each contact adds notify_prefix, then the full name, then blank. An empty list gives "".
     */
    public String getAtText(List<Contact> contacts) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < contacts.size(); i++) {
            text.append(getString(R.string.notify_prefix)).append(contacts.get(i).getFullName()).append(getString(R.string.blank));
        }
        return text.toString();
    }

    @Override
    public void onAtUsers(List<Contact> contacts) {
        Editable editable = inputView.getEditableText();
        String atText = getAtText(contacts);
        // An empty mention text, for example when no contacts were chosen, leaves the text
        // untouched, including any typed '@'.
        if (!TextUtils.isEmpty(atText)) {
            int start = inputView.getSelectionStart();
            // The '@' that opened selection is removed before the mention goes in. With "hi @" and
            // the cursor at 4, the '@' at 3 is deleted and the mention is inserted at 3.
            if (start > 0 && editable.charAt(start - 1) == '@') {
                editable.delete(start - 1, start);
                start--;
            }
            editable.insert(start, atText);
        }
    }

    @Override
    public void onImagesChange() {

    }

    @Override
    public void onFilesChange() {

    }

    @Override
    public void onVoteChange() {

    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // layoutResID never becomes the root. The shared frame is set first, and the subclass
        // layout is inflated into its container.
        super.setContentView(R.layout.activity_base_create);
        initBaseViews();
        LinearLayout container = findViewById(R.id.container);
        LayoutInflater inflater = LayoutInflater.from(this);
        container.addView(inflater.inflate(layoutResID, null));
        // Needs delegate, which exists only after onCreate in this class has run.
        bottomBar.attachTo(delegate);
    }

    /**
     * Looks up the shared views of the create frame; setContentView runs it, and a subclass may
     * run it again.
     */
    protected void initBaseViews() {
        rootView = findViewById(R.id.root_view);
        bottomBar = findViewById(R.id.bottom_bar);
        autoLayout = findViewById(R.id.lineat_auto);
        fileCheckBox = findViewById(R.id.checkbox_file);
    }

    @Override
    public void onBackPressed() {
        // Any showing progress is dismissed before the normal back handling closes the screen.
        delegateHelper.dismissProgressIfShowing();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From KitKat on, the navigation bar is translucent; onStart sets fitsSystemWindows so
        // content is not drawn beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // The helper wraps the delegate, so the delegate is built first, then the helper, and then
        // this activity is registered as the data listener.
        delegate = new CreateDelegate(this);
        delegateHelper = new CreateHelper(delegate);
        delegate.setDataChangeListener(this);
        delegate.setVoiceCallback(new VoiceDelegate.OnVoiceCallback() {
            @Override
            public void onResult(String result) {
                // Voice text is inserted at the cursor of the focused EditText, or else at the
                // cursor of getEditText(). An empty result, or no target field, inserts nothing.
                if (!TextUtils.isEmpty(result)) {
                    EditText editText = getFocusedEditText();
                    if (editText == null) {
                        editText = getEditText();
                    }
                    if (editText != null) {
                        int start = editText.getSelectionStart();
                        editText.getText().insert(start, result);
                    }
                }
            }
        });
        // Only the subclasses listed in needsBlacklistCheck query the blacklist on start.
        if (needsBlacklistCheck()) {
            checkBlacklist();
        }

        elementsObject = new BasicDetailModel.ElementsObject();
        Intent intent = getIntent();
        // A "votingId" extra attaches that vote, with its "votingTitle", when the screen opens.
        if (null != intent && !TextUtils.isEmpty(intent.getStringExtra("votingId"))) {
            delegate.addVote(new VoteModel(intent.getStringExtra("votingId"), intent.getStringExtra("votingTitle")));
        }
    }

    /**
     * 检测黑名单
     */
    protected boolean needsBlacklistCheck() {
        // True only for these four subclasses; any other screen can override this to opt in.
        return this instanceof ReportCreateActivity
                || this instanceof TaskActivity
                || this instanceof ODAttendanceActivity
                || this instanceof ShareActivity;
    }

    protected void applyBlacklistState(boolean isExist) {
        // When the user is blacklisted, the delegate is told to exclude the user themself.
        delegate.setExcludeSelf(isExist);
    }

    protected void setRootBackground(int resId) {
        rootView.setBackgroundResource(resId);
    }

    protected boolean isSubmitting() {
        return isSubmitting;
    }

    protected void markDataChanged() {
        delegate.setVideoMode(true);
    }

    protected void setSubmitting(boolean submitting) {
        this.isSubmitting = submitting;
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is looked up by resource name, and both finish paths use the same
        // slide-out.
        overridePendingTransition(0, ContextUtil.getAnimId("push_right_out"));
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        overridePendingTransition(0, ContextUtil.getAnimId("push_right_out"));
    }

    public static class BlackListResult {
        /**
         * Gson maps the JSON field "result" onto blacklisted.
         */
        @SerializedName("result")
        public boolean blacklisted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and the grant results are passed on; the delegate does not get the
        // permission names.
        delegate.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 让内容布局适配系统窗口
        ViewGroup contentView = getWindow().findViewById(android.R.id.content);
        // The first child of the content view is the shared frame set in setContentView.
        View mChildView = contentView.getChildAt(0);
        if (mChildView != null) {
            mChildView.setFitsSystemWindows(true);
        }
    }

    protected void startUpload(boolean isSelectAll, int filesSize) {
        // Uploading is left to the helper; its callbacks later reach the hooks above and, when all
        // uploads finish, the submit.
        delegateHelper.uploadImages(isSelectAll, filesSize);
    }
}
