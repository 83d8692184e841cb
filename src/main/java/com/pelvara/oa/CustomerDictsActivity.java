/*
 * Lets the user pick customer dictionary entries (level, source, category or status) from lists
 * supplied by CustomerStatusManager. A caller builds the intent with newIntent, which stores the
 * type name, preselected items, mode and unknown-status flag. onCreate picks the list for the
 * type, marks entries whose ids match the preselection, and shares the list and selectedItems with
 * the adapter and the item click listener. In multi mode a confirm button shows the selection
 * count, and confirmSelection returns selectedItems under "selected" with RESULT_OK.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.oa.crm.adapter.CustomerDictAdapter;
import com.pelvara.oa.manager.CustomerStatusManager;
import com.pelvara.oa.model.CrmModel.DictItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomerDictsActivity extends RootActivity {

    private Button confirmButton;
    private DictType type;
    /**
     * In single mode no confirm button is set up and confirmButton stays null.
     */
    boolean singleMode;
    /**
     * Holds the list's own item objects matched by id, not the passed-in copies; the adapter and
     * click listener share it.
     */
    ArrayList<DictItem> selectedItems = new ArrayList<DictItem>();

    /**
     * Passed between screens by constant name and restored with valueOf.
     */
    public static enum DictType {
        Level,
        Source,
        Category,
        Status,
    }

    // Returns the selected items to the caller and closes
    void confirmSelection() {
        Intent intent = new Intent();
        // "selected" is the key CustomerListActivity reads for request codes 4103 to 4106.
        intent.putParcelableArrayListExtra("selected", selectedItems);
        setResult(RESULT_OK, intent);
        finish();
    }

    public static Intent newIntent(Context context, DictType type, ArrayList<DictItem> selected, boolean singleMode) {
        // Leaves out the unknown status entry.
        return newIntent(context, type, false, selected, singleMode);
    }

    public static Intent newIntent(Context context, DictType type, boolean hasUnKnowStatus, ArrayList<DictItem> selected, boolean singleMode) {
        Intent intent = new Intent(context, CustomerDictsActivity.class);
        Bundle bundle = new Bundle();
        // onCreate restores the type with valueOf, so this extra must be present.
        bundle.putString("type", type.name());
        bundle.putParcelableArrayList("selected", selected);
        bundle.putBoolean("singleMode", singleMode);
        // The key spelling must match the read in onCreate.
        bundle.putBoolean("hasUnknowStatus", hasUnKnowStatus);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_dicts);
        type = DictType.valueOf(getIntent().getStringExtra("type"));
        singleMode = getIntent().getBooleanExtra("singleMode", false);
        if (!singleMode) {
            confirmButton = findViewById(R.id.confirm);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(new ConfirmClickListener(this));
            // Shows a count of 0 here; it is updated again after the preselected items are
            // matched.
            updateConfirmButton();
        }

        findViewById(R.id.left_back_view).setOnClickListener(new CloseClickListener(this));

        TextView titleView = findViewById(R.id.title);
        switch (type) {
            case Category:
                titleView.setText("客户分类");
                break;
            case Level:
                titleView.setText("客户级别");
                break;
            case Source:
                titleView.setText("客户来源");
                break;
            case Status:
                titleView.setText("客户状态");
                break;
            default:
                titleView.setText("");
                break;
        }

        ListView listView = findViewById(R.id.list_view);
        List<DictItem> list = null;
        switch (type) {
            case Category:
                list = CustomerStatusManager.getInstance().getCategories();
                break;
            case Level:
                list = CustomerStatusManager.getInstance().getLevels();
                break;
            case Source:
                list = CustomerStatusManager.getInstance().getSources();
                break;
            case Status:
                // Only the status type can include the unknown entry.
                boolean hasUnknowStatus = getIntent().getBooleanExtra("hasUnknowStatus", false);
                if (hasUnknowStatus) {
                    list = CustomerStatusManager.getInstance().getStatusesWithUnknown();
                } else {
                    list = CustomerStatusManager.getInstance().getStatuses();
                }
                break;
            default:
                list = Collections.emptyList();
                break;
        }

        ArrayList<DictItem> selectedData =
                getIntent().getParcelableArrayListExtra("selected");

        boolean hasSelectedData = selectedData != null && !selectedData.isEmpty();

        // Entries with an empty name are renamed "无" on the list objects themselves before
        // display.
        for (DictItem item : list) {
            if (TextUtils.isEmpty(item.getName())) {
                item.setName("无");
            }
            if (hasSelectedData) {
                for (DictItem selectedItem : selectedData) {
                    // Matched by id, so a selected list holding the same id twice adds the item
                    // twice.
                    if (item.getId() == selectedItem.getId()) {
                        selectedItems.add(item);
                    }
                }
            }
        }

        updateConfirmButton();

        CustomerDictAdapter adapter = new CustomerDictAdapter(this, list, selectedItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DictItemClickListener(this, list, adapter));
    }

    /**
     * Does nothing in single mode; otherwise, e.g. with 3 selected, the button reads "确定(3)".
     */
    final void updateConfirmButton() {
        if (confirmButton != null) {
            confirmButton.setText("确定(" + selectedItems.size() + ")");
        }
    }

}
