/*
 * Shows a draggable list of quick-access entries, mixed with title rows, where each entry row
 * carries an operation icon whose meaning depends on the mode given to the constructor.
 * setEntities installs the list that getItemViewType, onCreateViewHolder and onBindViewHolder read
 * and that onItemMove reorders in place during a drag. View type 1 gives a title row and any other
 * value gives an entry row. Tapping the operation icon reports the row's current adapter position
 * to the OperationListener and then redraws that row. In mode 0, tapping the row instead opens the
 * entry through QuickAppController.
 */
package com.pelvara.app.oa.work.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.work.QuickAppController;
import com.pelvara.app.oa.work.model.QuickEntity;
import com.pelvara.design.widget.DraggableRecyclerView.ItemTouchHelperAdapter;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.List;

public class QuickSettingAdaper extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    private Context  context;
    private OperationListener listener;
    // 0: items open on click, 1: items show a delete button, 2: items show an add button
    private int mode = 1;
    private List<QuickEntity> entities;
    private LayoutInflater inflater;

    public QuickSettingAdaper(Context ctx, int mode){
        this.context = ctx;
        this.mode = mode;
        // The inflater is created once from the constructor's context and reused for every row in
        // onCreateViewHolder.
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public void onItemMove(int from, int to) {
        // A drag that ends where it started does nothing, and both indices must fall inside the
        // list; moving 0 to 2 in [A,B,C] removes A, leaving [B,C], then inserts it at index 2,
        // giving [B,C,A].
        if (from == to) return;
        if (from < entities.size() && to < entities.size()) {
            final QuickEntity entity = entities.get(from);
            entities.remove(from);
            entities.add(to, entity);
            // Only a move is announced here, so the rows are not bound again while the drag is in
            // progress; onMoveFinished rebinds all rows after the drop.
            notifyItemMoved(from, to);
        }
    }

    public void setEntities(List<QuickEntity> entities) {
        // The caller's list is stored as given, so the reordering done by onItemMove also changes
        // that list.
        this.entities = entities;
        notifyDataSetChanged();
    }

    public void setOperationListener(OperationListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entity's own type picks the row kind, so getTypeView must return 1 for a row to get
        // a TitleHolder.
        return entities.get(position).getTypeView();
    }

    @Override
    public void onMoveFinished() {
        notifyDataSetChanged();
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public void onBindViewHolder( @NonNull  RecyclerView.ViewHolder holder, int position) {
        final QuickEntity entity = entities.get(position);
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).tvTitle.setText(entity.getName());
        } else {
            final QuickHolder typeHolder = (QuickHolder)holder;
            // The icon URL is built from the entity's mobile icon at the small image size.
            typeHolder.img.setImageURI(ImageUtil.getImageUrl(entity.getMoblie().icon, ImageUtil.ImageType.IAMGAE_SMALL));
            typeHolder.imgOperation.setVisibility(View.VISIBLE);
            if (mode == 0) {
                typeHolder.imgOperation.setVisibility(View.GONE);
            } else if (mode == 1) {
                typeHolder.imgOperation.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_delete_workbench));
            } else if (mode == 2) {
                // In add mode, a status of 0 gets the active add icon and any other status gets
                // the grey one; onOperationClicked ignores taps when the status is 1.
                if (entity.getStatus() == 0) {
                    typeHolder.imgOperation.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_quick_add));
                } else {
                    typeHolder.imgOperation.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_quick_add_gray));
                }
            }
            typeHolder.tvName.setText(entity.getName());
            // The listener is set again on each bind so that it captures this row's entity; the
            // position is read from the holder at click time.
            typeHolder.imgOperation.setOnClickListener((view) -> {
                onOperationClicked(entity, typeHolder, view);
            });
            // Only mode 0 gives the whole row a click action here.
            if (mode == 0) {
                typeHolder.itemView.setOnClickListener((view)->{
                    openEntity(entity, view);
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 inflates the title layout; every other type, including 0 and 2, gets an entry
        // row.
        if (viewType == 1) {
            return new TitleHolder(inflater.inflate(R.layout.adapter_app_title, parent, false));
        }
        return new QuickHolder(inflater.inflate(R.layout.adapter_person, parent, false));
    }

    private void onOperationClicked(QuickEntity entity, QuickHolder holder, View view) {
        if (mode == 2 && 1 == entity.getStatus()) {
            return;//快捷应用有该类型时控制
        }
        // getAdapterPosition returns -1 while the row has no valid position, for example while it
        // is being removed, so such taps are dropped.
        int position = holder.getAdapterPosition();
        if (position == -1) return;

        if (listener != null) {
            listener.onItemOperate(position);
        }
        // The row is rebound after the listener runs, so changes the listener made to that entity
        // are shown.
        notifyItemChanged(position);
    }

    private void openEntity(QuickEntity entity, View view) {
        QuickAppController.dispatchQuickEntity(context, entity);
    }

    /**
     * Implemented by the screen that owns the list; it is told the current adapter position of the
     * row whose operation icon was tapped.
     */
    public interface OperationListener {
        void onItemOperate(int position);
    }

    /**
     * Entry row made from adapter_person; ButterKnife fills its three view fields when the row is
     * created.
     */
    class QuickHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img) SimpleDraweeView img;
        @BindView(R.id.tvName) TextView tvName;
        @BindView(R.id.imgOperation) ImageView imgOperation;

        public QuickHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Title row; the layout it is inflated from must contain a tvTitle TextView or binding fails.
     */
    class TitleHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvTitle) TextView tvTitle;

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
