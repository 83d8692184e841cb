/*
 * Lists card entries in a draggable settings list. Each row shows a name, an operation icon chosen
 * by the adapter's mode, and an optional drag handle. Icon taps are forwarded by current position
 * to an OperationListener. Drag steps arriving through the ItemTouchHelperAdapter callbacks
 * reorder the backing list in place, and onMoveFinished notifies a MoveCompletedListener if one is
 * set. Both the mode and whether rows can move are fixed at construction.
 */
package com.pelvara.app.oa.work.adapter;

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
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.work.model.CardEntity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.DraggableRecyclerView.ItemTouchHelperAdapter;

import java.util.List;

public class CardSettingAdapter extends
        RecyclerView.Adapter<CardSettingAdapter.ViewHolder> implements
        ItemTouchHelperAdapter {

    // operation image
    public static final int MODE_VISIBLE = 0x01;
    /**
     * Mode values passed to the constructor. Any other value hides the operation icon with
     * INVISIBLE, so it still takes up space.
     */
    public static final int MODE_ADD = 0x02;

    private Context context;
    private List<CardEntity> items;
    private int mode;
    private boolean movable;
    private OperationListener operationListener;
    private MoveCompletedListener moveCompletedListener;

    public CardSettingAdapter(Context context, int mode, boolean movable) {
        this.context = context;

        this.mode = mode;
        this.movable = movable;
    }

    public void setData(List<CardEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    public int getItemCount() {
        return ArrayUtils.sizeOf(items);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_crm_platform_setting, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CardEntity entity = items.get(position);
        holder.tvTitle.setText(entity.getName());

        // The mode is fixed per adapter, so every row takes the same branch. In MODE_VISIBLE only
        // the drawable varies, by the entity's status.
        holder.ivOperation.setVisibility(View.VISIBLE);
        if (mode == MODE_VISIBLE) {
            // Status 0 gets the gray delete icon, matching the click handler below, which ignores
            // status 0 entries. Any other status gets the active delete icon.
            if (entity.getStatus() == 0) {
                holder.ivOperation.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_delete_gray));
            } else {
                holder.ivOperation.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_crm_platform_setting_delete));
            }

        } else if (mode == MODE_ADD) {
            holder.ivOperation.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_crm_platform_setting_add));

        } else {
            holder.ivOperation.setVisibility(View.INVISIBLE);
        }

        holder.ivOperation.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // status 0 cards take no operation
                if (entity.getStatus() == 0) return;
                if (operationListener != null) {
                    // A position of -1 means the holder no longer maps to an adapter index, for
                    // example during removal, so the tap is dropped rather than passing an invalid
                    // index.
                    if (holder.getAdapterPosition() == -1) return;
                    operationListener.onOperation(holder.getAdapterPosition());
                }
            }
        });

        // The drag handle is shown only when the adapter was built as movable.
        holder.viewListMove.setVisibility(movable ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) return;
        // A move to or from an index at or past the list end is ignored, so a drag callback that
        // arrives after the list shrank does nothing.
        if (fromPosition >= items.size() || toPosition >= items.size()) return;
        // The view is told about the move before the list changes. Remove-then-add shifts the
        // entry: moving from 1 to 3 in [A,B,C,D,E] gives [A,C,D,B,E].
        notifyItemMoved(fromPosition, toPosition);
        // The entry is moved, as notifyItemMoved shows it.
        items.add(toPosition, items.remove(fromPosition));
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public void onMoveFinished() {
        // The list order was already changed step by step in onItemMove, so this only notifies the
        // MoveCompletedListener when one is set.
        if (moveCompletedListener != null) {
            moveCompletedListener.onMoveCompleted();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.iv_operation)
        ImageView ivOperation;
        @BindView(R.id.iv_list_move)
        View viewListMove;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Receives the current adapter position of the row whose operation icon was tapped. It is
     * never called for status 0 entries or when the position is -1.
     */
    public interface OperationListener {
        void onOperation(int position);
    }

    public interface MoveCompletedListener {
        void onMoveCompleted();
    }
}
