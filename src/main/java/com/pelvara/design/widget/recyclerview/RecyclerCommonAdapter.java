/*
 * Base adapter whose subclass gives a layout id for each view type and fills each generic
 * ViewHolder in convert. This class inflates the rows and attaches the click handling. Only the
 * size of the data list is read here.
 */
package com.pelvara.design.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.design.OnSingleClickListener;

import java.util.List;

/**
 * Adapter over a list: a subclass names the row layout and fills each row. The list is held by
 * reference, so changes to it show after a notify call. A row click reports its position as text.
 */
public abstract class RecyclerCommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected List<T> mData;
    protected Context mContext;
    /**
     * May stay null, in which case clicks report nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    public RecyclerCommonAdapter(List<T> data, Context context) {
        this.mData = data;
        this.mContext = context;
    }

    public abstract int getLayoutId(int viewType);

    public abstract void convert(ViewHolder holder, int position);

    /**
     * Returns this so the call can be chained.
     */
    public RecyclerCommonAdapter<T> setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
        return this;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes attachToRoot false because RecyclerView adds the row itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        convert(holder, position);
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Reads the position when the click happens, because items may have moved since
                // the row was bound. NO_POSITION means the row is being removed.
                int adapterPosition = holder.getAdapterPosition();
                if (mOnItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, String.valueOf(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String position);
    }
}
