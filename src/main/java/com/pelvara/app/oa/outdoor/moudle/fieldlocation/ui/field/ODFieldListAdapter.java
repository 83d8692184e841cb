/*
 * Binds each FieldStay of a time-ordered trace to one row of a vertical timeline. Each row has
 * markers at its top and bottom, a solid or dashed segment whose height grows with the stay's
 * duration, and stay or movement text. onBindViewHolder picks the row's markers by position
 * (first, last or middle). Only for stays whose end time has already passed does it go on to
 * choose the segment and text, using LocationUtil.isValidTracePoint and tracePointType.
 * calcLineHeight turns a stay's start and end timestamps into the segment height, and the holder
 * keeps every child view the binding touches.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.FieldStay;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationUtil;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget.ODDashLine;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

public class ODFieldListAdapter extends BaseRecyclerAdapter<FieldStay, ODFieldListAdapter.ViewHolder> {

    public ODFieldListAdapter(Context context) {
        super(context);
    }

    //根据时间差计算线段高度，跨天部分不计
    private int calcLineHeight(long startTime, long endTime) {
        // Java's % keeps the sign, so an end before the start gives a negative diff: hour is below
        // 1 and minute is not above 10, which leaves the 40 dp minimum. A 25-hour span counts here
        // as 1 hour.
        long diff = (endTime - startTime) % 86400000L;
        long hour = (diff / 3600000L);
        long minute = (diff % 3600000L) / (60000L);
        // Sizes are in dp until Utils.dp2px at the end. Under one hour the height is 40 plus 0.4
        // per minute past ten, in integer math, so 25 minutes gives 40 + 15*4/10 = 46. From one
        // hour on it is 60 + 5 per hour + 1 per ten minutes, so 2 h 30 min gives 60 + 10 + 3 = 73.
        long lineSize = 40;
        if (hour < 1) {
            if (minute > 10) {
                lineSize += (minute - 10) * 4 / 10;
            }
        } else {
            lineSize = 60 + hour * 5 + minute / 10;
        }
        return Utils.dp2px(lineSize);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        final FieldStay stay = getItem(position);
        // startTimeStr is formatted for every row but is shown only when the stay has already
        // ended.
        String startTimeStr = ODDateUtils.formatTimestamp(
                StringUtils.toLong(stay.getStartTime()), ODDateUtils.timeFormat);

        //开始时间戳
        long startTime = StringUtils.toLong(stay.getStartTime());
        long endTime = StringUtils.toLong(stay.getEndTime());
        //线段布局参数管理器
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)viewHolder.line.getLayoutParams();
        // lp and dashLp are the recycled views' own params objects. Only the branches that size a
        // segment change them and set them back, so other branches leave the height from the
        // view's previous binding.
        LinearLayout.LayoutParams dashLp = (LinearLayout.LayoutParams)viewHolder.dashLine.getLayoutParams();
        //根节点
        if (position == 0) {
            // First row shows only the start marker. With a one-item list this branch wins, so
            // that row never shows end markers.
            viewHolder.startCircle.setVisibility(View.VISIBLE);
            viewHolder.endTimeText.setVisibility(View.GONE);
            viewHolder.endCircle.setVisibility(View.GONE);
            viewHolder.spaceCircle.setVisibility(View.GONE);
        }
        //叶子结点
        else if (position == items.size() - 1) {
            // Last row shows the end marker and end time only when neither the start nor the end
            // lies in the future. If the end time is empty or formats to empty, the text view
            // keeps its previous text.
            viewHolder.startCircle.setVisibility(View.GONE);
            viewHolder.spaceCircle.setVisibility(View.INVISIBLE);
            //终点
            if (startTime > System.currentTimeMillis()
                    || endTime > System.currentTimeMillis()) {
                viewHolder.endTimeText.setVisibility(View.GONE);
                viewHolder.endCircle.setVisibility(View.GONE);
            } else {
                viewHolder.endTimeText.setVisibility(View.VISIBLE);
                viewHolder.endCircle.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(stay.getEndTime())) {
                    String endTimeStr = ODDateUtils.formatTimestamp(
                            StringUtils.toLong(stay.getEndTime()), ODDateUtils.timeFormat);
                    if (!TextUtils.isEmpty(endTimeStr)) {
                        viewHolder.endTimeText.setText(endTimeStr);
                    }
                }
            }
        }
        // 正常节点
        else {
            // Middle rows hide both end markers and make the middle marker INVISIBLE, so it keeps
            // its space, while the first row makes it GONE.
            viewHolder.startCircle.setVisibility(View.GONE);
            viewHolder.endTimeText.setVisibility(View.GONE);
            viewHolder.endCircle.setVisibility(View.GONE);
            viewHolder.spaceCircle.setVisibility(View.INVISIBLE);
        }
        //最后的点还没有显示结束时间之前不显示蓝色点
        if (endTime < System.currentTimeMillis()) {
            // Only stays that ended before now get a start time, segment and text. All others fall
            // to the final branch, which hides them.
            viewHolder.startTimeText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(startTimeStr)) {
                viewHolder.startTimeText.setText(startTimeStr);
            }
            //配置数据
            if (LocationUtil.isValidTracePoint(stay)) {
                // Valid trace points always get the solid segment, but only type 0 sets its height
                // and text in this branch.
                viewHolder.line.setVisibility(View.VISIBLE);
                viewHolder.dashLine.setVisibility(View.GONE);
                viewHolder.plainText.setVisibility(View.GONE);
                if (stay.tracePointType == 0) {
                    // The first and last rows, and any stay without an end time, get the blue
                    // segment with movement text. Other type 0 rows get the green segment with
                    // stay time and place.
                    if (position == 0 || position == items.size() - 1 || TextUtils.isEmpty(stay.getEndTime())) {
                        viewHolder.placeText.setVisibility(View.GONE);
                        viewHolder.plainText.setVisibility(View.GONE);
                        viewHolder.line.setBackgroundResource(R.drawable.od_ic_field_line_blue);
                        viewHolder.stayText.setVisibility(View.VISIBLE);
                        long startEndTime, endEndTime;
                        startEndTime = StringUtils.toLong(stay.getStartTime());
                        // The real end time is used only for the first or last row that has one.
                        // Every other case here, including an empty end time, measures up to
                        // getEndTimeTemp.
                        if ((position == 0 || position == items.size() - 1) && !TextUtils.isEmpty(stay.getEndTime())) {
                            endEndTime = StringUtils.toLong(stay.getEndTime());
                        } else {
                            endEndTime = StringUtils.toLong(stay.getEndTimeTemp());
                        }
                        lp.height = calcLineHeight(startEndTime, endEndTime);
                        //线段处理
                        viewHolder.line.setLayoutParams(lp);

                        String disStr = String.valueOf(ODDateUtils.formatDuration(endEndTime, startEndTime));
                        if (!TextUtils.isEmpty(disStr)) {
                            viewHolder.stayText.setText("移动" + disStr);
                        }
                    } else {
                        // The green segment's height uses the stay's own start and end times.
                        viewHolder.line.setBackgroundResource(R.drawable.od_ic_field_line_green);
                        viewHolder.stayText.setVisibility(View.VISIBLE);
                        lp.height = calcLineHeight(startTime, endTime);
                        //线段处理
                        viewHolder.line.setLayoutParams(lp);
                        //文字处理
                        if (!TextUtils.isEmpty(stay.getStayTime())) {
                            // Empty stay time or place is written as "" so a recycled row does not
                            // keep another stay's text.
                            viewHolder.stayText.setText("停留" + stay.getStayTime());
                        } else {
                            viewHolder.stayText.setText("");
                        }
                        //停留地的处理
                        viewHolder.placeText.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(stay.getStayPlace())) {
                            viewHolder.placeText.setText(stay.getStayPlace());
                        } else {
                            viewHolder.placeText.setText("");
                        }
                    }
                }
            } else {
                // Invalid points of type 3 show a dashed segment sized by the same rule, with
                // plainText holding the stay place instead of the stay and place text.
                if (stay.tracePointType == 3) {
                    dashLp.height = calcLineHeight(startTime, endTime);
                    viewHolder.dashLine.setLayoutParams(dashLp);
                    viewHolder.line.setVisibility(View.GONE);
                    viewHolder.dashLine.setVisibility(View.VISIBLE);
                    viewHolder.placeText.setVisibility(View.GONE);
                    viewHolder.stayText.setVisibility(View.GONE);
                    viewHolder.plainText.setVisibility(View.VISIBLE);
                    viewHolder.plainText.setText(stay.getStayPlace());
                } else {
                    // Any other invalid point hides all segments and text, leaving only the
                    // markers set above.
                    viewHolder.line.setVisibility(View.GONE);
                    viewHolder.dashLine.setVisibility(View.GONE);
                    viewHolder.placeText.setVisibility(View.GONE);
                    viewHolder.stayText.setVisibility(View.GONE);
                    viewHolder.plainText.setVisibility(View.GONE);
                }
            }
        } else {
            // Stays not yet ended hide segments and text. The markers chosen by position stay as
            // set, except the middle marker, which becomes GONE here.
            viewHolder.line.setVisibility(View.GONE);
            viewHolder.dashLine.setVisibility(View.GONE);
            viewHolder.spaceCircle.setVisibility(View.GONE);
            viewHolder.startTimeText.setVisibility(View.GONE);
            viewHolder.stayText.setVisibility(View.GONE);
            viewHolder.plainText.setVisibility(View.GONE);
            viewHolder.placeText.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Inflating with parent and false gives the row the parent's layout params without
        // attaching it; the RecyclerView attaches it later.
        View view = inflater.inflate(R.layout.od_field_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Inner class holding direct references to the row's views, looked up once per inflated row in
     * the constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        //开始时间
        public TextView startTimeText;
        //开始的点
        public ImageView startCircle;
        //中间段点，蓝色空心
        public ImageView spaceCircle;
        //结束时间Text
        public TextView endTimeText;
        //结束点
        public ImageView endCircle;
        //虚线
        public ODDashLine dashLine;
        //线段
        public View line;
        //停留时间
        public TextView stayText;
        //停留地
        public TextView placeText;
        //不配置的时间点
        public TextView plainText;

        public ViewHolder(View itemView) {
            super(itemView);
            startTimeText = itemView.findViewById(R.id.mStartTimeText);
            startCircle = itemView.findViewById(R.id.mStartCircle);
            spaceCircle = itemView.findViewById(R.id.mSpaceCirCle);
            endTimeText = itemView.findViewById(R.id.mEndTimeText);
            endCircle = itemView.findViewById(R.id.mEndCircle);
            line = itemView.findViewById(R.id.mLine);
            dashLine = itemView.findViewById(R.id.mDashLine);
            stayText = itemView.findViewById(R.id.mStayText);
            placeText = itemView.findViewById(R.id.mPlaceText);
            plainText = itemView.findViewById(R.id.mPlainText);
        }
    }
}
