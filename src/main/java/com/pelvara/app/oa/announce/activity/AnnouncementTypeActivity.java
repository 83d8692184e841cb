/*
 * Lets the user pick announcement types. In single mode one tap returns the type at once, and in
 * multi mode taps toggle types until the OK menu item returns them. Intent extras set the mode,
 * whether deleted types may be revealed, and which types start selected. loadTypes fetches every
 * type, splits them by status into normal and deleted lists, and bindAdapter rebuilds the adapter
 * sections from those lists. The checkbox in the pinned header flips showDeleted and triggers a
 * rebuild. selectedTypes is shared between the row click handlers and returnResult, and the result
 * goes back under INTENT_RESULT for REQUEST_CODE.
 */
package com.pelvara.app.oa.announce.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.model.AnnouncementTypeModel;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.app.oa.report.adapter.PinnedAdapter;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnnouncementTypeActivity extends BaseActivity {

    /**
     * singleCheck and chooseDeleted are set in initData, and both default to true when the extra
     * is missing.
     */
    private boolean singleCheck;
    private boolean chooseDeleted;
    private List<AnnouncementTypeModel> normalTypes = new ArrayList<>();
    private List<AnnouncementTypeModel> deletedTypes = new ArrayList<>();
    /**
     * Selection uses contains and remove, so a preselected model from the intent counts as
     * selected only if equals matches it with a loaded model.
     */
    private List<AnnouncementTypeModel> selectedTypes = new ArrayList<>();
    private boolean showDeleted;
    private RecyclerView recyclerView;
    private AnnouncementTypeAdapter adapter;
    /**
     * Besides the section title, this value marks the one header that shows the show-deleted
     * checkbox in bindHeaderViewHolder.
     */
    private String pinnedTitle;
    public static final int REQUEST_CODE = 2333;
    public static final String INTENT_RESULT = "result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_type);
        recyclerView = findViewById(R.id.recycler_view);
        initToolbar();
        setTitle(R.string.announcement_type);
        pinnedTitle = getString(R.string.announcement_type);
        // initData runs first, so the mode flags and preselection are set before initView starts
        // the load and binds rows.
        initData();
        initView();
    }

    private void loadTypes() {
        GetRequest request = PelvaraRestClient.get("announcementType/allList").tag(this);
        request.execute(new WbgResponseCallback<WbgResponse<WbgListModel<AnnouncementTypeModel>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<AnnouncementTypeModel>> response) {
                super.onSuccess(response);
                // A status of "0" means success. Types with status "0" go to the normal list and
                // "1" to the deleted list, and any other status is dropped.
                if ("0".equals(response.status) && response.data != null) {
                    for (AnnouncementTypeModel model : response.data.items) {
                        if ("0".equals(model.getStatus())) {
                            normalTypes.add(model);
                        } else if ("1".equals(model.getStatus())) {
                            deletedTypes.add(model);
                        }
                    }
                    bindAdapter();
                } else {
                    // On a failed status the lists stay empty and only a toast appears.
                    App.showToast("获取公告类型失败");
                }
            }

            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                App.showToast(message);
            }
        });
    }

    private void initData() {
        singleCheck = getIntent().getBooleanExtra("single_check", true);
        chooseDeleted = getIntent().getBooleanExtra("choose_deleted", true);
        Serializable passed = getIntent().getSerializableExtra("selected_data");
        // A missing extra leaves an empty selection. runActivity always sets this extra, though
        // possibly to an empty list.
        if (passed != null) {
            selectedTypes = (List<AnnouncementTypeModel>) passed;
        }
    }

    private void bindAdapter() {
        // The adapter is rebuilt from scratch on every call, so toggling showDeleted never
        // duplicates sections.
        adapter.clear();
        // Without chooseDeleted, no header titled pinnedTitle is added. The checkbox therefore
        // never appears, showDeleted stays false, and deleted types are never listed.
        if (chooseDeleted) {
            adapter.addSection(pinnedTitle, normalTypes);
        } else {
            adapter.addItems(normalTypes);
        }
        // The deleted section appears only when it is toggled on and has at least one entry.
        if (showDeleted && !deletedTypes.isEmpty()) {
            adapter.addSection(getString(R.string.already_delete), deletedTypes);
        }
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, 1);
        divider.setMargin(Utils.dp2px(48.0f), 0, 0, 0);
        recyclerView.addItemDecoration(divider);
        adapter = new AnnouncementTypeAdapter();
        recyclerView.setAdapter(adapter);
        loadTypes();
    }

    /**
     * The varargs are the preselected types, and calling with none passes an empty list.
     */
    public static void runActivity(Activity activity, boolean singleCheck, boolean chooseDeleted, AnnouncementTypeModel... data) {
        Intent intent = new Intent(activity, AnnouncementTypeActivity.class);
        intent.putExtra("single_check", singleCheck);
        intent.putExtra("choose_deleted", chooseDeleted);
        // The types are copied into a java.util.ArrayList, which is Serializable, so they fit in
        // the intent extra.
        intent.putExtra("selected_data", new ArrayList<>(Arrays.asList(data)));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private class AnnouncementTypeAdapter extends PinnedAdapter<String, AnnouncementTypeModel, AnnouncementTypeActivity.NormalViewHolder, AnnouncementTypeActivity.DivideViewHolder> {

        @Override
        public int getItemKind(int position) {
            // A single kind is returned, so every row uses the same item layout.
            return 0;
        }

        @Override
        public AnnouncementTypeActivity.NormalViewHolder createItemViewHolder(ViewGroup parent, int ItemViewkind) {
            View itemView = getLayoutInflater().inflate(R.layout.report_template_list_item, parent, false);
            return new AnnouncementTypeActivity.NormalViewHolder(itemView);
        }

        @Override
        public AnnouncementTypeActivity.DivideViewHolder createHeaderViewHolder(ViewGroup parent, int PinViewkind) {
            View itemView = getLayoutInflater().inflate(R.layout.report_template_list_pin, parent, false);
            return new AnnouncementTypeActivity.DivideViewHolder(itemView);
        }

        @Override
        public void bindItemViewHolder(final AnnouncementTypeActivity.NormalViewHolder holder, int itemIndex, final AnnouncementTypeModel model) {
            if (model == null) {
                return;
            }
            // The check mark is set again on every bind, so a recycled row shows the selection of
            // its current model.
            holder.setChecked(selectedTypes.contains(model));
            holder.setName(model.getAnnTypeName());
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Single mode replaces the selection with this type, or keeps it if already
                    // chosen, and returns at once.
                    if (singleCheck) {
                        if (!selectedTypes.contains(model)) {
                            selectedTypes.clear();
                            selectedTypes.add(model);
                        }
                        returnResult();
                    } else {
                        // Multi mode toggles membership and updates only this row's icon, with no
                        // rebind.
                        if (selectedTypes.contains(model)) {
                            holder.setChecked(false);
                            selectedTypes.remove(model);
                        } else {
                            holder.setChecked(true);
                            selectedTypes.add(model);
                        }
                    }
                }
            });
        }

        @Override
        public void bindHeaderViewHolder(AnnouncementTypeActivity.DivideViewHolder holder, int sectionIndex, String sectionName) {
            holder.bind(sectionName, pinnedTitle.equals(sectionName));
        }

    }

    private class NormalViewHolder extends RecyclerView.ViewHolder {

        ImageView checkIcon;
        TextView nameText;

        NormalViewHolder(View itemView) {
            super(itemView);
            checkIcon = itemView.findViewById(R.id.iv_check);
            nameText = itemView.findViewById(R.id.tv_name);
        }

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

    private class DivideViewHolder extends RecyclerView.ViewHolder {

        TextView pinText;
        CheckBox deleteCheckBox;

        DivideViewHolder(View itemView) {
            super(itemView);
            pinText = itemView.findViewById(R.id.tv_pin);
            deleteCheckBox = itemView.findViewById(R.id.checkbox);
            deleteCheckBox.setText(R.string.show_deleted_type);
            deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showDeleted = isChecked;
                    bindAdapter();
                }
            });
        }

        public void bind(String sectionName, boolean isPinned) {
            pinText.setText(sectionName);
            if (isPinned) {
                // The height is changed on the existing layout params. The pinned header is 44dp
                // with the checkbox, while other headers are 30dp with the checkbox INVISIBLE,
                // which still keeps its space.
                itemView.getLayoutParams().height = Utils.dp2px(44.0f);
                deleteCheckBox.setVisibility(View.VISIBLE);
            } else {
                itemView.getLayoutParams().height = Utils.dp2px(30.0f);
                deleteCheckBox.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * In single mode this runs only from a row tap, because the OK item stays hidden. That tap has
     * just ensured selectedTypes has an element for get(0).
     */
    private void returnResult() {
        Intent intent = new Intent();
        if (singleCheck) {
            intent.putExtra(INTENT_RESULT, selectedTypes.get(0));
        } else {
            // Multi mode returns the whole list, which may be empty.
            intent.putExtra(INTENT_RESULT, (Serializable) selectedTypes);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_announcement, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The OK item is made visible only in multi-select mode.
        if (!singleCheck) {
            menu.findItem(R.id.ok).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            returnResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
