/*
 * Shows a fixed list of five report reasons in a RecyclerView and hands the text of the tapped
 * reason to the listener passed to the constructor.
 */
package com.pelvara.app.oa.chat.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;

import java.util.ArrayList;
import java.util.List;

public class ChatReportAdapter extends RecyclerView.Adapter<ChatReportAdapter.MyHolder> {
    private List<String> items = new ArrayList<>();
    private OnReportClickListener listener;

    /**
     * The listener may be null, in which case taps do nothing. The reasons are added here in a
     * fixed order and nothing changes them later.
     */
    public ChatReportAdapter(OnReportClickListener reportListener) {
        this.listener = reportListener;
        items.add("发布色情/违法信息");
        items.add("存在欺诈骗钱行为");
        items.add("存在聚众赌博行为");
        items.add("侵犯未成年人权益");
        items.add("存在其他违规行为");
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, final int position) {
        holder.nameView.setText(items.get(position));
        // The final position is captured at bind time. Because the list never changes, it always
        // points at the same reason.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onReportClick(items.get(position));
            }
        });
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot set to false, RecyclerView attaches the row itself.
        return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chatreport, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
        }
    }

    public interface OnReportClickListener {
        void onReportClick(String name);
    }
}
