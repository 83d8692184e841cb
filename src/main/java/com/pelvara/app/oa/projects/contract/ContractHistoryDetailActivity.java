/*
 * Shows how a contract changed between two versions, using a diff model passed in by start.
 * onCreate reads that model, and initView compares each fixed field of the new and old contract
 * through bindDiffRow, which hides a row when both values match and otherwise fills both sides
 * with the old value struck through. Custom fields are matched by id across the two versions and
 * shown as inflated rows. Attachments are listed as added (new contract) or removed (old contract)
 * entries, and term changes go to the terms view. Views are bound by ButterKnife, so binding must
 * happen before initView touches them.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.projects.contract.model.ApprovalHistoryDiffModel;
import com.pelvara.app.oa.projects.contract.model.ContractFieldModel;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.model.ContractSpecDiffModel;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.view.ContractTermsView;
import com.pelvara.design.link.TouchableMovementMethod;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one diff model for its lifetime. Each fixed-field row pairs a new-value and an old-value
 * TextView under an anchor layout whose visibility bindDiffRow controls.
 */
public class ContractHistoryDetailActivity extends ContractBaseActivity {

    /**
     * Set once in onCreate from the "historyDiff" extra. initView and bindFiles dereference it and
     * run only after onCreate has checked it for null.
     */
    private ApprovalHistoryDiffModel diffModel;

    @BindView(R.id.layout_name)
    LinearLayout layoutName;
    @BindView(R.id.tv_name_new)
    TextView tvNameNew;
    @BindView(R.id.tv_name_old)
    TextView tvNameOld;
    @BindView(R.id.layout_customer_name)
    LinearLayout layoutCustomerName;
    @BindView(R.id.tv_customer_name_new)
    TextView tvCustomerNameNew;
    @BindView(R.id.tv_customer_name_old)
    TextView tvCustomerNameOld;
    @BindView(R.id.layout_customer_type)
    LinearLayout layoutCustomerType;
    @BindView(R.id.tv_customer_type_new)
    TextView tvCustomerTypeNew;
    @BindView(R.id.tv_customer_type_old)
    TextView tvCustomerTypeOld;
    @BindView(R.id.layout_sign_date)
    LinearLayout layoutSignDate;
    @BindView(R.id.tv_sign_date_new)
    TextView tvSignDateNew;
    @BindView(R.id.tv_sign_date_old)
    TextView tvSignDateOld;
    @BindView(R.id.layout_due_date)
    LinearLayout layoutDueDate;
    @BindView(R.id.tv_due_date_new)
    TextView tvDueDateNew;
    @BindView(R.id.tv_due_date_old)
    TextView tvDueDateOld;
    @BindView(R.id.layout_amount)
    LinearLayout layoutAmount;
    @BindView(R.id.tv_amount_new)
    TextView tvAmountNew;
    @BindView(R.id.tv_amount_old)
    TextView tvAmountOld;
    @BindView(R.id.layout_signer_our)
    LinearLayout layoutSignerOur;
    @BindView(R.id.tv_signer_our_new)
    TextView tvSignerOurNew;
    @BindView(R.id.tv_signer_our_old)
    TextView tvSignerOurOld;
    @BindView(R.id.layout_signer_customer)
    LinearLayout layoutSignerCustomer;
    @BindView(R.id.tv_signer_customer_new)
    TextView tvSignerCustomerNew;
    @BindView(R.id.tv_signer_customer_old)
    TextView tvSignerCustomerOld;
    @BindView(R.id.layout_note)
    LinearLayout layoutNote;
    @BindView(R.id.tv_note_new)
    TextView tvNoteNew;
    @BindView(R.id.tv_note_old)
    TextView tvNoteOld;
    @BindView(R.id.layout_project)
    LinearLayout layoutProject;
    @BindView(R.id.tv_project_new)
    TextView tvProjectNew;
    @BindView(R.id.tv_project_old)
    TextView tvProjectOld;
    @BindView(R.id.layout_files)
    LinearLayout layoutFiles;
    @BindView(R.id.tv_files)
    TextView tvFiles;
    @BindView(R.id.contract_terms_container)
    ContractTermsView contractTermsContainer;
    @BindView(R.id.layout_terms)
    LinearLayout layoutTerms;
    @BindView(R.id.llCustomerLayout)
    LinearLayout llCustomerLayout;
    /**
     * Custom fields keyed by id for each version. oldCustomFields is consumed during initView:
     * every id also found in the new version is removed, so afterwards it holds only fields that
     * exist solely in the old contract.
     */
    private Map<String, ContractFieldModel.CustomFieldsBean> newCustomFields, oldCustomFields;
    /**
     * Ids of the new contract's custom fields in list order. The HashMap alone would not keep that
     * order, so rendering walks this list.
     */
    private List<String> newCustomFieldIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_history_activity);
        initToolbar();
        setTitle("合同修改记录");
        // Binding must follow setContentView because it looks up ids in the inflated layout; every
        // @BindView field is null until then.
        ButterKnife.bind(this);
        // The key must match the one written by start.
        diffModel = (ApprovalHistoryDiffModel) getIntent().getSerializableExtra("historyDiff");

        // Without a diff model the screen stays open with the layout as inflated, and initView is
        // skipped because its code dereferences diffModel throughout.
        if (diffModel == null) {
            showToast("数据丢失，请重新进入");
            return;
        }

        initView();
    }

    private void initView() {
        // Field-by-field comparison runs only when both versions are present; otherwise every
        // fixed row is hidden. Files and terms are bound in both cases.
        if (diffModel.newContract != null && diffModel.oldContract != null) {
            bindDiffRow(layoutName, tvNameNew, tvNameOld, diffModel.newContract.name, diffModel.oldContract.name);
            // Either side's supplier may be null. A missing side is compared as an empty string,
            // so the row shows unless the present side's value is exactly empty.
            if (diffModel.newContract.supplier == null && diffModel.oldContract.supplier==null) {
                layoutCustomerName.setVisibility(View.GONE);
                layoutCustomerType.setVisibility(View.GONE);
            } else if (diffModel.newContract.supplier == null) {
                bindDiffRow(layoutCustomerName, tvCustomerNameNew, tvCustomerNameOld, "", diffModel.oldContract.supplier.name);
                bindDiffRow(layoutCustomerType, tvCustomerTypeNew, tvCustomerTypeOld, "", diffModel.oldContract.supplier.supplierType);
            } else if (diffModel.oldContract.supplier == null) {
                bindDiffRow(layoutCustomerName, tvCustomerNameNew, tvCustomerNameOld, diffModel.newContract.supplier.name, "");
                bindDiffRow(layoutCustomerType, tvCustomerTypeNew, tvCustomerTypeOld, diffModel.newContract.supplier.supplierType, "");
            } else {
                bindDiffRow(layoutCustomerName, tvCustomerNameNew, tvCustomerNameOld, diffModel.newContract.supplier.name, diffModel.oldContract.supplier.name);
                bindDiffRow(layoutCustomerType, tvCustomerTypeNew, tvCustomerTypeOld, diffModel.newContract.supplier.supplierType, diffModel.oldContract.supplier.supplierType);
            }

            bindDiffRow(layoutSignDate, tvSignDateNew, tvSignDateOld, ContractUtils.formatDate(diffModel.newContract.signDate),
                    ContractUtils.formatDate(diffModel.oldContract.signDate));

            bindDiffRow(layoutDueDate, tvDueDateNew, tvDueDateOld, ContractUtils.formatDate(diffModel.newContract.dueDate),
                    ContractUtils.formatDate(diffModel.oldContract.dueDate));

            bindDiffRow(layoutAmount, tvAmountNew, tvAmountOld, ContractUtils.formatAmountText(diffModel.newContract.amount),
                    ContractUtils.formatAmountText(diffModel.oldContract.amount));

            // Same null handling as the supplier rows, applied to the signer's fullname.
            if (diffModel.newContract.signPsnInfo == null && diffModel.oldContract.signPsnInfo==null) {
                layoutSignerOur.setVisibility(View.GONE);
            } else if (diffModel.newContract.signPsnInfo == null) {
                bindDiffRow(layoutSignerOur, tvSignerOurNew, tvSignerOurOld, "", diffModel.oldContract.signPsnInfo.fullname);
            } else if (diffModel.oldContract.signPsnInfo == null) {
                bindDiffRow(layoutSignerOur, tvSignerOurNew, tvSignerOurOld, diffModel.newContract.signPsnInfo.fullname, "");
            } else {
                bindDiffRow(layoutSignerOur, tvSignerOurNew, tvSignerOurOld, diffModel.newContract.signPsnInfo.fullname, diffModel.oldContract.signPsnInfo.fullname);
            }

            bindDiffRow(layoutSignerCustomer, tvSignerCustomerNew, tvSignerCustomerOld, diffModel.newContract.customSigner, diffModel.oldContract.customSigner);

            bindDiffRow(layoutNote, tvNoteNew, tvNoteOld, diffModel.newContract.remark, diffModel.oldContract.remark);

            bindDiffRow(layoutProject, tvProjectNew, tvProjectOld, diffModel.newContract.projectName, diffModel.oldContract.projectName);

            // Builds the lookup maps. If an id appears twice, the map keeps only the last bean for
            // it.
            newCustomFields = new HashMap<>();
            newCustomFieldIds = new ArrayList<>();
            List<ContractFieldModel.CustomFieldsBean> customBeans = diffModel.newContract.customFields;
            if (customBeans != null) {
                for (int i = 0; i < diffModel.newContract.customFields.size(); i++) {
                    ContractFieldModel.CustomFieldsBean bean = customBeans.get(i);
                    newCustomFieldIds.add(bean.getId());
                    newCustomFields.put(bean.getId(), bean);
                }
            }
            oldCustomFields = new HashMap<>();
            List<ContractFieldModel.CustomFieldsBean> customBeans1 = diffModel.oldContract.customFields;
            if (customBeans1 != null) {
                for (int i = 0; i < diffModel.oldContract.customFields.size(); i++) {
                    ContractFieldModel.CustomFieldsBean bean = customBeans1.get(i);
                    oldCustomFields.put(bean.getId(), bean);
                }
            }
            // Trace: new ids [a, b], old ids [b, c]. a has no old counterpart, so it is compared
            // against a blank bean. b is compared and removed from oldCustomFields. After the loop
            // only c remains, and the removed-fields loop below shows it.
            for (int i=0; i<newCustomFieldIds.size();i++){
                String id = newCustomFieldIds.get(i);
                ContractFieldModel.CustomFieldsBean beanNew =  newCustomFields.get(id);
                ContractFieldModel.CustomFieldsBean beanOld =  oldCustomFields.get(id);
                // A missing old bean is replaced by a bean from the no-argument constructor, so
                // the new value is compared against whatever values that constructor leaves.
                if (null == beanOld){
                    beanOld = new ContractFieldModel.CustomFieldsBean();
                }else {
                    oldCustomFields.remove(id);
                }
                // Each row is inflated without a parent and is added to llCustomerLayout only when
                // the value differs, so unchanged fields produce no row.
                View view = LayoutInflater.from(this).inflate(R.layout.contract_history_custom_adapter, null);
                TextView tvCustom, tvNew, tvOld;
                tvCustom = view.findViewById(R.id.tv_custom);
                tvNew = view.findViewById(R.id.tv_new);
                tvOld = view.findViewById(R.id.tv_old);
                tvNew.setVisibility(View.VISIBLE);
                tvOld.setVisibility(View.VISIBLE);
                // getType selects which value field is compared. Types outside 1 to 5 match no
                // case and add nothing.
                switch (beanNew.getType()) {
                    case 4:
                        String newSingle = beanNew.valueSingle;
                        String oldSingle = beanOld.valueSingle;
                        if (!TextUtils.equals(newSingle, oldSingle)){
                            tvCustom.setText(beanNew.fieldName);
                            tvNew.setText(newSingle);
                            tvOld.setText(oldSingle);
                            tvOld.setPaintFlags(tvOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            llCustomerLayout.addView(view);
                        }
                        break;
                    case 3:
                        long newDate = beanNew.customDate;
                        long oldDate = beanOld.customDate;
                        // Dates are compared as raw long values, so any difference adds a row.
                        // Both sides are then formatted by DateUtils.formatDate.
                        if (newDate!=oldDate){
                            tvCustom.setText(beanNew.fieldName);
                            tvNew.setText(DateUtils.formatDate(newDate));
                            tvOld.setText(DateUtils.formatDate(oldDate));
                            tvOld.setPaintFlags(tvOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            llCustomerLayout.addView(view);
                        }
                        break;
                    case 2:
                        String newDetail = beanNew.valueDou;
                        String oldDetail = beanOld.valueDou;
                        if (!TextUtils.equals(newDetail,oldDetail)){
                            tvCustom.setText(beanNew.fieldName);
                            tvNew.setText(newDetail);
                            tvOld.setText(oldDetail);
                            tvOld.setPaintFlags(tvOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            llCustomerLayout.addView(view);
                        }
                        break;
                    case 5:
                        List<String> newList = beanNew.valueList;
                        List<String> oldList = beanOld.valueList;
                        // Lists are compared with CollectionUtils.isEqual. For display, elements
                        // are concatenated with no separator, e.g. ["x","y"] shows as "xy", and a
                        // null list shows as empty.
                        if (!CollectionUtils.isEqual(newList,oldList)){
                            tvCustom.setText(beanNew.fieldName);
                            StringBuilder builder = new StringBuilder();
                            for (int j = 0; newList != null && j < newList.size(); j++) {
                                builder.append(newList.get(j));
                            }
                            tvNew.setText(builder);
                            StringBuilder builder1 = new StringBuilder();
                            for (int j = 0; oldList != null && j < oldList.size(); j++) {
                                builder1.append(oldList.get(j));
                            }
                            tvOld.setText(builder1);
                            tvOld.setPaintFlags(tvOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            llCustomerLayout.addView(view);
                        }
                        break;
                    case 1:
                        String newLink = beanNew.valueStr;
                        String oldLink = beanOld.valueStr;
                        if (!TextUtils.equals(newLink, oldLink)){
                            tvCustom.setText(beanNew.fieldName);
                            tvNew.setText(newLink);
                            tvOld.setText(oldLink);
                            tvOld.setPaintFlags(tvOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            llCustomerLayout.addView(view);
                        }
                        break;
                }
            }

            // fields that only exist in the old contract were removed
            for (Map.Entry<String, ContractFieldModel.CustomFieldsBean> entry : oldCustomFields.entrySet()) {
                // HashMap iteration order is undefined, so removed fields appear after the changed
                // ones in no fixed order. Only the old-value view is made visible here; the
                // new-value view keeps its layout visibility.
                ContractFieldModel.CustomFieldsBean bean = entry.getValue();
                View view = LayoutInflater.from(this).inflate(R.layout.contract_history_custom_adapter, null);
                TextView tvCustom, tvOld;
                tvCustom = view.findViewById(R.id.tv_custom);
                tvOld = view.findViewById(R.id.tv_old);
                tvOld.setVisibility(View.VISIBLE);
                switch (bean.getType()) {
                    case 4:
                        String oldSingle = bean.valueSingle;
                        // A removed field is shown only when its old value is non-empty: a zero
                        // date or a null list counts as empty. An empty but non-null list still
                        // adds a row with a blank value.
                        if (!TextUtils.isEmpty(oldSingle)){
                            tvCustom.setText(bean.fieldName);
                            tvOld.setText(oldSingle);
                            tvOld.setPaintFlags(tvOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            llCustomerLayout.addView(view);
                        }
                        break;
                    case 3:
                        long oldDate = bean.customDate;
                        if (0 != oldDate){
                            tvCustom.setText(bean.fieldName);
                            tvOld.setText(DateUtils.formatDate(oldDate));
                            tvOld.setPaintFlags(tvOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            llCustomerLayout.addView(view);
                        }

                        break;
                    case 2:
                        String oldDetail = bean.valueDou;
                        if (!TextUtils.isEmpty(oldDetail)){
                            tvCustom.setText(bean.fieldName);
                            tvOld.setText(oldDetail);
                            tvOld.setPaintFlags(tvOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            llCustomerLayout.addView(view);
                        }
                        break;
                    case 5:
                        List<String>oldList = bean.valueList;
                        if (null != oldList){
                            tvCustom.setText(bean.fieldName);
                            StringBuilder builder = new StringBuilder();
                            for (int j = 0; j < oldList.size(); j++) {
                                builder.append(oldList.get(j));
                            }
                            tvOld.setText(builder);
                            tvOld.setPaintFlags(tvOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            llCustomerLayout.addView(view);
                        }
                        break;
                    case 1:
                        String oldLink = bean.valueStr;
                        if (!TextUtils.isEmpty(oldLink)){
                            tvCustom.setText(bean.fieldName);
                            tvOld.setText(oldLink);
                            tvOld.setPaintFlags(tvOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            llCustomerLayout.addView(view);
                        }
                        break;
                }
            }

        } else {
            // hideAllRows also hides the files row, but bindFiles runs right after this and makes
            // it visible again when either version has attachments.
            hideAllRows();
        }

        bindFiles();

        // Each spec diff becomes one ContractSpec: the new spec, or a blank one when it is null,
        // with the old spec stored in its origin field so the terms view receives both. The new
        // spec object from the diff model is modified in place.
        if (CollectionUtils.isEmpty(diffModel.specDiffs)) {
            layoutTerms.setVisibility(View.GONE);
        } else {
            ArrayList<ContractSpec> specs = new ArrayList<>(diffModel.specDiffs.size());
            for (ContractSpecDiffModel specDiffModel : diffModel.specDiffs) {
                ContractSpec spec = specDiffModel.newSpec;
                if (spec == null) {
                    spec = new ContractSpec();
                }
                spec.origin = specDiffModel.oldSpec;
                specs.add(spec);
            }
            contractTermsContainer.setMode(2);
            contractTermsContainer.setData(2, "", specs);
        }
    }

    private void hideAllRows() {
        layoutName.setVisibility(View.GONE);
        layoutCustomerName.setVisibility(View.GONE);
        layoutCustomerType.setVisibility(View.GONE);
        layoutSignDate.setVisibility(View.GONE);
        layoutDueDate.setVisibility(View.GONE);
        layoutAmount.setVisibility(View.GONE);
        layoutSignerOur.setVisibility(View.GONE);
        layoutSignerCustomer.setVisibility(View.GONE);
        layoutNote.setVisibility(View.GONE);
        layoutProject.setVisibility(View.GONE);
        layoutFiles.setVisibility(View.GONE);
    }

    private void bindFiles() {
        // collectFiles returns an empty list for a null contract, so this also works when initView
        // took the hideAllRows branch.
        ArrayList<CommonFileModel> newFiles = collectFiles(diffModel.newContract);
        ArrayList<CommonFileModel> oldFiles = collectFiles(diffModel.oldContract);
        if (CollectionUtils.isEmpty(newFiles) && CollectionUtils.isEmpty(oldFiles)) {
            layoutFiles.setVisibility(View.GONE);
        } else {
            layoutFiles.setVisibility(View.VISIBLE);
            // The count is the sum of both lists, e.g. two new files and one old image give 3. The
            // text reads "contract attachments (3 change records in total)".
            tvFiles.setText("合同附件（共" + (newFiles.size() + oldFiles.size()) + "条修改记录）");
            // The owner extra supplies the name shown in each entry. A missing extra falls back to
            // a new UserMeta.
            UserMeta meta = (UserMeta) getIntent().getSerializableExtra("owner");
            if (meta == null) {
                meta = new UserMeta();
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            // New-contract files are listed first as added, then old-contract files as removed.
            for (final CommonFileModel newFile : newFiles) {
                addFileRow(inflater, true, newFile, meta);
            }
            for (CommonFileModel oldFile : oldFiles) {
                addFileRow(inflater, false, oldFile, meta);
            }
        }
    }

    private void addFileRow(LayoutInflater inflater, boolean isNew, final CommonFileModel fileModel, UserMeta meta) {
        // Inflating with layoutFiles as parent but attachToRoot false gives the row LinearLayout
        // layout params. The row is attached explicitly at the end.
        View view = inflater.inflate(R.layout.contract_history_files, layoutFiles, false);
        TextView tvContent = view.findViewById(R.id.tv_content);

        boolean isImage = OpenFiles.isImageFile(fileModel);
        // The text is built from the user name, then " 添加" (added) or " 删除" (removed), then "了",
        // then "图片 " for images or "附件 " for other files, then the file name.
        String content = meta.fullname + (isNew ? " 添加" : " 删除") + "了" + (isImage ? "图片 " : "附件 ") + fileModel.name;
        if (isNew) {
            // the file name starts after the 7-character action text following the user name
            int start = meta.fullname.length() + 7;
            int end = content.length();
            // The spans cover only the file name, so only that part is coloured, underlined and
            // tappable.
            SpannableStringBuilder builder = StringUtils.highlight(getResources().getColor(R.color.project_green), content, start, end);
            builder.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Tapping opens a preview of this single file through OpenFiles.previewFile.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    PreviewParam param = PreviewParam.create();
                    param.addFile(fileModel);
                    OpenFiles.previewFile(ContractHistoryDetailActivity.this, param);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.project_green));
                    ds.setUnderlineText(true);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A highlight colour of 0 is transparent, so a tap shows no selection background. The
            // movement method lets the TextView pass touches to the clickable span.
            tvContent.setHighlightColor(0);
            tvContent.setMovementMethod(TouchableMovementMethod.getInstance());
            tvContent.setText(builder);
        } else {
            // Removed files are plain text with no link.
            tvContent.setText(content);
        }

        layoutFiles.addView(view);
    }

    private ArrayList<CommonFileModel> collectFiles(ContractModel model) {
        ArrayList<CommonFileModel> fileModels = new ArrayList<>();
        if (model != null) {
            // Files first, then images, merged into one list. They share one row builder and are
            // told apart only by OpenFiles.isImageFile.
            CollectionUtils.addAll(fileModels, model.files);
            CollectionUtils.addAll(fileModels, model.images);
        }
        return fileModels;
    }

    /**
     * TextUtils.equals treats two nulls as equal but null and "" as different, so null against ""
     * shows a row with both sides blank. The anchor is never set VISIBLE here, so a differing row
     * relies on its layout's default visibility.
     */
    private void bindDiffRow(View anchor, TextView tvNew, TextView tvOld, String contentNew, String contentOld) {
        if (TextUtils.equals(contentNew, contentOld)) {
            anchor.setVisibility(View.GONE);
        } else {
            tvNew.setText(contentNew);
            tvOld.setText(contentOld);
            tvOld.setPaintFlags(tvOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Launch helper. Its extra keys match what onCreate and bindFiles read back with
     * getSerializableExtra.
     */
    public static void start(Context context, ApprovalHistoryDiffModel model, UserMeta meta) {
        Intent intent = new Intent(context, ContractHistoryDetailActivity.class);
        intent.putExtra("historyDiff", model);
        intent.putExtra("owner", meta);
        context.startActivity(intent);
    }

}
