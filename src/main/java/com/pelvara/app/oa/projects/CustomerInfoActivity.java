/*
 * Base screen listing the customers or approval forms linked to some record. In read mode it opens
 * each item's detail; in edit mode the user can tick items and unlink them. The shared state is
 * dataList (the shown rows), selectedIds (the ticked ids) and allSelected. List clicks, the
 * select-all checkbox and the cancel button keep these three in step and refresh the adapter.
 * Subclasses supply permission, loading and saving through hasPermission, requestNet,
 * startEditMode and finishBackClick, and feed rows in through setData. New links chosen in the
 * picker come back as an AssociateEvent on the EventBus.
 */
package com.pelvara.app.oa.projects;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.ApprovalAssociateType;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomerInfoActivity extends BaseActivity {
    /**
     * Caches the row views so getView does not look them up again for a recycled row.
     */
    static class ViewHolder {
        CheckBox checkBox;
        TextView titleView;
        ImageView arrowView;
    }
    /**
     * Read from the mode extra in onCreate. It decides whether rows show checkboxes, what the
     * bottom bar contains, and what the menu item and list clicks do.
     */
    protected boolean editMode;//编辑模式
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.bottom_bar)
    FrameLayout cardView;
    @BindView(R.id.cancel_btn)
    Button cancel_btn;
    @BindView(R.id.checkbox)
    CheckBox mCheckBox;
    @BindView(R.id.add_txt)
    TextView add_txt;
    @BindView(R.id.bottom_layout)
    LinearLayout layout;

    protected View emptyView;
    /**
     * True only after selectAll. It lets the select-all checkbox tell a user uncheck apart from
     * the uncheck caused by deselecting a single row.
     */
    protected boolean allSelected = false;
    /**
     * Either approval or customer, with onCreate falling back to customer. The switches below
     * would fail on null, so it must be set before any of them runs.
     */
    protected String associateType;
    protected List<String> selectedIds = new ArrayList<String>();
    protected List<AssociateData> dataList = new ArrayList<AssociateData>();
    protected MyAdapter adapter;
    /**
     * Scratch list that removeSelected refills with the rows being unlinked.
     */
    protected ArrayList<AssociateData> selectedData = new ArrayList<>();

    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // The add bar opens the picker only outside edit mode. The cancel button asks for
            // confirmation, showing the selected count and type name, before unlinking.
            if (v == cardView && !editMode) {//添加
                openAssociatePicker();
            }else if (v == cancel_btn){
                MaterialDialog.Builder builder = new MaterialDialog.Builder(CustomerInfoActivity.this);
                builder.content(getString(R.string.project_unrelated_toast, selectedIds.size(), getAssociateTypeName()));
                builder.positiveText(getString(R.string.confirm));
                builder.negativeText(getString(R.string.cancel));
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        removeSelected();
                    }
                });
                builder.build().show();
            }
        }

    };

    /**
     * Maps each selected id to the first row with that id and removes those rows locally; ids with
     * no matching row are skipped. It then resets the selection and UI and lets the subclass act
     * through requestNet(false). Example: rows A, B, C with B and C ticked leaves only A, with
     * cancel disabled and the select-all box cleared.
     */
    private void removeSelected(){
        selectedData.clear();
        for(String id: selectedIds) {
            for(int i = 0; i < dataList.size(); i++) {
                AssociateData data = dataList.get(i);
                if (id.equals(data.id)) {
                    selectedData.add(data);
                    break;
                }
            }
        }
        dataList.removeAll(selectedData);
        clearSelection();
        // clearSelection has already set allSelected to false, so unchecking here does not trigger
        // a second clear from the checkbox listener.
        mCheckBox.setChecked(false);
        if (dataList.size() == 0) {
            // With no rows left, select-all is disabled so it cannot tick an empty list.
            mCheckBox.setEnabled(false);
        }
        emptyView.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
        // Rebuilds the menu so canEditAssociate is checked again against the new row count.
        invalidateOptionsMenu();
        requestNet(false);
    }

    private void clearSelection() {
        selectedIds.clear();
        allSelected = false;
        cancel_btn.setEnabled(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Example: with permission but zero rows in read mode this returns false and the action is
     * hidden; in edit mode it stays visible even when the list is empty.
     */
    protected boolean canEditAssociate(){
        return hasPermission() && (editMode || dataList.size() != 0);
    }

    public abstract boolean hasPermission();

    private String getAssociateTitle(){
        return "关联" + getAssociateTypeName();
    }

    /**
     * Any type other than approval, including unknown strings, is named as a customer.
     */
    private String getAssociateTypeName(){
        switch (associateType) {
            case "approval":
                return "表单";
            case "customer":
            default:
                return "客户";
        }
    }

    /**
     * Hands the current rows to the picker type, matching on the same type string as
     * getAssociateTypeName. The picked items come back through onEventMainThread(AssociateEvent).
     */
    private void openAssociatePicker(){
        AssociateType type;
        switch (associateType) {
            case "approval":
                type = new ApprovalAssociateType();
                break;
            case "customer":
            default:
                type = new CustomerAssociateType();
                break;
        }
        type.setDataList(dataList);
        type.onClick(this, type, true);
    }

    /**
     * Rebuilds selectedIds from scratch so no id is listed twice, then marks allSelected and
     * enables cancel.
     */
    private void selectAll(){
        selectedIds.clear();
        allSelected = true;
        for (AssociateData data: dataList) {
            selectedIds.add(data.id);
        }
        cancel_btn.setEnabled(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear scan with TextUtils.equals, so a null id matches a null entry without throwing.
     */
    private boolean isSelected(String id){
        for (String selectedId : selectedIds
                ) {
            if (TextUtils.equals(id, selectedId)){
                return true;
            }
        }
        return false;
    }

    /**
     * Syncs visibility with the current state: the bottom layout shows in edit mode and the add
     * text otherwise. It must run after setEmptyView has set emptyView.
     */
    public void fillView(){
        emptyView.setVisibility(dataList.size() == 0 ? View.VISIBLE: View.GONE);
        cancel_btn.setEnabled(selectedIds.size() != 0);
        layout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        add_txt.setVisibility(editMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        menu.findItem(R.id.action_create).setIcon(null);
        menu.findItem(R.id.action_create).setVisible(canEditAssociate());
        menu.findItem(R.id.action_create).setTitle(getRightTitle());
        return true;
    }

    public String getRightTitle(){
        return editMode ? "完成" : "编辑";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In edit mode the item reads done, and the subclass saves through finishBackClick before
        // this screen closes. Otherwise the item switches the subclass into edit mode.
        if (item.getItemId() == R.id.action_create) {//编辑/完成
            if (editMode){
                finishBackClick();
                finish();
            } else{
                startEditMode();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public abstract void startEditMode();

    public abstract void finishBackClick();

    @Override
    public void onBackPressed() {
        // Leaving edit mode with back broadcasts backDetail, and every registered instance, this
        // one included, finishes in onEventMainThread(String).
        if (editMode){
            EventBus.getDefault().post("backDetail");
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_customer);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        associateType = getIntent().getStringExtra("associateType");
        // A null or empty extra defaults to customer before the title, add text and empty view
        // read the type name.
        if (TextUtils.isEmpty(associateType)) {
            associateType = "customer";
        }
        initToolbar();
        setTitle(getAssociateTitle());
        add_txt.setText(getString(R.string.add_associate_with_type, getAssociateTypeName()));
        cardView.setOnClickListener(clickListener);
        cancel_btn.setOnClickListener(clickListener);
        editMode = getIntent().getBooleanExtra("mode", false);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking clears the selection only when it had been full. When a single row is
                // deselected, allSelected is already false, so the other ticks are kept.
                if (isChecked) {
                    selectAll();
                } else if (allSelected) {
                    clearSelection();
                }
            }
        });
        // Order matters: emptyView and the adapter must exist before fillView and setData use
        // them.
        setEmptyView();
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AssociateData model = dataList.get(position);
                String modelId = model.id;
                if (editMode){
                    // Example: with three rows and two ticked, ticking the third makes the counts
                    // equal. The select-all box is checked, its listener runs selectAll to refresh
                    // the list and enable cancel, and the return skips the duplicate work below.
                    if (!isSelected(modelId)) {
                        selectedIds.add(String.valueOf(modelId));
                        if (selectedIds.size() == dataList.size()) {
                            mCheckBox.setChecked(true);
                            return;
                        }
                    } else {
                        // allSelected is cleared before unchecking so the checkbox listener leaves
                        // the remaining ticks alone.
                        selectedIds.remove(String.valueOf(modelId));
                        allSelected = false;
                        mCheckBox.setChecked(false);
                    }
                    cancel_btn.setEnabled(selectedIds.size() == 0 ? false : true);
                    adapter.notifyDataSetChanged();
                } else {//跳详情
                    // Outside edit mode a row opens its detail. Approval rows of type reimburse
                    // use the reimbursement screen, and any other type uses the generic approval
                    // screen.
                    if (TextUtils.equals(associateType, "customer")) {
                        ProjectInvokeHelper.openCustomerDetail(CustomerInfoActivity.this, String.valueOf(modelId));
                    } else if (TextUtils.equals(associateType, "approval")) {
                        if ("reimburse".equals(model.type)) {
                            ReimburseDetailActivity.navReimburseDetailActivity(CustomerInfoActivity.this, model.id, model.type);
                        } else {
                            ApprovalDetailActivity.navApprovalDetailActivity(CustomerInfoActivity.this, model.id, model.type);
                        }
                    }
                }
            }
        });
        fillView();
    }

    public void onEventMainThread(String message) {//回详情页
        if ("backDetail".equals(message)) {
            finish();
        }
    }

    /**
     * Copies the given rows into the shared list, so null gives an empty list. It shows the add
     * bar and its divider only with permission, then rebuilds the menu. It uses adapter and
     * emptyView, so it must not run before onCreate creates them.
     */
    public void setData(List<AssociateData> dataList1){
        this.dataList.clear();
        if (dataList1 != null) {
            dataList.addAll(dataList1);
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
        if (!hasPermission()) {
            cardView.setVisibility(View.GONE);
            findViewById(R.id.comment_layout_line).setVisibility(View.GONE);
        } else {
            cardView.setVisibility(View.VISIBLE);
            findViewById(R.id.comment_layout_line).setVisibility(View.VISIBLE);
        }
        invalidateOptionsMenu();
    }

    public abstract void requestNet(boolean init);

    protected void setEmptyView() {
        emptyView = findViewById(R.id.empty_view);
        ImageView imageView = findViewById(R.id.empty_image);
        imageView.setImageResource(R.drawable.crm_empty_customer);

        TextView title = findViewById(R.id.tv_empty_title);
        title.setText("暂无关联" + getAssociateTypeName());

        TextView hint = findViewById(R.id.tv_empty_hint);
        // The hint text is set but left hidden.
        hint.setVisibility(View.GONE);
        hint.setText("点击下方按钮选择需要关联的" + getAssociateTypeName());
    }

    class MyAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the position; the item click listener looks rows up by position and ignores
            // this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CustomerInfoActivity.this).inflate(R.layout.my_task_custom_item, parent, false);
                holder.checkBox = convertView.findViewById(R.id.checkbox);
                holder.titleView = convertView.findViewById(R.id.item_txt);
                holder.arrowView = convertView.findViewById(R.id.arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Checkboxes only mirror selectedIds. They are disabled and not focusable so taps
            // reach the list's item click listener, which is what changes the selection.
            holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            holder.arrowView.setVisibility(editMode ? View.GONE : View.VISIBLE);
            holder.checkBox.setEnabled(false);
            holder.checkBox.setClickable(false);
            holder.checkBox.setLongClickable(false);
            holder.checkBox.setFocusable(false);
            holder.checkBox.setFocusableInTouchMode(false);
            holder.checkBox.setChecked(isSelected(dataList.get(position).id));
            holder.titleView.setText(dataList.get(position).title);
            return convertView;
        }
    }

    /**
     * Replaces the rows with the full list from the picker, then asks the subclass to load with
     * init true. Events without a type or data are ignored.
     */
    public void onEventMainThread(AssociateEvent event){
        List<AssociateData> result = event.getType() != null ? event.getType().getData() : null;
        if (result == null){
            return;
        }
        setData(result);
        requestNet(true);
    }
}
