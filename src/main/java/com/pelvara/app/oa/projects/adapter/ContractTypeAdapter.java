/*
 * Shows a list of ContractTypeModel entries, each with a title and an icon chosen by the
 * adapter-wide type value. setTypes replaces the list and refreshes, onBindViewHolder fills each
 * row, and a tap reports the model together with the current type to OnItemClickListener. types
 * starts as null, which getItemCount treats as an empty list.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.ContractTypeModel;

import java.util.List;

public class ContractTypeAdapter extends RecyclerView.Adapter<ContractTypeAdapter.RecyclerHolder> {
    protected Context context;
    protected List<ContractTypeModel> types;
    protected OnItemClickListener itemClickListener;
    // 2 shows the receive icon, any other value the payment icon
    private int type = 2;

    public ContractTypeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        final ContractTypeModel model = types.get(position);
        // The icon depends only on the adapter's type, so every row shows the same image.
        holder.image.setImageDrawable(context.getResources().getDrawable(type == 2 ? R.drawable.contract_receive_img : R.drawable.contract_payment_img));
        holder.title.setText(model.getName());
        // The click handler is attached only if a listener exists at bind time.
        // setOnItemClickListener must therefore be called before rows are bound, or their taps do
        // nothing.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // type is read from the field when the tap happens, so a setType after binding
                    // changes what is reported while the icon keeps its bind-time value.
                    itemClickListener.onItemClick(model, type);
                }
            });
        }
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_contracttype, parent, false);
        return new RecyclerHolder(view);
    }

    public void setTypes(List<ContractTypeModel> types) {
        this.types = types;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return null == types ? 0 : types.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for that same position.
        return position;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class RecyclerHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        public RecyclerHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.tvTitle);
        }

    }

    /**
     * Does not refresh the list; icons change on the next bind, for example after setTypes.
     */
    public void setType(int type) {
        this.type = type;
    }

    public interface OnItemClickListener {
        void onItemClick(ContractTypeModel model, int type);
    }

}
