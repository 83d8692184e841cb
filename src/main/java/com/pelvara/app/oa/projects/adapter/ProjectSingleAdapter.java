/*
 * Shows a list of MutiSelectModel rows and lets the user pick either one row or several. The mode,
 * the selection and the rows are set through setSingleSelectData or setMultiSelectData, and every
 * row is rebound from that shared state whenever notifyDataSetChanged runs. In multi-select a tap
 * toggles the row's id in selectIds and the screen stays open. In single-select a tap stores
 * selectedId and hands the pick back through finishWithResult. That result goes out as an EventBus
 * event if enableEventMode was called, and always as an activity result when an activity is held.
 */
package com.pelvara.app.oa.projects.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProjectSingleAdapter extends RecyclerView.Adapter<ProjectSingleAdapter.ViewHolder> {
    private boolean multiSelect;//多选模式
    /**
     * Id of the single chosen row, compared null-safely, so a null id matches when nothing is
     * chosen.
     */
    private String selectedId;
    /**
     * Set only by enableEventMode; when true, a single pick is also posted on the default
     * EventBus, tagged with eventTag.
     */
    private boolean eventEnabled;
    private String eventTag;

    /**
     * Looks up each row's views once, when the holder is created, so binding does not search the
     * layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView descView;
        ImageView selectImage;
        View divider;
        View rootView;
        View rightLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            selectImage = itemView.findViewById(R.id.img_select);
            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_desc);
            divider = itemView.findViewById(R.id.divider);
            rootView = itemView.findViewById(R.id.rootView);
            rightLayout = itemView.findViewById(R.id.right_layout);
        }
    }

    private boolean isMultiSelected(String id) {
        return selectIds.contains(id);
    }

    private boolean isSingleSelected(String id) {
        return TextUtils.equals(selectedId, id);
    }

    private boolean hideDesc;// 隐藏描述
    private List<MutiSelectModel> models = new ArrayList<>();
    /**
     * setMultiSelectData replaces this list rather than copying into it, so it becomes the
     * caller's list and toggleSelection edits that same list.
     */
    private List<String> selectIds = new ArrayList<>();
    private OnRightArrowClickListener arrowClickListener;
    private BaseActivity activity;

    public interface OnRightArrowClickListener {
        void onRightArrowClick(MutiSelectModel model);
    }

    public ProjectSingleAdapter(BaseActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (models == null) return;
        holder.titleView.setText(models.get(position).getTitle());
        if (multiSelect) {
            // INVISIBLE rather than GONE keeps the check mark's space in the row whether or not it
            // shows.
            holder.selectImage.setVisibility(isMultiSelected(models.get(position).getId()) ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.selectImage.setVisibility(isSingleSelected(models.get(position).getId()) ? View.VISIBLE : View.INVISIBLE);
        }
        // The description shows only when it is non-empty and hideDesc is false; otherwise the
        // view is removed from the layout.
        if (!TextUtils.isEmpty(models.get(position).getDesc()) && !hideDesc) {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(models.get(position).getDesc());
        } else {
            holder.descView.setVisibility(View.GONE);
        }

        //最后一个item不显示分割线
        holder.divider.setVisibility(position == models.size() - 1 ? View.GONE : View.VISIBLE);

        //点击右侧箭头的监听
        if (arrowClickListener != null && !multiSelect) {
            // The arrow area appears only in single-select mode and only once a listener is set;
            // in any other case it is hidden.
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.rightLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Uses the position captured when this row was bound.
                    arrowClickListener.onRightArrowClick(models.get(position));
                }
            });
        } else {
            holder.rightLayout.setVisibility(View.GONE);
        }

        holder.rootView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (multiSelect) {
                    // Multi-select only toggles the id and redraws every row, so the check marks
                    // update and the activity stays open.
                    toggleSelection(models.get(position).getId());
                    notifyDataSetChanged();
                } else {
                    // Single-select stores the pick first, because finishWithResult reads
                    // selectedId, then redraws so the check mark moves.
                    selectedId = models.get(position).getId();
                    notifyDataSetChanged();
                    finishWithResult(models.get(position));
                }
            }
        });
    }

    /**
     * Adds the id if it is absent and removes it if present; with [a, b], toggling b gives [a] and
     * toggling c gives [a, b, c].
     */
    public void toggleSelection(String id) {
        if (selectIds.contains(id)) {
            selectIds.remove(id);
        } else {
            selectIds.add(id);
        }
    }

    public List<MutiSelectModel> getModels() {
        return models;
    }

    /**
     * Returns the live list, so callers see the current picks.
     */
    public List<String> getSelectIds() {
        return selectIds;
    }

    /**
     * Event mode posts the id and title and closes the activity; the activity-result branch below
     * runs as well whenever an activity is held.
     */
    private void finishWithResult(MutiSelectModel model) {
        if (eventEnabled) {
            OnSimpleIdNameEvent event = new OnSimpleIdNameEvent(eventTag,
                    selectedId, model.getTitle());
            // Task picks carry their creator and predicted workload; other picks leave them null.
            event.createdByIdInfo = model.createdByIdInfo;
            event.predictWorkload = model.predictWorkload;
            EventBus.getDefault().post(event);
            activity.finish();
        }
        // Puts the picked id, title and description, plus the whole row list, under fixed keys and
        // returns them with RESULT_OK.
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra("single_select_id_key", selectedId);
            intent.putExtra("single_select_title_key", model.getTitle());
            intent.putExtra("single_select_desc_key", model.getDesc());
            // The cast holds because models is created as an ArrayList and is never reassigned.
            intent.putExtra("mutirolelist", (Serializable) models);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Must be called before a row is tapped for that pick to be posted as an event; tag becomes
     * the event's tag.
     */
    public void enableEventMode(String tag) {
        eventEnabled = true;
        eventTag = tag;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_single_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (models == null) return 0;
        return models.size();
    }

    /**
     * With clear false the rows are appended, so 10 shown plus 5 loaded gives 15; a null result
     * leaves the rows as they are but still updates the selection and redraws.
     */
    public void setSingleSelectData(List<MutiSelectModel> result
            , boolean clear
            , String selectedId) {
        if (clear) models.clear();
        if (result != null) {
            models.addAll(result);
        }
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    /**
     * Sets the rows like setSingleSelectData, then replaces the selected ids, the mode and the
     * description flag in one step before a single redraw.
     */
    public void setMultiSelectData(List<MutiSelectModel> result, boolean clear, boolean multiSelect,
                                   List<String> selectIds, boolean hideDesc) {
        if (clear) models.clear();
        if (result != null) {
            models.addAll(result);
        }
        this.selectIds = selectIds;
        this.multiSelect = multiSelect;
        this.hideDesc = hideDesc;
        notifyDataSetChanged();
    }

    /**
     * 设置右侧箭头的点击监听
     */
    public void setArrowClickListener(OnRightArrowClickListener listener) {
        this.arrowClickListener = listener;
    }
}
