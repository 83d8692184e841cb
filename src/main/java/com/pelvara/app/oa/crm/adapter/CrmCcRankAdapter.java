/*
 * Binds a ranking list into RecyclerView rows with a rank number and medal, an avatar, a name, a
 * department, a count or amount, and a horizontal bar scaled against a maximum. rankType, fixed in
 * the constructor, sets what each row shows: types 1, 2 and 6 show and scale the integer count,
 * types 3, 4 and 5 the amount string, and the type also picks the text and bar colors. Bars appear
 * only after setMaxAmount gets a non-zero value. The full bar width is measured once from the
 * first bound row, and department names are cached per user across binds.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.UserMeta;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排行榜列表
 */
public class CrmCcRankAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<StatisticRankItem> items;
    /**
     * Maps a principal id, as a string, to its department's full name, so the contact lookup runs
     * once per user. Only lookups that found a department are stored.
     */
    private Map<String,String> departmentCache = new HashMap<>();
    /**
     * -1 marks the width as not yet measured, and the first bind replaces it.
     */
    private int progressFullWidth = -1;
    /**
     * This is the denominator for bar widths; while it is 0, every bar is hidden.
     */
    private double maxAmount;
    private int rankType;

    public CrmCcRankAdapter(Context context, List<StatisticRankItem> items, int rankType) {
        this.items = items;
        this.context = context;
        this.rankType = rankType;
    }

    /**
     * Parses the amount string and scales it, truncating to two decimals: 56789 becomes 567
     * hundreds and then "5.67万". Values below 10000 print as they are with two decimals, so 999.5
     * shows as "999.50".
     */
    private String formatAmount(String amount) {
        Double price = StringUtils.toDouble(amount);
        DecimalFormat priceFormat = new DecimalFormat("##0.00");
        if (price < 10000) {
            return priceFormat.format(price);
        } else if (price < 100000000) {
            return priceFormat.format((int) (price / 100) * 0.01) + "万";
        } else {
            return priceFormat.format((int) (price / 1000000) * 0.01) + "亿";
        }
    }

    public void setMaxAmount(double maxAmount){
        this.maxAmount = maxAmount;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        StatisticRankItem rankItem = items.get(i);
        MyViewHolder myHolder = (MyViewHolder) holder;
        // Measures the bar view in the first bound holder and keeps its width as the 100% length.
        // Every row comes from the same inflated layout, so one measurement serves them all.
        if (progressFullWidth == -1){
            Utils.measureView(myHolder.progressView);
            progressFullWidth = myHolder.progressView.getMeasuredWidth();
        }
        myHolder.rankScoreView.setText(String.valueOf(rankItem.index));

        myHolder.countView.setTypeface(Typeface.createFromAsset(context.getAssets(), "crm/fonts/DINCondensedC.otf"));
        // Ranks 1 to 3 get a white rank number, a medal image and a colored count, blue for types
        // 1 and 6 and red for every other type. Lower ranks fall back to gray text and a gray
        // label image.
        if (rankItem.index >= 1 && rankItem.index <= 3){
            myHolder.rankScoreView.setTextColor(Color.WHITE);
            if (rankType == 2 || rankType == 3 || rankType == 5 || rankType == 4){
                myHolder.countView.setTextColor(context.getResources().getColor(R.color.crm_color_red));
            } else if (rankType == 1 || rankType == 6) {
                myHolder.countView.setTextColor(context.getResources().getColor(R.color.official_blue));
            } else {
                myHolder.countView.setTextColor(context.getResources().getColor(R.color.crm_color_red));
            }
            if (rankItem.index == 1){
                myHolder.rankLabelView.setImageResource(R.drawable.rank_first_label);
            } else if (rankItem.index == 2){
                myHolder.rankLabelView.setImageResource(R.drawable.rank_second_label);
            } else if (rankItem.index == 3){
                myHolder.rankLabelView.setImageResource(R.drawable.rank_third_label);
            }
        } else {
            myHolder.rankScoreView.setTextColor(context.getResources().getColor(R.color.color_999999));
            myHolder.rankLabelView.setImageResource(R.drawable.crm_image_allgray);
            myHolder.countView.setTextColor(context.getResources().getColor(R.color.color_666666));
        }
        final UserMeta userMeta = rankItem.principalIdInfo;
        if (userMeta != null){
            myHolder.nameView.setText(userMeta.fullname);

            String departmentName = "";
            // The department name comes from the cache when it is there. Otherwise it is the first
            // department ContactDoc returns for the user, and it stays empty when there is none.
            if (departmentCache.containsKey(String.valueOf(rankItem.principalId))){
                departmentName = departmentCache.get(String.valueOf(rankItem.principalId));
            } else {
                List departObjs = ContactDoc.getInstance().getDepartsContaining(rankItem.principalId);
                if (!departObjs.isEmpty()){
                    departmentName = ((DepartObj) departObjs.get(0)).getFullName();
                    departmentCache.put(String.valueOf(rankItem.principalId), departmentName);
                }
            }

            myHolder.departmentView.setText(departmentName);
            myHolder.avatarView.setImageURI(ImageUtil.getImageUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            myHolder.avatarView.setLegacyVisibilityHandlingEnabled(true);
        }

        // Count types show the integer as it is, and amount types show the scaled text from
        // formatAmount. Other types leave the previous text.
        switch (rankType) {
            case 1:
            case 2:
            case 6:
                myHolder.countView.setText(String.valueOf(rankItem.count));
                break;
            case 3:
            case 4:
            case 5:
                myHolder.countView.setText(formatAmount(rankItem.amount));
                break;
            default:
                break;
        }

        // Bars are orange for types 2 to 5 and blue for types 1 and 6; any other type keeps the
        // previous background.
        if (rankType == 2 || rankType == 3 || rankType == 4 || rankType == 5) {
            myHolder.progressView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rank_orange));
        } else if (rankType == 1 || rankType == 6) {
            myHolder.progressView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rank_blue));
        }

        if (maxAmount != 0d){
            myHolder.progressView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = myHolder.progressView.getLayoutParams();
            switch (rankType) {
                case 1:
                case 2:
                case 6:
                    // The width is the full width times the value divided by the maximum: with a
                    // 300px full width, a count of 20 and a maximum of 40, the bar is 150px.
                    layoutParams.width = (int) (progressFullWidth * rankItem.count / maxAmount);
                    break;
                case 3:
                case 4:
                case 5:
                    layoutParams.width = (int) (progressFullWidth * StringUtils.toDouble(rankItem.amount) / maxAmount);
                    break;
                default:
                    break;
            }
            myHolder.progressView.setLayoutParams(layoutParams);
            // The bar scales horizontally from 0 to full size, pivoting on its left edge with the
            // vertical scale held at 1, over 1500ms. It therefore grows left to right each time
            // the row binds.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            scaleAnimation.setDuration(1500);
            myHolder.progressView.setAnimation(scaleAnimation);
            scaleAnimation.start();
        } else {
            myHolder.progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.crm_cc_rank_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    /**
     * Holds the row's child views, which are looked up once when the holder is created.
     */
    private static class MyViewHolder extends RecyclerView.ViewHolder{
        public ImageView rankLabelView;
        public TextView rankScoreView;
        public SimpleDraweeView avatarView;
        public TextView nameView;
        public TextView departmentView;
        public TextView countView;
        public View progressView;

        public MyViewHolder(View itemView) {
            super(itemView);

            rankLabelView = itemView.findViewById(R.id.img_rank_label);
            rankScoreView = itemView.findViewById(R.id.tv_rank_score);
            avatarView = itemView.findViewById(R.id.img_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            departmentView = itemView.findViewById(R.id.tv_department);
            countView = itemView.findViewById(R.id.tv_count);
            progressView = itemView.findViewById(R.id.view_progress);
        }
    }
}
