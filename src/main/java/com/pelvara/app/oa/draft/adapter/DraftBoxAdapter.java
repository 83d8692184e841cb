/*
 * Binds a list of drafts into RecyclerView rows, all from one shared row layout. The type dot,
 * label, time, title, body line and attachment marker change with each draft's numeric work type.
 * The Context passed in must also implement OnRecyclerViewDataChangedListener, and it is told
 * about the list at construction and again on every setData call. getItemViewType returns the work
 * type itself, so the bindTypeIcon, bindTitle and bindContent helpers switch on that number. Taps
 * and long presses are forwarded with the row's adapter position to the listeners held by
 * BaseRecyclerAdapter.
 */
package com.pelvara.app.oa.draft.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.app.oa.draft.OnRecyclerViewDataChangedListener;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.app.oa.report.templates.model.Template;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

public class DraftBoxAdapter extends BaseRecyclerAdapter<DraftBoxAdapter.ViewHolder>{

    private Context context;
    /**
     * Replaced by reference, not copied, in setData. The adapter always reads whatever list the
     * caller last passed, so it must not be null: getItemCount calls size() on it directly.
     */
    private List<DraftModel> models;
    /**
     * The same object as context, cast once in the constructor; setData relies on it already being
     * set.
     */
    private OnRecyclerViewDataChangedListener<DraftModel> dataChangedListener;

    public DraftBoxAdapter(Context context, List<DraftModel> draftModelList) {
        this.context = context;
        models = draftModelList;
        // The cast is checked here, at construction, and rethrown with the Context's class name in
        // the message. On success the listener hears about the initial list at once, even when it
        // is empty.
        try {
            dataChangedListener = (OnRecyclerViewDataChangedListener<DraftModel>)context;
            dataChangedListener.onRecyclerViewDataChanged(models);
        } catch (ClassCastException e) {
            throw new ClassCastException(this.context.getClass().getSimpleName() + " must implement interface OnRecyclerViewDataChangedListener");
        }
    }

    /**
     * Picks a format by span. More than one day (86,400,000 ms) gives two full dates joined by 至.
     * Up to and including exactly one day gives the start date plus an HH:mm-HH:mm pair. For
     * example, 09:00 to 10:30 on one day shows that date followed by 09:00-10:30, while 09:00 to
     * 10:00 the next day is 25 hours and shows both dates.
     */
    private String formatDateRange(long startTime, long endTime) {
        if (endTime - startTime > 24 * 60 * 60 * 1000L) {
            return ScheduleUtil.formatFullDate(startTime, false) + " 至 " + ScheduleUtil.formatFullDate(endTime, true);
        }
        return ScheduleUtil.formatFullDate(startTime, false) + " " + DateUtils.format(String.valueOf(startTime), "HH:mm") + "-" + DateUtils.format(String.valueOf(endTime), "HH:mm");
    }

    /**
     * Only newAttachments decides the marker, and attachments is not consulted. A null list and an
     * empty list both hide it.
     */
    private void updateAttachmentVisibility(ViewHolder holder, DraftModel draftModel) {
        if (draftModel.newAttachments != null) {
            if (draftModel.newAttachments.size() <= 0) {
                holder.attachmentView.setVisibility(View.GONE);
            } else {
                holder.attachmentView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.attachmentView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the second text line. The schedule case shows a time range instead of text, and the
     * task case shows a due-date line. The report case and all other types share the
     * content-or-placeholder rule.
     */
    private void bindContent(ViewHolder holder, int workType, DraftModel model) {
        switch (workType) {
            // 日程
            case 107:
                if (!TextUtils.isEmpty(model.startAt + "") && !TextUtils.isEmpty(model.endAt + "")) {
                    holder.contentText.setText(formatDateRange(model.startAt, model.endAt));
                } else {
                    holder.contentText.setText("(无内容)");
                }
                break;
            // 汇报
            case 101:
                if (!TextUtils.isEmpty(model.content)) {
                    holder.contentText.setText(model.content);
                } else {
                    holder.contentText.setText("(无内容)");
                }
                break;
            // 任务
            case 103:
                // Only null selects the unlimited label; an empty dueDate string still goes to
                // DateUtils.formatDateTime.
                if (model.dueDate != null) {
                    holder.contentText.setText("截止时间 : " + DateUtils.formatDateTime(model.dueDate));
                } else {
                    holder.contentText.setText("截止时间 : 未限制");
                }
                break;
            default:
                if (!TextUtils.isEmpty(model.content)) {
                    holder.contentText.setText(model.content);
                } else {
                    holder.contentText.setText("(无内容)");
                }
                break;
        }
    }

    /**
     * Visibility is changed only for the share and task types. getItemViewType returns the work
     * type, so RecyclerView pools holders per work type, and a title hidden for one type does not
     * reach rows of another type. Types without a case leave the title untouched.
     */
    private void bindTitle(ViewHolder holder, int workType, DraftModel model) {
        // 标题
        switch (workType) {
            // 汇报
            case 101:
                if (!TextUtils.isEmpty(model.title)) {
                    holder.titleText.setText(model.title);
                } else {
                    // An untitled report whose template exists and is not basic gets the generic
                    // placeholder. A missing or basic template falls back to naming the report by
                    // its type code: 1, 2 and 3 give daily, weekly and monthly, and any other
                    // number gives other report. A null type sets nothing.
                    Template template = model.reportTemplateDTO;
                    if (template != null && !template.isBasicTemplate()) {
                        holder.titleText.setText("(无标题)");
                    } else {
                        if (model.type != null) {
                            if (StringUtils.toInt(model.type) == 1) {
                                holder.titleText.setText("日报");
                            } else if (StringUtils.toInt(model.type) == 2) {
                                holder.titleText.setText("周报");
                            } else if (StringUtils.toInt(model.type) == 3) {
                                holder.titleText.setText("月报");
                            } else {
                                holder.titleText.setText("其他汇报");
                            }
                        }
                    }
                }
                break;
            // 公告
            case 104:
                if (!TextUtils.isEmpty(model.title)) {
                    holder.titleText.setText(model.title);
                } else {
                    holder.titleText.setText("(无标题)");
                }
                break;
            // 分享
            case 105:
                holder.titleText.setVisibility(View.GONE);
                break;
            // 任务
            case 103:
                if (!TextUtils.isEmpty(model.title)) {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.titleText.setText(model.title);
                } else {
                    holder.titleText.setVisibility(View.GONE);
                }
                break;
            // 日程
            case 107:
                // Schedules use content as the title, because bindContent puts the time range in
                // the body line.
                if (!TextUtils.isEmpty(model.content)) {
                    holder.titleText.setText(model.content);
                } else {
                    holder.titleText.setText("(无主题)");
                }
                break;
        }
    }

    /**
     * Unknown work types keep whatever dot and label the inflated layout shows.
     */
    private void bindTypeIcon(ViewHolder holder, int workType) {
        switch (workType) {
            // 汇报
            case 101:
                holder.typeIcon.setBackgroundResource(R.drawable.oa_icon_dot_cyan);
                holder.typeText.setText("汇报");
                break;
            // 公告
            case 104:
                holder.typeIcon.setBackgroundResource(R.drawable.oa_icon_dot_amber);
                holder.typeText.setText("公告");
                break;
            // 分享
            case 105:
                holder.typeIcon.setBackgroundResource(R.drawable.oa_icon_dot_red);
                holder.typeText.setText("分享");
                break;
            // 任务
            case 103:
                holder.typeIcon.setBackgroundResource(R.drawable.oa_icon_dot_teal);
                holder.typeText.setText("任务");
                break;
            // 日程
            case 107:
                holder.typeIcon.setBackgroundResource(R.drawable.oa_icon_dot_lime);
                holder.typeText.setText("日程");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // p is read from the holder and captured by both listeners, so a click reports the
        // position this row had when it was last bound.
        final int p = holder.getAdapterPosition();
        DraftModel model = models.get(p);

        // 标志
        bindTypeIcon(holder, getItemViewType(p));
        // 时间
        holder.timeText.setText(DateUtils.formatTime(model.updatedAt));
        // 标题
        bindTitle(holder, getItemViewType(p), model);
        // 内容
        bindContent(holder, getItemViewType(p), model);
        // 检查是否需要显示附件标记
        updateAttachmentVisibility(holder, model);

        // The listener fields come from BaseRecyclerAdapter and may be null, in which case taps do
        // nothing.
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.itemView, p);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false when no long-click listener is set leaves the event unconsumed.
                return onItemLongClickListener != null
                        && onItemLongClickListener.onItemLongClick(holder.itemView, p);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same draft_item layout. Passing parent with false takes its
        // layout parameters without attaching, since RecyclerView attaches rows itself.
        View view = LayoutInflater.from(context).inflate(R.layout.draft_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the six row views once per holder, so binding does not search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        // 标志icon
        public View typeIcon;
        public TextView typeText;
        // 时间
        public TextView timeText;
        // 标题
        public TextView titleText;
        // 内容
        public TextView contentText;
        // 附件标志
        public View attachmentView;

        public ViewHolder(View viewRoot) {
            super(viewRoot);
            typeIcon = viewRoot.findViewById(R.id.iv_type);
            typeText = viewRoot.findViewById(R.id.tv_type);
            timeText = viewRoot.findViewById(R.id.tv_time);
            titleText = viewRoot.findViewById(R.id.tv_title);
            contentText = viewRoot.findViewById(R.id.tv_content);
            attachmentView = viewRoot.findViewById(R.id.view_attachment);
        }
    }

    /**
     * The listener is notified after notifyDataSetChanged, and it receives the same list object
     * the adapter now holds.
     */
    public void setData(List<DraftModel> models) {
        this.models = models;
        notifyDataSetChanged();
        dataChangedListener.onRecyclerViewDataChanged(this.models);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public int getItemViewType(int position) {
        return StringUtils.toInt(models.get(position).workType);
    }
}
