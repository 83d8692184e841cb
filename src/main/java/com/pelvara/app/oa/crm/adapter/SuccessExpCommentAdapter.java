/*
 * Shows SharedInfoModel posts in a RecyclerView, each row inflated from item_success_exp_comment
 * with type, time, person name and HTML-formatted content. onBindViewHolder reads the model at the
 * holder's adapter position, sets the row's top margin and fills the MyViewHolder views. Clicks on
 * a row go to the listener registered through setOnItemClickListener, together with that position.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.SharedInfoModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class SuccessExpCommentAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SharedInfoModel> sharedInfos;
    private RecyclerViewOnItemClickListener itemClickListener;

    public SuccessExpCommentAdapter(Context context, List<SharedInfoModel> sharedInfos) {
        this.context = context;
        this.sharedInfos = sharedInfos;
    }

    @Override
    public int getItemCount() {
        return sharedInfos == null ? 0 : sharedInfos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int _position = holder.getAdapterPosition();
        SharedInfoModel sharedInfoModel = sharedInfos.get(_position);

        // The margin is changed on the existing layout params. The first row gets the
        // Utils.dp2px(5.0F) gap and every other row is reset to 0, because a recycled holder that
        // once sat at position 0 would otherwise keep the gap.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        if (_position == 0) {
            layoutParams.topMargin = Utils.dp2px(5.0F);
        } else {
            layoutParams.topMargin = 0;
        }

        // onCreateViewHolder only returns MyViewHolder, so this check passes for every holder this
        // adapter creates.
        if (holder instanceof MyViewHolder) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.postTypeView.setText(sharedInfoModel.postType);
            viewHolder.postTimeView.setText(sharedInfoModel.postTime);
            viewHolder.contactNameView.setText(sharedInfoModel.personName);
            // Each span with the redMark class becomes a font tag with colour #FF6450, since
            // Html.fromHtml renders font colours but not CSS classes. For example, <span
            // class="redMark">x</span> turns into <font color="#FF6450">x</font>. Every closing
            // span tag is replaced, including ones that closed other spans.
            String srcContent = sharedInfoModel.postContent.replace("<span class=\"redMark\">",
                    "<font color=\"#FF6450\">").replace("</span>", "</font>");
            viewHolder.postContentView.setText(Html.fromHtml(srcContent));

            // The listener reads itemClickListener at click time, so registering it after rows are
            // bound still works.
            viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, _position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_success_exp_comment, parent, false);
        return new MyViewHolder(view);
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView postTypeView;
        public TextView postTimeView;
        public TextView contactNameView;
        public TextView postContentView;

        public MyViewHolder(View itemView) {
            super(itemView);
            postTypeView = itemView.findViewById(R.id.tv_type);
            postTimeView = itemView.findViewById(R.id.tv_time);
            contactNameView = itemView.findViewById(R.id.tv_contact_name);
            postContentView = itemView.findViewById(R.id.tv_content);
        }
    }
}
