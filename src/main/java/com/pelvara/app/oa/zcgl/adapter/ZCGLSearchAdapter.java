/*
 * Builds a form of search fields from SearchEntity items, where each row shows a title and then
 * either plain text or an editable field. Entities whose type is "number" get the editable field,
 * and its text is written back into the entity's name as the user types. Because holders are
 * recycled, each holder keeps the TextWatcher it last attached, and each bind removes it before
 * possibly adding a new one tied to the current entity. Taps go to the inherited
 * onItemClickListener.
 */
package com.pelvara.app.oa.zcgl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.model.SearchEntity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

public class ZCGLSearchAdapter extends BaseRecyclerAdapter<ZCGLSearchAdapter.DetailViewHolder> {


    private Context context;
    private List<SearchEntity> entities;
    private final LayoutInflater inflater;

    public  ZCGLSearchAdapter(Context context, List<SearchEntity> entities) {
        this.context = context;
        this.entities = entities;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(final DetailViewHolder holder, int position) {
        final SearchEntity entity = entities.get(holder.getAdapterPosition());
        if(entity == null){
            return;
        }

        holder.tvKey.setText(entity.getTitle());
        // Without this removal, a recycled EditText would keep its old watcher, and typing would
        // also write into the previously bound entity.
        if (holder.watcher != null) {
            holder.etValue.removeTextChangedListener(holder.watcher);
            holder.watcher = null;
        }
        if("number".equals(entity.getType())){
            holder.tvValue.setVisibility(View.GONE);
            holder.etValue.setVisibility(View.VISIBLE);
            // The watcher captures this bind's entity, so edits land in the item shown in the row.
            holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every change, so typing "1" then "2" leaves the name as "12".
                    entity.setName(s.toString());
                }
            };
            holder.etValue.addTextChangedListener(holder.watcher);

        }else{
            // Any type other than "number", null included, shows the name as read-only text.
            holder.tvValue.setVisibility(View.VISIBLE);
            holder.etValue.setVisibility(View.GONE);
            holder.tvValue.setText(entity.getName());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(holder, v);
            }
        });

    }

    private void dispatchItemClick(DetailViewHolder holder, View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
        }
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailViewHolder(inflater.inflate(R.layout.adapter_zcgl_search, parent, false));
    }


    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.lLayout)
        public LinearLayout lLayout;
        @BindView(R.id.tvKey)
        public TextView tvKey;
        @BindView(R.id.tvValue)
        public TextView tvValue;
        @BindView(R.id.etValue)
        public EditText etValue;
        /**
         * Package-private and null until the holder first binds a "number" row; it is set back to
         * null when removed.
         */
        TextWatcher watcher;

        public DetailViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return entities == null ? 0 : entities.size();
    }
}
