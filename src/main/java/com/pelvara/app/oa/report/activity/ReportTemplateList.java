/*
 * Shows report templates in sections and returns the tapped one to the caller as an activity
 * result. Two requests fill three lists: the first splits templates into usable and stopped by
 * isUsable, and the second replaces the deleted list. Each response calls refreshList, which
 * rebuilds every section from the current lists, so the two responses may arrive in either order.
 * A check box in the first section's header toggles showDeleted, which adds or drops the deleted
 * section, and the template whose id matches selectedId gets a check mark.
 */
package com.pelvara.app.oa.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.app.oa.report.adapter.PinnedAdapter;
import com.pelvara.app.oa.report.templates.model.Template;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 汇报模板选择列表
 */
public class ReportTemplateList extends BaseActivity {
    /**
     * Extra key used both for the current id passed in and for the id returned.
     */
    public static final String SELECTED_ID = ".selected.id";
    /**
     * Extra key for the returned template name.
     */
    public static final String SELECTED_NAME = ".selected.name";

    /**
     * Filled by the first request; a template goes here when isUsable is true and into
     * stoppedTemplates otherwise.
     */
    List<Template> usableTemplates = new ArrayList<>();
    List<Template> stoppedTemplates = new ArrayList<>();
    /**
     * Replaced as a whole by each successful response from the deleted-templates request.
     */
    List<Template> deletedTemplates = new ArrayList<>();

    /**
     * Toggled by the header check box; when true, refreshList appends the deleted section.
     */
    boolean showDeleted;
    /**
     * Compared with each template id through TextUtils.equals to decide which row shows the check
     * mark.
     */
    String selectedId;

    /**
     * Title of the first section. bindHeaderViewHolder compares header text with it to decide
     * which header shows the check box.
     */
    String reportLabel;

    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    MAdapter adapter;

    private void loadTemplates() {
        // The dialog is dismissed only in the first request's onFinish.
        showDialog();
        BaseRequest request = PelvaraRestClient.get("reports/templates");
        // Only the first request carries the admin parameter.
        request.param("admin", "true");
        ((GetRequest)request).execute(new WbgResponseCallback<WbgResponse<List<Template>>>() {
            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                showToast(R.string.get_template_failed);
            }

            @Override
            public void onFinish() {
                dismissDialog();
                super.onFinish();
            }

            @Override
            public void onSuccess(WbgResponse<List<Template>> data) {
                super.onSuccess(data);
                // A null data field leaves the lists and the screen unchanged.
                if (data.data != null) {
                    // Templates are appended; these two lists are not cleared first.
                    for (Template template : data.data) {
                        if (template.isUsable()) {
                            usableTemplates.add(template);
                        } else {
                            stoppedTemplates.add(template);
                        }
                    }
                    refreshList();
                }
            }
        });

        PelvaraRestClient.get("reports/templates/deleted").execute(new WbgResponseCallback<WbgResponse<List<Template>>>() {
            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                showToast(R.string.get_template_failed);
            }

            @Override
            public void onSuccess(WbgResponse<List<Template>> data) {
                super.onSuccess(data);
                if (data.data != null) {
                    // Cleared before refilling, so a repeated response does not duplicate rows.
                    deletedTemplates.clear();
                    deletedTemplates.addAll(data.data);
                    refreshList();
                }
            }
        });
    }

    private void setupRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, 1);
        dividerItemDecoration.setInset(Utils.dp2px(48.0F), 0, 0, 0);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        adapter = new MAdapter();
        mRecyclerView.setAdapter(adapter);

        // Loading starts only after the adapter exists, because each response calls refreshList on
        // it.
        loadTemplates();
    }

    /**
     * Section adapter with String headers and Template rows; getItemKind gives every row the same
     * kind.
     */
    private class MAdapter extends PinnedAdapter<String, Template, BaseViewHolder, PinViewHolder> {
        @Override
        public int getItemKind(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int layoutType) {
            View view = getLayoutInflater().inflate(R.layout.report_template_list_item, parent, false);
            return new BaseViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int layoutType) {
            View view = getLayoutInflater().inflate(R.layout.report_template_list_pin, parent, false);
            return new PinViewHolder(view);
        }

        @Override
        public void bindItemViewHolder(BaseViewHolder holder, int position, final Template template) {
            // A null template skips binding, so the holder keeps whatever it showed before.
            if (template == null) return;
            holder.setChecked(TextUtils.equals(selectedId, template.getId()));
            holder.setName(template.getName());
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The result is set before finish so the caller receives it.
                    returnSelection(template);
                    finish();
                }
            });
        }

        @Override
        public void bindHeaderViewHolder(PinViewHolder holder, int position, String data) {
            // Only a header whose text equals reportLabel shows the check box.
            holder.bind(data, reportLabel.equals(data));
        }
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        ImageView checkIcon;
        TextView nameText;

        public BaseViewHolder(View itemView) {
            super(itemView);
            checkIcon = itemView.findViewById(R.id.iv_check);
            nameText = itemView.findViewById(R.id.tv_name);
        }

        /**
         * The drawable is cleared explicitly because holders are recycled across rows.
         */
        public void setChecked(boolean checked) {
            if (checked) {
                checkIcon.setImageResource(R.drawable.ic_check_blue);
            } else {
                checkIcon.setImageDrawable(null);
            }
        }

        public void setName(String name) {
            nameText.setText(name);
        }
    }

    private class PinViewHolder extends RecyclerView.ViewHolder {
        TextView pinText;
        CheckBox checkBox;

        public PinViewHolder(View itemView) {
            super(itemView);
            pinText = itemView.findViewById(R.id.tv_pin);
            checkBox = itemView.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // bind calls setChecked(showDeleted), which can fire this listener on a
                    // recycled box; the equality check stops that call from rebuilding the list
                    // again.
                    if (showDeleted == isChecked) return;
                    showDeleted = isChecked;
                    refreshList();
                }
            });
        }

        public void bind(String pinKey, boolean isReport) {
            pinText.setText(pinKey);
            if (isReport) {
                // The report header is 44dp tall and holds the visible check box; other headers
                // are 30dp with the box invisible.
                itemView.getLayoutParams().height = Utils.dp2px(44.0F);
                checkBox.setChecked(showDeleted);
                checkBox.setVisibility(View.VISIBLE);
            } else {
                itemView.getLayoutParams().height = Utils.dp2px(30.0F);
                checkBox.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns RESULT_OK with the id and name under the public keys; leaving by back keeps the
     * default canceled result.
     */
    private void returnSelection(Template template) {
        Intent intent = new Intent();
        intent.putExtra(SELECTED_ID, template.getId());
        intent.putExtra(SELECTED_NAME, template.getName());
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Rebuilds all sections from scratch. The first section always appears, even when empty;
     * stopped appears only when it has entries; deleted appears whenever showDeleted is set, even
     * if empty.
     */
    private void refreshList() {
        adapter.clear();
        adapter.addSection(reportLabel, usableTemplates);
        if (!stoppedTemplates.isEmpty()) {
            adapter.addSection(getString(R.string.already_stopped), stoppedTemplates);
        }
        if (showDeleted) {
            adapter.addSection(getString(R.string.already_delete), deletedTemplates);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The caller receives the pick in onActivityResult under the given request code.
     */
    public static void runActivity(Activity context, String templateId, int code) {
        Intent intent = new Intent(context, ReportTemplateList.class);
        intent.putExtra(SELECTED_ID, templateId);
        context.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_template_list);
        ButterKnife.bind(this);
        selectedId = getIntent().getStringExtra(SELECTED_ID);

        // Set before setupRecyclerView, because refreshList and header binding both read it.
        reportLabel = getString(R.string.report_template);
        initToolbar();
        setTitle(R.string.report_template);
        setupRecyclerView();
    }
}
