/*
 * Builds a reimbursement on a MultiForm in one of three modes from the launching intent: SUBMIT
 * starts blank, EDIT and COPY pre-fill from a passed options tree, and COPY first clears its
 * relations and files. onCreate reads the extras, starts an options request and builds the form;
 * the response gets an amount field added to each item before it goes to the form. Groups of
 * entries are added, removed and totalled as MultiAddEvent and ReimburseDataChangeEvent arrive on
 * EventBus. A save either comes from the menu, which checks relate control and then opens the
 * detail page, or from the exit dialog, which sets saving, skips that check and closes the page.
 */
package com.pelvara.app.oa.approval.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.ElementExistException;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.core.IFormSubmitListener;
import com.pelvara.app.oa.approval.dialog.RelateControlDialog;
import com.pelvara.app.oa.approval.element.ReimburseChildFormElement;
import com.pelvara.app.oa.approval.event.MultiAddEvent;
import com.pelvara.app.oa.approval.event.ReimburseDataChangeEvent;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.form.MultiForm;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FormDataModel;
import com.pelvara.app.oa.approval.util.UserMetaTypeAdapter;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.RelateControlModel;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.AppConstants;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.DeleteRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 报销创建页
 */

public class ReimburseCreateActivity extends BaseActivity implements View.OnClickListener, MultiForm.FormEmptyListener {

    /**
     * Intent extra keys: INTENT_OPTONS holds a Serializable ApprovalOptionsModel, INTENT_ID the
     * record id used in the PUT and DELETE paths.
     */
    public static final String INTENT_OPTONS = "_options";
    public static final String INTENT_ID = "_id";

    /**
     * Open modes passed in INTENT_TYPE; onCreate keeps SUBMIT when the extra is absent.
     */
    public static final int EDIT = 0;
    public static final String INTENT_TYPE = "_type";
    public static final int SUBMIT = 1;
    public static final int COPY = 2;

    /**
     * True only for a save chosen in the exit dialog: submitForm then skips the relate check,
     * sendForm skips setOldData, and onSaveResult finishes instead of opening the detail page. The
     * menu action resets it to false.
     */
    private boolean saving = false;

    private MaterialDialog dialog;
    private Context context;
    /**
     * Null until initForm runs in onCreate; submitForm and confirmExit test for null before use.
     */
    private MultiForm form = null;
    private int openType = SUBMIT;
    private ApprovalOptionsModel intentOptions;
    private View emptyView;
    private String recordId;
    /**
     * Options tree from the server; it stays null until loadOptions succeeds, and while null the
     * add button only toasts and checkRelateControl sends without checking.
     */
    private ApprovalOptionsModel options;
    private TextView totalView;

    /**
     * Blank form; loadOptions then asks the generic reimburse options endpoint.
     */
    public static void navReimburseCreateActivity(Context context) {
        Intent intent = new Intent(context, ReimburseCreateActivity.class);
        intent.putExtra(INTENT_TYPE, SUBMIT);
        context.startActivity(intent);
    }

    /**
     * Opens an existing record; the id is kept for the PUT in updateForm and the DELETE in
     * deleteDraft.
     */
    public static void navReimburseCreateActivity(Context context, ApprovalOptionsModel base, String id) {
        Intent intent = new Intent(context, ReimburseCreateActivity.class);
        intent.putExtra(INTENT_OPTONS, base);
        intent.putExtra(INTENT_ID, id);
        intent.putExtra(INTENT_TYPE, EDIT);
        context.startActivity(intent);
    }

    /**
     * No id is passed, so a save POSTs a new record; onCreate strips relations and file fields
     * from base before pre-filling.
     */
    public static void navReimburseCreateActivity(Context context, ApprovalOptionsModel base) {
        Intent intent = new Intent(context, ReimburseCreateActivity.class);
        intent.putExtra(INTENT_OPTONS, base);
        intent.putExtra(INTENT_TYPE, COPY);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request starts; onDestroy unregisters.
        EventBus.getDefault().register(this);
        context = this;
        setContentView(R.layout.reimburse_create);
        initToolbar();
        setTitle(getString(R.string.write_approve_form));
        enableKeyboardAutoHide();

        // The instanceof check leaves intentOptions null when the extra is missing or of another
        // type.
        if (getIntent().hasExtra(INTENT_OPTONS) && getIntent().getSerializableExtra(INTENT_OPTONS) instanceof ApprovalOptionsModel) {
            intentOptions = (ApprovalOptionsModel)getIntent().getSerializableExtra(INTENT_OPTONS);
        }
        if (getIntent().hasExtra(INTENT_ID)) {
            recordId = getIntent().getStringExtra(INTENT_ID);
        }
        if (getIntent().hasExtra(INTENT_TYPE)) {
            openType = getIntent().getIntExtra(INTENT_TYPE, SUBMIT);
        }

        // editFlag is 1 only for a page opened in EDIT mode. If a StatusEvent later switches
        // openType to EDIT, editFlag stays 0, and confirmExit's cancel option then deletes that
        // record.
        if (openType == EDIT) {
            editFlag = 1;
        } else if (openType == COPY) {
            editFlag = 0;
            // Mutates the intent's model in place before initForm uses it for pre-filling.
            clearValues(intentOptions);
        } else {
            editFlag = 0;
        }

        // loadOptions only starts the request; its success callback writes into form, which
        // initForm assigns on the next line.
        loadOptions();
        initForm(intentOptions, openType);
    }

    /**
     * Inserts a required numeric amount field at index 0, so it is the first field of the item.
     * Each call adds another, so it must run once per loaded tree.
     */
    private void addAmountOption(List<ApprovalOptionsModel> children) {
        String key = "_@amount_pre_add";
        String label = getString(R.string.amount_name);
        String type = "number";
        Map<String,Object> elementSetting = new HashMap<>();
        elementSetting.put("required", true);
        elementSetting.put("isAmount", true);
        elementSetting.put("unit", getString(R.string.amount_unit));
        children.add(0, new ApprovalOptionsModel(key, label, type, elementSetting));
    }

    /**
     * The form is added at index 0 of the container, so it is drawn beneath the container's other
     * children.
     */
    private void initForm(ApprovalOptionsModel intentOptions, int openType) {
        totalView = findViewById(R.id.element_title);
        emptyView = findViewById(R.id.empty_layout);
        form = new MultiForm(this);
        form.setMinimumHeight(calculateFormHeight());
        form.setFormEmptyListener(this);
        RelativeLayout view = findViewById(R.id.container);
        view.addView(form, 0);
        findViewById(R.id.add_btn).setOnClickListener(this);

        // Only EDIT and COPY with a model pre-fill and set the total. SUBMIT, or a missing model,
        // leaves the form empty and the total view unchanged.
        if (openType == EDIT || COPY == openType) {
            if (intentOptions != null) {
                form.onCreate(intentOptions, true);
                updateTotal();
                return;
            }
        }
    }

    /**
     * Height is the screen height minus the title bar, a bottom area of defaultScale × 72, 100 dp
     * and the status bar. In onCreate the title bar has usually not been measured, so its height
     * counts as 0. Example: screen 1920, defaultScale 3 (bottom 216), 100 dp = 300, status bar 72
     * gives 1920 − 0 − 216 − 300 − 72 = 1332.
     */
    private int calculateFormHeight() {
        View titleView = findViewById(R.id.title_bar);
        int titleHeight = titleView == null ? 0 : titleView.getMeasuredHeight();
        int bottomViewHeight = (int)(AppConstants.defaultScale * 8.0F * 9.0F);
        int containerHeight = (int)(Utils.getScreenHeight(this) -
                titleHeight - bottomViewHeight - Utils.dp2px(100.0F) - Utils.getStatusBarHeight(this));
        return containerHeight;
    }

    private Gson gson = Convert.createGson(new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(UserMeta.class, new UserMetaTypeAdapter()));

    private void loadOptions() {
        showDialog();
        // SUBMIT asks the generic reimburse options; EDIT and COPY ask by the passed model's id,
        // so those modes need intentOptions set.
        BaseRequest request = PelvaraRestClient.get(openType == SUBMIT ?
                "options/reimburse?depth=4" : String.format("options/%s?depth=4", intentOptions.getId()));
        request.tag(context);
        ((GetRequest)request).execute(new WbgResponseCallback<WbgResponse<ApprovalOptionsModel>>() {
            @Override
            public void onSuccess(WbgResponse<ApprovalOptionsModel> response) {
                dismissDialog();
                options = response.data;
                // The amount fields are added before the form receives the tree, so every item
                // shows one.
                addAmountToChildren(options);
                form.setOptions(options);
            }

            @Override
            public void onError(String errorCode, String msg) {
                dismissDialog();
                // Only these four codes open the blocking dialog that closes the page. Any other
                // error just hides the progress, leaving options null.
                if ("30513".equals(errorCode) || "30512".equals(errorCode)
                        || "30511".equals(errorCode) || "30510".equals(errorCode)) {
                    showErrorDialog(msg);
                }
            }
        });
    }

    /**
     * Walks two levels, options → child → item, and adds the amount field to each item that
     * already has children. Null children lists, and null children at the first level, are
     * skipped.
     */
    private void addAmountToChildren(ApprovalOptionsModel options) {
        if (options == null || options.getChildren() == null) {
            return;
        }

        for (ApprovalOptionsModel child : options.getChildren()) {
            if (child == null || child.getChildren() == null) {
                continue;
            }

            for (ApprovalOptionsModel item : child.getChildren()) {
                if (item.getChildren() == null || item.getChildren().size() <= 0) {
                    continue;
                }
                addAmountOption(item.getChildren());
            }
        }
    }

    /**
     * The parameter gets the server message, not a code. The dialog cannot be cancelled, so the
     * user must press the button, which dismisses it and finishes the page.
     */
    private void showErrorDialog(String errorCode) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(errorCode);
        builder.positiveText("知道了");
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The dialog field points to this dialog, because it is assigned just below before
                // show.
                ReimburseCreateActivity.this.dialog.dismiss();
                ReimburseCreateActivity.this.finish();
            }
        });
        dialog = builder.build();
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Consumes the back key and returns true, so both back paths go through confirmExit and none
     * closes the page directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every finish posts a refresh event. deleteDraft posts one itself first, so a successful
     * delete posts two.
     */
    @Override
    public void finish() {
        EventBus.getDefault().post(StatusEvent.buildRefreshEvent());
        super.finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.next_step).setTitle("确定");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Resetting saving makes a menu save run the relate check and open the detail page on
        // success.
        if (item.getItemId() == R.id.next_step) {
            saving = false;
            submitForm(true);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the form only if the required relation types are covered. The lists of type one and
     * type two are copied, then every type found with data in any sub-entry's relate is removed.
     * If any remain, the dialog opens. Example: one = [A, B] with one entry holding data for A
     * leaves [B], so the dialog lists B.
     */
    private void checkRelateControl(final FormDataModel value) {
        final RelateControlModel relateControl = options == null ? null : options.getRelateControl();
        if (relateControl == null) {
            sendForm(value);
            return;
        }

        List<RelateControlModel.Type> relateOnepre = new ArrayList<>();
        relateOnepre.addAll(relateControl.getOne());

        List<RelateControlModel.Type> relateTwopre = new ArrayList<>();

        relateTwopre.addAll(relateControl.getTwo());

        if (relateOnepre.isEmpty() && relateTwopre.isEmpty()) {
            sendForm(value);
            return;
        }

        // With no entries nothing can cover a type, so the dialog opens with the full lists.
        if (value.children == null || value.children.isEmpty()) {
            showRelateDialog(relateOnepre, relateTwopre, value);
            return;
        }

        for (FormDataModel child : value.children) {
            // Each child's children list is iterated without a null check.
            for (FormDataModel subChild : child.children) {
                RelateModel relate = subChild.relate;
                if (relate == null || relate.isEmpty()) {
                    continue;
                }
                for (Iterator<RelateControlModel.Type> itr = relateOnepre.iterator(); itr.hasNext();) {
                    List<AssociateData> temp = relate.getData(itr.next().type);
                    if (temp != null && !temp.isEmpty()) {
                        itr.remove();
                    }
                }

                for (Iterator<RelateControlModel.Type> itr = relateTwopre.iterator(); itr.hasNext();) {
                    List<AssociateData> temp = relate.getData(itr.next().type);
                    if (temp != null && !temp.isEmpty()) {
                        itr.remove();
                    }
                }
            }
        }

        if (relateOnepre.isEmpty() && relateTwopre.isEmpty()) {
            sendForm(value);
            return;
        }

        showRelateDialog(relateOnepre, relateTwopre, value);
    }

    private void showRelateDialog(final List<RelateControlModel.Type> relateOnepre,
            final List<RelateControlModel.Type> relateTwopre, final FormDataModel value) {
        // onRelate does nothing, so the user stays on the form to add relations; onNoRelate sends
        // the form as it is.
        RelateControlDialog.showRelateDialog(this, relateOnepre, relateTwopre, new RelateControlDialog.RelateListener() {
            @Override
            public void onRelate() {

            }

            @Override
            public void onNoRelate() {
                sendForm(value);
            }
        });
    }

    /**
     * showTip is passed to form.submit; the menu passes true and the exit dialog false.
     */
    private void submitForm(final boolean showTip) {
        if (form == null) {
            return;
        }
        form.submit(new IFormSubmitListener<FormDataModel>() {
            @Override
            public void onSubmit(Map<String, ApprovalOptionsModel> keyMap, FormDataModel value) {
                // At least one group of entries is needed; otherwise a toast is shown and nothing
                // is sent.
                if (value.children == null || value.children.isEmpty()) {
                    App.showToast("请设置报销项");
                    return;
                }

                if (saving) {
                    sendForm(value);
                } else {
                    checkRelateControl(value);
                }
            }
        }, showTip);
    }

    private void sendForm(FormDataModel value) {
        // The submitted value becomes the form's old data, except for an exit-dialog save.
        if (!saving) {
            form.setOldData(value);
        }
        showDialog();
        // Only EDIT PUTs to reimburse/{recordId}; SUBMIT and COPY POST a new record.
        if (openType == EDIT) {
            updateForm(value);
            return;
        }
        createForm(value);
    }

    private void updateForm(final FormDataModel value) {
        BaseRequest request = PelvaraRestClient.put(String.format("reimburse/%s", recordId));
        request.tag(this);
        ((PutRequest)request).body(gson.toJson(value)).execute(new WbgResponseCallback<WbgResponse<ApprovalDetailModel>>() {

            @Override
            public void onSuccess(WbgResponse<ApprovalDetailModel> response) {
                onSaveResult(response.data);
            }

            @Override
            public void onError(final String errorCode, String msg) {
                // An empty error code gets a generic toast; any other shows the server message.
                dismissDialog();
                if (errorCode.isEmpty()) {
                    App.showToast("请填写数据");
                } else {
                    App.showToast(msg);
                }
            }
        });
    }

    private void createForm(FormDataModel value) {
        BaseRequest request = PelvaraRestClient.post("reimburse");
        request.tag(this);
        ((PostRequest)request).body(gson.toJson(value)).execute(new WbgResponseCallback<WbgResponse<ApprovalDetailModel>>() {

            @Override
            public void onSuccess(WbgResponse<ApprovalDetailModel> response) {
                onSaveResult(response.data);
            }

            @Override
            public void onError(final String errorCode, String msg) {
                dismissDialog();
                if (errorCode.isEmpty()) {
                    App.showToast("请填写数据");
                } else {
                    App.showToast(msg);
                }
            }
        });
    }

    /**
     * The progress dialog is hidden in every branch. An exit save toasts and finishes. Otherwise a
     * non-null model opens the detail page and this page stays open; a null model only toasts.
     */
    private void onSaveResult(ApprovalDetailModel model) {
        dismissDialog();
        if (saving) {
            App.showToast("保存成功");
            finish();
            return;
        }

        if (model != null) {
            ReimburseDetailActivity.navReimburseDetailActivity(this, model);
        } else {
            App.showToast("请稍后再试~");
        }
    }

    /**
     * 1 only when opened in EDIT mode; see onCreate and the cancel branch of confirmExit.
     */
    private int editFlag = 0;

    /**
     * Closes without asking when there is no form, when a non-EDIT form is empty, or when a page
     * opened in EDIT mode has no changes. Otherwise it offers save or cancel.
     */
    private void confirmExit() {
        if (form == null) {
            finish();
            return;
        }
        if (openType != EDIT && form.isEmpty()) {
            finish();
            return;
        }
        if (openType == EDIT && editFlag == 1 && !form.checkChanged()) {
            finish();
            return;
        }
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.items(getString(R.string.save_approval_form),
                getString(R.string.cancel_approval_form));
        dialogBuilder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // Item 0 saves with saving set and no tip. Item 1 deletes the record when openType
                // is EDIT but editFlag is 0, meaning the id came from a StatusEvent and not the
                // intent; otherwise it just finishes.
                if (position == 0) {
                    saving = true;
                    submitForm(false);
                    return;
                }
                if (position == 1) {
                    if (openType == EDIT && editFlag == 0) {
                        deleteDraft();
                    } else {
                        finish();
                    }
                }
            }
        });
        Dialog confirmDialog = dialogBuilder.build();
        // Skips showing the dialog while the activity is already finishing.
        if (!isFinishing() && !confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * DELETEs reimburse/{recordId}. The page finishes on success and on error; an error first
     * toasts the server message.
     */
    private void deleteDraft() {
        showDialog();
        BaseRequest request = PelvaraRestClient.delete(String.format("%s/%s", "reimburse", recordId));
        request.tag(context);
        ((DeleteRequest)request).execute(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                dismissDialog();
                EventBus.getDefault().post(StatusEvent.buildRefreshEvent());
                finish();
            }

            @Override
            public void onError(String errorCode, String msg) {
                dismissDialog();
                App.showToast(msg);
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Child items can only be added once options have loaded.
        if (R.id.add_btn == viewId) {
            if (options != null) {
                ReimburseChildCreateActivity.navReimburseChildCreateActivity(this, options);
            } else {
                App.showToast("暂无报销项");
            }
        }
    }

    @Override
    public void empty(boolean isEmpty) {
        if (emptyView != null) {
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Creates a read-only group element keyed by the parent's id if none exists and appends it
     * after the current children, passing the parent's child count. The entry is then added to
     * that group and the total recomputed. The parent's children list must be non-null.
     */
    private void addOrUpdateChild(ApprovalOptionsModel single, ApprovalOptionsModel data) throws ElementExistException {
        if (single == null) {
            return;
        }
        if (!form.containsKey(single.getId())) {
            ReimburseChildFormElement element = new ReimburseChildFormElement(this, single, true, true);
            element.setReadOnly(true);
            form.addElement(element, form.getChildCount(), single.getChildren().size());
        }
        IElement element = form.getElementByKey(single.getId());
        if (element != null && element instanceof ReimburseChildFormElement) {
            ((ReimburseChildFormElement)element).addChild(data);
        }
        updateTotal();
    }

    /**
     * Adds each element's options-model amount in BigDecimal and formats it with formatMoney.
     * Example: groups of 12.5 and 7.5 give 20.
     */
    private void updateTotal() {
        BigDecimal total = new BigDecimal(0);
        List<IElement> elements = form.getAllElements();
        for (IElement element : elements) {
            if (element == null) {
                continue;
            }
            total = total.add(new BigDecimal(element.getOptionsModel().getAmount()));
        }
        totalView.setText(StringUtils.formatMoney(total, false));
    }

    @Override
    protected boolean shouldShowToolbarElevation() {
        return false;
    }

    // Copying a form drops relations and uploaded files, recursing into nested forms
    private void clearValues(ApprovalOptionsModel options) {
        if (options == null) {
            return;
        }
        // Only attachment and img values are cleared at each level; other field values are kept,
        // and recursion only enters the two nested form types.
        options.relate = null;
        if (options.children == null || options.children.isEmpty()) {
            return;
        }
        for (ApprovalOptionsModel model : options.getChildren()) {
            if ("attachment".equals(model.getType())
                    || "img".equals(model.getType())) {
                model.setValue(null);
            } else if ("reimbursechildform".equals(model.getType())
                    || "childformitem".equals(model.getType())) {
                clearValues(model);
            }
        }
    }

    public void onEvent(MultiAddEvent event) {
        try {
            // An ElementExistException from addElement is printed and the event is dropped.
            addOrUpdateChild(event.parent, event.data);
        } catch (ElementExistException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before tearing down the form, so no event reaches a destroyed form.
        EventBus.getDefault().unregister(this);

        if (form != null) {
            form.onDestroy();
        }
        super.onDestroy();
    }

    public void onEvent(ReimburseDataChangeEvent event) {
        // A group is removed once its last entry is gone; the total is recomputed either way.
        removeEmptyChild(event.key);
    }

    private void removeEmptyChild(String key) {
        IElement element = form.getElementByKey(key);
        if (element != null && element instanceof ReimburseChildFormElement) {
            final int childCount = ((ReimburseChildFormElement)element).childCount();
            if (childCount == 0) {
                form.removeElementByKey(key);
            }
        }
        updateTotal();
    }

    /**
     * A close event finishes the page. An edit event switches to EDIT with the event's id, so
     * later saves PUT that record and the exit dialog's cancel deletes it.
     */
    public void onEvent(StatusEvent event) {
        if (event.isCloseCreatePageEvent()) {
            if (!isFinishing()) {
                finish();
            }
        } else if (event.isEditApprovalEvent()) {
            openType = EDIT;
            recordId = event.getId();
        }
    }
}
