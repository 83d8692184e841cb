/*
 * Base adapter for a sectioned RecyclerView list in which each section starts with a header row.
 * addSection records the header in a SparseArray keyed by the position it will take, and inserts a
 * null placeholder at that position in items. getItemViewType reports Integer.MIN_VALUE for those
 * positions, which sends creation and binding to the header callbacks, while the other rows use
 * the subclass's getItemKind.
 */
package com.pelvara.app.oa.report.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class PinnedAdapter<P, D, DVH extends RecyclerView.ViewHolder, PDH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {
    // List of Data and Headers
    private List<D> items = new ArrayList<>();
    /**
     * Keys are header positions in items; they only grow, because each is taken from items.size()
     * just before appending, which suits SparseArray.append.
     */
    private SparseArray<P> headers = new SparseArray<>();

    /**
     * Example: addSection(A, [x, y]) then addSection(B, [z]) gives items [null, x, y, null, z] and
     * headers {0: A, 3: B}. A null list adds nothing, not even the header; an empty list adds a
     * header with no rows. This method, addItems and clear do not notify observers.
     */
    public void addSection(P header, List<D> dataList) {
        if (dataList == null)
            return;
        // save header information in SparseArray<position, header entity>
        this.headers.append(items.size(), header);
        // add pin item (placeholder)
        items.add(null);
        // add all data entities
        items.addAll(dataList);
    }

    public void addItems(List<D> dataList) {
        if (dataList == null)
            return;
        for (D data : dataList) {
            items.add((D) data);
        }
    }

    public void clear() {
        items.clear();
        headers.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = headers.indexOfKey(position);
        if (type < 0) {
            return getItemKind(position);
        }
        // getItemKind must not return Integer.MIN_VALUE, or a data row would be treated as a
        // header.
        return Integer.MIN_VALUE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (Integer.MIN_VALUE == getItemViewType(position)) {
            bindHeaderViewHolder((PDH) holder, position, headers.get(position));
        } else {
            bindItemViewHolder((DVH) holder, position, items.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == Integer.MIN_VALUE) {
            return createHeaderViewHolder(parent, viewType);
        }
        return createItemViewHolder(parent, viewType);
    }

    public abstract void bindItemViewHolder(DVH itemViewHolder, int position, D item);

    public abstract void bindHeaderViewHolder(PDH headerViewHolder, int position, P header);

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract int getItemKind(int position);


}
