/*
 * Lists selectable workbench layouts, each with a preview image, a title, a description and a use
 * button, and hands a chosen layout to a ChangeWorkListener. The entry whose current version is 1
 * is drawn as in use and ignores its button.
 */
package com.pelvara.app.oa.work.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.work.model.WorkEntity;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkSettingAdapter extends RecyclerView.Adapter<WorkSettingAdapter.WorkHolder> {

    /**
     * Starts empty so the adapter can be shown before setItems; setItems may later replace it with
     * null, and getItemCount guards against that.
     */
    private List<WorkEntity> items = new ArrayList<>();
    private ChangeWorkListener listener;
    private Context context;

    public void setListener(ChangeWorkListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public WorkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is captured here and used by onBindViewHolder, which relies on a holder
        // having been created first.
        context = parent.getContext();
        return new WorkHolder(LayoutInflater.from(context).inflate(R.layout.adapter_work, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WorkHolder holder, int position) {
        final WorkEntity entity = items.get(position);
        holder.image.setImageURI(ImageUtil.getImageUrl(entity.getAndroidPreview(), ImageUtil.ImageType.IAMGAE_SMALL));
        holder.title.setText(entity.getName());
        holder.describe.setText(entity.getDiscribe());
        // Defaults are applied on every bind because holders are recycled; without this reset, a
        // row reused from the in-use entry would keep its highlight and label.
        holder.layout.setBackground(context.getResources().getDrawable(R.drawable.shape_f6f6f6_r10));
        holder.useButton.setText("使用");
        holder.useButton.setTextColor(context.getResources().getColor(R.color.color_white));
        holder.useButton.setBackground(context.getResources().getDrawable(R.drawable.shape_00a2e9));
        // version 1 is the one currently in use
        if (entity.getCurrentVersion() == 1) {
            holder.layout.setBackground(context.getResources().getDrawable(R.drawable.shape_e3f5fd_r10));
            holder.useButton.setText("使用中");
            holder.useButton.setTextColor(context.getResources().getColor(R.color.color_78b3cd));
            holder.useButton.setBackground(context.getResources().getDrawable(R.drawable.shape_c8ebfa));
        }
        // The listener captures this bind's entity, so a recycled button always reports the entity
        // currently shown.
        holder.useButton.setOnClickListener((View v) -> {
            onUseClick(entity, v);
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<WorkEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class WorkHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        SimpleDraweeView image;
        TextView title;
        TextView describe;
        TextView useButton;

        public WorkHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            image = itemView.findViewById(R.id.img);
            title = itemView.findViewById(R.id.tvTitle);
            useButton = itemView.findViewById(R.id.tvUse);
            describe = itemView.findViewById(R.id.tvDescribe);
        }
    }

    private void onUseClick(WorkEntity entity, View view) {
        // Tapping the layout already in use does nothing. Otherwise setListener must have been
        // called, because listener is used without a null check and a click would throw
        // NullPointerException.
        if (entity.getCurrentVersion() == 1)
            return;
        listener.onWorkChange(entity);
    }

    /**
     * Called with the chosen layout; the adapter does not change its own state, so the new in-use
     * entry shows only after setItems supplies updated data.
     */
    public interface ChangeWorkListener {
        void onWorkChange(WorkEntity work);
    }
}
