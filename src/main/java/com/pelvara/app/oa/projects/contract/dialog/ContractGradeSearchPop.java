/*
 * Builds a filter popup for contract lists in which each row opens a picker (type, status, date
 * range, person, project), stores the picked value in a field and shows it in the row's text.
 * Pressing OK packs all stored values into one map and hands it to the registered listener. The
 * constructor chooses which rows and labels appear from mode, amountType and the static
 * ContractConstant.entranceType. Picker results come back through the host activity, which must
 * forward them to onActivityResult; the contact picker instead writes its ids through its select
 * callback before that call. Rows respond only after setOnPopSelectedClickListener has been
 * called.
 */
package com.pelvara.app.oa.projects.contract.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractSelectTimeActivity;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractConstant;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.model.ContractSubPersonModel;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContractGradeSearchPop extends PopupWindow {
    private View contractTypeLayout;
    private TextView contractTypeText;
    private TextView contractStatusText;
    private TextView signDateText;
    private TextView dateLabel;
    private TextView statusLabel;
    private TextView nameLabel;
    private TextView personLabel;
    private TextView personValue;
    private TextView projectValue;
    private View typeLine;
    private View personLayout;
    private View personLine;
    private View projectLayout;
    private View projectLine;
    /**
     * A picker id of "0" leaves the row text empty, as onActivityResult shows; reset sets these
     * ids to "" instead.
     */
    private String typeId = "0";
    private String statusId = "0";
    /**
     * The sign range is kept in the units DateUtils.formatDate takes; 0 means the bound is unset,
     * and OK sends it as an empty string.
     */
    private long signStartDate;
    private long signEndDate;
    /**
     * mode and amountType pick the layout variant; a constructor argument of -1 keeps these
     * defaults of 8 and 2.
     */
    private int mode = 8;
    private int amountType = 2;
    public OnPopSelectedClickListener selectedListener;
    private BaseActivity activity;
    /**
     * One map is reused across OK presses, so values from earlier presses stay until reset clears
     * it, and the listener receives this same instance each time.
     */
    private Map<String, String> queryParams = new HashMap<>();
    private long payPsnId;
    private String projectId;
    /**
     * Filled asynchronously by loadSubordinates and null until that request succeeds; while null,
     * the member picker is offered without a restricted source list.
     */
    private List<Long> subordinateIds;
    /**
     * Holds the ids chosen in the multi-select contact picker (mode 8); the picker callback
     * replaces this list with the one it returns.
     */
    private List<Long> selectedMemberIds = new ArrayList<>();

    public ContractGradeSearchPop(int mode, int amountType, BaseActivity activity) {
        super(activity);
        this.activity = activity;
        if (mode != -1)
            this.mode = mode;
        if (amountType != -1) {
            this.amountType = amountType;
        }
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);//弹窗可获取焦点
        ColorDrawable cd = new ColorDrawable(0x00000000);
        setBackgroundDrawable(cd);//弹窗背景为全透明
        //获取弹窗布局页面
        View contentView = LayoutInflater.from(activity).inflate(R.layout.contract_search_pop_layout, null);
        setContentView(contentView);
        dateLabel = contentView.findViewById(R.id.date_txt);
        statusLabel = contentView.findViewById(R.id.status_txt);
        nameLabel = contentView.findViewById(R.id.tv_name);
        personLabel = contentView.findViewById(R.id.person_txt);
        signDateText = contentView.findViewById(R.id.sign_date_text);
        // Each value text gets a watcher that hides it while empty, so an "all" choice or a reset
        // collapses that text.
        signDateText.addTextChangedListener(new MyTextWatcher(signDateText));
        contractStatusText = contentView.findViewById(R.id.contract_status_text);
        contractStatusText.addTextChangedListener(new MyTextWatcher(contractStatusText));
        contractTypeText = contentView.findViewById(R.id.contract_type_text);
        contractTypeText.addTextChangedListener(new MyTextWatcher(contractTypeText));
        personValue = contentView.findViewById(R.id.person_value);
        personValue.addTextChangedListener(new MyTextWatcher(personValue));
        projectValue = contentView.findViewById(R.id.project_value);
        projectValue.addTextChangedListener(new MyTextWatcher(projectValue));
        contractTypeLayout = contentView.findViewById(R.id.contract_type_layout);
        contractTypeLayout.setOnClickListener(clickListener);
        typeLine = contentView.findViewById(R.id.type_line);
        personLine = contentView.findViewById(R.id.person_line);
        personLayout = contentView.findViewById(R.id.person_layout);
        projectLayout = contentView.findViewById(R.id.project_layout);
        projectLine = contentView.findViewById(R.id.project_line);
        projectLayout.setOnClickListener(clickListener);
        contentView.findViewById(R.id.contract_status_layout).setOnClickListener(clickListener);
        contentView.findViewById(R.id.sign_date_layout).setOnClickListener(clickListener);
        personLayout.setOnClickListener(clickListener);
        contentView.findViewById(R.id.reset).setOnClickListener(clickListener);
        contentView.findViewById(R.id.ok).setOnClickListener(clickListener);

        // In mode 9 each label depends on amountType (2 picks the first string of each pair), the
        // type row is hidden and the person row is shown.
        if (this.mode == 9) {
            statusLabel.setText(activity.getString(this.amountType == 2 ? R.string.contract_amount_status : R.string.contract_payment_status));
            dateLabel.setText(activity.getString(this.amountType == 2 ? R.string.contract_receive_date : R.string.contract_payment_date));
            personLabel.setText(activity.getString(this.amountType == 2 ? R.string.contract_gathering_str : R.string.contract_payment_str));
            contractTypeLayout.setVisibility(View.GONE);
            typeLine.setVisibility(View.GONE);
            personLayout.setVisibility(View.VISIBLE);
            personLine.setVisibility(View.VISIBLE);
        } else if (this.mode == 14) {
            statusLabel.setText(activity.getString(R.string.contract_invoice_status));
            dateLabel.setText(activity.getString(R.string.contract_invoice_time1));
            contractTypeLayout.setVisibility(View.GONE);
            typeLine.setVisibility(View.GONE);
        } else if (this.mode == 11) {
            nameLabel.setText(ContractUtils.getPlanTitle(activity, this.amountType));
            statusLabel.setText(activity.getString(R.string.contract_terms_status));
            dateLabel.setText(activity.getString(R.string.contract_execute_date));
        } else if (this.mode == 8) {
            // In mode 8 a global entranceType of 1 shows the subordinate-member row and starts
            // fetching the allowed ids; any other value shows the project row instead.
            if (ContractConstant.entranceType == 1) {
                personLayout.setVisibility(View.VISIBLE);
                personLine.setVisibility(View.VISIBLE);
                personLabel.setText("下属成员");
                loadSubordinates();
            } else {
                projectLayout.setVisibility(View.VISIBLE);
                projectLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Mode 9 gets its own picker title, and every other mode gets the subordinate-member title.
     */
    private String getMemberTitle(){
        if (mode == 9)
            return "签约人";

        return "选择下属成员";
    }

    /**
     * Joins the selected ids so that the first stands alone and each later one is prefixed by
     * "&subs=". For example, ids 5, 7, 9 give "5&subs=7&subs=9", and an empty or null list gives
     * "".
     */
    private String buildSubsQuery(){
        StringBuilder builder = new StringBuilder("");
        if (selectedMemberIds != null && selectedMemberIds.size() > 0 ){
            for (int i = 0; i < selectedMemberIds.size(); i++){
                if (i == 0)
                builder.append(String.valueOf(selectedMemberIds.get(i)));
                else {
                    builder.append("&");
                    builder.append("subs");
                    builder.append("=");
                    builder.append(String.valueOf(selectedMemberIds.get(i)));
                }
            }
        }
        return builder.toString();
    }

    /**
     * The result lands in the callback whenever the request finishes and nothing waits for it, so
     * a picker opened before then gets no source restriction.
     */
    private void loadSubordinates() {
        ContractsNetController.fetchObserver(new IResponseData<ContractSubPersonModel>() {
            @Override
            public void onSuccess(ContractSubPersonModel result) {
                if (result != null)
                    subordinateIds = result.subordinate;
            }
        });
    }

    private void setProjectText(String text) {
        if (projectValue != null)
            projectValue.setText(text);
    }

    /**
     * Request 1002 is handled before the null-data check and regardless of resultCode, because the
     * contact picker delivers its ids through its select callback into selectedMemberIds or
     * payPsnId rather than through the Intent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002) {
            if (mode == 8) {
                // Names are looked up from ContactDoc and joined with "、", with no separator after
                // the last; ids 5 and 7 give "Name5、Name7".
                if (selectedMemberIds != null && selectedMemberIds.size() > 0) {
                    StringBuilder userNameBuffer = new StringBuilder();
                    int i = 0;
                    for (Long id : selectedMemberIds) {
                        userNameBuffer.append(ContactDoc.getInstance().getContact(id).getFullName());
                        if (i != selectedMemberIds.size() - 1) {
                            userNameBuffer.append("、");
                        }
                        i++;
                    }
                    personValue.setText(userNameBuffer.toString());
                } else
                    personValue.setText("");
            } else {
                // Other modes show the one person that the single-select callback stored in
                // payPsnId.
                personValue.setText(ContactDoc.getInstance().getContact(payPsnId).getFullName());
            }
        }

        if (data == null)
            return;

        // Codes 104 and 103 both set the type filter. For every single-select result here, an id
        // of "0" leaves the title empty so the row text hides.
        if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
            typeId = data.getStringExtra("single_select_id_key");
            String title = "";
            if (!TextUtils.equals("0", typeId))
                title = data.getStringExtra("single_select_title_key");
            setContractTypeText(title);
        } else if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            typeId = data.getStringExtra("single_select_id_key");
            String title = "";
            if (!TextUtils.equals("0", typeId))
                title = data.getStringExtra("single_select_title_key");
            setContractTypeText(title);
        } else if (requestCode == 105 && resultCode == Activity.RESULT_OK) {
            statusId = data.getStringExtra("single_select_id_key");
            String title = "";
            if (!TextUtils.equals("0", statusId))
                title = data.getStringExtra("single_select_title_key");
            setContractStatusText(title);
        } else if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            signStartDate = data.getLongExtra("select_begin_date", 0);
            signEndDate = data.getLongExtra("select_end_date", 0);
            StringBuilder builder = new StringBuilder();
            if (signStartDate != 0) {
                builder.append("开始日期 ");
                builder.append(DateUtils.formatDate(signStartDate));
                builder.append("  ");
            }
            if (signEndDate != 0) {
                builder.append("结束日期 ");
                builder.append(DateUtils.formatDate(signEndDate));
            }
            setSignDateText(builder.toString());
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            projectId = data.getStringExtra("single_select_id_key");
            String title = "";
            if (!TextUtils.equals("0", projectId))
                title = data.getStringExtra("single_select_title_key");
            setProjectText(title);
        }
    }

    /**
     * Every click is ignored until a selection listener is registered.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (selectedListener == null) {
                return;
            }

            if (v.getId() == R.id.contract_type_layout) {
                // Mode 11 reuses the type row for a dictionary select with its own title.
                if (mode == 11) {
                    ProjectSingleHelper.getInstance().showSupplierDictSelect(activity,typeId,1,"选择收款类型");
                } else
                    ProjectSingleHelper.getInstance().showContractTypeSelect(activity, typeId);
            } else if (v.getId() == R.id.contract_status_layout) {
                ProjectSingleHelper.getInstance().showStatusSelect(activity, mode, amountType, statusId);
            } else if (v.getId() == R.id.sign_date_layout) {
                ContractSelectTimeActivity.startSelectTime(activity, signStartDate, signEndDate);
            } else if (v.getId() == R.id.person_layout) {
                ContactBookParam param;
                // Mode 8 opens a multi-select preloaded with the current selection and, once the
                // ids have loaded, limited to subordinate contacts. Other modes open a single-user
                // select whose first returned id becomes payPsnId.
                if (mode == 8) {
                    ContactBookParam.ISelect selectListener = new ContactBookParam.ISelect() {
                        @Override
                        public boolean onSelect(List<Long> ids, int step) {
                            selectedMemberIds = ids;
                            return true;
                        }
                    };
                    param = ContactBookParam.buildMultiSelectParam(getMemberTitle(), selectedMemberIds, selectListener);
                    if (subordinateIds!= null)
                        param.sourceItems = ContactDoc.getInstance().getContactsFromCollection(subordinateIds);
                } else {
                    ContactBookParam.ISelect selectListener = new ContactBookParam.ISelect() {
                        @Override
                        public boolean onSelect(List<Long> ids, int step) {
                            if (ids != null && ids.size() > 0)
                                payPsnId = ids.get(0);
                            return true;
                        }
                    };
                    param = ContactBookParam.buildSingleUserSelectParam(getMemberTitle(),selectListener);
                }

                // 1002 here matches the request code that onActivityResult handles first.
                ContactBookActivity.runActivityForResult(activity, param, 1002);
            } else if (v.getId() == R.id.project_layout) {
                HashMap<String, String> extras = new HashMap<String, String>();
                extras.put("default_data_str","全部项目");
                extras.put("target_page_title","所属项目");
                ProjectSingleHelper.getInstance().showBelongProjectSelect(activity, projectId, extras);
            } else if (v.getId() == R.id.reset) {
                contractStatusText.setText("");
                contractTypeText.setText("");
                signDateText.setText("");
                personValue.setText("");
                projectValue.setText("");
                queryParams.clear();
                typeId = "";
                statusId = "";
                signStartDate = 0;
                signEndDate = 0;
                payPsnId = 0;
                projectId = null;
                if (selectedMemberIds != null)
                    selectedMemberIds.clear();
            } else if (v.getId() == R.id.ok) {
                queryParams.put("type", typeId);
                queryParams.put("status", statusId);
                queryParams.put("signTimeStart", signStartDate == 0 ? "" : String.valueOf(signStartDate));
                queryParams.put("signTimeFinish", signEndDate == 0 ? "" : String.valueOf(signEndDate));
                queryParams.put("payPsn", payPsnId == 0 ? "" : String.valueOf(payPsnId));
                queryParams.put("subs", buildSubsQuery());
                queryParams.put("projectId", projectId);
                if (selectedListener != null)
                    selectedListener.onSelected(queryParams);
                dismiss();
            }
        }
    };

    public void setSignDateText(String signDate) {
        if (signDateText != null) {
            signDateText.setText(signDate);
        }
    }

    public void setContractStatusText(String contractStatus) {
        if (contractStatusText != null)
            contractStatusText.setText(contractStatus);
    }

    public void setContractTypeText(String contractType) {
        if (contractTypeText != null)
            contractTypeText.setText(contractType);
    }

    /**
     * Type 0 only sets the status text to a fixed label and leaves the dates and statusId
     * untouched. Any other type stores begin and end and formats them the same way as a
     * date-picker result.
     */
    public void setSignDateRange(int type, long begin, long end) {
        if (type == 0) {
            setContractStatusText("逾期");
        } else {
            signStartDate = begin;
            signEndDate = end;
            StringBuilder builder = new StringBuilder();
            if (signStartDate != 0) {
                builder.append("开始日期 ");
                builder.append(DateUtils.formatDate(signStartDate));
                builder.append("  ");
            }
            if (signEndDate != 0) {
                builder.append("结束日期 ");
                builder.append(DateUtils.formatDate(signEndDate));
            }
            setSignDateText(builder.toString());
        }
    }

    public void setOnPopSelectedClickListener(OnPopSelectedClickListener listener) {
        selectedListener = listener;
    }

    /**
     * Only hides the row; passing true leaves the current visibility as it is.
     */
    public void setProjectVisible(boolean visible) {
        if (!visible) {
            if (projectLayout != null) {
                projectLayout.setVisibility(View.GONE);
                projectLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides its TextView whenever the text becomes empty and shows it otherwise.
     */
    private static class MyTextWatcher implements TextWatcher {

        private TextView textView;

        public MyTextWatcher(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int
                count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            textView.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Receives the query map when OK is pressed.
     */
    public interface OnPopSelectedClickListener {
        void onSelected(Map<String, String> map);
    }
}
