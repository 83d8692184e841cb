/*
 * Lets the user fill in a general approval form, save it on the server and then move on to the
 * confirmation page. The form options come from the intent or, when only a type is given, from a
 * GET on "options/<type>". showForm hands them to the single BaseForm built in onCreate. The
 * next-step button submits with checks; back and home go through confirmExit, which may instead
 * save a draft without checks, and the saving flag set before submitForm tells onSaveResult which
 * case it is. openType and recordId choose between a PUT on an existing record and a POST, a
 * StatusEvent can switch the page to updating a record, and every finish posts a refresh event.
 */
package com.pelvara.app.oa.approval.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IForm;
import com.pelvara.app.oa.approval.core.IFormSubmitListener;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.form.BaseForm;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FormDataModel;
import com.pelvara.app.oa.approval.util.UserMetaTypeAdapter;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 通用审批填写页(如请假): 按类型取表单配置, 或使用已准备好的表单; 复制和重新提交时使用原审批的表单。
 * 提交时校验表单, 保存为审批单后进入确认页
 */
public class GeneralApprovalActivity extends BaseActivity {

    /**
     * Extra keys read in onCreate; they are public, so other classes can fill these extras too.
     */
    public static final String INTENT_TYPE = "type";
    public static final String INTENT_OPTIONS = "_options";
    public static final String INTENT_ID = "_id";
    public static final String INTENT_OPEN_TYPE = "_open_type";

    /**
     * Values of openType. Only EDIT is tested: it turns saves into a PUT on recordId and makes
     * confirmExit ask even when the form is empty, while SUBMIT and COPY both POST a new record.
     */
    public static final int SUBMIT = 1;
    public static final int EDIT = 0;
    public static final int COPY = 2;

    private BaseForm form;
    private String approvalType;
    private String recordId;
    /**
     * Stays SUBMIT when the intent carries no open type.
     */
    private int openType = SUBMIT;
    private ApprovalOptionsModel options;
    /**
     * True during a draft save started from the exit dialog; sendForm and onSaveResult read it.
     */
    private boolean saving = false;

    private Gson gson = Convert.createGson(new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(UserMeta.class, new UserMetaTypeAdapter()));

    /**
     * 新建: 表单配置按类型从服务端获取
     */
    public static void navGeneralApprovalActivity(Context context, String type) {
        Intent intent = new Intent(context, GeneralApprovalActivity.class);
        intent.putExtra(INTENT_TYPE, type);
        context.startActivity(intent);
    }

    /**
     * 新建: 使用已准备好(已填充部分值)的表单配置
     */
    public static void navGeneralApprovalActivity(Context context, ApprovalOptionsModel options) {
        Intent intent = new Intent(context, GeneralApprovalActivity.class);
        intent.putExtra(INTENT_TYPE, options.getType());
        intent.putExtra(INTENT_OPTIONS, options);
        context.startActivity(intent);
    }

    /**
     * 重新提交: 修改原审批单后再次提交
     */
    public static void navGeneralApprovalActivity(Context context, ApprovalDetailModel model) {
        Intent intent = new Intent(context, GeneralApprovalActivity.class);
        intent.putExtra(INTENT_TYPE, model.type);
        // The first category is the form filled in before; without categories only the type is
        // passed and onCreate loads a fresh form.
        if (model.categories != null && !model.categories.isEmpty()) {
            intent.putExtra(INTENT_OPTIONS, model.categories.get(0));
        }
        // recordId together with EDIT makes later saves update this record instead of creating
        // one.
        intent.putExtra(INTENT_ID, model.getId());
        intent.putExtra(INTENT_OPEN_TYPE, EDIT);
        context.startActivity(intent);
    }

    /**
     * 复制: 以原审批的表单新建一个审批单
     */
    public static void copyApprovalActivity(Context context, ApprovalDetailModel model) {
        // With no form to copy, this becomes an ordinary new form opened by type.
        if (model.categories == null || model.categories.isEmpty()) {
            navGeneralApprovalActivity(context, model.type);
            return;
        }
        Intent intent = new Intent(context, GeneralApprovalActivity.class);
        intent.putExtra(INTENT_TYPE, model.type);
        intent.putExtra(INTENT_OPTIONS, model.categories.get(0));
        // No id is passed, so saving a copy posts a new record.
        intent.putExtra(INTENT_OPEN_TYPE, COPY);
        context.startActivity(intent);
    }

    public IForm getForm() {
        return form;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered at the start so onEvent receives StatusEvents for the whole life of the page;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_general_approval);
        initToolbar();
        setTitle(getString(R.string.write_approve_form));
        enableKeyboardAutoHide();

        Intent intent = getIntent();
        approvalType = intent.getStringExtra(INTENT_TYPE);
        recordId = intent.getStringExtra(INTENT_ID);
        openType = intent.getIntExtra(INTENT_OPEN_TYPE, SUBMIT);
        // The instanceof test also rejects a missing extra, which leaves options null.
        if (intent.getSerializableExtra(INTENT_OPTIONS) instanceof ApprovalOptionsModel) {
            options = (ApprovalOptionsModel) intent.getSerializableExtra(INTENT_OPTIONS);
        }

        // The form view is added empty; showForm fills it either right away or after loadOptions
        // returns.
        form = new BaseForm(this);
        FrameLayout container = findViewById(R.id.form_container);
        container.addView(form, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Options from the intent take priority over the type, and with neither there is nothing
        // to show.
        if (options != null) {
            showForm(options);
        } else if (!TextUtils.isEmpty(approvalType)) {
            loadOptions(approvalType);
        } else {
            App.showToast("暂无对应类型的表单");
            finish();
        }
    }

    /**
     * Fetches the form options for a type and shows them; on failure options stays null, so
     * submitForm does nothing and confirmExit simply closes the page.
     */
    private void loadOptions(String type) {
        showDialog();
        // For example, type "vacate" gives "options/vacate?depth=3".
        BaseRequest request = PelvaraRestClient.get(String.format("options/%s?depth=3", type));
        request.tag(this);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<ApprovalOptionsModel>>() {
            @Override
            public void onSuccess(WbgResponse<ApprovalOptionsModel> response) {
                dismissDialog();
                // A success with no data counts as a failure: the dialog closes and the form stays
                // empty.
                if (response.data == null) {
                    App.showToast("请稍后再试~");
                    return;
                }
                options = response.data;
                showForm(options);
            }

            @Override
            public void onError(String errorCode, String msg) {
                dismissDialog();
                App.showToast(msg);
            }
        });
    }

    /**
     * The form always opens editable, and a non-empty model name replaces the default title.
     */
    private void showForm(ApprovalOptionsModel model) {
        if (!TextUtils.isEmpty(model.getName())) {
            setTitle(model.getName());
        }
        form.onCreate(model, true);
        form.setAssociateData(model.relate);
    }

    /**
     * check=false skips the form checks, which the draft save uses; nothing happens before options
     * are loaded.
     */
    private void submitForm(boolean check) {
        if (options == null) {
            return;
        }
        form.submit(new IFormSubmitListener<FormDataModel>() {
            @Override
            public void onSubmit(Map<String, ApprovalOptionsModel> keyMap, FormDataModel value) {
                sendForm(value);
            }
        }, check);
    }

    private void sendForm(FormDataModel value) {
        // A submit records value as the form's old data before the request goes out; a draft save
        // does not.
        if (!saving) {
            form.setOldData(value);
        }
        showDialog();
        String body = gson.toJson(value);
        WbgResponseCallback<WbgResponse<ApprovalDetailModel>> callback = new WbgResponseCallback<WbgResponse<ApprovalDetailModel>>() {
            @Override
            public void onSuccess(WbgResponse<ApprovalDetailModel> response) {
                onSaveResult(response.data);
            }

            @Override
            public void onError(String errorCode, String msg) {
                dismissDialog();
                // An empty error message is shown as a prompt to fill in the data.
                App.showToast(TextUtils.isEmpty(msg) ? "请填写数据" : msg);
            }
        };
        // Only an existing record is updated; new and copied forms create one.
        if (openType == EDIT && !TextUtils.isEmpty(recordId)) {
            // For example, type "vacate" with record "42" gives a PUT on "vacate/42"; a new form
            // gives a POST on "vacate".
            BaseRequest request = PelvaraRestClient.put(String.format("%s/%s", approvalType, recordId));
            request.tag(this);
            ((PutRequest) request).body(body).execute(callback);
        } else {
            BaseRequest request = PelvaraRestClient.post(approvalType);
            request.tag(this);
            ((PostRequest) request).body(body).execute(callback);
        }
    }

    /**
     * A draft save closes the page. A submit opens the confirmation page with the saved record.
     */
    private void onSaveResult(ApprovalDetailModel model) {
        // saving is checked first, so a successful draft save closes the page even when no data
        // comes back.
        dismissDialog();
        if (saving) {
            App.showToast("保存成功");
            finish();
            return;
        }
        if (model != null) {
            ApprovalDetailActivity.navApprovalDetailActivity(this, model);
        } else {
            App.showToast("请稍后再试~");
        }
    }

    private void confirmExit() {
        // Closes at once when no options are loaded, when a new or copied form is empty, or when
        // nothing changed; an EDIT form asks whenever it changed, even if it is empty.
        if (options == null || (openType != EDIT && form.isEmpty()) || !form.checkChanged()) {
            finish();
            return;
        }
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.items(getString(R.string.save_approval_form), getString(R.string.cancel_approval_form));
        dialogBuilder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // Item 0 saves a draft without the checks; item 1 discards.
                if (position == 0) {
                    saving = true;
                    submitForm(false);
                } else if (position == 1) {
                    finish();
                }
            }
        });
        Dialog confirmDialog = dialogBuilder.build();
        // The dialog is not shown once the page is already finishing.
        if (!isFinishing()) {
            confirmDialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            // Clears any draft flag left over from the exit dialog, so this save opens the
            // confirmation page.
            saving = false;
            submitForm(true);
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            confirmExit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back takes the same exit prompt as the home button instead of closing straight away.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Every close, including a draft save and a discard, posts a refresh StatusEvent first.
        EventBus.getDefault().post(StatusEvent.buildRefreshEvent());
        super.finish();
    }

    /**
     * Receives StatusEvents from EventBus. A close event finishes the page only if it is not
     * already finishing, so the refresh event in finish is not posted twice.
     */
    public void onEvent(StatusEvent event) {
        if (event.isCloseCreatePageEvent()) {
            if (!isFinishing()) {
                finish();
            }
        } else if (event.isEditApprovalEvent()) {
            // The confirmation page asked for changes: later saves update that record.
            openType = EDIT;
            recordId = event.getId();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (form != null) {
            form.onDestroy();
        }
        super.onDestroy();
    }
}
