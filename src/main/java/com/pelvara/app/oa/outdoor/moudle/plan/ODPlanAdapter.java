package com.pelvara.app.oa.outdoor.moudle.plan;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.util.ODPlanUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 外勤计划列表: 标题, 时间段, 地点。选择模式下单选, 否则点击查看计划详情
 */
public class ODPlanAdapter extends RecyclerView.Adapter<ODPlanAdapter.ViewHolder> {

    private final Context context;
    private List<ODPlanModel> dataList = new ArrayList<>();
    private boolean selectMode;
    private long selectedId = -1;
    private long nowTime = System.currentTimeMillis();

    public ODPlanAdapter(Context context) {
        this.context = context;
    }

    public List<ODPlanModel> getDataList() {
        return dataList;
    }

    public void setDataList(List<ODPlanModel> dataList) {
        this.dataList = dataList == null ? new ArrayList<ODPlanModel>() : new ArrayList<>(dataList);
        notifyDataSetChanged();
    }

    public void appendDataList(List<ODPlanModel> items) {
        if (items != null) {
            dataList.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * 时间段按该天显示: 当天的只显示时刻
     */
    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    public ODPlanModel getSelectedPlan() {
        for (ODPlanModel plan : dataList) {
            if (plan != null && StringUtils.toLong(plan.getId()) == selectedId) {
                return plan;
            }
        }
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.od_plan_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ODPlanModel plan = dataList.get(position);
        holder.titleText.setText(plan.getTitle());
        holder.timeText.setText(ODPlanUtils.formatPlanTimeRange(nowTime, plan.getStartAt(), plan.getEndAt()));
        holder.timeText.setTextColor(plan.isOverdue() ? Color.parseColor("#FF6432") : Color.parseColor("#999999"));
        String place = TextUtils.isEmpty(plan.getPoi()) ? plan.getPlace() : plan.getPoi();
        holder.placeText.setText(place);
        holder.placeText.setVisibility(TextUtils.isEmpty(place) ? View.GONE : View.VISIBLE);
        holder.checkView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.checkView.setSelected(StringUtils.toLong(plan.getId()) == selectedId);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    long id = StringUtils.toLong(plan.getId());
                    // Tapping the selected plan again clears the choice.
                    selectedId = selectedId == id ? -1 : id;
                    notifyDataSetChanged();
                } else {
                    ODPlanDetailActivity.runActivity(context, plan.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView timeText;
        TextView placeText;
        ImageView checkView;

        ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.mTitleTV);
            timeText = itemView.findViewById(R.id.mTimeTV);
            placeText = itemView.findViewById(R.id.mPlaceTV);
            checkView = itemView.findViewById(R.id.mCheckIV);
        }
    }
}
