/*
 * Runs the screen where an approval is either handed to another person (delegated) or passed on
 * with a named next approver, chosen by the integer type extra. A caller starts it through the
 * static launcher, whose extras onCreate copies into fields before the layout is built. The user
 * picks one approver contact, an optional set of people to notify, a note, attachments and a
 * signature. The OK menu item calls submit, which runs identity authentication first when required
 * and then starts the attachment upload. getApi builds the JSON request from the shared fields
 * selectedContacts, scopeIds, changes and the delegate's attachments, or returns null when no
 * approver is picked.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.lib.account.activity.AuthenticationActivity;
import com.pelvara.lib.account.activity.SecurityCenterActivity;
import com.pelvara.lib.account.model.AuthenticationCallback;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 委托功能
 */
public class ApprovalDeputeActivity extends BaseCreateActivity implements View.OnClickListener {

    /**
     * The type value decides the header text, note hint, picker title and error toast. It is also
     * sent as the "type" field of the request body.
     */
    public static final int TYPE_DEPUTE = 0;
    public static final int TYPE_NEXT = 1;
    /**
     * These extra keys are written by navToApprovalDeputeActivity and read back in onCreate, so
     * both sides must use the same constants.
     */
    public static final String INTENT_TYPE = "_intent_type";
    public static final String INTENT_TITLE = "_intent_title";
    public static final String INTENT_APPROVAL_TYPE = "_intent_approval_type";
    public static final String INTENT_APPROVAL_ID = "_intent_approval_id";
    public static final String INTENT_FILTER_ID = "_intent_filter_id";

    public static final String INTENT_AUTH = "_intent_auth";
    public static final String INTENT_CHANGES = "_intent_changes";

    /**
     * When the type extra is absent, the type field keeps its initial 0, which is the same value
     * as this default.
     */
    public static final int TYPE_DEFAULT = TYPE_DEPUTE;

    private EditText noteEdit;
    private int type;
    private String title;
    private String approvalType;
    private String approvalId;
    private String filterId;
    /**
     * When true, submit and a "-2" error code both go through identity authentication before
     * anything is uploaded.
     */
    private boolean auth = false;
    /**
     * This map is serialized with gson into the "changes" field. It stays null if the caller
     * passed no changes extra.
     */
    private Map<String, Object> changes;
    private TextView deputeContent;
    private TextView notifyContent;

    /**
     * Only the first element is ever used, as approverId. hasContacts on this list decides whether
     * getApi builds a request at all.
     */
    private List<Contact> selectedContacts = new ArrayList<>();
    /**
     * Holds the ids chosen for notification. The list is cleared and refilled in place, and it
     * seeds the picker's initial selection.
     */
    private final List<Long> scopeIds = new ArrayList<Long>();

    private Gson gson = Convert.createGson(new GsonBuilder());

    private void initView() {
        findViewById(R.id.contact_select_layout).setOnClickListener(this);
        noteEdit = findViewById(R.id.note_edit);
        noteEdit.setHintTextColor(Color.parseColor("#CCCCCC"));
        deputeContent = findViewById(R.id.depute_content);
        // Only TYPE_NEXT relabels the header and the note hint. Both known types set the toolbar
        // title, while any other value leaves the defaults and sets no title.
        switch (type) {
            case TYPE_DEPUTE:
                setTitle(title);
                break;
            case TYPE_NEXT:
                TextView deputeTitle = findViewById(R.id.depute_title);
                deputeTitle.setText(getResources().getString(R.string.nextperson_title));
                setTitle(title);
                noteEdit.setHint(getResources().getString(R.string.pass_and_next_hint));
                break;
        }

        // The file and image list views come from the base delegate. getApi later reads their
        // contents from the same delegate.
        final ViewGroup attachmentContainer = findViewById(R.id.attachment_container);
        attachmentContainer.addView(delegate.getFileListView());//$附件 添加附件

        final ViewGroup signatureContainer = findViewById(R.id.signature_container);
        signatureContainer.addView(delegate.getImageListView());//$签名 添加签名

        // The numeric feature id is passed through unchanged.
        bottomBar.showFeature(643);

        // Switches the dashed divider to a software layer on SDK levels above 11. The null check
        // tolerates layouts that lack the view.
        if (Utils.getSdkVersion() > 11) {
            final View dashMidLine = findViewById(R.id.dash_mid_line);
            if (dashMidLine != null) {
                dashMidLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        notifyContent = findViewById(R.id.notify_content);
        notifyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The multi-select picker opens with the current scopeIds preselected. Its
                // callback replaces the whole list with the new selection, shows the id string,
                // and returns true to accept it.
                final ContactBookParam param = ContactBookParam.buildMultiSelectParam(getResources().getString(R.string.tab_contact), scopeIds, new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> selection, int from) {
                        scopeIds.clear();
                        scopeIds.addAll(selection);
                        final String scopeString = Contact.buildIdsString(selection);
                        notifyContent.setText(scopeString);
                        return true;
                    }
                });
                // Keeps the current user out of the notify picker.
                param.excludeIds = new ArrayList<>();
                param.excludeIds.add(Long.valueOf(ContactDoc.getUserIdLong()));
                ContactBookActivity.runActivity(ApprovalDeputeActivity.this, param);
            }
        });
    }

    /**
     * Packs every argument into the intent extras. The changes map is cast to Serializable, so
     * callers must pass a Serializable Map implementation such as HashMap or the cast throws
     * ClassCastException.
     */
    public static void navToApprovalDeputeActivity(Context context, int type, String title,
                                                   String approvalType, String approvalId, String filterId, boolean auth, Map<String, Object> changes) {
        Intent startIntent = new Intent(context, ApprovalDeputeActivity.class);
        startIntent.putExtra(INTENT_TYPE, type);
        startIntent.putExtra(INTENT_TITLE, title);
        startIntent.putExtra(INTENT_APPROVAL_TYPE, approvalType);
        startIntent.putExtra(INTENT_APPROVAL_ID, approvalId);
        startIntent.putExtra(INTENT_FILTER_ID, filterId);
        startIntent.putExtra(INTENT_AUTH, auth);
        startIntent.putExtra(INTENT_CHANGES, (Serializable) changes);
        context.startActivity(startIntent);
    }

    private boolean hasContacts() {
        return (selectedContacts != null && !selectedContacts.isEmpty());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each extra is copied only when present. Otherwise the field keeps its initial value:
        // type 0, auth false, and null for the strings and changes.
        if (getIntent().hasExtra(INTENT_TYPE)) {
            type = getIntent().getIntExtra(INTENT_TYPE, TYPE_DEFAULT);
        }

        if (getIntent().hasExtra(INTENT_TITLE)) {
            title = getIntent().getStringExtra(INTENT_TITLE);
        }

        if (getIntent().hasExtra(INTENT_APPROVAL_TYPE)) {
            approvalType = getIntent().getStringExtra(INTENT_APPROVAL_TYPE);
        }

        if (getIntent().hasExtra(INTENT_APPROVAL_ID)) {
            approvalId = getIntent().getStringExtra(INTENT_APPROVAL_ID);
        }

        if (getIntent().hasExtra(INTENT_FILTER_ID)) {
            filterId = getIntent().getStringExtra(INTENT_FILTER_ID);
        }
        if (getIntent().hasExtra(INTENT_AUTH)) {
            auth = getIntent().getBooleanExtra(INTENT_AUTH, false);
        }
        if (getIntent().hasExtra(INTENT_CHANGES)) {
            changes = (Map<String, Object>) getIntent().getSerializableExtra(INTENT_CHANGES);
        }

        // The extras must be read before initView, because its switch uses type and title. The
        // content view must be set before initToolbar and initView, because both look up views.
        setContentView(R.layout.approval_depute_activity_layout);
        setRootBackground(R.color.approval_main_color);
        initToolbar();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_simple_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The ok item comes from approval_simple_menu. Any other item falls through to the base
        // class.
        if (item.getItemId() == R.id.ok) {
            submit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Built on first need and then reused, so repeated authentication failures never stack several
     * dialogs.
     */
    private MaterialDialog authDialog;

    private void showAuthSettingDialog() {
        if (authDialog == null) {
            final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.positiveText("立即设置");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    Intent i = new Intent(ApprovalDeputeActivity.this, SecurityCenterActivity.class);
                    startActivity(i);
                }
            });
            // The dialog cannot be dismissed by back or an outside tap. Its only button opens
            // SecurityCenterActivity.
            builder.cancelable(false);
            builder.title("提示");
            builder.content("无法审批！\n该节点要求使用身份认证方式，请先进行身份认证设置");

            authDialog = builder.build();
        }
        // The dialog is shown only while the activity is not finishing and is not already showing.
        if (!isFinishing()) {
            if (!authDialog.isShowing()) {
                authDialog.show();
            }
        }
    }

    /**
     * 检查
     */
    private void submit() {
        // With auth set, the upload waits for a successful result in the authentication callback.
        // Without it, the upload starts at once.
        if (auth) {
            startAuthentication();
        } else {
            delegateHelper.uploadAttachments();
        }
    }

    /**
     * Holds the token from the most recent successful authentication.
     */
    private String safeToken;

    private void startAuthentication() {
        AuthenticationActivity.Builder builder = new AuthenticationActivity.Builder(ApprovalDeputeActivity.this);
        // Caching is turned off, so each submit with auth asks for fresh authentication.
        builder.setUseCache(false);
        builder.setModuleSource(1);
        builder.setCallback(new AuthenticationCallback() {
            @Override
            public void onResult(boolean success, Bundle resultData) {
                // If authentication fails and the result reports the "not open" flag, the setup
                // dialog is shown. Any other failure does nothing, and the user can press OK
                // again.
                if (success) {
                    // notify api
                    safeToken = resultData.getString("_bundle_result_safe_token");
                    Map params = new HashMap<>();
                    params.put("safe_token", safeToken);
                    // Registers safe_token against the same "type/id/depute" URL that getApi
                    // builds, so it must run before delegateHelper.uploadAttachments() and both formats must
                    // stay identical, or the token never reaches the depute request.
                    PelvaraRestClient.setCookies(PelvaraRestClient.getParameter().getAppSecret() + String.format("%s/%s/depute", approvalType, approvalId), params);
                    delegateHelper.uploadAttachments();
                } else if (resultData.getBoolean("_bundle_result_not_open")) {
                    showAuthSettingDialog();
                }
            }
        });
        builder.setAutoCloseResult(false);
        builder.launch();
    }

    @Override
    protected EditText getEditText() {
        return noteEdit;
    }

    /**
     * Returns null after a toast when no approver is chosen. Otherwise it marks the screen as
     * submitting and returns a request whose body holds newScopeMbr, type, approverId, cause,
     * changes, attachments and signature.
     */
    @Override
    protected RequestBuilder getApi() {
        if (hasContacts()) {
            // Submitting is set here and cleared again in onFinish, whatever the outcome.
            setSubmitting(true);
            final String note = noteEdit.getText().toString();
            //$$参数
            final JSONObject object = new JSONObject();

            final JSONArray scopeArray = new JSONArray();
            // Each notify id is appended in selection order. If none were chosen, an empty array
            // is still sent.
            for (Long id : scopeIds) {
                JsonHelp.append(scopeArray, id);
            }
            JsonHelp.put(object, "newScopeMbr", scopeArray);

            JsonHelp.put(object, "type", type);
            // The approver id is sent as a string, for example the contact id 1024 becomes "1024".
            JsonHelp.put(object, "approverId", String.valueOf(selectedContacts.get(0).getId()));
            JsonHelp.put(object, "cause", note);
            try {
                // If changes is null, gson produces "null" and new JSONObject then throws a
                // JSONException. That exception is caught, so the "changes" key is simply left out
                // of the body.
                JsonHelp.put(object, "changes", new JSONObject(gson.toJson(changes)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DataPreprocessUtil.putAttachments(object, delegate.getAttachmentContainer());
            DataPreprocessUtil.putSignature(object, delegate.getSignature());

            // Opened here and closed in onFinish, so the dialog spans the whole request.
            showDialog();

            //$$请求
            final RequestBuilder builder = new RequestBuilder();
            builder.setTag(this);
            builder.setMethod(2);//$设置 Method
            // The URL is built from the approval type and id, for example "leave" and "42" give
            // "leave/42/depute". It must match the path format used when the safe token is
            // registered.
            builder.setUrl(String.format("%s/%s/depute", approvalType, approvalId));//$设置 Url
            builder.setBody(object.toString());//$设置 Params
            builder.setCallback(new WbgResponseCallback<WbgResponse<ApprovalDetailModel>>() {

                @Override
                public void onError(String code, String msg) {
                    // Code "-2" restarts authentication, and a successful result then uploads and
                    // submits again. Every other error only shows the server message.
                    if ("-2".equals(code)) {
                        startAuthentication();
                    } else {
                        App.showToast(msg);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissDialog();
                    setSubmitting(false);
                    hideKeyboard(noteEdit);
                }

                @Override
                public void onSuccess(WbgResponse<ApprovalDetailModel> response) {
                    // Posts an event telling the approval detail page to close, then closes this
                    // screen.
                    EventBus.getDefault().post(StatusEvent.buildCloseDetailPageEvent());
                    finish();
                }
            });

            return builder;
        } else {
            // The error toast text depends on the type: delegation for TYPE_DEPUTE, and the
            // pass-and-next message for everything else.
            if (type == TYPE_DEPUTE) {
                showToast(R.string.depute_contact_error);
            } else {
                showToast(R.string.passandnext_contact_error);
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_select_layout:
                ContactBookParam.ISelect selectListener = new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> selection, int from) {
                        // filterId is converted to a long and matched against the selection. If it
                        // is present, a toast is shown and false is returned so the choice is
                        // rejected.
                        if (selection.contains(StringUtils.toLong(filterId))) {
                            App.showToast("不能选择审批发起人");
                            return false;
                        } else {
                            if (selectedContacts != null) {
                                selectedContacts.clear();
                                // Replaces any earlier pick with the contacts for the selected
                                // ids. The first contact's full name is shown, and the field is
                                // left unchanged if the lookup returns nothing.
                                selectedContacts.addAll(ContactDoc.getInstance().getContactsFromCollection(selection));
                                if (selectedContacts.size() > 0) {
                                    deputeContent.setText(selectedContacts.get(0).getFullName());
                                }
                            }
                            return true;
                        }
                    }
                };
                // A single-user picker whose title follows the type. Global search is turned off
                // below.
                ContactBookParam param = ContactBookParam.buildSingleUserSelectParam(type == TYPE_DEPUTE ? "选择委托人" : "选择下一个审批人", selectListener);
                // 屏蔽全网搜索
                param.bGlobalSearch = false;
                // Keeps the current user from choosing themselves as approver.
                param.excludeIds = Collections.singletonList(ContactDoc.getCurrentUser().getId());
                ContactBookActivity.runActivity(this, param);
                break;
        }
    }
}
