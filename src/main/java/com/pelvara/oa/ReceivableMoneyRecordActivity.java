/*
 * Shows one receivable payment record of a contract plan: a blank new record when no serialized
 * plan arrives in the "model" extra, otherwise the given record, editable only with the
 * "permission" extra. Form widgets and the shared plan field hold the state. Pickers and editor
 * screens report back through onActivityResult. For an editable existing record, each result other
 * than request 4121 starts submit(false). submit uploads local attachment paths one at a time
 * through uploadAttachment. collectPlanData then copies the form into plan before createRecord or
 * updateRecord sends it, and a per-request callback handles each response.
 */
package com.pelvara.oa;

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
import com.pelvara.oa.crm.api.CreateReceivableRecordApi;
import com.pelvara.oa.crm.api.DeleteReceivableRecordApi;
import com.pelvara.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.oa.crm.view.CrmCustomEditText;
import com.pelvara.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.CrmModel.ContractPlan;
import com.pelvara.oa.model.CrmModel.DictItem;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CrmNet.UpdateReceivableRecordApi;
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
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class ReceivableMoneyRecordActivity extends PhotoChooseActicity
        implements OnImageClickListener {
    private TextView titleView;
    /**
     * Combined with the two minimum fraction digits set in onCreate, 1234.5 is shown as
     * "1,234.50"; collectPlanData strips the commas again before parsing.
     */
    private DecimalFormat amountFormat = new DecimalFormat("###,###.##");
    CrmCustomEditText paidAmount;
    CrmCustomEditText stage;
    CrmCustomSelectItemView paidDate;
    CrmCustomSelectItemView invoice;
    CrmCustomSelectItemView payType;
    CrmCustomEditText description;
    CrmCustomSelectItemView owner;
    /**
     * Compared in onActivityResult with "paidAmount", "stage" and "description" to pick which
     * field receives the text returned for request 4121.
     */
    String editingField;
    /**
     * Indexed by plan.payType, so that value must be a valid index into this array whenever it is
     * displayed; a new record starts at -1 and shows nothing.
     */
    String[] payTypeNames;
    /**
     * Indexed by plan.isInvoice when the invoice row is filled in.
     */
    String[] invoiceNames;
    /**
     * Shared state for the whole screen: seeded in onCreate, changed by the pickers and
     * onActivityResult, and overwritten from the form by collectPlanData before each request.
     */
    ContractPlan plan;
    MyDateAndTimePicker dateTimePicker;
    View dateTimePanel;
    boolean hasPermission;
    boolean isNewRecord;
    List<String> attachmentPaths;
    private DialogClickListener clickListener = new ActivityClickListener(this);

    /**
     * Pairs each name with its position, so {"A", "B"} becomes items (A, 0) and (B, 1), matching
     * the index values stored in plan.
     */
    static ArrayList<DictItem> buildDictItems(String[] names) {
        ArrayList<DictItem> items = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            items.add(new DictItem(names[i], i));
        }
        return items;
    }

    /**
     * Hides the keyboard, then shows the picker and its panel, and installs a listener bound to
     * the given row so later changes land in that row.
     */
    void showDateTimePicker(CrmCustomSelectItemView view) {
        DensityUtils.hideSoftInput(this);
        this.dateTimePicker.setVisibility(View.VISIBLE);
        this.dateTimePanel.setVisibility(View.VISIBLE);
        this.dateTimePicker.setOnDateTimeChangeListener(new PaidDateChangeListener(this, view));
        // Default to the current time when no date has been picked yet
        if (TextUtils.isEmpty(view.getContent())) {
            this.plan.paidDate = System.currentTimeMillis();
            view.setContent(ScreenTextUtils.formatDate(String.valueOf(this.plan.paidDate)));
        }
        // The picker opens on plan.paidDate, which the branch above has just set if the row was
        // empty.
        this.dateTimePicker.setDateTime(this.plan.paidDate);
    }

    /**
     * Checks run in a fixed order: date, stage, invoice, amount, pay type, owner, description. The
     * first failure stops the chain and returns false.
     */
    boolean verifyInput() {
        if (this.paidDate.verify()) {
            boolean stageValid;
            if (this.stage.verify()) {
                int stageNumber = Integer.parseInt(this.stage.getContent());
                // Only 1 through 30 pass; for example "31" gets the toast and fails.
                if (stageNumber > 0 && stageNumber < 31) {
                    stageValid = true;
                } else {
                    Toast.makeText(this, "期数只能是1到30之间的数字", Toast.LENGTH_SHORT).show();
                    stageValid = false;
                }
            } else {
                stageValid = false;
            }
            if (stageValid && this.invoice.verify() && this.paidAmount.verify()) {
                boolean amountValid;
                // Counts the characters before the first dot, commas included: "1234567890123.5"
                // has 13 and is rejected, while "1,234.00" has 5 and passes.
                if (this.paidAmount.getContent().split("\\.")[0].length() > 12) {
                    Toast.makeText(this, "回款金额整数位不能超过12位", Toast.LENGTH_SHORT).show();
                    amountValid = false;
                } else {
                    amountValid = true;
                }
                if (amountValid && this.payType.verify() && this.owner.verify() && this.description.verify()) {
                    return true;
                }
            }
        }
        return false;
    }

    void deleteRecord() {
        // The loading indicator is shown before the request; the response goes to
        // DeleteRecordCallback with the plan id as the key.
        showDefaultLoading();
        DeleteReceivableRecordApi api = new DeleteReceivableRecordApi(this.plan.id);
        new PelvaraHttpResponseHandler(this, api, new DeleteRecordCallback(this));
        PelvaraRestClient.execute(api);
    }

    // Uploads local attachments first, then creates or updates the record
    void submit(boolean isCreate) {
        ArrayList localPaths = new ArrayList();
        for (String path : this.attachmentPaths) {
            if (!path.startsWith("http://")) {
                localPaths.add(path);
            }
        }
        // With nothing to upload, the request is sent at once.
        if (localPaths.isEmpty()) {
            if (isCreate) {
                createRecord();
                return;
            } else {
                updateRecord();
                return;
            }
        }
        // After this only remote paths remain in the list, and the local ones travel on in the
        // array passed to uploadAttachment.
        this.attachmentPaths.removeAll(localPaths);
        String[] paths = new String[localPaths.size()];
        localPaths.toArray(paths);
        // Uploading starts at index 0; the create flag is passed along so the callback knows which
        // request follows.
        uploadAttachment(paths, 0, isCreate);
    }

    /**
     * No plan and permission true, so onCreate takes the new-record path.
     */
    public static Intent createIntent(Context context, long contractId, int stage) {
        return createIntent(context, contractId, null, stage, true);
    }

    public static Intent createIntent(Context context, long contractId,
                                      ContractPlan contractPlan, int stage, boolean permission) {
        Intent intent = new Intent(context, ReceivableMoneyRecordActivity.class);
        // onCreate reads these keys back; a null "model" is what marks a new record.
        intent.putExtra("model", contractPlan);
        intent.putExtra("contractId", contractId);
        intent.putExtra("permission", permission);
        intent.putExtra("stage", stage);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View inflateView = View.inflate(this, R.layout.activity_receivable_record, null);
        setContentView(inflateView);
        this.amountFormat.setMinimumFractionDigits(2);
        this.titleView = findViewById(R.id.company_title);
        ((TextView) findViewById(R.id.back_icon)).setOnClickListener(this.clickListener);
        this.description = findViewById(R.id.description);
        bindPicker(inflateView, new TextView(this));
        this.paidDate = findViewById(R.id.paid_date);
        this.paidDate.setOnClickListener(this.clickListener);
        this.stage = (CrmCustomEditText) findViewById(R.id.stage);
        this.invoice = findViewById(R.id.is_invoice);
        this.invoice.setOnClickListener(this.clickListener);
        this.paidAmount = findViewById(R.id.paid_amount);
        this.payType = findViewById(R.id.pay_type);
        this.payType.setOnClickListener(this.clickListener);
        this.owner = (CrmCustomSelectItemView) findViewById(R.id.owner);
        this.owner.setOnClickListener(this.clickListener);
        this.dateTimePicker = findViewById(R.id.time_picker);
        this.dateTimePanel = findViewById(R.id.time_picker_layout);
        this.payTypeNames = getResources().getStringArray(R.array.pay_type);
        this.invoiceNames = getResources().getStringArray(R.array.is_invoices);
        this.listView.setImageListener(this);
        this.plan = (ContractPlan) getIntent().getSerializableExtra("model");
        String attachments;
        // New record: pay type -1 marks it as not yet chosen, contractId falls back to 0, and
        // stage falls back to 1 when the extras are absent.
        if (this.plan == null) {
            this.isNewRecord = true;
            this.hasPermission = getIntent().getBooleanExtra("permission", false);
            this.plan = new ContractPlan();
            this.plan.payType = -1;
            this.plan.contractId = getIntent().getLongExtra("contractId", 0);
            this.titleView.setText("新增回款记录");
            TextView textView = findViewById(R.id.more_trends);
            textView.setText("保存");
            textView.setVisibility(View.VISIBLE);
            textView.setOnClickListener(this.clickListener);
            this.stage.setEditable(true);
            this.stage.setText(Integer.toString(getIntent().getIntExtra("stage", 1)));
            this.paidAmount.setEditable(true);
            this.description.setEditable(true);
            this.plan.paidDate = Calendar.getInstance().getTimeInMillis();
            this.paidDate.setContent(ScreenTextUtils.formatDate(Long.toString(this.plan.paidDate)));
            this.invoice.setContent(this.invoiceNames[this.plan.isInvoice]);
            YXUser current = YXUser.currentUser(this);
            // The owner defaults to the signed-in user, whose id string must parse as a long.
            this.plan.owner = Long.parseLong(current.getId());
            this.owner.setContent(current.getFullname());
            return;
        }
        this.isNewRecord = false;
        this.titleView.setText("回款记录");
        this.hasPermission = getIntent().getBooleanExtra("permission", false);
        // A paid amount of 1234.5 is displayed as "1,234.50".
        this.paidAmount.setText(this.amountFormat.format(this.plan.paidAmount));
        this.stage.setText(Integer.toString(this.plan.stage));
        this.description.setText(this.plan.description);
        this.payType.setContent(this.payTypeNames[this.plan.payType]);
        this.paidDate.setContent(ScreenTextUtils.formatDate(Long.toString(this.plan.paidDate)));
        this.invoice.setContent(this.invoiceNames[this.plan.isInvoice]);
        User queryUserByUserId = UserModel.getInstance(this).queryUserByUserId(Long.toString(this.plan.owner));
        // If no local user matches the owner id, the owner row stays empty.
        if (queryUserByUserId != null) {
            this.owner.setContent(queryUserByUserId.getFullname());
        }
        this.listView.clearImages();
        attachments = this.plan.attachments;
        // Copying into an ArrayList keeps the list modifiable, which submit needs for removeAll. A
        // value such as "a,b" gives two entries, and an empty value gives none.
        if (this.attachmentPaths == null) {
            this.attachmentPaths = new ArrayList();
        }
        this.attachmentPaths.clear();
        if (!TextUtils.isEmpty(attachments)) {
            this.attachmentPaths.addAll(Arrays.asList(attachments.split(",")));
        }
        this.listView.addImageView(this.attachmentPaths, null);
        List<MyFile> list = this.plan.newAttachments;
        chooseFileList.clear();
        // Attachment files are copied into the inherited chooseFileList, which collectPlanData
        // later hands back to plan.
        if (list != null) {
            chooseFileList.addAll(list);
            this.listView.setDeletable(this.hasPermission);
            this.listView.addFileViewList(buildAttachmentItems(list));
        }
        // With permission, the text fields are not edited in place. Each gets a click listener
        // plus a params field name, and those names match the editingField values checked for
        // request 4121.
        if (this.hasPermission) {
            this.paidAmount.setEditable(false);
            this.paidAmount.setParamsField("paidAmount");
            this.paidAmount.setOnClickListener(this.clickListener);
            this.stage.setEditable(false);
            this.stage.setParamsField("stage");
            this.stage.setOnClickListener(this.clickListener);
            this.description.setEditable(false);
            this.description.setParamsField("description");
            this.description.setOnClickListener(this.clickListener);
            this.listView.setListener(new ImageListListener(this));
            ImageView removeButton = findViewById(R.id.remove_btn);
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(this.clickListener);
            return;
        }
        // Without permission, every field is disabled and the picker is hidden, so the record is
        // read-only.
        this.paidAmount.setEditable(false);
        this.paidAmount.setEnabled(false);
        this.stage.setEditable(false);
        this.stage.setEnabled(false);
        this.description.setEnabled(false);
        this.description.setEditable(false);
        this.invoice.setEditable(false);
        this.paidDate.setEditable(false);
        this.owner.setEditable(false);
        this.payType.setEditable(false);
        setPickerVisibility(View.GONE);
    }

    /**
     * Recreates plan if it is missing, then overwrites its editable values from the form;
     * paidAmount and stage must hold parseable numbers by now.
     */
    final void collectPlanData() {
        if (this.plan == null) {
            this.plan = new ContractPlan();
        }
        this.plan.description = this.description.getContent();
        // Stores the same list object as chooseFileList, not a snapshot.
        this.plan.newAttachments = chooseFileList;
        // The display commas are stripped before parsing: "1,234.50" becomes 1234.5.
        this.plan.paidAmount = Double.parseDouble(this.paidAmount.getContent().replaceAll(",", ""));
        this.plan.stage = Integer.parseInt(this.stage.getContent());
        ContractPlan contractPlan = this.plan;
        StringBuilder stringBuilder = new StringBuilder();
        for (String path : this.attachmentPaths) {
            stringBuilder.append(path).append(',');
        }
        // Drops the trailing separator so [a, b] becomes "a,b"; an empty list gives "".
        if (stringBuilder.length() > 0 && stringBuilder.charAt(stringBuilder.length() - 1) == ',') {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        contractPlan.attachments = stringBuilder.toString();
    }

    final void createRecord() {
        // Form values must be copied into plan before the api object is built from it.
        collectPlanData();
        CreateReceivableRecordApi api = new CreateReceivableRecordApi(this.plan);
        new PelvaraHttpResponseHandler(this, api, new CreateRecordCallback(this));
        PelvaraRestClient.execute(api);
    }

    final void updateRecord() {
        collectPlanData();
        UpdateReceivableRecordApi api = new UpdateReceivableRecordApi(this.plan);
        new PelvaraHttpResponseHandler(this, api, new UpdateRecordCallback(this));
        PelvaraRestClient.execute(api);
    }

    final void hideDateTimePicker() {
        this.dateTimePanel.setVisibility(View.GONE);
        this.dateTimePicker.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int[] location = new int[2];
        this.paidDate.getLocationOnScreen(location);
        // A touch hides the picker only if it falls outside the date row's vertical span, the
        // picker is showing, and the touch lies above the picker's top edge. For example, with the
        // picker at y=1200, a touch at y=500 elsewhere closes it, while touches on the picker or
        // below it do not.
        if ((event.getRawY() < location[1] || event.getRawY() > location[1] + this.paidDate.getHeight()) && this.dateTimePicker.getVisibility() == View.VISIBLE) {
            location = new int[2];
            this.dateTimePicker.getLocationOnScreen(location);
            if (event.getRawY() < location[1]) {
                hideDateTimePicker();
            }
        }
        // The event is always passed on, so the touch still reaches its target after the picker
        // closes.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String value;
        // Request codes used here: 4120 for the owner chooser, with result 200; 4124 and 4128 for
        // the pay type and invoice lists, with result 20 and the chosen index in "select", default
        // 0; 4121 for a text edit; 1003 for the attachment preview.
        if (requestCode == 4120 && resultCode == 200) {
            User user = (User) data.getSerializableExtra("back_one_user");
            this.plan.owner = Long.parseLong(user.getUserId());
            this.owner.setContent(user.getFullname());
        } else if (requestCode == 4124 && resultCode == 20) {
            this.plan.payType = data.getIntExtra("select", 0);
            this.payType.setContent(this.payTypeNames[this.plan.payType]);
        } else if (requestCode == 4128 && resultCode == 20) {
            this.plan.isInvoice = data.getIntExtra("select", 0);
            this.invoice.setContent(this.invoiceNames[this.plan.isInvoice]);
        } else if (requestCode == 4121 && resultCode == RESULT_OK) {
            value = data.getStringExtra("result");
            if (TextUtils.equals(this.editingField, "paidAmount")) {
                this.paidAmount.setText(value);
            } else if (TextUtils.equals(this.editingField, "stage")) {
                this.stage.setText(value);
            } else if (TextUtils.equals(this.editingField, "description")) {
                this.description.setText(value);
            }
            EventBus.getDefault().post(new OnReceivableRecordListChangedEvent());
        } else if (RESULT_OK == resultCode && 1003 == requestCode) {
            ArrayList items = data.getParcelableArrayListExtra("items");
            List remotePaths = new ArrayList();
            List localPaths = new ArrayList();
            if (!(items == null || items.isEmpty())) {
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    PreviewAdapter.PreviewItem previewItem = (PreviewAdapter.PreviewItem) it.next();
                    if (previewItem.selected) {
                        value = previewItem.newPath;
                        if (TextUtils.isEmpty(value)) {
                            value = previewItem.path;
                            if (value.startsWith("http://")) {
                                remotePaths.add(value);
                            } else {
                                localPaths.add(value);
                            }
                        } else {
                            localPaths.add(value);
                        }
                    }
                }
            }
            if (this.listView != null) {
                this.listView.clearImages();
                this.listView.addImageView(remotePaths, null);
                this.listView.addImageView(localPaths, "file://");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // This also runs after results passed to the superclass. It re-reads the displayed paths
        // and saves the existing record right away; text edits from 4121 are excluded.
        if (this.hasPermission && !this.isNewRecord && requestCode != 4121) {
            this.attachmentPaths = this.listView.getPathList();
            submit(false);
        }
    }

    void uploadAttachment(final String[] paths, final int index, final boolean create) {
        // The message shows a 1-based position: index = 0 of 3 files reads as 1 of 3.
        showLoading(String.format(getString(R.string.uploading_attachment_pattern), Integer.valueOf(index + 1), Integer.valueOf(paths.length)));
        // Each call uploads only paths[index]; the callback receives the index and the whole
        // array.
        UploadFileApi api = new UploadFileApi(paths[index]);
        new PelvaraHttpResponseHandler(this, api, new ReceivableRecordUploadCallback(this, index, paths, create));
        PelvaraRestClient.execute(api);
    }

    /**
     * Builds one item per file from its name, size, record id, a name-based icon, file id and
     * remote source; getRecordid must not be null.
     */
    private List<AttachmentItem> buildAttachmentItems(List<MyFile> list) {
        List items = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            MyFile myFile = list.get(i);
            items.add(new AttachmentItem(this, myFile.getFname(), myFile.getFsize(),
                    myFile.getRecordid().longValue(), CustomeDetailAttachmentView.getAttachmentIcon(myFile.getFname()),
                    myFile.getFileid(), myFile.getRemotesrc()));
        }
        return items;
    }

    @Override
    final void onImagePicked(String path) {
    }

    @Override
    final void onImagesPicked(List<String> list) {
    }

    @Override
    public final void onImageClicked(int position) {
        // Editors get the preview screen under request 1003, whose result feeds the 1003 branch of
        // onActivityResult; an empty path list opens nothing.
        if (this.hasPermission) {
            List pathList = this.listView.getPathList();
            if (pathList != null && pathList.size() > 0) {
                List previewItems = new ArrayList();
                Iterator it = pathList.iterator();
                while (it.hasNext()) {
                    PreviewAdapter.PreviewItem previewItem = new PreviewAdapter.PreviewItem();
                    previewItem.path = (String) it.next();
                    previewItems.add(previewItem);
                }
                Intent intent = new Intent(this, PreviewActivity.class);
                intent.putExtra("mode", 1);
                intent.putExtra("items", (Serializable) previewItems);
                intent.putExtra("position", position);
                startActivityForResult(intent, 1003);
                return;
            }
            return;
        }
        // Viewers get a plain image browser that opens at the tapped position and returns no
        // result.
        List pathList2 = this.listView.getPathList();
        Intent viewerIntent = new Intent(this, ScanImagesActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("image_url_list", (Serializable) pathList2);
        bundle.putInt("initPosition", position);
        viewerIntent.putExtras(bundle);
        startActivity(viewerIntent);
    }

    @Override
    public void onBackPressed() {
        // Only a new record asks for confirmation before leaving; an existing record goes straight
        // back.
        if (this.isNewRecord) {
            TitleContentDialog titleContentDialog = new TitleContentDialog(this);
            titleContentDialog.setContentView(createDialogTextView("是否确定退出编辑?"));
            titleContentDialog.setTitleText(null);
            titleContentDialog.setNegativeButton("取消", new CancelDialogClickListener(this, titleContentDialog));
            titleContentDialog.setPositiveButton("确定", new ConfirmDialogClickListener(this));
            titleContentDialog.show();
            return;
        }
        super.onBackPressed();
    }

    private TextView createDialogTextView(String text) {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#4a4a4a"));
        // 15dp is converted to pixels first.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(this, 15.0f));
        // 1.2 is a multiplier, so lines are spaced at 120% of the text height.
        textView.setLineSpacing(0.0f, 1.2f);
        textView.setText(text);
        return textView;
    }
}
