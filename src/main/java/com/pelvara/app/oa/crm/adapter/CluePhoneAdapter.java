/*
 * Shows a lead's phone contacts with a checkbox each and allows at most one selection. A tap on
 * the checkbox or the row goes to selectPosition, which toggles the shared selectedPosition and
 * rebinds every row so that only the selected row is checked. It then reports the new value to an
 * optional Callback.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.SalesLeadContactModel;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

public class CluePhoneAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SalesLeadContactModel> contacts;
    /**
     * -1 means nothing is selected; this index is the only selection state kept for the rows.
     */
    private int selectedPosition = -1;
    private Callback selectionCallback;

    public CluePhoneAdapter(Context context, List<SalesLeadContactModel> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    /**
     * Toggles the selection. Tapping the selected index clears it to -1, and any other index moves
     * the selection there: select 2, then tap 2 again, and the value is -1. The full refresh
     * unchecks the previously selected row, and the callback then receives the index or -1.
     */
    private void selectPosition(int position) {
        if (selectedPosition == position) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }
        notifyDataSetChanged();

        if (selectionCallback != null) {
            selectionCallback.onSelected(selectedPosition);
        }
    }

    public void setSelectionCallback(Callback callback) {
        this.selectionCallback = callback;
    }

    @Override
    public int getItemCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder myHolder = (MyViewHolder) holder;
            // Read when the row is bound; the same value is used to fetch the contact and is
            // captured by both listeners.
            final int adapterPosition = holder.getAdapterPosition();
            final SalesLeadContactModel contact = contacts.get(adapterPosition);
            // The checked state is set on every bind, so a recycled checkbox reflects
            // selectedPosition instead of its old state.
            myHolder.phoneCheckBox.setChecked(adapterPosition == selectedPosition);
            myHolder.titleView.setText(contact.contactName);
            myHolder.phoneView.setText(contact.contactValue);

            // The checkbox gets its own listener so a tap on it also goes through selectPosition;
            // the rebind that follows resets its checked state from selectedPosition.
            myHolder.phoneCheckBox.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    selectPosition(adapterPosition);
                }
            });
            myHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    selectPosition(adapterPosition);
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_clue_phone, parent, false);
        return new MyViewHolder(view);
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {

        public CheckBox phoneCheckBox;
        public TextView titleView;
        public TextView phoneView;

        public MyViewHolder(View itemView) {
            super(itemView);
            phoneCheckBox = itemView.findViewById(R.id.cb_contact_phone);
            titleView = itemView.findViewById(R.id.tv_title);
            phoneView = itemView.findViewById(R.id.tv_phone);
        }
    }


    /**
     * 选择状态的回调接口
     */
    public interface Callback {
        /**
         * Receives the newly selected index, or -1 when a tap cleared the selection.
         */
        void onSelected(int position);
    }
}
