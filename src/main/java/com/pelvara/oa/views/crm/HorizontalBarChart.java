/*
 * Builds a vertical list of horizontal bar rows, one per BarEntity, each inflated from a layout
 * and then sized, colored and labelled in code. setEntities and update both store the list and run
 * init, which appends rows; only update clears the old rows first. Bar widths scale each value
 * against maxValue over half the screen width, so setMaxValue must come before the rows are built.
 */
package com.pelvara.oa.views.crm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.CrmModel.BarEntity;
import com.pelvara.oa.sdk.utils.DensityUtils;

import java.util.List;

public class HorizontalBarChart extends LinearLayout {
    private List<BarEntity> entities;
    /**
     * Row height in pixels; setItemHeight only affects rows built afterwards.
     */
    private int itemHeight = 50;
    private int maxValue = 10;
    private Context mContext;
    private int maxLength = 300;
    private int barHeight = 40;
    private int titleColor = Color.BLACK;

    public HorizontalBarChart(Context context) {
        super(context);
        mContext = context;
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Width from DensityUtils.getScreenWidth, truncated to int; init halves it to get maxLength.
     */
    private int getItemLength() {
        return (int) DensityUtils.getScreenWidth(mContext);
    }
    public void setMaxValue(int value) {
        maxValue = value;
    }
    ItemClickListener onItemClickListener;
    public void setEntities(List<BarEntity> data){
        entities = data;
        init();
    }

    public void update(List<BarEntity> data){
        entities = data;
        removeAllViews();
        init();
    }
    public void setItemHeight(int height){
        itemHeight = height;
    }
    private void init(){
        maxLength = getItemLength()*1/2;
        setOrientation(LinearLayout.VERTICAL);
        for (int i=0;i<entities.size();i++) {
            final BarEntity ent = entities.get(i);
            // Passing this as root attaches the inflated row, so the new row is the last child,
            // which the next line fetches.
            inflate(getContext(), R.layout.crm_barchart_item,HorizontalBarChart.this);
            View item = HorizontalBarChart.this.getChildAt(HorizontalBarChart.this.getChildCount() - 1);
            // Even rows get crm_barchart_bg and odd rows crm_barchart_selected, so backgrounds
            // alternate.
            if(i%2 == 0){
                item.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_barchart_bg));
            }else {
                item.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_barchart_selected));
            }
            LayoutParams parms = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            item.setPadding(22, 0, 31, 0);
            item.setLayoutParams(parms);
            item.setOnClickListener(new BarEntityClickListener(this, ent));


            TextView title = item.findViewById(R.id.title);
            title.setText(ent.dictItem.getName());
            // An entry whose dictItem id is -1 gets a gray title instead of titleColor.
            if(ent.dictItem.getId() == -1){
                title.setTextColor(Color.parseColor("#9b9b9b"));
            }else {
                title.setTextColor(titleColor);
            }
            final View rect = item.findViewById(R.id.colorbar);
            LinearLayout.LayoutParams pms;
            // Example: on a 1080 px screen maxLength is 540, so value 5 with maxValue 10 gives
            // 5*540/10 = 270, then 270/1.2 = 225 px. A maxValue of zero or less gives a zero-width
            // bar instead of dividing by it.
            if(maxValue>0){
                pms = new LinearLayout.LayoutParams((int)(ent.value * maxLength / maxValue /1.2f),barHeight);
            }else{
                pms = new LinearLayout.LayoutParams(0,barHeight);
            }
            rect.setLayoutParams(pms);
            ClipDrawable db = new ClipDrawable(new ColorDrawable(ent.color),Gravity.LEFT, ClipDrawable.HORIZONTAL);
            // 10000 is the highest ClipDrawable level, so the whole color shows; the bar's width
            // comes from its layout params.
            db.setLevel(10000);
            rect.setBackgroundDrawable(db);
            // Scales x from 0 to full size around the default left-edge pivot over 2000 ms, so the
            // bar grows rightwards.
            Animation an = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f);
            an.setDuration(2000);
            rect.startAnimation(an);
            TextView txt = item.findViewById(R.id.countview);

            LayoutParams parm = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // With the 540 px maxLength above, the count label keeps a 54 px right margin.
            parm.rightMargin = maxLength/10;
            txt.setLayoutParams(parm);

            txt.setSingleLine(true);
            txt.setGravity(Gravity.RIGHT);
            txt.setText(String.valueOf(ent.value));
            txt.setTextColor(getResources().getColor(R.color.cccccc));
        }
    }

    public void setOnItemClickListener(ItemClickListener listener){
        onItemClickListener = listener;
    }
}
