/*
 * Backs a settings list of platform items that can be dragged to reorder and carries one action
 * icon per row, chosen by mode. Drag callbacks from ItemTouchHelperAdapter keep the backing list
 * in step with the view, and the end of a drag is passed on to MoveCompletedListener. Taps on the
 * action icon report the row's current adapter position to OperationListener.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.CrmPlatformItem;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.DraggableRecyclerView.ItemTouchHelperAdapter;

import java.util.List;

public class CrmPlatformSettingAdapter extends RecyclerView.Adapter<CrmPlatformSettingAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    private List<CrmPlatformItem> items;
    private Context context;
    private int mode;      //1:删除 2:添加 其他:无操作
    /**
     * Decides the drag handle's visibility on every row.
     */
    private boolean showMoveHandle;
    private OperationListener operationListener;
    private MoveCompletedListener moveCompletedListener;

    public CrmPlatformSettingAdapter(Context context, List<CrmPlatformItem> items, int mode, boolean showMoveHandle) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        this.showMoveHandle = showMoveHandle;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // A move onto the same position changes nothing.
        if (fromPosition == toPosition) {
            return;
        }
        // Positions past the end of the list are ignored. Removing and then inserting shifts the
        // rows in between: moving 0 to 2 in [A, B, C, D] gives [B, C, A, D].
        if (fromPosition < items.size() && toPosition < items.size()) {
            // The entry is moved in the backing list so its order matches what the view
            // shows.
            notifyItemMoved(fromPosition, toPosition);
            items.add(toPosition, items.remove(fromPosition));
        }
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public void onItemMoveCompleted() {
        // Signals the end of a drag to the registered listener; nothing happens without one.
        if (moveCompletedListener != null) {
            moveCompletedListener.onMoveCompleted();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CrmPlatformItem appItem = items.get(position);
        holder.tvTitle.setText(appItem.name);
        if (mode == 1) {    //删除
            holder.ivOperation.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_crm_platform_setting_delete));
        } else if (mode == 2) { //添加
            holder.ivOperation.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_crm_platform_setting_add));
        } else {    //无操作
            // For any mode other than 1 or 2 the action icon is hidden entirely.
            holder.ivOperation.setVisibility(View.GONE);
        }
        holder.ivOperation.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The position is read at tap time rather than captured at bind, so it stays right
                // after drags move the row; NO_POSITION, reported while a row has no adapter
                // position, is skipped.
                if (operationListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    operationListener.onOperationClick(holder.getAdapterPosition());
                }
            }
        });
        // Visibility is set both ways because recycled holders keep whatever state the last bind
        // left.
        if (showMoveHandle) {
            holder.viewListMove.setVisibility(View.VISIBLE);
        } else {
            holder.viewListMove.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_crm_platform_setting, parent, false);
        return new ViewHolder(itemView);
    }

    public void setMoveCompletedListener(MoveCompletedListener moveCompletedListener) {
        this.moveCompletedListener = moveCompletedListener;
    }


    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    public int getItemCount() {
        return ArrayUtils.sizeOf(items);
    }

    public interface OperationListener {
        void onOperationClick(int position);
    }

    public interface MoveCompletedListener {
        void onMoveCompleted();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_list_move)
        View viewListMove;
        @BindView(R.id.iv_operation)
        ImageView ivOperation;
        @BindView(R.id.tv_title)
        TextView tvTitle;


        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the @BindView fields, so the item layout must hold all three ids.
            ButterKnife.bind(this, itemView);
        }
    }


}
