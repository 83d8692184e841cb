/*
 * Lays out a list of TaskAndApprovalEntity items as section titles and colored count tiles, and
 * each tile reports its position to an optional listener when tapped. setEntities swaps the list
 * and redraws it. getItemViewType maps isTitle() to type 0, which onCreateViewHolder inflates as a
 * title row; any other type becomes a tile. onBindViewHolder writes the name, and for tiles it
 * also writes the count and applies a color scheme chosen from getColor().
 */
package com.pelvara.app.oa.work.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.work.model.TaskAndApprovalEntity;

import java.util.List;

public class TaskAndApprovalAdaper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until setEntities runs, and getItemCount reports zero meanwhile. getEntities returns
     * this same list reference.
     */
    private List<TaskAndApprovalEntity> entities;

    public TaskAndApprovalAdaper(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    private void dispatchItemClick(int position, View view) {
        // Tile taps are dropped while no listener is set.
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    public List<TaskAndApprovalEntity> getEntities() {
        return entities;
    }

    public void setEntities(List<TaskAndApprovalEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    /**
     * Holds one listener; a later setItemClickListener call replaces it, and passing null turns
     * off clicks.
     */
    private OnClickListener listener;

    public void setItemClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 must match the title branch in onCreateViewHolder; any other value becomes a
        // tile.
        return entities.get(position).isTitle() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final TaskAndApprovalEntity entity = entities.get(position);
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).tvTitle.setText(entity.getName());
        } else if (holder instanceof ContentHolder) {
            final ContentHolder holder1 = (ContentHolder) holder;
            holder1.tvKey.setText(entity.getName());
            // Concatenating with an empty string produces a String, so the count is shown as text.
            holder1.tvValue.setText(entity.getCount() + "");
            // The lambda captures the position at bind time, and that is the value the listener
            // receives.
            holder1.itemView.setOnClickListener(view -> dispatchItemClick(position, view));
            // Blue is the default. getColor() 2 selects red, 3 selects green, and any other value
            // keeps blue. For example, 3 gives green text on both TextViews and the green
            // background.
            int textColor = context.getResources().getColor(R.color.color_437DFF);
            Drawable drawable = context.getResources().getDrawable(R.drawable.shape_blue_radius_10);
            if (entity.getColor() == 2) {
                textColor = context.getResources().getColor(R.color.color_FF5F5E);
                drawable =  context.getResources().getDrawable(R.drawable.shape_red_radius_10);
            } else if (entity.getColor() == 3) {
                textColor = context.getResources().getColor(R.color.color_61B460);
                drawable = context.getResources().getDrawable(R.drawable.shape_green_radius_10);
            }
            holder1.tvKey.setTextColor(textColor);
            holder1.tvValue.setTextColor(textColor);
            // Text color and background are set on every bind, so a recycled tile does not keep an
            // earlier item's scheme.
            holder1.rLayout.setBackground(drawable);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new TitleHolder(inflater.inflate(R.layout.adapter_schedule_title, parent, false));
        } else {
            return new ContentHolder(inflater.inflate(R.layout.adapter_todo, parent, false));
        }
    }

    class ContentHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rLayout)
        ViewGroup rLayout;
        @BindView(R.id.tvKey)
        TextView tvKey;
        @BindView(R.id.tvValue)
        TextView tvValue;

        public ContentHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class TitleHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvTitle)
        TextView tvTitle;

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
