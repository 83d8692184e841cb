/*
 * Shows a form for one payment plan of a contract, either to create a new plan or to view and edit
 * an existing one passed in the Intent. onCreate picks the mode from the "contractPlan" extra and
 * wires the fields to clickListener, and fillFromPlan copies a plan into the form. The static
 * helpers take the activity as an argument and either act on its fields or forward to its instance
 * methods. Saving goes through submitWithUploads: each local image is uploaded one at a time by
 * uploadAttachment, and otherwise submitCreate or submitUpdate is called directly. contractPlan,
 * imagePaths and the inherited listView and chooseFileList are the shared state that every path
 * reads and writes.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.adapter.PreviewAdapter;
import com.pelvara.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.oa.crm.view.CrmCustomEditText;
import com.pelvara.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.CrmModel.ContractPlan;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CrmNet.CreateContractPlanApi;
import com.pelvara.oa.net.CrmNet.GetContractPlanDetailApi;
import com.pelvara.oa.net.CrmNet.UpdateContractPlanApi;
import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.photo.PreviewActivity;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.sdk.utils.DensityUtils;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.oa.views.MyDateAndTimePicker;
import com.pelvara.uicomp.DialogClickListener;
import com.pelvara.uicomp.widget.DeleteableListView.OnImageClickListener;
import com.pelvara.uicomp.widget.dialog.TitleContentDialog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * listView and chooseFileList are not declared here and come from the superclass. Implementing
 * OnImageClickListener lets taps on the images in listView reach onImageClicked.
 */
public class CrmPayPlanActivity extends PhotoChooseActicity implements OnImageClickListener {

    private TextView cancelButton;
    private TextView saveButton;
    private TextView titleView;
    CrmCustomEditText stageInput;
    CrmCustomSelectItemView paidDateItem;
    CrmCustomEditText receivableInput;
    CrmCustomSelectItemView ownerItem;
    MyDateAndTimePicker datePicker;
    CrmCustomEditText descriptionInput;
    View datePickerContainer;
    private ImageView attachButton;
    /**
     * Read when a 4121 result arrives, to route the returned text into the plan. Its values match
     * the setParamsField names used in onCreate: "stage", "receivable" and "description".
     */
    String currentEditField;
    private long contractId;
    /**
     * Stays true unless the "hasPermission" extra says otherwise, because that extra also defaults
     * to true.
     */
    boolean hasPermission = true;

    /**
     * 回款计划详情 数据载体对象
     */
    ContractPlan contractPlan;
    /**
     * 新建回款计划 新建阶段
     */
    private int createStage;



    /** 界面显示模式常量: 添加 */
    private static final int MODE_NEW = 0;
    /** 界面显示模式常量: 详情 */
    private static final int MODE_DETAIL = 1;

    int mode = MODE_NEW;
    /**
     * 输出格式: 保留小数点位时。
     */
    private DecimalFormat amountFormat = new DecimalFormat("###,###.##");
    /** 图片附件地址列表 */
    List<String> imagePaths = new ArrayList<>();

    /**
     * 显示回款日期选择器，日期为空时默认使用当前时间
     */
    static void showDatePicker(CrmPayPlanActivity activity, CrmCustomSelectItemView view) {
        // The soft keyboard is hidden before the picker is shown, so the two do not overlap.
        DensityUtils.hideSoftInput(activity);
        activity.datePicker.setVisibility(View.VISIBLE);
        activity.datePickerContainer.setVisibility(View.VISIBLE);
        // A new listener is installed on each call, bound to this activity and to the row being
        // edited.
        activity.datePicker.setOnDateTimeChangeListener(new PaidDateChangeListener(activity, view));
        // With no date shown yet, paidDate is seeded with the current time and displayed. This
        // means the model already holds the date the picker opens at.
        if (TextUtils.isEmpty(view.getContent())) {
            activity.contractPlan.paidDate = System.currentTimeMillis();
            view.setContent(ScreenTextUtils.formatDate(String.valueOf(activity.contractPlan.paidDate)));
        }
        // When a date was already shown, the picker opens at the stored contractPlan.paidDate.
        activity.datePicker.setDateTime(activity.contractPlan.paidDate);
    }

    /**
     * Static entry point that forwards to the instance upload step for the given index.
     */
    static void uploadAttachmentAt(CrmPayPlanActivity activity, String[] paths, int index, boolean create) {
        activity.uploadAttachment(paths, index, create);
    }

    static void refreshPlan(CrmPayPlanActivity activity, ContractPlan plan) {
        activity.fillFromPlan(plan);
    }

    /**
     * 对表单上所有输入项进行验证
     * @return 表单是否有效
     */
    static boolean validateForm(CrmPayPlanActivity activity) {
        String stage = activity.stageInput.getContent();
        boolean stageValid;
        // The stage must be non-empty and parse to a value from 1 to 30. For example, "0" and "31"
        // both show the toast.
        if (!TextUtils.isEmpty(stage) && Integer.parseInt(stage) > 0 && Integer.parseInt(stage) < 31) {
            stageValid = true;
        } else {
            Toast.makeText(activity, "期数必须在1-30之间", Toast.LENGTH_SHORT).show();
            stageValid = false;
        }
        // The checks run in order and stop at the first failure. The stage range check runs before
        // the widgets' own verify() calls.
        if (stageValid && activity.stageInput.verify() && activity.paidDateItem.verify()
                && activity.receivableInput.verify()) {
            boolean receivableValid;
            // Only the part before the first dot is measured. "123456789012.99" passes, while
            // "1234567890123" has 13 integer characters and is rejected.
            if (activity.receivableInput.getContent().split("\\.")[0].length() > 12) {
                Toast.makeText(activity, "应收款整数位不能超过12位", Toast.LENGTH_SHORT).show();
                receivableValid = false;
            } else {
                receivableValid = true;
            }
            if (receivableValid && activity.ownerItem.verify()) {
                String description = activity.descriptionInput.getContent();
                // An empty description passes; a non-empty one may hold at most 1000 characters.
                if (!TextUtils.isEmpty(description) && description.length() > 1000) {
                    Toast.makeText(activity, "备注不能超过1000个字符", Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    static void submitNewPlan(CrmPayPlanActivity activity) {
        activity.submitWithUploads(true);
    }

    /**
     * 重新获取回款计划详情
     */
    static void loadPlanDetail(CrmPayPlanActivity activity) {
        activity.showDefaultLoading();
        GetContractPlanDetailApi api = new GetContractPlanDetailApi(activity.contractPlan.id);
        // The handler is built with the api and its callback before execute and is not kept. Every
        // request in this class follows the same pattern.
        new PelvaraHttpResponseHandler(activity, api, new PlanDetailCallback(activity));
        PelvaraRestClient.execute(api);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_pay_plan);
        // With at least two fraction digits, 1234.5 is shown as "1,234.50" and 1000 as "1,000.00".
        amountFormat.setMinimumFractionDigits(2);
        Intent intent = getIntent();
        // A missing contractId becomes 0.
        contractId = intent.getLongExtra("contractId", 0L);
        // 回款计划详情
        contractPlan = (ContractPlan) intent.getSerializableExtra("contractPlan");
        hasPermission = intent.getBooleanExtra("hasPermission", true);
        // The plan extra alone decides the mode: a null plan means new, anything else means
        // detail.
        mode = contractPlan == null ? MODE_NEW : MODE_DETAIL;

        cancelButton = findViewById(R.id.top_left);
        saveButton = findViewById(R.id.top_right);
        titleView = findViewById(R.id.top_middle);
        attachButton = findViewById(R.id.attachment_image);
        stageInput = findViewById(R.id.stageInput);
        paidDateItem = findViewById(R.id.paidDateItem);
        receivableInput = findViewById(R.id.receivableInput);
        ownerItem = findViewById(R.id.ownerItem);
        datePicker = findViewById(R.id.paidDatePicker);
        descriptionInput = findViewById(R.id.descriptionInput);

        datePickerContainer = findViewById(R.id.datePickerContainer);
        bindPicker(findViewById(R.id.inputContainer), new TextView(this));

        // In new mode only save, the date row, the owner row and cancel get click handling. The
        // text inputs are made editable further down instead.
        if(mode == MODE_NEW){
            cancelButton.setText("取消");
            saveButton.setText("保存");
            titleView.setText("新增回款计划");

            saveButton.setVisibility(View.VISIBLE);
            attachButton.setVisibility(View.GONE);

            saveButton.setOnClickListener(clickListener);
            paidDateItem.setOnClickListener(clickListener);
            ownerItem.setOnClickListener(clickListener);
        }else{
            // In detail mode the inputs are read-only in place. Changes go through clickListener,
            // and the edited values come back as 4121 results.
            saveButton.setVisibility(View.GONE);

            titleView.setText("回款计划");
            attachButton.setImageResource(R.drawable.ic_operate);
            fillFromPlan(contractPlan);
            stageInput.setEditable(false);
            receivableInput.setEditable(false);
            descriptionInput.setEditable(false);
            if(hasPermission){
                attachButton.setVisibility(View.VISIBLE);
                setPickerVisibility(View.VISIBLE);
                listView.setDeletable(true);

                // Each paramsField name is one of the currentEditField values that
                // onActivityResult checks for request 4121.
                stageInput.setParamsField("stage");
                stageInput.setOnClickListener(clickListener);

                receivableInput.setParamsField("receivable");
                receivableInput.setOnClickListener(clickListener);

                descriptionInput.setParamsField("description");
                descriptionInput.setOnClickListener(clickListener);

                attachButton.setOnClickListener(clickListener);
                paidDateItem.setOnClickListener(clickListener);
                ownerItem.setOnClickListener(clickListener);

                listView.setListener(new PayPlanAttachmentDeleteListener(this));
            }else{
                attachButton.setVisibility(View.GONE);
                // Without permission the inputs are disabled and the row arrows are hidden, so
                // nothing in the form offers editing.
                stageInput.setEnabled(false);
                receivableInput.setEnabled(false);
                descriptionInput.setEnabled(false);

                setPickerVisibility(View.GONE);
                paidDateItem.hideArrow();
                ownerItem.hideArrow();

                listView.setDeletable(false);
            }
        }
        cancelButton.setOnClickListener(clickListener);

        // contractPlan is still null here in new mode. It must be created before showDatePicker,
        // collectFormData or onActivityResult write to it.
        if (mode == MODE_NEW) {
            this.contractPlan = new ContractPlan();
            createStage = intent.getIntExtra("createStage", 0);
            // The suggested stage is the next one after "createStage". For example, createStage 3
            // shows "4", and a missing extra shows "1".
            stageInput.setText(String.valueOf(createStage + 1));
            stageInput.setEditable(true);
            receivableInput.setEditable(true);
            descriptionInput.setEditable(true);
            YXUser user = YXUser.currentUser(this);
            // The current user becomes the default owner, and the user id string is parsed as a
            // long.
            contractPlan.owner = Long.parseLong(user.getId());
            ownerItem.setContent(user.getFullname());
        }
        // Registered in both modes, so onImageClicked decides between editable preview and
        // read-only viewing.
        listView.setImageListener(this);
    }

    /**
     * 从传入的ContractPlan对象中填充数据
     * @param plan
     */
    private void fillFromPlan(ContractPlan plan) {
        stageInput.setText(String.valueOf(plan.stage));
        // paidDate is passed to formatDate as a millisecond string.
        paidDateItem.setContent(ScreenTextUtils.formatDate(String.valueOf(plan.paidDate)));

        receivableInput.setText(amountFormat.format(plan.receivable));
        // The owner's name is shown only when the owner is found in the local user table. The rest
        // of the form, including description and attachments, is always filled.
        User owner = UserModel.getInstance(this).queryUserByUserId(String.valueOf(plan.owner));
        if (owner != null) {
            ownerItem.setContent(owner.getFullname());
        }
        {
            // The description field is only written when the plan has a non-empty description.
            if(!TextUtils.isEmpty(plan.description)){
                descriptionInput.setText(plan.description);
            }
            String attach = plan.attachments;
            // imagePaths is rebuilt from the comma-separated string, which reverses
            // joinImagePaths. For example, "a.jpg,b.jpg" becomes two entries.
            imagePaths.clear();
            // plan.attachments may be null or empty when the plan has no images.
            if (!TextUtils.isEmpty(attach)) {
                String[] imagePathsArr = attach.split(",");
                imagePaths.addAll(Arrays.asList(imagePathsArr));
            }
            listView.clearImages();
            listView.addImageView(imagePaths, null);
            List<MyFile> chooseFileList = plan.newAttachments;
            // The inherited chooseFileList and the file rows in listView are both replaced by the
            // plan's newAttachments, so they stay in step.
            CrmPayPlanActivity.this.chooseFileList.clear();
            listView.clearFiles();
            if(chooseFileList != null){
                CrmPayPlanActivity.this.chooseFileList.addAll(chooseFileList);
                listView.setDeletable(hasPermission);
                List<AttachmentItem> fileViewList = new ArrayList<>();
                for(int i = 0; i < chooseFileList.size(); i++){
                    MyFile file = chooseFileList.get(i);
                    AttachmentItem item = new AttachmentItem(CrmPayPlanActivity.this, file.getFname(), file.getFsize(), file.getRecordid(),
                            CustomeDetailAttachmentView.getAttachmentIcon(file.getFname()), file.getFileid(), file.getRemotesrc());
                    fileViewList.add(item);
                }
                listView.addFileViewList(fileViewList);
            }
        }
    }

    @Override
    final void onImagePicked(String result) {
        // do nothing
    }

    @Override
    final void onImagesPicked(List<String> imagePathList) {
        // do nothing
    }

    /**
     * 提交新建回款计划
     */
    final void submitCreate() {
        // The form is copied into contractPlan first, so the create request carries the current
        // values.
        collectFormData();
        CreateContractPlanApi api = new CreateContractPlanApi(contractPlan);
        new PelvaraHttpResponseHandler(this, api, new CreatePlanCallback(this));
        PelvaraRestClient.execute(api);
    }

    /**
     * 从表单上的输入项生成回款计划数据对象
     */
    final void collectFormData() {
        contractPlan.stage = Integer.parseInt(stageInput.getContent());
        contractPlan.contractId = contractId;
        contractPlan.description = descriptionInput.getContent();
        // Grouping commas from the display format are removed before parsing. For example,
        // "1,234.50" becomes 1234.5.
        contractPlan.receivable = Double.parseDouble(receivableInput.getContent().replaceAll(",", ""));
        // An empty image list sets attachments to "" rather than keeping an earlier value.
        if(!imagePaths.isEmpty()){
            contractPlan.attachments = joinImagePaths();
        }else{
            contractPlan.attachments = "";
        }
    }

    /**
     *  用","连接所有图片地址
     */
    private String joinImagePaths() {
        StringBuilder sb = new StringBuilder();
        for (String path : imagePaths) {
            sb.append(path).append(',');
        }
        // The trailing separator is dropped. For example, [a, b] builds "a,b," and returns "a,b";
        // an empty list returns "".
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 顺序上传，从第{@code index}项开始，上传{@code path[index]}上的文件。
     * @param path 要上传的文件本地地址，数组。
     * @param index 开始位置。
     */
    void uploadAttachment(final String[] path, final int index, final boolean create) {
        // The progress text counts from one. Index 0 of three files shows 1 and 3.
        showLoading(String.format(getString(R.string.crm_progress_upload), index + 1, path.length));
        UploadFileApi api = new UploadFileApi(path[index]);
        // The callback receives the index, the whole path array and the create flag, so the upload
        // sequence can continue from there.
        new PelvaraHttpResponseHandler(this, api, new PayPlanUploadCallback(this, index, path, create));
        PelvaraRestClient.execute(api);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The owner comes from SelectCustomerOwnerActivity: result 200 with "selectedContact".
        if (4120 == requestCode && 200 == resultCode) {
            ContactsModel contact = (ContactsModel) data.getSerializableExtra("selectedContact");
            // The selected contact's id becomes the plan owner as a long.
            contractPlan.owner = Long.parseLong(contact.getContactId());
            ownerItem.setContent(contact.getFullname());
        } else if (Activity.RESULT_OK == resultCode && 1003 == requestCode) {
            // 删除图片返回
            List<PreviewAdapter.PreviewItem> list = data.getParcelableArrayListExtra("items");
            List<String> images = new ArrayList<>();
            List<String> localFiles = new ArrayList<>();
            if (list != null && !list.isEmpty()) {
                for (PreviewAdapter.PreviewItem item : list) {
                    if (item.selected) {
                        String localPath = item.newPath;
                        if (TextUtils.isEmpty(localPath)) {
                            String url = item.path;
                            if (url.startsWith("http://")) {
                                images.add(url);
                            } else {
                                localFiles.add(url);
                            }
                        } else {
                            localFiles.add(localPath);
                        }
                    }
                }
            }
            if (listView != null) {
                listView.clearImages();
                listView.addImageView(images, null);
                listView.addImageView(localFiles, "file://");
            }
        } else if (Activity.RESULT_OK == resultCode && 1002 == requestCode) {
            // 选择了附件文件
            chooseFileList = (ArrayList<MyFile>) data.getSerializableExtra("mfilechoose");
            listView.clearFiles();
            if (listView != null) {
                for (MyFile file : chooseFileList) {
                    listView.addFileView(new AttachmentItem(CrmPayPlanActivity.this, file.getFname(), file.getFsize(), file.getRecordid(),
                            CustomeDetailAttachmentView.getAttachmentIcon(file.getFname()), file.getFileid(),
                            file.getRemotesrc()));
                }
            }
            contractPlan.newAttachments = chooseFileList;
            // 从编辑页面跳转回来
        } else if ((4121 == requestCode) && (RESULT_OK == resultCode)) {
            // The returned text is applied to whichever field currentEditField names. The change
            // event is posted even when none of the three names matches.
            String result = data.getStringExtra("result");
            if (TextUtils.equals(currentEditField, "description")) {
                contractPlan.description = result;
                descriptionInput.setText(result);
            } else if (TextUtils.equals(currentEditField, "receivable")) {
                // The result is parsed and shown again in display format. For example, "2500" is
                // shown as "2,500.00".
                contractPlan.receivable = Double.parseDouble(result);
                receivableInput.setText(amountFormat.format(contractPlan.receivable));
            } else if (TextUtils.equals(currentEditField, "stage")) {
                contractPlan.stage = Integer.parseInt(result);
                stageInput.setText(result);
            }
            // 往上一级界面发送更新数据广播
            EventBus.getDefault().post(new OnContractPlanChangedEvent());
        } else {
            // A result code of 0 returns before the sync below, so a cancelled screen never
            // triggers an update.
            if (resultCode == 0) {
                // 取消选择，直接返回
                return;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        // In detail mode with permission, every handled result except 4121 resyncs imagePaths from
        // listView and submits an update. 4121 edits only post the event. In new mode nothing is
        // sent from here.
        if (hasPermission && mode == MODE_DETAIL && requestCode != 4121) {
            // 同步当前的图片列表并提交修改
            imagePaths.clear();
            imagePaths.addAll(listView.getPathList());
            submitWithUploads(false);
        }
    }

    /**
     * 先上传本地图片，再提交新建或修改
     * @param create 是否为新建
     */
    private void submitWithUploads(final boolean create) {
        List<String> localFiles = new ArrayList<>();
        for (int i=0; i< imagePaths.size(); i++) {
            String path = imagePaths.get(i);
            if (!path.startsWith("http://")) {
                localFiles.add(path);
            }
        }
        if (localFiles.isEmpty()) {
            // 没有照片要上传
            if (create) {
                submitCreate();
            } else {
                submitUpdate();
            }
        } else {
            // 把本地图片从url中删除
            imagePaths.removeAll(localFiles);
            // 顺序上传所有本地文件
            String[] uploadPathArray = new String[localFiles.size()];
            localFiles.toArray(uploadPathArray);
            // Uploads start at the first local file, and each step runs through its callback.
            uploadAttachment(uploadPathArray, 0, create);
        }
    }

    /**
     * 提交回款计划修改
     */
    final void submitUpdate() {
        showDefaultLoading();
        // attachments is always rebuilt from imagePaths, so an empty list sends "".
        contractPlan.attachments = joinImagePaths();
        UpdateContractPlanApi api = new UpdateContractPlanApi(contractPlan);
        new PelvaraHttpResponseHandler(this, api, new UpdatePlanCallback(this));
        PelvaraRestClient.execute(api);
    }

    public static Intent newIntent(Context context, long contractId, boolean hasPermission) {
        // Passing a null plan makes onCreate open the screen in new mode.
        return newIntentWithPlan(context, contractId, null, hasPermission);
    }

    public static Intent newIntentWithPlan(Context context, long contractId, ContractPlan plan, boolean hasPermission) {
        Intent intent = new Intent(context, CrmPayPlanActivity.class);
        intent.putExtra("contractId", contractId);
        intent.putExtra("contractPlan", plan);
        intent.putExtra("hasPermission", hasPermission);
        return intent;
    }

    final void hideDatePicker(){
        datePickerContainer.setVisibility(View.GONE);
        datePicker.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int [] paidDateItemLocation = new int[2];
        paidDateItem.getLocationOnScreen(paidDateItemLocation);
        // Only vertical positions are compared. A touch within the date row's height band leaves
        // the picker alone, so the row's own click still works.
        if(!(ev.getRawY() >= paidDateItemLocation[1] && ev.getRawY() <= paidDateItemLocation[1] + paidDateItem.getHeight())){
            if(datePicker.getVisibility() == View.VISIBLE){
                int [] location = new int[2];
                datePicker.getLocationOnScreen(location);
                // A touch above the picker's top edge hides it; touches on or below the picker
                // leave it open.
                if(ev.getRawY() < location[1]){
                    hideDatePicker();
                }
            }
        }
        // The event is always passed on, so hiding the picker does not swallow the touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onImageClicked(int photoItemPosition) {
        if(hasPermission){
            List<String> pathList = listView.getPathList();
            // An empty image list opens nothing.
            if (pathList == null || pathList.size() <= 0) {
                return;
            }
            ArrayList<PreviewAdapter.PreviewItem> items = new ArrayList<PreviewAdapter.PreviewItem>();
            for (String path : pathList) {
                PreviewAdapter.PreviewItem item = new PreviewAdapter.PreviewItem();
                item.path = path;
                items.add(item);
            }
            Intent intent = new Intent(this, PreviewActivity.class);
            // Mode 1 preview returns its items through request 1003, which onActivityResult uses
            // to rebuild the image list.
            intent.putExtra("mode", 1);
            intent.putExtra("items", items);
            intent.putExtra("position", photoItemPosition);
            startActivityForResult(intent, 1003);
        }else{
            // 获取图片列表
            List<String> pathList = listView.getPathList();
            // Without permission the images open in a viewer started without a result, so nothing
            // can change.
            Intent intent = new Intent(this, ScanImagesActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("image_url_list", (Serializable) pathList);
            bundle.putInt("initPosition", photoItemPosition);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Only new mode asks for confirmation before leaving. Detail mode exits directly, since
        // its changes are submitted as they happen.
        if(mode == MODE_NEW){
            TitleContentDialog dialog = new TitleContentDialog(this);
            TextView content = createContentView("是否确定退出编辑?");
            dialog.setContentView(content);
            dialog.setDialogTitle(null);
            dialog.setNegativeButton("取消", new PayPlanCancelExitListener(this, dialog));
            dialog.setPositiveButton("确定", new PayPlanConfirmExitListener(this));
            dialog.show();
        }else{
            super.onBackPressed();
        }
    }

    final TextView createContentView(String result) {
        TextView content = new TextView(this);
        content.setGravity(Gravity.CENTER);
        content.setTextColor(Color.parseColor("#4a4a4a"));
        // 15dp is converted to pixels and applied in pixel units, so the text size follows screen
        // density.
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(this, 15f));
        content.setLineSpacing(0, 1.2f);
        content.setText(result);
        return content;
    }

    /**
     * Instance field initializers run at construction, so this listener exists before onCreate
     * attaches it to views.
     */
    private DialogClickListener clickListener = new PlanClickListener(this);


}
