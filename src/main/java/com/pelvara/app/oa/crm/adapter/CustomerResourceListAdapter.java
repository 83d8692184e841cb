/*
 * Lists customers in one of two row layouts, with or without a five-star rating, and the choice is
 * made for the whole list by starMode. Each row shows the name, a time line whose label and source
 * field depend on mode, and a button that hands the customer to the Callback. A tap on the row
 * sends its current position to an optional listener. The two star drawables are loaded once in
 * the constructor and shared by every row.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomerResourceListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<CustomerModel> customers;
    private Callback callback;
    private RecyclerViewOnItemClickListener itemClickListener;

    /**
     * Every star ImageView is set to one of these two shared drawables.
     */
    private Drawable starHollow;
    private Drawable starSolid;

    private int mode;
    /**
     * Defaults to false, so rows use the layout without stars until setStarMode(true) is called.
     */
    private boolean starMode;

    public CustomerResourceListAdapter(Context context, List<CustomerModel> customers, int mode) {
        this.context = context;
        this.customers = customers;
        this.mode = mode;
        this.starHollow = context.getResources().getDrawable(R.drawable.icon_star_hollow);
        this.starSolid = this.context.getResources().getDrawable(R.drawable.icon_star_solid);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Only stores the value; rows already bound keep their old time line until they are bound
     * again.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Changes the view type of every row, but shown rows switch layout only after the data set is
     * refreshed.
     */
    public void setStarMode(boolean starMode) {
        this.starMode = starMode;
    }

    @Override
    public int getItemCount() {
        return customers == null ? 0 : customers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type: 0 for the star layout when starMode is true, and 1
        // otherwise.
        return starMode ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        // The customer is read at the holder's adapter position, and both button callbacks capture
        // it.
        final CustomerModel customer = customers.get(viewHolder.getAdapterPosition());
        if (viewHolder instanceof StarViewHolder) {
            final StarViewHolder holder = (StarViewHolder) viewHolder;

            holder.a.setText(customer.getName());

            // Modes 2, 3 and 5 show the update time and mode 1 shows the entry time; any other
            // mode sets no text, so the view keeps whatever it showed before.
            if (mode == 2 || mode == 3 || mode == 5) {
                holder.b.setText("更新时间：" + DateUtils.formatTime(String.valueOf(customer.updatedAt)));
            } else if (mode == 1) {
                holder.b.setText("录入时间：" + DateUtils.formatTime(String.valueOf(customer.createdAt)));
            }

            // Star rating rounded to the nearest whole star
            int star = (int) (customer.getOpenSeaStar() + 0.5);

            // Worked example: a rating of 3.5 gives (int) 4.0 = 4, so stars 1 to 4 are solid and
            // star 5 is hollow. A rating of 2.4 gives 2, anything of 4.5 or more fills all five,
            // and anything below 0.5 leaves all five hollow.
            for (int i = 0; i < 5; i++) {
                ImageView imageView = holder.d.get(i);
                if (i < star) {
                    imageView.setImageDrawable(starSolid);
                } else {
                    imageView.setImageDrawable(starHollow);
                }
            }

            // callback is called without a null check, so setCallback must be called before a
            // row's button can be tapped.
            holder.c.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    callback.onCustomerSelected(customer);
                }
            });

        } else if (viewHolder instanceof WithoutStarViewHolder) {
            WithoutStarViewHolder holder = (WithoutStarViewHolder) viewHolder;
            holder.a.setText(customer.getName());

            if (mode == 2 || mode == 3 || mode == 5) {
                holder.b.setText("更新时间：" + DateUtils.formatTime(String.valueOf(customer.updatedAt)));
            } else if (mode == 1) {
                holder.b.setText("录入时间：" + DateUtils.formatTime(String.valueOf(customer.createdAt)));
            }

            holder.c.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    callback.onCustomerSelected(customer);
                }
            });
        }

        // This listener is set for both layouts and reads the position when the click happens.
        viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v,viewHolder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // View type 0 inflates the star layout, and any other value inflates the layout without
        // stars.
        if (i == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_opensea_customer_with_star, viewGroup, false);
            return new StarViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_opensea_customer_without_star, viewGroup, false);
            return new WithoutStarViewHolder(view);
        }
    }

    /**
     * d holds the five star views in order, so index i is star i+1 and matches the loop counter in
     * onBindViewHolder.
     */
    private class StarViewHolder extends RecyclerView.ViewHolder {

        public TextView a;
        public TextView b;
        public TextView c;

        public List<ImageView> d = new ArrayList<>();

        public StarViewHolder(View view) {
            super(view);
            a = view.findViewById(R.id.customer_name);
            b = view.findViewById(R.id.customer_update_time);
            c = view.findViewById(R.id.get_customer_btn);
            d.add((ImageView) view.findViewById(R.id.iv_star1));
            d.add((ImageView) view.findViewById(R.id.iv_star2));
            d.add((ImageView) view.findViewById(R.id.iv_star3));
            d.add((ImageView) view.findViewById(R.id.iv_star4));
            d.add((ImageView) view.findViewById(R.id.iv_star5));
        }
    }

    /**
     * Same name, time and button views as the star holder, but with no star views.
     */
    private class WithoutStarViewHolder extends RecyclerView.ViewHolder {

        public TextView a;
        public TextView b;
        public TextView c;

        public WithoutStarViewHolder(View view) {
            super(view);
            a = view.findViewById(R.id.customer_name);
            b = view.findViewById(R.id.customer_update_time);
            c = view.findViewById(R.id.get_customer_btn);
        }
    }

    /**
     * Receives the customer whose row button was tapped.
     */
    public interface Callback {
        void onCustomerSelected(CustomerModel customer);
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
