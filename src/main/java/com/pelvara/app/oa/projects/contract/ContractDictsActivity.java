/*
 * Shows a list of named options to pick from, either in single mode, where one tap submits at
 * once, or in multi mode, where taps toggle entries and a confirm button shows the count. When
 * isShowNull is set, two check boxes appear: one adds an entry with id -1 to the selection, the
 * other sets the filter's deleteField to 1, and checking either unchecks the other.
 * submitSelection writes the choice into the filter, then either calls the callback that the first
 * getIntent stored in App data or posts an OnSelectContractDictEvent carrying requestCode, and
 * finishes.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.event.OnSelectContractDictEvent;
import com.pelvara.app.oa.projects.adapter.ContractCustomSelectAdapter;
import com.pelvara.app.oa.projects.contract.model.CustomFieldsBean;
import com.pelvara.app.oa.projects.contract.model.OptionsBean;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContractDictsActivity extends RootActivity {

    /**
     * Shared with the adapter, which reads it; changes here are followed by notifyDataSetChanged
     * or updateConfirmButton to show them.
     */
    private ArrayList<OptionsBean> selectedItems = new ArrayList<>();
    /**
     * Holds only options with a non-empty name, so the -1 entry, whose name is empty, never
     * appears in the list.
     */
    private ArrayList<OptionsBean> allItems = new ArrayList<>();
    private ContractCustomSelectAdapter adapter;
    private Button okButton;
    private boolean singleMode, isRequired, isShowNull;
    private String title;
    @BindView(R.id.rlNullLayout)
    RelativeLayout rlNullLayout;
    @BindView(R.id.rlDeleteLayout)
    RelativeLayout rlDeleteLayout;
    @BindView(R.id.select_null_btn)
    CheckBox selectNullBtn;
    @BindView(R.id.select_delete_btn)
    CheckBox selectDeleteBtn;
    private int requestCode;
    private OnUpdateCallback callback;
    /**
     * Null when the screen was opened through the list-based getIntent; then only the event or
     * callback carries the result.
     */
    private CustomFieldsBean filter;

    private void submitSelection() {
        if (filter != null) {
            // With deleteField 1 the filter receives every listed option rather than the picked
            // ones, while the event below still carries selectedItems.
            if (1 == filter.deleteField) {
                filter.selectedItems.clear();
                filter.selectedItems.addAll(allItems);
            } else {
                filter.selectedItems.clear();
                filter.selectedItems.addAll(selectedItems);
            }
        }
        if (callback != null) {
            callback.onUpdate(filter);
        } else {
            EventBus.getDefault().post(new OnSelectContractDictEvent(selectedItems, requestCode));
        }
        finish();
    }

    public interface OnUpdateCallback {
        void onUpdate(CustomFieldsBean filter);
    }

    /**
     * Scans the whole selection and is true if any entry has id -1.
     */
    private boolean hasNullOption() {
        boolean result = false;
        for (OptionsBean item : selectedItems) {
            if (item.getId() == -1) {
                result = true;
            }
        }
        return result;
    }

    private OptionsBean findNullOption() {
        for (OptionsBean item : selectedItems) {
            if (item.getId() == -1) {
                return item;
            }
        }
        return null;
    }

    private void initCheckBoxes() {
        // The boxes get their starting state before the listeners are attached, so these
        // setChecked calls neither clear the selection nor change deleteField.
        for (OptionsBean item : selectedItems) {
            if (item.getId() == -1) {
                selectNullBtn.setChecked(true);
            }
        }
        if (filter != null && 1 == filter.deleteField) {
            selectDeleteBtn.setChecked(true);
        }

        selectDeleteBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The selection is emptied on both check and uncheck; only checking also refreshes
                // the list and count and unchecks the null box.
                selectedItems.clear();
                if (isChecked) {
                    adapter.notifyDataSetChanged();
                    updateConfirmButton();
                    selectNullBtn.setChecked(false);
                }
                if (filter != null) {
                    filter.deleteField = isChecked ? 1 : 0;
                }
            }
        });

        // One -1 entry is reused for every check, and hasNullOption keeps it from being added
        // twice.
        final OptionsBean nullOption = new OptionsBean();
        nullOption.setId(-1);
        nullOption.setName("");
        selectNullBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // If the delete box was checked, unchecking it fires its listener, which
                    // clears the selection first; e.g. delete on with nothing picked ends with
                    // just the -1 entry and a count of 1.
                    selectDeleteBtn.setChecked(false);
                    if (!hasNullOption()) {
                        selectedItems.add(nullOption);
                    }
                    if (filter != null) {
                        filter.deleteField = 0;
                    }
                } else {
                    if (hasNullOption()) {
                        if (findNullOption() != null) {
                            selectedItems.remove(findNullOption());
                        }
                    }
                }
                updateConfirmButton();
            }
        });
    }

    /**
     * okButton exists only in multi mode, so in single mode this does nothing.
     */
    private void updateConfirmButton() {
        if (okButton != null) {
            okButton.setText("确定(" + selectedItems.size() + ")");
        }
    }

    public static Intent getIntent(Context context, CustomFieldsBean filter, boolean singleMode, boolean isRequired,
                                   int requestCode, boolean isShowNull, OnUpdateCallback callback) {
        // A filter already marked with deleteField 1 starts with an empty selection, and its list
        // is cleared in place before it goes into the bundle.
        if (filter.deleteField == 1) {
            filter.selectedItems.clear();
        }
        Intent intent = new Intent(context, ContractDictsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("filter", filter);
        bundle.putParcelableArrayList("selected", (ArrayList<OptionsBean>) filter.selectedItems);
        bundle.putParcelableArrayList("allItems", (ArrayList<OptionsBean>) filter.getOptions());
        bundle.putBoolean("singleMode", singleMode);
        bundle.putString("title", filter.getName());
        bundle.putBoolean("isRequired", isRequired);
        bundle.putBoolean("isShowNull", isShowNull);
        bundle.putInt("requestCode", requestCode);
        // The callback is not put in the Intent; it is kept in App data under this class and read
        // back in onCreate.
        App.putData(ContractDictsActivity.class, callback);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * This variant passes no filter and leaves isShowNull false, so the check boxes stay hidden.
     */
    public static Intent getIntent(Context context, ArrayList<OptionsBean> selected, ArrayList<OptionsBean> allItems,
                                   boolean singleMode, String title, boolean isRequired, int requestCode) {
        Intent intent = new Intent(context, ContractDictsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selected", selected);
        bundle.putParcelableArrayList("allItems", allItems);
        bundle.putBoolean("singleMode", singleMode);
        bundle.putString("title", title);
        bundle.putBoolean("isRequired", isRequired);
        bundle.putInt("requestCode", requestCode);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_dicts);
        ButterKnife.bind(this);
        initToolbar();
        callback = (OnUpdateCallback) App.getData(ContractDictsActivity.class);
        isRequired = getIntent().getBooleanExtra("isRequired", false);
        singleMode = getIntent().getBooleanExtra("singleMode", false);
        isShowNull = getIntent().getBooleanExtra("isShowNull", false);
        title = getIntent().getExtras().getString("title", "");
        // Defaults to -1 when absent and is used only in the posted event.
        requestCode = getIntent().getExtras().getInt("requestCode", -1);
        filter = (CustomFieldsBean) getIntent().getSerializableExtra("filter");
        setTitle(title);
        rlDeleteLayout.setVisibility(isShowNull ? View.VISIBLE : View.GONE);
        rlNullLayout.setVisibility(isShowNull ? View.VISIBLE : View.GONE);
        if (!singleMode) {
            okButton = findViewById(R.id.btn_ok);
            findViewById(R.id.fl_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            okButton.setBackground(getResources().getDrawable(R.drawable.project_okbtn_selector));
            okButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Only multi mode reaches this check; in single mode a tap submits without it.
                    if (isRequired && selectedItems.isEmpty()) {
                        Toast.makeText(ContractDictsActivity.this, title + "不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        submitSelection();
                    }
                }
            });
            updateConfirmButton();
        }

        ListView listView = findViewById(R.id.customer_select_listView);
        // Options without a name are dropped here, so list positions index allItems, not the
        // incoming list.
        List<OptionsBean> temp = getIntent().getExtras().getParcelableArrayList("allItems");
        if (temp != null) {
            for (OptionsBean item : temp) {
                if (!TextUtils.isEmpty(item.getName())) {
                    allItems.add(item);
                }
            }
        }
        ArrayList<OptionsBean> selected = getIntent().getParcelableArrayListExtra("selected");
        if (selected != null) {
            selectedItems.addAll(selected);
            updateConfirmButton();
        }
        adapter = new ContractCustomSelectAdapter(this, allItems, selectedItems);
        adapter.setSelectMode(singleMode);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OptionsBean selected = allItems.get(position);
                // Single mode replaces the selection with the tapped option and submits at once,
                // ignoring isRequired.
                if (singleMode) {
                    selectedItems.clear();
                    selectedItems.add(selected);
                    adapter.notifyDataSetChanged();
                    submitSelection();
                } else {
                    // A tap in multi mode leaves delete mode; if that box was checked, its
                    // listener clears the selection before this toggle.
                    if (isShowNull)
                        selectDeleteBtn.setChecked(false);
                    if (filter != null)
                        filter.deleteField = 0;
                    // A non-null result is taken as the selected entry to remove, and null means
                    // the option is added.
                    OptionsBean existObj = adapter.isSelected(selected);
                    if (existObj != null) {
                        selectedItems.remove(existObj);
                    } else {
                        selectedItems.add(selected);
                    }
                    adapter.notifyDataSetChanged();
                    updateConfirmButton();
                }
            }
        });
        // Runs last so the null box reflects the incoming selection and the listeners act on the
        // filled adapter.
        initCheckBoxes();
    }
}
