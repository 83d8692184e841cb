/*
 * Lets the user approve, reject or urge one approval form, and for a rejection pick where it goes
 * back to: the initiator, the previous node or any earlier node. initData reads a
 * ProcessApprovalParam from the intent and starts an asynchronous fetch of the nodes that can be
 * rejected to. The cascade dialog, fed by fetchElement and answered by onSelect, rewrites
 * processType, rejectType, targetIndex and resultMessage. The menu's ok item checks the reason
 * text, then either runs identity authentication or goes straight to
 * delegateHelper.uploadAttachments. getApi, the base-class hook, builds the JSON body and URL for
 * whatever processType is current at that moment.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.model.ProcessApprovalParam;
import com.pelvara.app.oa.approval.model.RejectApprovalHistory;
import com.pelvara.app.oa.approval.model.RejectItem;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.approval.view.cascade.CascadeData;
import com.pelvara.app.oa.approval.view.cascade.CascadeDialog;
import com.pelvara.app.oa.approval.view.cascade.CascadeSelectListener;
import com.pelvara.app.oa.approval.view.cascade.ICascadeFetcher;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.activity.AuthenticationActivity;
import com.pelvara.lib.account.activity.SecurityCenterActivity;
import com.pelvara.lib.account.model.AuthenticationCallback;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RejectApprovalActivity extends BaseCreateActivity
        implements ICascadeFetcher,
        CascadeSelectListener {
    /**
     * Extra key under which navRejectApprovalActivity stores the ProcessApprovalParam and initData
     * reads it back.
     */
    public static final String INTENT_PARAM = "intent_param";

    private EditText rejectContent;
    private SwitchCompat penetrationSwitch;
    private String formId;
    private String formType;
    private String formTitle;
    private String currentName;
    private String safeToken;
    private TextView notifyContent;
    private TextView rejectToView;
    private RelativeLayout penetrationLayout;
    private MaterialDialog securityTipDialog;
    /**
     * Per the comment in initViews, 1 approves, 2 rejects to the initiator and 3 urges; onSelect
     * also sets 4 for the previous node and 5 for a chosen node, and getApi branches on the value
     * at submit time.
     */
    private int processType = 1;
    /**
     * Read only when choosing the tracking event id in getApi: 4 picks one id, any other value
     * picks the other.
     */
    private int rejectType = 2;
    /**
     * Node index of the current approver, taken from the intent and sent as the currentIndex query
     * parameter when fetching reject nodes.
     */
    private int currentIndex;
    /**
     * Index into rejectItems for the jump request; onSelect sets it, and it is 0 whenever the
     * target falls back to the initiator.
     */
    private int targetIndex;
    private CascadeDialog cascadeDialog;
    private String resultMessage;

    private boolean caseRequired = false;
    private boolean passThrough = false;
    private boolean decreaseStore = false;
    /**
     * Starts empty and is replaced only when the optionalRejectNode request succeeds; until then
     * getApi refuses jump requests (types 4 and 5) with a retry toast.
     */
    private List<RejectItem> rejectItems = new ArrayList<RejectItem>();
    /**
     * Final and changed only by clear/addAll, so the same list handed to the contact picker as the
     * preselection always holds the latest choice.
     */
    private final List<Long> notifyIds = new ArrayList<Long>();
    private Map<String, Object> changes;
    private boolean authOpen = false;

    private Gson gson = Convert.createGson(new GsonBuilder());

    @Override
    protected EditText getEditText() {
        return rejectContent;
    }

    /**
     * Runs after validation in onOptionsItemSelected; with authentication off, attachment upload
     * starts at once.
     */
    private void checkAuthentication() {
        if (authOpen) {
            startAuthentication(true);
        } else {
            delegateHelper.uploadAttachments();
        }
    }

    /**
     * firstCheck is passed as useCache: the menu path allows a cached result, while a "-2" error
     * from the server calls this again with false to force a fresh check.
     */
    private void startAuthentication(boolean firstCheck) {
        AuthenticationActivity.Builder builder = new AuthenticationActivity.Builder(this);
        builder.setAutoCloseResult(false);
        builder.setModuleSource(1);
        builder.setUseCache(firstCheck);
        builder.setCallback(new AuthenticationCallback() {
            @Override
            public void onResult(boolean isSuccess, Bundle bundle) {
                if (isSuccess) {
                    // On success the safe token becomes a cookie keyed by the app secret plus the
                    // same formType/formId/approval path that approve and reject-to-initiator
                    // requests use, and only then does upload continue.
                    safeToken = bundle.getString("_bundle_result_safe_token");
                    Map<String, String> cookie = new HashMap<>();
                    cookie.put("safe_token", safeToken);
                    PelvaraRestClient.setCookies(PelvaraRestClient.getParameter().getAppSecret() + String.format("%s/%s/approval", formType, formId), cookie);

                    delegateHelper.uploadAttachments();
                } else {
                    // A failure only surfaces when the result says authentication is not set up;
                    // any other failure leaves the screen unchanged.
                    if (bundle.getBoolean("_bundle_result_not_open")) {
                        showSecurityTip();
                    }
                }
            }
        });
        builder.setShowInfo(false);
        builder.launch();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra(INTENT_PARAM)) {
            // Every field read here is used by initViews, so onCreate must call this first.
            ProcessApprovalParam param = (ProcessApprovalParam) intent.getSerializableExtra(INTENT_PARAM);
            formId = param.getFormId();
            formTitle = param.getFormtitle();
            processType = param.getProcessType();
            formType = param.getFormType();
            caseRequired = param.isCaseRequired();
            currentIndex = param.getCurrentIndex();
            currentName = param.getCurrentName();
            authOpen = param.isAuthOpen();
            passThrough = param.isPassThrough();
            decreaseStore = param.isDecreaseStore();
            changes = param.getChanges();
        }
        // Asynchronous; the response replaces rejectItems only on success and may arrive after the
        // user has already opened the cascade dialog.
        BaseRequest req = PelvaraRestClient.get(String.format("approval/%s/optionalRejectNode", formId));
        req.param("currentIndex", String.valueOf(currentIndex));
        ((GetRequest) req).execute(new WbgResponseCallback<WbgResponse<RejectApprovalHistory>>() {
            @Override
            public void onSuccess(WbgResponse<RejectApprovalHistory> response) {
                super.onSuccess(response);
                rejectItems = response.data.items;
            }
        });
        // Default success toast, matching the initiator target that initViews shows first;
        // onSelect overwrites it.
        resultMessage = "已驳回至发起人";
    }

    public static void navRejectApprovalActivity(Context context, ProcessApprovalParam param) {
        Intent intent = new Intent(context, RejectApprovalActivity.class);
        intent.putExtra(INTENT_PARAM, param);
        context.startActivity(intent);
    }

    /**
     * Root level of the cascade; the three ids are the ones fetchElement and onSelect compare
     * against.
     */
    private List<CascadeData> buildLevelOptions() {
        List<CascadeData> firstLevelData = new ArrayList<>();

        firstLevelData.add(new CascadeData("cascade_dialog_index_0", "发起人"));
        firstLevelData.add(new CascadeData("cascade_dialog_index_1", "上一节点"));
        firstLevelData.add(new CascadeData("cascade_dialog_index_2", "任意节点"));

        return firstLevelData;
    }

    /**
     * Lists the nodes in reverse, then the initiator last. With 3 items, dialog positions 0, 1 and
     * 2 show items 2, 1 and 0 numbered 3, 2 and 1, and position 3 is the initiator; onSelect
     * undoes this mapping.
     */
    private List<CascadeData> buildNodeOptions(List<RejectItem> items) {
        List<CascadeData> lastLevelData = new ArrayList<>();

        if (items != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                RejectItem item = items.get(i);
                lastLevelData.add(new CascadeData(item.idStr(), item.contentStr(i + 1)));
            }
        }
        lastLevelData.add(new CascadeData("cascade_dialog_index_0", String.format("0-发起人-%s", currentName)));
        return lastLevelData;
    }

    private void showSecurityTip() {
        // Built once and reused, so later calls only show it again.
        if (securityTipDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.positiveText("立即设置");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    Intent intent = new Intent(RejectApprovalActivity.this, SecurityCenterActivity.class);
                    startActivity(intent);
                }
            });
            builder.cancelable(false);
            builder.title("提示");
            builder.content("无法进行审批！该审批节点要求使用身份认证方式，请先进行身份认证设置");
            securityTipDialog = builder.build();
        }

        // Skips showing while the activity is finishing and avoids stacking a second copy of the
        // same dialog.
        if (!isFinishing()) {
            if (!securityTipDialog.isShowing()) {
                securityTipDialog.show();
            }
        }
    }

    @Override
    public void fetchElement(CascadeData cascadeData, int index, int depth, ICascadeFetcher.ICascadeFetcherCallback callback) {
        // Depth 0 is the root, so the three fixed options are returned whatever cascadeData holds.
        if (depth == 0) {
            callback.onFetched(buildLevelOptions(), index, depth, "选择驳回节点");
            return;
        }

        // Only the "any node" option has a second level; it lists the fetched nodes, or just the
        // initiator if rejectItems is still empty.
        if (depth == 1 && "cascade_dialog_index_2".equals(cascadeData.id)) {
            callback.onFetched(buildNodeOptions(rejectItems), index, depth, "选择任意节点");
            return;
        }

        // Initiator and previous node, and anything deeper, get a null list, so they have no
        // sub-level.
        callback.onFetched(null, index, depth, null);
    }

    @Override
    public void fetchSelected(CascadeData cascadeData, ICascadeFetchSelectedCallback callback) {

    }

    @Override
    protected RequestBuilder getApi() {
        // Marks submitting before anything else; the early return below clears it again, and
        // onFinish clears it for requests that are sent.
        setSubmitting(true);
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        // Contacts picked through notifyContent go into every body as newScopeMbr, even for types
        // whose notify row initView hides.
        for (Long id : notifyIds) {
            JsonHelp.append(array, id);
        }
        JsonHelp.put(json, "newScopeMbr", array);

        String api = "";
        // Approval sends agree as the string "true", decreaseStore as 1 or 0, and changes
        // serialized by Gson; if that JSON cannot be parsed the stack trace is printed and changes
        // is left out of the body.
        if (1 == processType) {
            JsonHelp.put(json, "agree", "true");
            JsonHelp.put(json, "cause", rejectContent.getText().toString());
            JsonHelp.put(json, "decreaseStore", decreaseStore ? 1 : 0);
            try {
                JsonHelp.put(json, "changes", new JSONObject(gson.toJson(changes)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DataPreprocessUtil.putAttachments(json, delegate.getAttachmentContainer());
            DataPreprocessUtil.putSignature(json, delegate.getSignature());

            api = String.format("%s/%s/approval", formType, formId);
        } else if (2 == processType) {
            PelvaraAgent.trackEvent((4 == rejectType) ? "M10596" : "M10597");
            JsonHelp.put(json, "agree", "false");
            JsonHelp.put(json, "cause", rejectContent.getText().toString());
            JsonHelp.put(json, "passThrough", penetrationSwitch.isChecked());
            JsonHelp.put(json, "cause", rejectContent.getText().toString());
            try {
                JsonHelp.put(json, "changes", new JSONObject(gson.toJson(changes)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DataPreprocessUtil.putAttachments(json, delegate.getAttachmentContainer());
            DataPreprocessUtil.putSignature(json, delegate.getSignature());

            api = String.format("%s/%s/approval", formType, formId);
        } else if (4 == processType || 5 == processType) {
            PelvaraAgent.trackEvent((4 == rejectType) ? "M10596" : "M10597");
            if (CollectionUtils.isEmpty(rejectItems)) {
                App.showToast("请稍后重试~");
                setSubmitting(false);
                return null;
            }
            JsonHelp.put(json, "cause", rejectContent.getText().toString());
            DataPreprocessUtil.putAttachments(json, delegate.getAttachmentContainer());
            DataPreprocessUtil.putSignature(json, delegate.getSignature());
            JsonHelp.put(json, "toIndex", targetIndex);
            JsonHelp.put(json, "targetProcessItemType", rejectItems.get(targetIndex).processType);
            JsonHelp.put(json, "targetOwnerIds", rejectItems.get(targetIndex).getTargetOwnerIds());

            api = String.format("approval/%s/jump", formId);
        } else if (3 == processType) {
            if (TextUtils.isEmpty(rejectContent.getText().toString())) {
                JsonHelp.put(json, "message", "请帮忙尽快处理一下这个审批，谢谢！");
            } else {
                JsonHelp.put(json, "message", rejectContent.getText().toString());
            }
            api = String.format("%s/%s/push", formType, formId);
        }

        // Every branch reaches here with a URL; the tag ties the request to this activity.
        showDialog();
        RequestBuilder builder = new RequestBuilder();
        builder.setTag(this);
        builder.setMethod(2);
        builder.setUrl(api);
        builder.setBody(json.toString());
        builder.setCallback(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String code, String desc) {
                super.onError(code, desc);
                // Code "-2" restarts authentication without the cache; every other error just
                // shows its description.
                if ("-2".equals(code)) {
                    startAuthentication(false);
                } else {
                    App.showToast(desc);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
                setSubmitting(false);
                hideKeyboard(rejectContent);
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                super.onSuccess(response);
                // Urging only shows a toast; approval and all rejection types also post the
                // close-detail-page event so the detail screen closes, then this activity
                // finishes.
                if (3 == processType) {
                    App.showToast("催办成功");
                } else if (1 == processType) {
                    App.showToast("批准成功");
                    EventBus.getDefault().post(StatusEvent.buildCloseDetailPageEvent());
                } else if (2 == processType || 5 == processType || 4 == processType) {
                    App.showToast(resultMessage);
                    EventBus.getDefault().post(StatusEvent.buildCloseDetailPageEvent());
                }
                finish();
            }
        });

        return builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reimburse_reject_layout);
        setRootBackground(R.color.approval_main_color);
        initToolbar();
        // initData must come before initViews because the views are set up from processType,
        // passThrough and formTitle.
        initData();

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_simple_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // An approval needs a reason only when caseRequired is set; rejection types 2, 4 and 5
        // always need one; urging never does.
        if (i == R.id.ok) {
            String content = rejectContent.getText().toString().trim();
            if (1 == processType && caseRequired && TextUtils.isEmpty(content)) {
                showToast(R.string.approve_success_required);
            } else {
                if ((2 == processType || 5 == processType || 4 == processType) && TextUtils.isEmpty(content)) {
                    showToast(R.string.reject_content_required);
                } else {
                    checkAuthentication();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSelect(CascadeData sourceData, List<Integer> currentIndexPath) {
        if (sourceData == null) {
            return;
        }
        if (currentIndexPath == null) {
            return;
        }
        rejectToView.setText(Html.fromHtml(sourceData.getLeafTextString()));

        if (TextUtils.equals(sourceData.id, "cascade_dialog_index_0")) {
            this.resultMessage = "已驳回至发起人";
            this.processType = 2;
            this.rejectType = 2;
            this.targetIndex = 0;
            this.penetrationLayout.setVisibility(passThrough ? View.VISIBLE : View.GONE);
        } else if (TextUtils.equals(sourceData.id, "cascade_dialog_index_1")) {// 一级拒绝
            this.resultMessage = "已驳回至上一级";
            this.processType = 4;
            this.rejectType = 4;
            if (currentIndex > 0) {
                targetIndex = currentIndex - 1;
            } else {
                this.processType = 2;
                targetIndex = 0;
            }
            this.penetrationLayout.setVisibility(View.GONE);
        } else {
            this.resultMessage = "已驳回至指定节点";
            this.processType = 5;
            this.rejectType = 5;
            // The last path entry is the dialog position from buildNodeOptions. With 3 items,
            // position 0 gives targetIndex 3 - 0 - 1 = 2, and position 3 equals the size, which is
            // the initiator entry, so the type falls back to 2.
            int stepIndex = currentIndexPath.get(currentIndexPath.size() - 1);
            if (stepIndex == rejectItems.size()) {
                this.processType = 2;
                targetIndex = 0;
            } else {
                targetIndex = rejectItems.size() - stepIndex - 1;
            }
            this.penetrationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the initial types 1, 3 and 2 get a custom hint and title; types 4 and 5 only appear
     * later through onSelect.
     */
    protected void initViews() {
        rejectContent = findViewById(R.id.reject_content);
        rejectToView = findViewById(R.id.reject_to);
        penetrationLayout = findViewById(R.id.penetration);
        penetrationSwitch = findViewById(R.id.penetration_btn);

        if (rejectContent != null) {
            // processType = 1 批准 processType=2 驳回 processType=3催办
            if (1 == processType) {
                rejectContent.setHint("请输入批准原因~");
                setTitle(TextUtils.isEmpty(formTitle) ? "批准" : formTitle);
            } else if (3 == processType) {
                rejectContent.setHint("请尽快处理下该审批，谢谢！");
                setTitle(TextUtils.isEmpty(formTitle) ? "催办" : formTitle);
            } else if (2 == processType) {
                rejectContent.setHint("请输入驳回原因~");
                setTitle(TextUtils.isEmpty(formTitle) ? "驳回" : formTitle);
            }
        }

        // Urging has no attachments or signature, so the bottom bar is hidden; the other types add
        // the delegate's file and image lists to their containers.
        if (3 == processType) {
            if (null != bottomBar) {
                bottomBar.setVisibility(View.GONE);
            }
        } else {
            bottomBar.showFeature(643);

            ((ViewGroup) findViewById(R.id.attachment_container)).addView(delegate.getFileListView());
            ((ViewGroup) findViewById(R.id.signature_container)).addView(delegate.getImageListView());
        }

        // On API level 11 and above the dashed divider gets a software layer.
        if (Utils.getSdkVersion() >= 11) {
            View dashMidLine = findViewById(R.id.dash_mid_line);
            if (dashMidLine != null) {
                dashMidLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        notifyContent = findViewById(R.id.notify_content);
        // Opens a multi-select contact picker preselected with notifyIds, leaving out the
        // organisation id; the selection replaces notifyIds and is shown as text.
        notifyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactBookParam param = ContactBookParam.buildMultiSelectParam(getResources().getString(R.string.tab_contact),
                        notifyIds, new ContactBookParam.ISelect() {
                            @Override
                            public boolean onSelect(List<Long> ids, int type) {
                                notifyIds.clear();
                                notifyIds.addAll(ids);
                                String contentStr = Contact.buildIdsString(ids);
                                notifyContent.setText(contentStr);
                                return true;
                            }
                        });
                param.excludeIds = new ArrayList<Long>();
                param.excludeIds.add(ContactDoc.getOrgIdLong());
                ContactBookActivity.runActivity(RejectApprovalActivity.this, param);
            }
        });

        // Starts on the initiator to match the default resultMessage; the target picker and the
        // pass-through row only appear for a type-2 rejection.
        rejectToView.setText("发起人");
        View rejectView = findViewById(R.id.reject_btn);
        rejectView.setVisibility(processType == 2 ? View.VISIBLE : View.GONE);
        penetrationLayout.setVisibility(processType == 2 && passThrough ? View.VISIBLE : View.GONE);
        rejectView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The cascade dialog is created on the first tap and reused, with this activity
                // acting as both fetcher and select listener.
                if (cascadeDialog == null) {
                    CascadeDialog.CascadeDialogBuilder builder = new CascadeDialog.CascadeDialogBuilder();
                    builder.withFetcher(RejectApprovalActivity.this);
                    builder.withTitle("驳回至");
                    builder.withEmptyHint("暂无内容");
                    cascadeDialog = builder.build();
                    cascadeDialog.setSelectListener(RejectApprovalActivity.this);
                }
                cascadeDialog.show(getSupportFragmentManager(), RejectApprovalActivity.class.getName());
            }
        });

        RelativeLayout notifyParent = findViewById(R.id.notify);
        View bgView = findViewById(R.id.round_bg_bottom);
        if (notifyParent != null && bgView != null) {
            // The notify row is hidden for urging and rejecting, and the bottom rounded background
            // is shown instead.
            if (3 == processType || 2 == processType) {
                notifyParent.setVisibility(View.GONE);
                bgView.setVisibility(View.VISIBLE);
            }
        }
    }
}
