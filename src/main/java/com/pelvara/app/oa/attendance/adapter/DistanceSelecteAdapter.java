/*
 * Offers a fixed choice of ten allowed distances, 100米 to 1000米 in steps of 100, with a check icon
 * on the row at the index given at construction. Each row is tagged with its text, and the adapter
 * itself is the click listener for every row, passing that text to the registered listener.
 */
package com.pelvara.app.oa.attendance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;

import java.util.ArrayList;
import java.util.List;

public class DistanceSelecteAdapter extends RecyclerView.Adapter<DistanceSelecteAdapter.DistanceSelcetViewHolder> implements View.OnClickListener {
    private Context context;
    /**
     * Zero-based index into distances, set only by the constructor. An index outside 0 to 9 leaves
     * every row unchecked.
     */
    private int selectedIndex;
    private onItemClickListener itemClickListener = null;
    private List<String> distances;


    @Override
    public void onClick(View v) {
        // Clicks do nothing until a listener is set. Only the clicked row's icon is made visible
        // here; other rows keep their icon state until they are bound again.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, (String) v.getTag());
            v.findViewById(R.id.iv).setVisibility(View.VISIBLE);
        }
    }

    public DistanceSelecteAdapter(Context activity, int distanceSelecteIndex) {
        context = activity;
        this.selectedIndex = distanceSelecteIndex;
        this.initDistances();
    }

    private void initDistances() {
        distances = new ArrayList();
        distances.add("100米");
        distances.add("200米");
        distances.add("300米");
        distances.add("400米");
        distances.add("500米");
        distances.add("600米");
        distances.add("700米");
        distances.add("800米");
        distances.add("900米");
        distances.add("1000米");
    }

    @Override
    public void onBindViewHolder(DistanceSelcetViewHolder holder, int position) {
        holder.distanceText.setText(distances.get(position));
        // The tag carries the distance text that onClick reads back, which is how one shared
        // listener tells rows apart.
        holder.itemView.setTag(distances.get(position));
        if (position == selectedIndex) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }

        // The divider is hidden under the last row only.
        if (position == distances.size() - 1) {
            holder.lineView.setVisibility(View.INVISIBLE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public DistanceSelcetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.distance_select_item, parent, false);
        // The same adapter instance handles clicks for every row; the row is identified by the tag
        // set during binding.
        itemView.setOnClickListener(this);
        return new DistanceSelcetViewHolder(itemView);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return distances.size();
    }

    public interface onItemClickListener {
        void onItemClick(View view, String text);
    }

    public class DistanceSelcetViewHolder extends RecyclerView.ViewHolder {
        public TextView distanceText;
        public ImageView checkIcon;
        public View lineView;

        public DistanceSelcetViewHolder(View itemView) {
            super(itemView);
            distanceText = itemView.findViewById(R.id.tv);
            checkIcon = itemView.findViewById(R.id.iv);
            lineView = itemView.findViewById(R.id.item_line);
        }
    }
}
