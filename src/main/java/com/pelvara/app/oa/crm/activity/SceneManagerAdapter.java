/*
 * Adapter that shows the user's saved customer filters as rows, each with a checkbox, a name and a
 * default badge. The row whose id equals selectedSceneId is checked. The owner changes that id
 * through setSelectedSceneId and must notify the adapter itself to redraw. Row clicks go to the
 * listener set with setOnItemClickListener, along with the row's position.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerSceneModel;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

public class SceneManagerAdapter extends RecyclerView.Adapter {
    private static class MyViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView nameText;
        public TextView defaultText;
        public MyViewHolder(View view) {
            super(view);
            this.checkBox = view.findViewById(R.id.cb_scene_manager);
            this.nameText = view.findViewById(R.id.tv_scene_name);
            this.defaultText = view.findViewById(R.id.tv_default_scene);
        }
    }

    /**
     * Holds the caller's list object itself, so items the caller adds appear after a notify call.
     */
    private List<CustomerSceneModel> scenes;
    private Context context;
    /**
     * An id that matches no scene leaves every box unchecked.
     */
    private long selectedSceneId;

    public SceneManagerAdapter(Context context, List<CustomerSceneModel> data, long selectedSceneId) {
        this.scenes = data;
        this.context = context;
        this.selectedSceneId = selectedSceneId;
    }

    public void setSelectedSceneId(long selectedSceneId) {
        this.selectedSceneId = selectedSceneId;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return this.scenes == null ? 0 : this.scenes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MyViewHolder) {
            final MyViewHolder holder = (MyViewHolder) viewHolder;
            // Uses getAdapterPosition rather than the position argument and captures it for the
            // click handler, so a click reports the position recorded at bind time.
            final int adapterPosition = viewHolder.getAdapterPosition();
            CustomerSceneModel scene = this.scenes.get(adapterPosition);
            holder.checkBox.setChecked(scene.id == this.selectedSceneId);
            holder.nameText.setText(scene.name);
            // The badge shows only when isDefault equals 1; any other value hides it.
            holder.defaultText.setVisibility(scene.isDefault == 1 ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Clicks are ignored while no listener is set.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, adapterPosition);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View rootView = LayoutInflater.from(this.context).inflate(
                R.layout.item_scene_list, parent, false);
        return new MyViewHolder(rootView);
    }

    private RecyclerViewOnItemClickListener itemClickListener;

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener){
        this.itemClickListener = listener;
    }
}
