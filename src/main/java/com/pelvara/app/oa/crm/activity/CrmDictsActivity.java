/*
 * Lets the user pick one or more dictionary options from a list passed in through the intent. It
 * posts the result as OnSelectDictEvent carrying the caller's requestCode, then closes. In single
 * mode a tap replaces the selection and confirms at once, and no OK button is shown. In multi mode
 * taps toggle items, and the OK button shows the count and blocks an empty required selection.
 * selectedItems is shared with the adapter, which draws the check marks from it.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmDictAdapter;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.design.OnSingleClickListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * crm 下拉字典选择界面
 */
public class CrmDictsActivity extends RootActivity {

    //选中的选项
    private ArrayList<DictItem> selectedItems = new ArrayList<>();
    //全部选项
    private ArrayList<DictItem> allItems = new ArrayList<>();
    //适配器
    private CrmDictAdapter adapter;
    //标题
    private String title;
    //是否必填
    private boolean isRequired;
    //是否单选
    private boolean singleMode;
    //返回code
    private int requestCode;
    //确认按钮
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_customer_dicts);
        initToolbar();
        // Flags, title and requestCode come from the extras built by getIntent; requestCode
        // defaults to -1 and title to an empty string when absent.
        this.isRequired = getIntent().getBooleanExtra("isRequired", false);
        this.singleMode = getIntent().getBooleanExtra("singleMode", false);
        this.title = getIntent().getExtras().getString("title", "");
        this.requestCode = getIntent().getExtras().getInt("requestCode", -1);
        setTitle(title);
        // Only multi mode shows the OK button area; in single mode okButton stays null, so
        // updateOkButtonText does nothing.
        if (!singleMode) {
            okButton = findViewById(R.id.btn_ok);
            findViewById(R.id.fl_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            okButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // A required field with nothing selected shows "<title> cannot be empty" and
                    // keeps the screen open.
                    if (isRequired && selectedItems.isEmpty()) {
                        Toast.makeText(CrmDictsActivity.this, title + "不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        confirmSelection();
                    }
                }
            });
            updateOkButtonText();
        }
        ListView listView = findViewById(R.id.customer_select_listView);
        //全部选项
        ArrayList<DictItem> items = getIntent().getExtras().getParcelableArrayList("allItems");
        if (items != null) {
            allItems.addAll(items);
            for (DictItem item : allItems) {
                // Options with a blank name are relabelled "无" so every row has visible text.
                if (TextUtils.isEmpty(item.getName())) {
                    item.setName("无");
                }
            }
        }
        //选中的选项
        ArrayList<DictItem> selectedList = getIntent().getParcelableArrayListExtra("selected");
        if (selectedList != null) {
            selectedItems.addAll(selectedList);
            // Refreshes the button so a preselection appears in the count, e.g. two preselected
            // items read "确定(2)".
            updateOkButtonText();
        }
        // The adapter reads these same two lists, so later changes appear after
        // notifyDataSetChanged.
        adapter = new CrmDictAdapter(this, allItems, selectedItems);
        adapter.setSelectMode(singleMode);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DictItem item = allItems.get(position);
                if (singleMode) {
                    //单选
                    selectedItems.clear();
                    selectedItems.add(item);
                    adapter.notifyDataSetChanged();
                    confirmSelection();
                } else {
                    //多选
                    DictItem selectItem = adapter.isSelected(item);
                    if (selectItem != null) {
                        //如果选项已包含 则 删除
                        selectedItems.remove(selectItem);
                    } else {
                        //否则 添加
                        selectedItems.add(item);
                    }
                    adapter.notifyDataSetChanged();
                    updateOkButtonText();
                }
            }
        });
    }

    /**
     * The list instance and requestCode are posted together; a subscriber checks requestCode to
     * tell which picker answered.
     */
    private void confirmSelection() {
        EventBus.getDefault().post(new OnSelectDictEvent(selectedItems, requestCode));
        finish();
    }

    private void updateOkButtonText() {
        if (okButton != null) {
            okButton.setText("确定(" + selectedItems.size() + ")");
        }
    }

    /**
     * Packs the arguments under the keys that onCreate reads back; selected and allItems travel as
     * parcelable lists.
     */
    public static Intent getIntent(Context context, ArrayList<DictItem> selected, ArrayList<DictItem> allItems, boolean singleMode, String title, boolean isRequired, int requestCode) {
        Intent intent = new Intent(context, CrmDictsActivity.class);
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
}
