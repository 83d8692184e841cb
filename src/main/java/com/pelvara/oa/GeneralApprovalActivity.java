/*
 * Builds an approval form, validates it, uploads its local images and then submits it as new or
 * edited. On a first open onCreate requests the form config through ApprovalFormDetailApi and
 * FormDetailResponseHandler, and initWithOptions builds the form. On a reload, signalled by the
 * _reload extra, initWithData builds it from the saved category and notify list without a request.
 * checkAndSubmit and checkAndSave validate the non-image elements and then call validateAndUpload,
 * which checks the image elements, starts one upload chain per element that has local files and
 * sends the form directly when nothing needs uploading. isReload decides whether editForm or
 * submitForm sends the form. The activity is registered with EventBus from onCreate until
 * onDestroy, and image paths and ids travel to the elements as events.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvara.oa.approval.element.AbsElementImpl;
import com.pelvara.oa.approval.element.DateTimeElement;
import com.pelvara.oa.approval.element.ImageElement;
import com.pelvara.oa.approval.element.event.ImagePathEvent;
import com.pelvara.oa.approval.element.event.ImageDataEvent;
import com.pelvara.oa.approval.form.BaseForm;
import com.pelvara.oa.approval.form.ElementExistException;
import com.pelvara.oa.approval.form.FormBuilder;
import com.pelvara.oa.model.ApprovalOptionsModel;
import com.pelvara.oa.model.ReimburseCategory;
import com.pelvara.oa.net.ApprovalEditApi;
import com.pelvara.oa.net.ApprovalFormDetailApi;
import com.pelvara.oa.net.GeneralSumbitApi;
import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.AutoLineTextView;
import com.pelvara.uicomp.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralApprovalActivity extends BaseActivity {
    ScrollView formScrollView;
    TextView nextButton, cancelButton;
    Context context;
    BaseForm form;
    ApprovalOptionsModel options;
    private ReimburseCategory category;
    private ArrayList<String> notifyData;
    private String approvalName;
    String approvalType;
    String approvalId;
    String formId;
    AutoLineTextView titleView;
    private LoadingDialog loadingDialog;
    private View bottomView;
    private Map<String, Object> formValues = new HashMap<>();
    protected boolean hasChanges;

    /**
     * 校验全部非图片组件，请假单还要校验结束时间不早于开始时间，通过后上传图片并提交
     */
    static void checkAndSubmit(GeneralApprovalActivity activity) {
        // Starts false so that a null form never reaches validateAndUpload.
        boolean valid = false;
        if (activity.form != null) {
            String checkedText = activity.context.getString(R.string.element_check_ok);
            String message = null;
            valid = true;
            // Image elements are skipped because validateAndUpload checks them, and the loop stops
            // at the first result that differs from the element_check_ok text.
            for (AbsElementImpl element : activity.form.getAllElements()) {
                if (element instanceof ImageElement) {
                    continue;
                }
                message = element.checkElement();
                if (!checkedText.equals(message)) {
                    valid = false;
                    break;
                }
            }
            // message holds the last result checked, so a toast appears only for the element that
            // failed.
            if (message != null && !checkedText.equals(message)) {
                activity.showToast(message);
            }
            if (valid) {
                // && binds tighter than ||, so on a first load the type comes from options and on
                // a reload from approvalType.
                if (!activity.isReload && "vacate".equals(activity.options.type)
                        || activity.isReload && "vacate".equals(activity.approvalType)) {
                    // Both times stay 0 if their fields are missing, and the order is checked only
                    // when both are positive; for example a start of 1000 and an end of 900 shows
                    // the toast and blocks sending.
                    long endTime = 0L;
                    long startTime = 0L;
                    for (AbsElementImpl element : activity.form.getElementByType("datetime")) {
                        String filedName = ((DateTimeElement) element).getFiledName();
                        if ("startTime".equals(filedName)) {
                            startTime = ((DateTimeElement) element).getData().longValue();
                        } else if ("endTime".equals(filedName)) {
                            endTime = ((DateTimeElement) element).getData().longValue();
                        }
                    }
                    if (startTime > 0L && endTime > 0L && endTime < startTime) {
                        activity.showToast("结束时间不能早于开始时间");
                        valid = false;
                    }
                }
            }
        }
        if (valid) {
            activity.validateAndUpload();
        }
    }

    static void showLoadError(GeneralApprovalActivity activity, String msg) {
        activity.showErrorAndRetry(msg);
    }

    /**
     * 根据服务端返回的审批单配置生成表单
     */
    static void initWithOptions(GeneralApprovalActivity activity, ApprovalOptionsModel model) {
        // With a null model no form is built; the back button is only rebound to the error
        // listener.
        if (model == null) {
            activity.showErrorAndRetry("您当前的网络状态不佳或不可用");
        } else {
            activity.formScrollView = (ScrollView) activity.findViewById(R.id.form_scrollview);
            activity.nextButton = (TextView) activity.findViewById(R.id.navigation_bar_title);
            activity.titleView = (AutoLineTextView) activity.findViewById(R.id.form_title);
            activity.cancelButton = (TextView) activity.findViewById(R.id.navigation_bar_back_layout);
            activity.cancelButton.setCompoundDrawables(null, null, null, null);
            activity.nextButton.setVisibility(View.VISIBLE);
            activity.nextButton.setText("下一步");
            activity.nextButton.setOnClickListener(new NextStepClickListener(activity));
            activity.cancelButton.setOnClickListener(new CancelClickListener(activity));
            activity.titleView.setTitleText(model.name);
            // Replaces any id from the intent, and buildFormJson sends it as the "id" field.
            activity.approvalId = model.getId();
            FormBuilder builder = new FormBuilder(activity.context);
            try {
                // If the builder throws, form stays null and nothing is added to the scroll view,
                // but the next button is already bound.
                activity.form = builder.create(model);
            } catch (ElementExistException e) {
                e.printStackTrace();
            }
            if (activity.form != null) {
                activity.form.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                activity.formScrollView.addView(activity.form);
            }
        }
    }

    static void showExitDialog(GeneralApprovalActivity activity) {
        OptionDialog dialog = new OptionDialog(activity, "请选择", "保存审批单", "不保存退出",
                new ExitOptionListener(activity));
        // A dialog is not shown on an activity that is finishing, because its window may already
        // be going away.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    static boolean hasCheckedElement(GeneralApprovalActivity activity) {
        // Needs a non-null form; image elements are checked too, and the first passing element
        // returns true.
        List<AbsElementImpl> allElements = activity.form.getAllElements();
        String checkedText = activity.context.getString(R.string.element_check_ok);
        for (AbsElementImpl element : allElements) {
            if (checkedText.equals(element.checkElement())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 与提交时的校验相同，但允许以指定后缀结尾的校验结果通过
     */
    static void checkAndSave(GeneralApprovalActivity activity) {
        boolean valid;
        if (activity.form != null) {
            String checkedText = activity.context.getString(R.string.element_check_ok);
            String message = null;
            valid = true;
            for (AbsElementImpl element : activity.form.getAllElements()) {
                if (element instanceof ImageElement) {
                    continue;
                }
                message = element.checkElement();
                // A result ending with the allowed suffix also counts as a pass when saving; if
                // the last result checked is such a message, the toast still shows while the save
                // goes ahead.
                if (checkedText.equals(message)
                        || message.endsWith(activity.context.getString(R.string.element_check_allowed_suffix))) {
                    continue;
                }
                valid = false;
                break;
            }
            if (message != null && !checkedText.equals(message)) {
                activity.showToast(message);
            }
        } else {
            valid = false;
        }
        if (valid) {
            activity.validateAndUpload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so that onEvent(CloseEvent) can close the activity; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_reimburse_form);
        Intent data = getIntent();
        if (data.hasExtra("_id")) {
            approvalId = data.getStringExtra("_id");
        }
        if (data.hasExtra("_form_id")) {
            formId = data.getStringExtra("_form_id");
        }
        if (data.hasExtra("_type")) {
            approvalType = data.getStringExtra("_type");
        }
        if (data.hasExtra("_name")) {
            approvalName = data.getStringExtra("_name");
        }
        // The presence of this extra alone switches to the reload path, which builds the form from
        // the category with no network request.
        if (data.hasExtra("_reload")) {
            isReload = true;
            category = (ReimburseCategory) data.getSerializableExtra("_reload");
        }
        if (data.hasExtra("_notify_data")) {
            notifyData = (ArrayList<String>) data.getSerializableExtra("_notify_data");
        }

        context = this;


        loadingDialog = new LoadingDialog(this);
        if (isReload) {
            initWithData(category, notifyData);
        } else {
            ApprovalFormDetailApi api = new ApprovalFormDetailApi(approvalType);
            showLoading(getResources().getString(R.string.loading_form));
            new PelvaraHttpResponseHandler(this, api, new FormDetailResponseHandler(this));
            PelvaraRestClient.execute(api);
        }
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (form != null) {
            // Every image element is released before the activity is destroyed.
            List<AbsElementImpl> Elements = form.getElementByType("img");
            for (AbsElementImpl view : Elements) {
                ((ImageElement) view).destory();
            }
        }
        super.onDestroy();
    }

    public void onEvent(CloseEvent closeEvent) {
        finish();
    }


    /**
     * Set only from the _reload extra; it also picks editForm over submitForm and chooses which
     * type field the leave check reads.
     */
    boolean isReload = false;

    /**
     * No request is retried; the method shows the message and rebinds the back button to the error
     * listener.
     */
    private void showErrorAndRetry(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        cancelButton = (TextView) findViewById(R.id.navigation_bar_back_layout);
        cancelButton.setOnClickListener(new ErrorBackClickListener(this));
    }

    /**
     * Uses the FromData listener variants, so the next and cancel buttons behave differently from
     * the server-config path.
     */
    private void initWithData(ReimburseCategory category, ArrayList<String> notifyData) {
        formScrollView = findViewById(R.id.form_scrollview);
        nextButton = findViewById(R.id.navigation_bar_title);
        cancelButton = (TextView) findViewById(R.id.navigation_bar_back_layout);
        titleView = findViewById(R.id.form_title);
		bottomView=findViewById(R.id.bottom_checkbox);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText("下一步");
        nextButton.setOnClickListener(new NextStepFromDataClickListener(this));
        cancelButton.setOnClickListener(new CancelFromDataClickListener(this));
        titleView.setTitleText(category.getName());
        FormBuilder builder = new FormBuilder(context);
        try {
            form = builder.create(category, notifyData);
        } catch (ElementExistException e) {
            e.printStackTrace();
        }
        if (form != null) {
            form.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            formScrollView.addView(form);
        }
    }

    protected final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {

            loadingDialog.dismiss();
        }
    }

    /**
     * 将表单数据组装为提交用的JSON数组
     *
     * @return 表单为空时返回null
     */
    private JSONArray buildFormJson() {
        // For example, a form map {days=2, memo=null, title="Trip"} gives
        // [{"id":approvalId,"properties":{"days":"2","memo":"","title":"Trip"}}], with every
        // property value sent as a string.
        Gson gson = new Gson();
        JSONArray jsonArray = new JSONArray();
        JSONObject submitObject = new JSONObject();
        JSONObject properties = new JSONObject();
        if (form == null) {
            jsonArray = null;
        } else {
            Map<String, Object> map = form.getFormMap();
            Iterator<String> iterator = map.keySet().iterator();
            try {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (map.get(key) == null) {
                        properties.put(key, "");
                    } else {
                        Object o = map.get(key);
                        // Strings are sent as they are. Non-string values keep their JSON text,
                        // so a list is sent as the string [1,2].
                        String json = o instanceof String ? (String) o : gson.toJson(o);
                        properties.put(key, json);
                    }
                }
                // The object is added to the array only after every put succeeds, so a
                // JSONException leaves an empty array.
                submitObject.put("id", approvalId);
                submitObject.put("properties", properties);
                jsonArray.put(submitObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * 提交数据
     */
    protected final void submitForm() {
        // Only submitForm shows the loading dialog; editForm does not.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        JSONArray array = buildFormJson();
        // form must be non-null here; validateAndUpload calls this only after checking it.
        GeneralSumbitApi api = new GeneralSumbitApi(array, form.getNotifyPersionId(), approvalType);
        new PelvaraHttpResponseHandler(this, api, new SubmitResponseHandler(this));
        PelvaraRestClient.execute(api);

    }

    protected final void editForm() {
        JSONArray array = buildFormJson();
        ApprovalEditApi api = new ApprovalEditApi(formId, array, form.getNotifyPersionId(), approvalType);
        new PelvaraHttpResponseHandler(this, api, new EditResponseHandler(this));
        PelvaraRestClient.execute(api);
    }

    /**
     * Both counters are reset at the start of every validateAndUpload pass, and pendingUploadCount
     * rises by one for each image element whose upload chain starts.
     */
    int pendingUploadCount = 0;
    int uploadedCount = 0;
    private boolean submitted = false;


    /**
     * Returns 0 when a required image element has no pictures, 1 when the form is sent without any
     * image handling, and -1 in every other case, including a null form.
     */
    final int validateAndUpload() {
        uploadedCount = 0;
        pendingUploadCount = 0;

        if (form != null) {
            List<AbsElementImpl> elements = form.getElementByType("img");

            List<ImageElement> dealList = new ArrayList<>();
            for (AbsElementImpl view : elements) {
                ImageElement imageElement = (ImageElement) view;
                // A required image element with no pictures ends the whole pass before any upload
                // starts.
                if (imageElement.isRequired()) {
                    if (imageElement.getPathList().size() == 0) {
                        showToast(R.string.activity_image_need_upload);
                        return 0;
                    } else {
                        dealList.add(imageElement);
                    }
                } else {
                    if (imageElement.getPathList().size() != 0) {
                        dealList.add(imageElement);
                    }
                }
            }
            final int size = dealList.size();
            if (size == 0) {
                //修改
                if (isReload) {
                    editForm();
                } else {
                    submitForm();
                }
                return 1;
            }
            int index = 0;
            for (ImageElement imageElement : dealList) {
                List<String> list = imageElement.getPathList();
                List<String> hadUploaded = new ArrayList<>();
                List<String> wait = new ArrayList<>();
                for (String a : list) {
                    if (a.startsWith("http://")) {
                        String array[] = a.split("/");
                        if (array.length > 1) {
                            String imageId = array[array.length - 1];
                            hadUploaded.add(imageId);
                        }
                    } else if (a.startsWith("file://")) {
                        wait.add(a.substring(7));
                    } else {
                        wait.add(a);
                    }
                }
                // Each element with local files starts its own chain at index 0 and carries its
                // already uploaded ids.
                if (wait.size() > 0) {
                    pendingUploadCount++;
                    uploadImage(imageElement.getKey(), wait, 0, hadUploaded);
                } else {
                    //处理最后一个图片组件
                    if (index == size - 1) {
                        EventBus.getDefault().post(new ImageDataEvent(imageElement.getKey(), hadUploaded));
                        // Uploads still running send the form once they finish.
                        if (pendingUploadCount > 0) {
                            return -1;
                        }
                        if (isReload) {
                            editForm();
                        } else {
                            submitForm();
                        }
                    }
                }
                index++;
            }
            return -1;
        }
        return -1;
    }

    /**
     * 上传图片组件的第index张图片
     */
    final void uploadImage(String elementKey, List<String> paths, int index, final List<String> attachments) {

        // Progress counts from one within this element's own list, so the first of two paths shows
        // 1 and 2.
        showLoading(String.format(getString(R.string.loading_hint_uploading_multiple), index + 1,
                paths.size()));
        UploadFileApi api = new UploadFileApi(paths.get(index));
        new PelvaraHttpResponseHandler(this, api, new ApprovalUploadResponseHandler(this, attachments, index, paths, elementKey));
        PelvaraRestClient.execute(api);

    }

    final void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 通过event bus转发图片选择和拍照的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final EventBus eventBus = EventBus.getDefault();
        // A camera result with request code 1 arrives without data, so an ImagePathEvent is posted
        // for every image element with its own stored path.
        if (Activity.RESULT_OK == resultCode && 1 == requestCode) {

            if (data == null && form != null) {
                List<AbsElementImpl> List = form.getElementByType("img");
                for (AbsElementImpl absElementImpl : List) {
                    ImageElement imageElement = (ImageElement) absElementImpl;
                    String path = imageElement.getPath();
                    ImagePathEvent event = new ImagePathEvent(path, path);
                    eventBus.post(event);
                }
            }
        } else if (Activity.RESULT_OK == resultCode && 2 == requestCode
                && !TextUtils.isEmpty(data.getStringExtra("path"))) {
            String path = data.getStringExtra("path");
            ImagePathEvent event = new ImagePathEvent(path);
            eventBus.post(event);
        }
    }


}
