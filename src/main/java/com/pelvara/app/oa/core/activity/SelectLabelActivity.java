/*
 * Screen that lists labels in one of two modes chosen at launch: preview, which shows only the
 * labels passed in, and select, which loads the full label list from the server, pre-checks the
 * passed labels and lets the user toggle them. runActivity hands the initial labels and an
 * optional SelectCallBack to onCreate through App's parameter store, and a non-null callback
 * switches on select mode. On confirm, the checked labels go straight to the callback, or, when
 * the callback carries a url, are first sent in a PUT and delivered only after it succeeds. Check
 * state lives on the LabelModel objects themselves, and the view holders flip it.
 */
package com.pelvara.app.oa.core.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.EUtil;
import com.pelvara.app.oa.core.elements.models.LabelListResponse;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectLabelActivity extends BaseActivity {

    private RecyclerView.Adapter adapter;
    /**
     * Rows shown by the adapter; mergeLabels can replace this list with the server's, so code must
     * read the field each time and not keep a reference to it.
     */
    private List<LabelModel> items;
    /**
     * A copy of the list given at launch; the LabelModel objects in it are shared with the caller.
     */
    private List<LabelModel> selectedLabels;
    private boolean selectMode = false;
    private EmptyView emptyView;

    private SelectCallBack callBack;

    public static void runActivity(Context context, List<LabelModel> selectedLabels, SelectCallBack callBack) {
        Intent intent = new Intent(context, SelectLabelActivity.class);
        // Pushed in this order, and onCreate pops them in the same order; changing only one side
        // makes the casts there get the wrong values.
        App.pushParam(SelectLabelActivity.class, selectedLabels);
        App.pushParam(SelectLabelActivity.class, callBack);
        context.startActivity(intent);
    }

    public SelectLabelActivity() {
        items = new ArrayList<>();
        selectedLabels = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_label);
        // Read before initToolbar and initViews, because selectMode decides the menu and the
        // divider inset.
        List<LabelModel> selected = (List<LabelModel>) App.popParam(SelectLabelActivity.class);
        if (selected != null) {
            selectedLabels.addAll(selected);
        }
        callBack = (SelectCallBack) App.popParam(SelectLabelActivity.class);
        // Select mode depends only on a callback being passed, not on the labels.
        if (callBack != null) {
            selectMode = true;
        }
        initToolbar();
        initViews();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The confirm item is added only in select mode; onPrepareOptionsMenu treats item 0 as
        // this item.
        if (selectMode) {
            menu.add("\u786e\u5b9a");
            menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.size() > 0) {
            // Hidden while the empty view shows; showEmpty calls invalidateOptionsMenu so that
            // this runs again.
            menu.getItem(0).setVisible(!emptyView.isShowing());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes the screen. With a url the screen stays open while the PUT
        // runs. Its success handler then fires the callback and closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Without a callback (preview mode) any non-home item just closes the screen. With a null
        // or empty url, the checked labels go to the callback at once and the screen closes.
        if (callBack != null) {
            if (!TextUtils.isEmpty(callBack.url)) {
                submitTags();
                return true;
            } else {
                callBack.onLabelsSelected(getCheckedLabels());
            }
        }
        finish();
        return true;
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty_view);
        emptyView.setImage(R.drawable.empty_label);
        emptyView.setTitle(R.string.label_no_alternative_label);
        emptyView.setMessage(R.string.label_ask_admin_to_add);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<MViewHolder>() {
            LayoutInflater inflater = getLayoutInflater();

            @Override
            public void onBindViewHolder(MViewHolder holder, int position) {
                logDebug("onBind " + position);
                holder.bind(items.get(position), selectMode);
            }

            @Override
            public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                logDebug("onCreate " + viewType);
                View view = inflater.inflate(R.layout.layout_label_list_tem, parent, false);
                return new MViewHolder(view);
            }

            @Override
            public int getItemCount() {
                logDebug("count = " + items.size());
                return items.size();
            }
        };
        recyclerView.setAdapter(adapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        // Divider inset of 44dp in select mode and 16dp in preview.
        int padding = Utils.dp2px(selectMode ? 44.0F : 16.0F);
        dividerItemDecoration.setPadding(padding, 0, 0, 0);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void showEmpty(boolean empty) {
        emptyView.show(empty);
        invalidateOptionsMenu();
    }

    private void initData() {
        // 预览模式
        if (!selectMode) {
            // Preview shows the passed labels as given, with no request and no empty view.
            items.addAll(selectedLabels);
            adapter.notifyDataSetChanged();
            return;
        }
        // 选择模式
        showDialog();
        // GET on the relative path "tag"; onFinish closes the dialog opened just above.
        PelvaraRestClient.get("tag").execute(new WbgResponseCallback<WbgResponse<LabelListResponse>>() {
            @Override
            public void onSuccess(WbgResponse<LabelListResponse> response) {
                super.onSuccess(response);
                if (response.data != null) {
                    mergeLabels(response.data.items);
                }
                // When data is null, mergeLabels is skipped, so items stays empty and the empty
                // view shows even if labels were passed in.
                showEmpty(items.isEmpty());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errCode, String errMsg) {
                super.onError(errCode, errMsg);
                showToast(errMsg);
                // An error shows the empty view, which through showEmpty also hides the confirm
                // item.
                showEmpty(true);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    //合并标签库和已选的标签
    private void mergeLabels(List<LabelModel> labels) {
        // A null server list keeps the current items.
        if (labels != null) {
            this.items = labels;
        }
        if (selectedLabels == null)
            return;
        // indexOf relies on LabelModel.equals: a match is checked on the server's object and a
        // miss is appended, so a passed label the server lacks still shows. For example, server A,
        // B with selected B, C gives A, B checked, then C appended.
        for (LabelModel label : selectedLabels) {
            int index = items.indexOf(label);
            if (index == -1)
                items.add(label);
            else
                items.get(index).setChecked(true);
        }
    }

    private void submitTags() {
        JSONObject params = new JSONObject();
        // The checked labels are joined by EUtil.join with "#" under the "tags" key; an empty
        // selection is still sent.
        JsonHelp.put(params, "tags", EUtil.join(getCheckedLabels(), "#"));
        BaseBodyRequest request = PelvaraRestClient.put(callBack.url);
        request.body(params.toString());
        ((PutRequest) request).execute(new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onSuccess(WbgResponse response) {
                // The callback runs only after the server accepts; on error the screen stays open
                // so the user can confirm again.
                super.onSuccess(response);
                showToast("\u4fee\u6539\u6210\u529f");
                callBack.onLabelsSelected(getCheckedLabels());
                finish();
            }

            @Override
            public void onError(String errCode, String errMsg) {
                super.onError(errCode, errMsg);
                showToast("\u4fee\u6539\u5931\u8d25: " + errMsg);
            }
        });
    }

    /**
     * Built fresh on each call from the current items, in list order.
     */
    private List<LabelModel> getCheckedLabels() {
        List<LabelModel> checkedLabels = new ArrayList<>();
        for (LabelModel label : items) {
            if (label.isChecked()) {
                checkedLabels.add(label);
            }
        }
        return checkedLabels;
    }

    private void logDebug(String msg) {
        PelvaraLog.debug("===>", msg);
    }

    class MViewHolder extends RecyclerView.ViewHolder {
        View container;
        LabelModel label;
        TextView labelText;
        ImageView checkIcon;

        public MViewHolder(View itemView) {
            super(itemView);
            this.container = itemView;
            labelText = itemView.findViewById(R.id.label_text);
            checkIcon = itemView.findViewById(R.id.label_checked);
            labelText.setCompoundDrawablePadding(Utils.dp2px(6.0F));
        }

        /**
         * Writes the state to the model first so getCheckedLabels sees it, then swaps the icon.
         */
        public void updateChecked(boolean nexChecked) {
            label.setChecked(nexChecked);
            if (nexChecked) {
                checkIcon.setImageResource(R.drawable.contacts_icon_select_pressed);
            } else {
                checkIcon.setImageResource(R.drawable.contacts_icon_select_normal);
            }
        }

        /**
         * Holders are recycled, so bind resets the label and, in select mode, replaces the click
         * listener; in preview the icon is hidden and no listener is set.
         */
        public void bind(LabelModel label, boolean selectMode) {
            this.label = label;
            setLabelColor(label.getColorInt());
            setLabelName(label.getName());
            if (selectMode) {
                checkIcon.setVisibility(View.VISIBLE);
                updateChecked(label.isChecked());
                container.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Reads the holder's current label field, not the bind parameter, so a
                        // recycled holder toggles the row it now shows.
                        boolean nextCheck = !MViewHolder.this.label.isChecked();
                        updateChecked(nextCheck);
                    }
                });
            } else {
                checkIcon.setVisibility(View.GONE);
            }
        }

        public void setLabelColor(@ColorInt int color) {
            // Shows a coloured dot as the text's left compound drawable.
            Drawable drawable = Utils.createColorDotDrawable(8, color);
            labelText.setCompoundDrawables(drawable, null, null, null);
        }

        public void setLabelName(String name) {
            labelText.setText(name);
        }
    }

    /**
     * Callers subclass this and may call setUrl before runActivity; with a url set, the selection
     * is saved by PUT before onLabelsSelected runs.
     */
    public static abstract class SelectCallBack{
        String url;

        public void setUrl(String url) {
            this.url = url;
        }

        public abstract void onLabelsSelected(List<LabelModel> labels);
    }
}
