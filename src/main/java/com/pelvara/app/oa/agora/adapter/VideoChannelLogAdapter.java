/*
 * Shows channel log entries newest first, each with an unread marker, a formatted timestamp and
 * the text built by LogInfo.getLog. setLogs sorts and stores the list and then refreshes the view.
 * Binding formats createAt with a single SimpleDateFormat kept by the adapter.
 */
package com.pelvara.app.oa.agora.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.model.LogInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 视频频道日志
 *
 */

public class VideoChannelLogAdapter extends RecyclerView.Adapter<VideoChannelLogAdapter.ViewHolder>{

    private LayoutInflater inflater;
    private SimpleDateFormat dateFormat;
    private List<LogInfo.LogModel> logs;

    public VideoChannelLogAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The formatter is created once and reused for every row instead of being built on each
        // bind.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindData(logs.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_agora_video_log, parent, false);
        return new ViewHolder(v);
    }

    public void setLogs(List<LogInfo.LogModel> logs) {
        // A null argument becomes an empty list, so the adapter then shows no rows rather than
        // keeping the old ones.
        if (logs == null) {
            logs = new ArrayList<>();
        }
        // Sorts the given list in place, descending by createAt. Entries at 300, 100 and 200 end
        // up ordered 300, 200, 100.
        Collections.sort(logs, new Comparator<LogInfo.LogModel>() {
            @Override
            public int compare(LogInfo.LogModel o1, LogInfo.LogModel o2) {
                return Long.valueOf(o2.createAt).compareTo(o1.createAt);
            }
        });

        this.logs = logs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return logs == null ? 0 : logs.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.isRead)
        View isRead;
        @BindView(R.id.tv_log)
        TextView tv_log;
        @BindView(R.id.tv_time)
        TextView tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(LogInfo.LogModel logModel) {
            // Unread entries show the marker. Read ones hide it with INVISIBLE, which still keeps
            // its space in the layout.
            isRead.setVisibility(logModel.isRead ? View.INVISIBLE : View.VISIBLE);
            tv_time.setText(dateFormat.format(new Date(logModel.createAt)));
            tv_log.setText(LogInfo.getLog(logModel));
        }
    }

}
