/*
 * Shows channel log lines set through setLogs, each formatted with its time by
 * LogInfo.getLogWithTime, with the last line drawn in white and every other line in a dimmer
 * color.
 */
package com.pelvara.app.oa.agora.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.model.LogInfo;

import java.util.List;

public class AudioChannelLogAdapter extends RecyclerView.Adapter<AudioChannelLogAdapter.ViewHolder> {

    private List<LogInfo.LogModel> logs;
    private final LayoutInflater inflater;
    private Context context;

    public AudioChannelLogAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_agora_audio_log, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.bindData(logs.get(position), position);
    }

    //填充数据
    public void setLogs(List<LogInfo.LogModel> logs) {
        // Replaces the list and rebinds every row, which lets the row that used to be last return
        // to the dimmer color when a longer list arrives; a null list shows no rows.
        this.logs = logs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return logs == null ? 0 : logs.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.content)
        TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(LogInfo.LogModel log, int position) {
            content.setText(LogInfo.getLogWithTime(log));
            //最后一条显示为白色
            if (position == getItemCount() - 1)
                content.setTextColor(Color.WHITE);
            else
                content.setTextColor(context.getResources().getColor(R.color.agora_audio_txt_0_8));
        }
    }
}
