/*
 * Shows a list of approval form categories, lets the user pick one, reports the pick on the
 * default EventBus as a CategoryEvent and then closes. The screen is started with
 * navApprovalCategoryListActivity, which passes the current selection and a search type. For type
 * 7 the list is seeded with two fixed entries and then extended from one server request. For type
 * 10 it is filled from the children of each classified group. Row 0 is always a synthetic "all"
 * entry with id "-1", so every other row maps to options at its position minus one.
 */
package com.pelvara.app.oa.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApprovalCategoryListActivity extends BaseActivity {
    public static final String INTENT_SEARCH_TYPE = "_last_search_type";
    public static final String INTENT_SELECT_DATA = "_last_Select_data";
    @BindView(R.id.list)
    RecyclerView listView;
    /**
     * Holds the category rows shown after the synthetic "all" row, in display order.
     */
    List<ApprovalOptionsModel> options = new ArrayList<>();
    ApprovalOptionsModel selectedOption; // 选择的 分类
    CategorySelectAdapter categoryAdapter;

    /**
     * Search type used when the intent carries no type extra. Only 7 and 10 load any categories.
     */
    int searchType = 7;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_approval_category_list_layout);
        ButterKnife.bind(this);
        initToolbar();
        initView();
        initData();
    }

    /**
     * Restores the previous selection, if the extra holds an ApprovalOptionsModel, before picking
     * a loading path by search type. Any other type makes no request, so the list shows only the
     * "all" row.
     */
    private void initData() {
        if (getIntent().hasExtra(INTENT_SELECT_DATA)) {
            Serializable data = getIntent().getSerializableExtra(INTENT_SELECT_DATA);
            if (data instanceof ApprovalOptionsModel) {
                selectedOption = (ApprovalOptionsModel) data;
            }
        }

        if(getIntent().hasExtra(INTENT_SEARCH_TYPE)) {
            searchType = getIntent().getIntExtra(INTENT_SEARCH_TYPE, 7);
        }

        if(searchType == 7) {
            showDialog();
            if(options != null) {
                // The two fixed entries are added before the request starts, so server results
                // always appear after them.
                options.add(ApprovalOptionsModel.buildApprovalOptionModel("报销", "reimburse"));
                options.add(ApprovalOptionsModel.buildApprovalOptionModel("请假", "vacate"));
            }
            // The response is parsed as one model whose children are appended. dismissDialog is
            // called only inside this callback.
            PelvaraRestClient.getWithSuccess(this, "options/general?depth=1", null, new PelvaraRestClient.SuccessCallBack() {
                @Override
                public void onSuccessObject(String response, JSONObject json) {
                    dismissDialog();
                    ApprovalOptionsModel model = Convert.fromJson(json.toString(), ApprovalOptionsModel.class);
                    if (model != null && model.getChildren() != null) {
                        options.addAll(model.getChildren());
                        if (options != null) {
                            categoryAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }else if(searchType == 10) {
            showDialog();
            // The dialog is dismissed on any result. A null response leaves the list unchanged.
            PelvaraRestClient.getResult(this, "bpm/options/general/withClassification", null, new PelvaraRestClient.IHttpResult() {
                @Override
                public void onResult(final String tag, final JSONObject response, final JSONArray responseArr, final String stack) {
                    dismissDialog();
                    if (response != null) {
                        JSONArray itemArr = JsonHelp.getJSONArray(response, "items");
                        // Flattens each group's children into one list and skips groups without a
                        // children array. For example, items [{children:[a,b]}, {},
                        // {children:[c]}] appends a, b, c.
                        for (int i = 0; itemArr != null && i < itemArr.length(); i++) {
                            JSONArray children = JsonHelp.getJSONArray(JsonHelp.getJSONObject(itemArr, "" + i), "children");
                            if (children == null) {
                                continue;
                            }

                            for(int j=0; j<children.length(); j++) {
                                ApprovalOptionsModel model = Convert.fromJson(JsonHelp.getJSONObject(children, "" + j).toString(), ApprovalOptionsModel.class);
                                options.add(model);
                            }
                        }

                        if (options != null) {
                            categoryAdapter.notifyDataSetChanged();
                        }
                    }

                }
            });
        }

    }

    private void initView() {
        setTitle("选择表单");
        listView.setLayoutManager(new LinearLayoutManager(this));
        categoryAdapter = new CategorySelectAdapter();
        listView.setAdapter(categoryAdapter);
    }


    class CategorySelectAdapter extends RecyclerView.Adapter<CategorySelectViewHolder> {
        @Override
        public CategorySelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategorySelectViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_approval_category_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final CategorySelectViewHolder holder, int position) {
            if (position == 0) {
                // 全部
                holder.name.setText("全部");
                // "All" counts as checked only when the saved selection carries the id "-1" set by
                // the click handler below.
                if (selectedOption != null && "-1".equals(selectedOption.getId())) {
                    holder.check.setChecked(true);
                } else {
                    holder.check.setChecked(false);
                }
            } else {
                ApprovalOptionsModel optionsModel = options.get(position - 1);
                if (optionsModel != null) {
                    holder.name.setText(optionsModel.getName());
                    // Matching uses the model's equals against the saved selection, so a selection
                    // passed in through the intent can still show as checked.
                    if (optionsModel.equals(selectedOption)) {
                        holder.check.setChecked(true);
                    } else {
                        holder.check.setChecked(false);
                    }
                }
            }

            // The listener is set again on every bind. It reads the holder's position at click
            // time rather than the bound position.
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (!holder.check.isChecked()) {
                        if (holder.getAdapterPosition() == 0) {
                            // 全部
                            selectedOption = new ApprovalOptionsModel();
                            selectedOption.setId("-1");
                            selectedOption.setName("全部");
                        } else {
                            selectedOption = options.get(holder.getAdapterPosition() - 1);
                        }

                        holder.check.setChecked(true);
                        // Refreshing the whole list unchecks the row that was selected before.
                        categoryAdapter.notifyDataSetChanged();
                    } else {
                        holder.check.setChecked(false);
                        // Tapping the already checked row clears the selection, so the posted
                        // event carries a null option.
                        selectedOption = null;
                    }
                    // An event is posted in both cases and the screen closes right after, so each
                    // tap ends the picker.
                    EventBus.getDefault().post(CategoryEvent.of(selectedOption));
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // One extra row for the synthetic "all" entry.
            return options.size() + 1;
        }

    }

    class CategorySelectViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.name)
        public TextView name;
        @BindView(R.id.check)
        public CheckBox check;

        public CategorySelectViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The selection may be null. The type decides which loading path initData takes.
     */
    public static void navApprovalCategoryListActivity(Context context, ApprovalOptionsModel selectedOption, int type) {
        Intent intent = new Intent(context, ApprovalCategoryListActivity.class);
        intent.putExtra(INTENT_SELECT_DATA, selectedOption);
        intent.putExtra(INTENT_SEARCH_TYPE, type);
        context.startActivity(intent);
    }

    /**
     * Carries the picked category. A null option means the user cleared the selection, and an id
     * of "-1" means "all".
     */
    static class CategoryEvent {
        public ApprovalOptionsModel option;

        public static CategoryEvent of(ApprovalOptionsModel oM) {
            CategoryEvent event = new CategoryEvent();
            event.option = oM;
            return event;
        }
    }
}
