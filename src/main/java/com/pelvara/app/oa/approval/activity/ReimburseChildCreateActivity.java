/*
 * Lets the user pick one reimbursement item from the options passed in, fill in its fields and
 * post the result as a MultiAddEvent. onCreate flattens the two levels of children into parallel
 * lists of groups and items, skipping items that have no fields, and lists their names. Choosing a
 * row replaces the list with a form for that item, and back brings the list back instead of
 * closing the page. The confirm button is visible only while a form is shown; it merges the values
 * into the item through fillItem, which ChildFormPreviewActivity also uses for edits.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IFormSubmitListener;
import com.pelvara.app.oa.approval.event.MultiAddEvent;
import com.pelvara.app.oa.approval.form.BaseForm;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FormDataModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 添加报销项: 先选择报销事由下的报销项, 再填写该项的字段; 确定后交给报销创建页
 */
public class ReimburseChildCreateActivity extends BaseActivity {

    public static final String INTENT_OPTIONS = "_options";
    /**
     * Field id of the amount field; fillItem copies this field's value into the item's amount.
     */
    private static final String AMOUNT_KEY = "_@amount_pre_add";

    /**
     * groups and items are parallel lists: index i holds the group and the item of list row i, so
     * a group with three items that have fields appears three times.
     */
    private final List<ApprovalOptionsModel> groups = new ArrayList<>();
    private final List<ApprovalOptionsModel> items = new ArrayList<>();
    private ListView itemList;
    private FrameLayout formContainer;
    private BaseForm form;
    private ApprovalOptionsModel selectedGroup;
    private ApprovalOptionsModel selectedItem;

    public static void navReimburseChildCreateActivity(Context context, ApprovalOptionsModel options) {
        Intent intent = new Intent(context, ReimburseChildCreateActivity.class);
        intent.putExtra(INTENT_OPTIONS, options);
        context.startActivity(intent);
    }

    /**
     * Copies the item and writes the submitted values into its fields; the amount field also sets
     * the item's amount.
     */
    static ApprovalOptionsModel fillItem(ApprovalOptionsModel item, FormDataModel value) {
        ApprovalOptionsModel filled = ApprovalOptionsModel.copy(item);
        if (filled.getChildren() != null) {
            for (ApprovalOptionsModel field : filled.getChildren()) {
                // A field missing from value.properties keeps the value it had in the item; a key
                // that is present with a null value sets null.
                if (value.properties.containsKey(field.getId())) {
                    field.setValue(value.properties.get(field.getId()));
                }
                // For example, an amount field value of 120.5 gives the amount "120.5"; a null
                // value leaves the amount unchanged.
                if (AMOUNT_KEY.equals(field.getId()) && field.getValue() != null) {
                    filled.setAmount(String.valueOf(field.getValue()));
                }
            }
        }
        // relate is always replaced with the submitted value.relate.
        filled.setRelate(value.relate);
        return filled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_approval);
        initToolbar();
        setTitle("选择报销项");
        enableKeyboardAutoHide();
        formContainer = findViewById(R.id.form_container);

        Object options = getIntent().getSerializableExtra(INTENT_OPTIONS);
        List<String> names = new ArrayList<>();
        if (options instanceof ApprovalOptionsModel && ((ApprovalOptionsModel) options).getChildren() != null) {
            for (ApprovalOptionsModel group : ((ApprovalOptionsModel) options).getChildren()) {
                if (group == null || group.getChildren() == null) {
                    continue;
                }
                for (ApprovalOptionsModel item : group.getChildren()) {
                    // Items without fields cannot be filled in.
                    if (item == null || item.getChildren() == null || item.getChildren().isEmpty()) {
                        continue;
                    }
                    groups.add(group);
                    items.add(item);
                    // For example, group "Travel" with item "Taxi" shows as "Travel - Taxi"; an
                    // unnamed group shows only the item name.
                    names.add(TextUtils.isEmpty(group.getName()) ? item.getName() : group.getName() + " - " + item.getName());
                }
            }
        }
        // With nothing to choose from, the page closes and itemList stays null.
        if (items.isEmpty()) {
            App.showToast("暂无报销项");
            finish();
            return;
        }
        itemList = new ListView(this);
        itemList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showItemForm(position);
            }
        });
        formContainer.addView(itemList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * position indexes groups, items and the list adapter's names in the same way.
     */
    private void showItemForm(int position) {
        selectedGroup = groups.get(position);
        selectedItem = items.get(position);
        setTitle(selectedItem.getName());
        formContainer.removeAllViews();
        form = new BaseForm(this);
        formContainer.addView(form, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The form gets ApprovalOptionsModel.copy(selectedItem), while fillItem later starts from
        // selectedItem itself.
        form.onCreate(ApprovalOptionsModel.copy(selectedItem), true);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Confirm is hidden while the list is shown and appears once a form exists.
        menu.findItem(R.id.next_step).setTitle("确定").setVisible(form != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step && form != null) {
            form.submit(new IFormSubmitListener<FormDataModel>() {
                @Override
                public void onSubmit(Map<String, ApprovalOptionsModel> keyMap, FormDataModel value) {
                    // The event carries the chosen group together with the filled item.
                    EventBus.getDefault().post(new MultiAddEvent(selectedGroup, fillItem(selectedItem, value)));
                    finish();
                }
            }, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // From an item's form, back returns to the item list.
        if (form != null && itemList != null) {
            // The form is destroyed and set to null, so onPrepareOptionsMenu hides confirm and a
            // second back closes the page.
            form.onDestroy();
            form = null;
            formContainer.removeAllViews();
            // showItemForm removed itemList from the container, so it is added back here.
            formContainer.addView(itemList);
            setTitle("选择报销项");
            invalidateOptionsMenu();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // form is null while the item list is shown.
        if (form != null) {
            form.onDestroy();
        }
        super.onDestroy();
    }
}
