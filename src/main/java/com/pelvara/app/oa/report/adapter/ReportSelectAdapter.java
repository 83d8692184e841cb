/*
 * Binds a list of SelectDataWrapper rows into selectable RecyclerView items, each showing a report
 * type label, a formatted creation time, a highlighted title, the creator name and a checkbox. The
 * adapter keeps no checked state of its own. An ItemCheckListener answers whether an id is checked
 * while a row binds, and it receives every change, so the listener owns the selection. Tapping
 * anywhere on a row toggles its checkbox, and that toggle reaches the listener through the same
 * change callback.
 */
package com.pelvara.app.oa.report.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.data.SelectDataWrapper;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.List;

public class ReportSelectAdapter extends BaseRecyclerAdapter<ReportSelectAdapter.ViewHolder> {

    /**
     * The list is used by reference as given, and getWrappers returns this same list, so edits
     * made through it show up after a notify.
     */
    private List<SelectDataWrapper> wrappers;
    private ItemCheckListener itemCheckListener;

    public ReportSelectAdapter(List<SelectDataWrapper> wrappers) {
        this.wrappers = wrappers;
    }

    /**
     * Turns em markup into styled text by replacing each em pair with a font color tag before
     * Html.fromHtml parses it; for example, "a<em>b</em>" renders b in that color. A null input
     * becomes an empty string, so the parser never receives null.
     */
    private Spanned toHighlightedHtml(String content) {
        content = content == null ? "" : content;
        content = content.replace("<em>", "<font color=\"#289bf0\">").replace("</em>",
                "</font>");
        return Html.fromHtml(content);
    }

    public List<SelectDataWrapper> getWrappers() {
        return wrappers;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final SelectDataWrapper wrapper = wrappers.get(position);

        // A non-empty template name takes priority; otherwise the numeric type picks one of four
        // built-in labels. Type values outside 0 to 3, such as the -1 that search-based wrappers
        // return, match no case and set no text here.
        if (!TextUtils.isEmpty(wrapper.getTemplateName())) {
            holder.reportType.setText(wrapper.getTemplateName());
        } else {
            switch ((int) wrapper.getType()) {
                case 0:
                    holder.reportType.setText(R.string.common);
                    break;
                case 1:
                    holder.reportType.setText(R.string.daily);
                    break;
                case 2:
                    holder.reportType.setText(R.string.weekly);
                    break;
                case 3:
                    holder.reportType.setText(R.string.monthly);
                    break;
            }
        }
        // The creation time is passed to DateUtils.formatTime as its decimal string form rather
        // than as a long.
        final String dateString = String.valueOf(wrapper.getCreatedAt());

        holder.creatTime.setText(DateUtils.formatTime(dateString));
        holder.titleView.setText(toHighlightedHtml(wrapper.getTitle()));
        holder.createrName.setText(wrapper.getCreatorName());

        //防止重用化的混乱
        holder.checkBox.setOnCheckedChangeListener(null);
        // The old listener is detached just above, so setting the restored state here does not
        // report a change against the wrapper this recycled holder showed before. The stored state
        // comes from the listener, keyed by getId.
        if (itemCheckListener != null && itemCheckListener.isReportChecked(wrapper.getId())) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row click flips the checkbox, and setChecked then fires the change listener
                // below, so row taps and direct checkbox taps share one notification path.
                boolean isChecked = !holder.checkBox.isChecked();
                holder.checkBox.setChecked(isChecked);
            }
        });
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The position is read when the event happens rather than captured at bind time,
                // because items may shift after binding. A value of -1 means the holder is no
                // longer tied to data, and the event is dropped.
                int position = holder.getAdapterPosition();
                if (null != itemCheckListener && position != -1) {
                    itemCheckListener.onItemChecked(wrappers.get(position), b);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater =
                (LayoutInflater) parent.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated with the parent only for layout params and is not attached, because
        // RecyclerView attaches it itself.
        View view = inflater.inflate(R.layout.report_select_list_item, parent, false);
        return new ViewHolder(view);
    }

    static public class ViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public TextView reportType;
        public TextView titleView;
        public TextView creatTime;
        public TextView createrName;

        public ViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.check);
            reportType = itemView.findViewById(R.id.reportType);
            titleView = itemView.findViewById(R.id.title);
            creatTime = itemView.findViewById(R.id.creatTime);
            createrName = itemView.findViewById(R.id.createrName);
        }
    }

    public void setItemCheckListener(ItemCheckListener itemCheckListener) {
        this.itemCheckListener = itemCheckListener;
    }

    @Override
    public int getItemCount() {
        return wrappers.size();
    }

    /**
     * These two callbacks let the owner keep the selection. isReportChecked is asked with the
     * wrapper id on each bind. onItemChecked gets the wrapper and its new state on every checkbox
     * change, including changes caused by row taps.
     */
    public interface ItemCheckListener {
        void onItemChecked(SelectDataWrapper wrapper, boolean checked);

        boolean isReportChecked(String id);
    }

}
