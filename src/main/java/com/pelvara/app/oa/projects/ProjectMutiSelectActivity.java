/*
 * Lets the user tick several MutiSelectModel items and returns the ticked ones to the caller as
 * the "muti_select_data_key" extra with RESULT_OK. The full list and the preselected list travel
 * through the App data map under "models" and "selectModels", while the title and permission flag
 * travel as intent extras. selectedModels holds all selection state: rows show as checked by id
 * lookup in it, the select-all checkbox is kept checked only while it covers every model, and the
 * submit button shows its size.
 */
package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public  class ProjectMutiSelectActivity extends BaseActivity {

    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.checkbox)
    CheckBox mCheckBox;
    @BindView(R.id.ok_btn)
    Button ok_btn;
    @BindView(R.id.tvPermission)
    TextView tvPermission;
    @BindView(R.id.bottom_bar)
    FrameLayout cardView;
    protected View emptyView;
    /**
     * True only after selectAll; it tells a user unchecking the box apart from the box being
     * unchecked because one item was deselected.
     */
    protected boolean allSelected = false;
    protected boolean fromPermission = false;
    protected List<MutiSelectModel> selectedModels = new ArrayList<>();
    protected List<MutiSelectModel> models = new ArrayList<>();
    protected MyAdapter adapter;


    /**
     * Shared by the bottom bar and the OK button, but only the OK button returns a result.
     */
    private OnSingleClickListener singleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view == ok_btn) {
                Intent intent = getIntent();
                // The ArrayList behind selectedModels is passed as the Serializable extra, on the
                // same intent that started this screen.
                intent.putExtra("muti_select_data_key", (Serializable) selectedModels);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    private void clearSelection() {
        selectedModels.clear();
        allSelected = false;
        adapter.notifyDataSetChanged();
        updateSubmitText();
    }

    /**
     * Copies every model into the selection, so the result holds all items.
     */
    private void selectAll() {
        selectedModels.clear();
        allSelected = true;
        selectedModels.addAll(models);
        ok_btn.setEnabled(true);
        adapter.notifyDataSetChanged();
        updateSubmitText();
    }

    /**
     * Same as startActivity except that no permission flag is sent, so onCreate reads false.
     */
    public static void startAction(Activity activity, String pageTitle, List<MutiSelectModel> models, List<MutiSelectModel> selectedModels, int requestCode) {
        Intent intent = new Intent(activity, ProjectMutiSelectActivity.class);
        App.putData("models", models);
        App.putData("selectModels", selectedModels);
        intent.putExtra("pageTitle", pageTitle);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivity(Activity activity, String pageTitle, List<MutiSelectModel> models, List<MutiSelectModel> selectedModels, int requestCode, boolean fromPermission) {
        Intent intent = new Intent(activity, ProjectMutiSelectActivity.class);
        App.putData("models", models);
        App.putData("selectModels", selectedModels);
        intent.putExtra("pageTitle", pageTitle);
        intent.putExtra("isFromPermission", fromPermission);
        activity.startActivityForResult(intent, requestCode);
    }

    protected void updateSubmitText() {
        // The button label is a formatted string with the selected count.
        ok_btn.setText(getString(R.string.choose_file_submit, selectedModels.size()));
    }

    protected int getModelCount() {
        return models.size();
    }

    /**
     * Matches by id rather than object identity; if several entries share the id, the last one is
     * removed and the others stay.
     */
    protected void removeSelected(MutiSelectModel model) {
        int position = -1;
        for (int index = 0; index < selectedModels.size(); index++) {
            MutiSelectModel item = selectedModels.get(index);
            if (TextUtils.equals(item.getId(), model.getId())) {
                position = index;
            }
        }
        if (position != -1) {
            selectedModels.remove(position);
        }
    }

    public void fillView() {
        emptyView.setVisibility(models.size()== 0 ? View.VISIBLE:View.GONE);
        updateSubmitText();
    }

    /**
     * TextUtils.equals tolerates null ids, and two null ids count as equal.
     */
    protected boolean isSelected(String id) {
        for (MutiSelectModel model : selectedModels) {
            if (TextUtils.equals(id, model.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_muti_select_layout);
        ButterKnife.bind(this);
        initToolbar();
        setTitle(getIntent().getStringExtra("pageTitle"));
        fromPermission = getIntent().getBooleanExtra("isFromPermission", false);
        tvPermission.setVisibility(fromPermission ? View.VISIBLE : View.GONE);
        cardView.setOnClickListener(singleClickListener);
        ok_btn.setOnClickListener(singleClickListener);

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    selectAll();
                } else {
                    // Clearing only when allSelected is set means the setChecked(false) from
                    // deselecting one row keeps the rest of the selection.
                    if (allSelected) {
                        clearSelection();
                    }
                }
            }
        });

        setEmptyView();

        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MutiSelectModel item = (MutiSelectModel) adapterView.getItemAtPosition(i);
                if (!isSelected(item.getId())) {
                    selectedModels.add(item);
                    // Selecting the last item checks the box, which fires selectAll to refresh the
                    // list and label, hence the early return; e.g. with 3 models and 2 selected,
                    // tapping the third gives 3 == 3.
                    if (selectedModels.size() == getModelCount()) {
                        mCheckBox.setChecked(true);
                        return;
                    }
                } else {
                    // Deselecting any item drops the all-selected state before unchecking the box,
                    // so the box listener does not clear everything.
                    removeSelected(item);
                    allSelected = false;
                    mCheckBox.setChecked(false);
                }
                updateSubmitText();
                adapter.notifyDataSetChanged();
            }
        });

        // Preselected items are loaded before setData so setData can check the box when they
        // already cover every model.
        List<MutiSelectModel> modelList = (List) App.getData("models");
        List<MutiSelectModel> selectedList = (List) App.getData("selectModels");
        if (selectedList != null) {
            selectedModels.addAll(selectedList);
        }

        if (modelList != null) {
            setData(modelList);
        }
        fillView();
    }

    public void setData(List<MutiSelectModel> list) {
        models.clear();
        models.addAll(list);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(models.size()==0 ? View.VISIBLE:View.GONE);
        // Checking the box fires selectAll, which replaces the preselection with the full model
        // list.
        if (selectedModels.size() != 0) {
            if (selectedModels.size() == getModelCount()) {
                mCheckBox.setChecked(true);
            }
        }
    }

    /**
     * Must run before setData and fillView, which both use emptyView.
     */
    protected void setEmptyView() {
        emptyView = findViewById(R.id.empty_view);
        ((ImageView) findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_project);
        ((TextView) findViewById(R.id.tv_empty_title)).setText("暂无数据");
        ((TextView) findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
    }


    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int index) {
            return models.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View contentView, ViewGroup root) {
            ViewHolder holder;

            if (contentView == null) {
                holder = new ViewHolder();
                contentView = LayoutInflater.from(ProjectMutiSelectActivity.this).inflate(R.layout.project_muti_select_item, root, false);
                holder.checkBox = contentView.findViewById(R.id.checkbox);
                holder.titleText = contentView.findViewById(R.id.item_txt);
                holder.avatarView = contentView.findViewById(R.id.mAvatarView);
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }
            // The row checkbox only displays state; disabling clicks and focus leaves taps to the
            // list's item click listener.
            holder.checkBox.setEnabled(false);
            holder.checkBox.setClickable(false);
            holder.checkBox.setLongClickable(false);
            holder.checkBox.setFocusable(false);
            holder.checkBox.setFocusableInTouchMode(false);

            holder.checkBox.setChecked(isSelected(models.get(index).getId()));
            holder.titleText.setText(models.get(index).getTitle());
            // The avatar is shown only when the model has a non-empty URL.
            if (!TextUtils.isEmpty(models.get(index).getUrl())) {
                holder.avatarView.setImageURI(models.get(index).getUrl());
                holder.avatarView.setVisibility(View.VISIBLE);
            } else {
                holder.avatarView.setVisibility(View.GONE);
            }
            return contentView;
        }
    }

    static class ViewHolder {
        CheckBox checkBox;
        TextView titleText;
        SimpleDraweeView avatarView;
    }
}
