/*
 * Renders sales clues in one of two row layouts, chosen by a single adapter-wide view type: 20
 * gives the platform layout and any other value (default 10) the normal layout. Both holders
 * extend BaseViewHolder, so onBindViewHolder first fills the shared views: name, tag badges,
 * contact count, founding time with optional distance, and the contact button's style. It then
 * adds the parts specific to each layout. The setters only store values and never notify the
 * adapter, so a change shows on the next bind.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.design.OnSingleClickListener;

import java.text.DecimalFormat;
import java.util.List;

public class ClueAdapter extends RecyclerView.Adapter {

    /**
     * Returned for every position by getItemViewType, so all rows share one layout at a time.
     */
    private int viewType = 10;
    private List<ClueModel> clues;
    private Context context;
    private boolean showDistance = false;
    private boolean showRecommendReason = true;
    private RecyclerViewOnItemClickListener itemClickListener;
    /**
     * Read only when binding platform rows, where it is compared with 4 to pick the last row's
     * background.
     */
    private int mode;

    public ClueAdapter(Context context, List<ClueModel> clues) {
        this.context = context;
        this.clues = clues;
    }

    /**
     * Examples: 50 gives "<100m", 350.7 gives "350m" because the cast truncates, and 2500 gives
     * "2.50km" (2500 / 1000 formatted with two forced decimals).
     */
    private String formatDistance(double distance) {
        if (distance < 100) {
            return "<100m";
        } else if (distance >= 100 && distance < 1000) {
            return (int) distance + "m";
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            return decimalFormat.format(distance / 1000) + "km";
        }
    }

    /**
     * Treats the literal text "null" as missing too, so null, empty and "null" all become "" and a
     * serialized null never shows in a row.
     */
    private String emptyIfNull(String value) {
        if (TextUtils.isEmpty(value) || TextUtils.equals(value, "null")) {
            return "";
        }
        return value;
    }

    public void setMode(int mode){
        this.mode = mode;
    }

    // 设置item的类型
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    // 是否显示距离
    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
    }

    public void setShowRecommendReason(boolean showRecommendReason) {
        this.showRecommendReason = showRecommendReason;
    }

    @Override
    public int getItemCount() {
        return clues == null ? 0 : clues.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ClueModel clue = clues.get(position);
        if (holder instanceof BaseViewHolder) {
            BaseViewHolder h = (BaseViewHolder) holder;
            h.companyNameView.setText(emptyIfNull(clue.companyName));
            // Each badge is shown when its flag is non-zero and hidden with GONE otherwise, so
            // absent badges take no space. Both states are set on every bind because recycled
            // holders keep their last visibility.
            h.newComerTag.setVisibility(clue.newComer == 0 ? View.GONE : View.VISIBLE);
            h.classTag.setVisibility(clue.isClass == 0 ? View.GONE : View.VISIBLE);
            h.mobileTag.setVisibility(clue.hasMobile == 0 ? View.GONE : View.VISIBLE);
            h.websiteTag.setVisibility(clue.hasWebsite == 0 ? View.GONE : View.VISIBLE);

            h.contactNumView.setText(String.format("%s条联系信息", clue.contactNum));
            // The distance is appended after a separator only when setShowDistance(true) was
            // called; otherwise only the founding time is shown.
            if (showDistance) {
                h.foundTimeView.setText("成立于 " + emptyIfNull(clue.foundTime) + " | " + formatDistance(clue.distance));
            } else {
                h.foundTimeView.setText("成立于 " + emptyIfNull(clue.foundTime));
            }

            // A clue whose called flag is 0 gets a solid orange button with white text. Once the
            // flag is non-zero, the button switches to hollow orange with orange text and a
            // different label. Color, background and text are all reset in both branches because
            // the holder may be reused from the other state.
            if (clue.called == 0) {
                h.contactButton.setTextColor(context.getResources().getColor(R.color.color_white));
                h.contactButton.setBackgroundResource(R.drawable.orange_solid_2_radius);
                h.contactButton.setText("联系企业");
            } else {
                h.contactButton.setTextColor(context.getResources().getColor(R.color.crm_color_orange));
                h.contactButton.setBackgroundResource(R.drawable.orange_hollow_2_radius);
                h.contactButton.setText("继续联系");
            }

            h.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (itemClickListener != null) {
                        // Reports the index passed to this bind, that is the row's position at its
                        // last bind.
                        itemClickListener.onItemClick(view, position);
                    }
                }
            });
        }
        if(holder instanceof PlatformClueHolder){
            // The last row gets a distinct background only while mode is below 4; every other row
            // gets the regular selector. Both branches set a background so a recycled holder loses
            // any special background it had.
            if (position == clues.size() - 1 && mode < 4) {
                holder.itemView.setBackgroundResource(R.drawable.crm_platform_more_selector);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.crm_approval_create_selector);
            }
            ((PlatformClueHolder) holder).recommendReasonView.setText(emptyIfNull(clue.recommendReason));
        } else if (holder instanceof NormalClueHolder) {
            NormalClueHolder h = (NormalClueHolder) holder;
            // Only normal rows can hide the reason block; platform rows always show their reason.
            if (showRecommendReason) {
                h.recommendReasonLayout.setVisibility(View.VISIBLE);
                h.recommendReasonView.setText(emptyIfNull(clue.recommendReason));
            } else {
                h.recommendReasonLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 20 为平台线索样式
        if (viewType == 20) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_platform_clue, parent, false);
            return new PlatformClueHolder(view);
        }
        // Any view type other than 20, including the default 10, falls through to the normal
        // layout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_clue, parent, false);
        return new NormalClueHolder(view);
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private static class PlatformClueHolder extends BaseViewHolder {
        public PlatformClueHolder(View itemView) {
            super(itemView);
        }
    }

    private static class NormalClueHolder extends BaseViewHolder {

        /**
         * Container around the reason text, hidden as a whole so its label disappears with it.
         */
        public View recommendReasonLayout;

        public NormalClueHolder(View itemView) {
            super(itemView);
            recommendReasonLayout = itemView.findViewById(R.id.layout_recommended_reason);
        }
    }

    /**
     * Looks up every view the two layouts share, including the reason text. Both layouts must
     * define these ids, or findViewById returns null and the setText calls in onBindViewHolder
     * throw.
     */
    private static class BaseViewHolder extends RecyclerView.ViewHolder {

        public TextView recommendReasonView;
        public TextView companyNameView;
        public TextView newComerTag;
        public TextView classTag;
        public TextView mobileTag;
        public TextView websiteTag;
        public TextView contactNumView;
        public TextView foundTimeView;
        public TextView contactButton;

        public BaseViewHolder(View itemView) {
            super(itemView);
            recommendReasonView = itemView.findViewById(R.id.tv_recommend_reason);
            companyNameView = itemView.findViewById(R.id.tv_company_name);
            newComerTag = itemView.findViewById(R.id.tv_new_comer);
            classTag = itemView.findViewById(R.id.tv_class_a);
            mobileTag = itemView.findViewById(R.id.tv_has_mobile);
            websiteTag = itemView.findViewById(R.id.tv_has_website);
            contactButton = itemView.findViewById(R.id.btn_contact_company);
            contactNumView = itemView.findViewById(R.id.tv_contact_num);
            foundTimeView = itemView.findViewById(R.id.tv_found_time);
        }
    }
}
