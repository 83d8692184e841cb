/*
 * Renders a ranked list of per-person customer counts, where each row shows a rank marker, the
 * person's name, department and avatar, and the count both as text and as a progress bar. Callers
 * set the shared maximum with setMaxCount and the highlighted row with setSelectedPosition, and
 * both values take effect on the next bind. Department names come from the contact directory and
 * are kept in a map keyed by principal id, so later binds of the same person skip the lookup. Row
 * taps go to an optional listener with the position the row has at the time of the click.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.app.oa.crm.view.CrmProgressView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.UserMeta;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerCountStatisticAdapter extends RecyclerView.Adapter {

    private List<StatisticRankItem> items;
    private Context context;
    private LayoutInflater inflater;
    private RecyclerViewOnItemClickListener itemClickListener;

    /**
     * Bar colours: highlightColor is used only for the row at selectedPosition, and normalColor
     * for every other row.
     */
    private int normalColor = Color.parseColor("#72AFD9");
    private int highlightColor = Color.parseColor("#89CFFF");

    /**
     * Upper bound handed to every row's progress view. It stays 0 until setMaxCount is called.
     */
    private int maxCount;
    /**
     * -1 matches no adapter position, because positions start at 0, so no row is highlighted until
     * a position is set.
     */
    private int selectedPosition = -1;

    // Department names keyed by principal id
    private Map<String, String> departmentNameCache = new HashMap<>();

    public CustomerCountStatisticAdapter(Context context, List<StatisticRankItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the value and does not refresh any rows, so rows already on screen keep the old
     * maximum until they are bound again.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * Like setMaxCount, this stores the value and leaves refreshing to the caller.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {

        // The item is read at the holder's adapter position rather than at i. A null item leaves
        // the row showing whatever it was last bound with.
        final StatisticRankItem item = items.get(holder.getAdapterPosition());
        if (holder instanceof ViewHolder && item != null) {
            ViewHolder vh = (ViewHolder) holder;
            // Ranks 1 to 3 each get their own badge image with the number drawn in white; the
            // colour int -1 is opaque white.
            if (item.rating == 1) {
                vh.a.setImageResource(R.drawable.rank_first_label);
                vh.b.setText(item.rating + "");
                vh.b.setTextColor(-1);
                vh.a.setVisibility(View.VISIBLE);
                vh.b.setVisibility(View.VISIBLE);
            } else if (item.rating == 2) {
                vh.a.setImageResource(R.drawable.rank_second_label);
                vh.b.setText(item.rating + "");
                vh.b.setTextColor(-1);
                vh.a.setVisibility(View.VISIBLE);
                vh.b.setVisibility(View.VISIBLE);
            } else if (item.rating == 3) {
                vh.a.setImageResource(R.drawable.rank_third_label);
                vh.b.setText(item.rating + "");
                vh.b.setTextColor(-1);
                vh.a.setVisibility(View.VISIBLE);
                vh.b.setVisibility(View.VISIBLE);
            } else if (item.rating > 3 && item.rating < 11) {
                vh.a.setVisibility(View.INVISIBLE);
                vh.b.setText(item.rating + "");
                vh.b.setTextColor(context.getResources().getColor(R.color.color_999999));
                vh.b.setVisibility(View.VISIBLE);
            } else {
                vh.a.setVisibility(View.INVISIBLE);
                vh.b.setVisibility(View.INVISIBLE);
            }

            UserMeta userMeta = item.principalIdInfo;
            if (userMeta != null) {
                vh.d.setText(userMeta.fullname);
                String departmentText;
                // Only non-empty results are cached, so a person who is in no department is looked
                // up again on every bind.
                if (departmentNameCache.containsKey(String.valueOf(item.principalId))) {
                    departmentText = departmentNameCache.get(String.valueOf(item.principalId));
                } else {
                    List departObjs = ContactDoc.getInstance().getDepartsContaining(item.principalId);
                    if (!departObjs.isEmpty()) {
                        // When the person is in several departments, the full name of the first
                        // one returned is shown.
                        departmentText = ((DepartObj) departObjs.get(0)).getFullName();
                        departmentNameCache.put(String.valueOf(item.principalId), departmentText);
                    } else {
                        departmentText = "";
                    }
                }
                vh.e.setText(departmentText);
                vh.c.setImageURI(ImageUtil.getImageUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));

            } else {
                // With no user info, the texts are cleared and the avatar is set to a fixed local
                // resource, so a recycled row does not keep the previous person's data.
                vh.d.setText("");
                vh.e.setText("");
                vh.c.setImageURI(Uri.parse("res:///2131232536"));
            }

            // Counts of six digits or more are cut to their first five digits
            if (item.count < 100000) {
                vh.g.setText(item.count + "");
            } else {
                // For example, a count of 1234567 becomes "12345...".
                String countText = item.count + "";
                vh.g.setText(countText.substring(0, 5) + "...");
            }

            // Every row receives the same maxCount, so all bars are measured against one shared
            // bound.
            vh.f.setMaxCount(maxCount);
            vh.f.setCurrentCount(item.count);

            // The colour is set in both branches, so a recycled view that was highlighted goes
            // back to normalColor.
            if (selectedPosition == holder.getAdapterPosition()) {
                vh.f.setProgressColor(highlightColor);
            } else {
                vh.f.setProgressColor(normalColor);
            }

            // The position is read when the click happens, not when the row is bound, so it stays
            // correct after rows are inserted or removed.
            vh.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.customer_count_statistic_item, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Finds the seven child views of a row once, when the row layout is inflated, and keeps them
     * for later binds.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView a;
        public TextView b;
        public SimpleDraweeView c;
        public TextView d;
        public TextView e;
        public CrmProgressView f;
        public TextView g;

        public ViewHolder(View itemView) {
            super(itemView);
            a = itemView.findViewById(R.id.img_rank_label);
            b = itemView.findViewById(R.id.tv_rank_score);
            c = itemView.findViewById(R.id.img_avatar);
            d = itemView.findViewById(R.id.tv_name);
            e = itemView.findViewById(R.id.tv_department);
            f = itemView.findViewById(R.id.customer_count_statistic_view);
            g = itemView.findViewById(R.id.tv_count);
        }
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The id is the position itself, so an item's id changes whenever the item moves.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

}
