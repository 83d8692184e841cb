/*
 * A RecyclerView adapter listing WorkTaskTimeEntity days in one of two modes fixed at
 * construction. viewType 1 inflates a summary layout that shows normal hours, overtime and content
 * as read-only text; any other value inflates an editable layout whose fields write back into the
 * entities. Tapping a title toggles the row's add-contact area and swaps the title's end drawable.
 * Edits to normal or overtime hours are rounded to two decimals, stored and announced on the
 * EventBus as OnTimeEvent type 1 or 2, while content edits are only stored. getEntities exposes
 * the live list so callers can read what was typed.
 */
package com.pelvara.app.oa.workreport.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.workreport.Model.report.WorkTaskTimeEntity;
import com.pelvara.app.oa.workreport.event.OnTimeEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.text.EditInputFilter;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SelectDayAdapter extends RecyclerView.Adapter {

    private BaseActivity activity;
    /**
     * Set only by the constructor. getLayoutId reads this field, so the viewType argument passed
     * to onCreateViewHolder has no effect.
     */
    private int viewType = 0;
    private List<WorkTaskTimeEntity> entities = new ArrayList<>();

    public SelectDayAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public SelectDayAdapter(BaseActivity activity, int viewType) {
        this.activity = activity;
        this.viewType = viewType;
    }

    /**
     * With isRefresh true the list is replaced; with false the new items are appended. A null list
     * only triggers the redraw.
     */
    public void updateData(List<WorkTaskTimeEntity> list, boolean isRefresh) {
        if (isRefresh) {
            entities.clear();
        }
        if (list != null)
            entities.addAll(list);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder) createItemViewHolder(parent, viewType);
    }

    /**
     * Returns the adapter's own list, not a copy, so it holds the values the text watchers have
     * written.
     */
    public List<WorkTaskTimeEntity> getEntities() {
        return entities;
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new ViewHolder(view);
    }

    private int getLayoutId() {
        return viewType == 1 ? R.layout.item_summary_select_day_layout : R.layout.item_select_day_layout;
    }

    /**
     * The title listener is reinstalled on every bind and captures this holder. Each tap flips the
     * add-contact area's current visibility and picks the matching drawable.
     */
    public void bindItem(final ViewHolder holder, final int position) {
        if (entities != null) {
            holder.titleView.setText(entities.get(position).getTitle());
            holder.titleView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (holder.addContactView.getVisibility() == View.VISIBLE) {
                        holder.addContactView.setVisibility(View.GONE);
                        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drawable_check_box_unchecked, 0);
                    } else {
                        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_6_radius_shape, 0);
                        holder.addContactView.setVisibility(View.VISIBLE);
                    }
                }
            });
            if (viewType == 1) {
                bindSummaryItem(holder, position);
                return;
            }
            bindEditableItem(holder, position);
        }
    }

    /**
     * Every row except position 0 is collapsed on each bind, so a recycled view does not carry
     * over an expanded state; the first row is not reset here.
     */
    private void bindSummaryItem(ViewHolder holder, final int position) {
        if (position != 0) {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drawable_check_box_unchecked, 0);
            holder.addContactView.setVisibility(View.GONE);
        }
        holder.normalView.setText(StringUtils.keepTwoDecimalPlaces(entities.get(position).getNormal()));
        holder.overTimeView.setText(StringUtils.keepTwoDecimalPlaces(entities.get(position).getOverTime()));
        String content = entities.get(position).getWorkContent();
        // Empty or null content is shown as a fixed placeholder instead of a blank line.
        holder.contentView.setText(TextUtils.isEmpty(content) ? "无" : content);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.normalContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Watchers from an earlier bind are removed before setText. Otherwise filling in this row's
     * values would fire watchers that still point at the old position and overwrite that entity.
     */
    private void bindEditableItem(final ViewHolder holder, final int position) {
        holder.normalInput.removeTextChangedListener(holder.normalWatcher);
        holder.overTimeInput.removeTextChangedListener(holder.overTimeWatcher);
        holder.contentInput.removeTextChangedListener(holder.contentWatcher);
        holder.titleView.setText(entities.get(position).getTitle());
        holder.normalInput.setText(entities.get(position).getNormal());
        holder.overTimeInput.setText(entities.get(position).getOverTime());
        holder.contentInput.setText(entities.get(position).getWorkContent());
        // New watchers are added only after the fields are filled, so filling them posts no events
        // and writes nothing back. Each watcher captures this position.
        holder.normalWatcher = createTextWatcher(position, 1);
        holder.normalInput.addTextChangedListener(holder.normalWatcher);
        // One EditInputFilter instance is shared by both hour fields; the content field gets no
        // filter.
        InputFilter[] filter = new InputFilter[1];
        filter[0] = new EditInputFilter();
        holder.normalInput.setFilters(filter);
        holder.overTimeInput.setFilters(filter);
        holder.overTimeWatcher = createTextWatcher(position, 2);
        holder.overTimeInput.addTextChangedListener(holder.overTimeWatcher);
        holder.contentWatcher = createTextWatcher(position, 3);
        holder.contentInput.addTextChangedListener(holder.contentWatcher);
    }

    @NonNull
    private TextWatcher createTextWatcher(final int position, final int type) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (type == 1) {
                    // Only the entity gets the rounded value; the EditText keeps exactly what the
                    // user typed.
                    entities.get(position).setNormal(formatDecimal(editable.toString()));
                    EventBus.getDefault().post(new OnTimeEvent(type));
                } else if (type == 2) {
                    entities.get(position).setOverTime(formatDecimal(editable.toString()));
                    EventBus.getDefault().post(new OnTimeEvent(type));
                } else if (type == 3) {
                    entities.get(position).setWorkContent(editable.toString());
                }
            }
        };
    }

    /**
     * Rounds only when more than one digit follows the first dot. Example: "3.456" has tail "456",
     * is parsed and formatted with "#0.00" to "3.46". "3.5" (tail length 1), "12" (no dot) and an
     * empty string are returned unchanged.
     */
    private String formatDecimal(String value) {
        if (!TextUtils.isEmpty(value))
            if (value.contains(".")) {
                int index = value.indexOf(".");
                String tail = value.substring(index + 1);
                if (tail.length() > 1) { //保留小数点后两位
                    DecimalFormat df = new DecimalFormat("#0.00");
                    return df.format(Double.parseDouble(value));
                }
            }
        return value;
    }

    @Override
    public int getItemCount() {
        // The null check is only defensive, since the field is set when the adapter is created.
        return entities == null ? 0 : entities.size();
    }

    /**
     * Besides the views, it keeps the three watchers currently attached, so that bindEditableItem
     * can detach them when the holder is reused.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View contentContainer;

        TextView contentView;
        EditText contentInput;

        ViewGroup addContactView;

        TextView normalView;
        EditText normalInput;
        View normalContainer;

        TextView overTimeView;
        EditText overTimeInput;

        TextWatcher normalWatcher;
        TextWatcher overTimeWatcher;
        TextWatcher contentWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            normalInput = itemView.findViewById(R.id.et_normal);
            overTimeInput = itemView.findViewById(R.id.et_over_time);
            contentInput = itemView.findViewById(R.id.et_content);

            normalView = itemView.findViewById(R.id.tv_normal);

            overTimeView = itemView.findViewById(R.id.tv_over_time);

            contentView = itemView.findViewById(R.id.tv_content);
            contentContainer = itemView.findViewById(R.id.container_red_line_layout);
            addContactView = itemView.findViewById(R.id.tv_add_contact);
            normalContainer = itemView.findViewById(R.id.container_normal);

        }
    }
}
