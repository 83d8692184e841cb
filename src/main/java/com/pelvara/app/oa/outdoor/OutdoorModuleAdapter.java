/*
 * Shows one mixed list for the outdoor-work module: a field-location status row, a plan header
 * with plan rows, an outdoor-record header with record rows, and an empty placeholder for each
 * section. The items list holds different object types, and getItemViewType maps each to a view
 * type from 0 to 6. For each view type, createItemViewHolder inflates a layout, ViewHolder looks
 * up only the views that layout has, and bindViewHolder fills them and wires taps that open other
 * screens. The selected indices, mode and listener are set from outside and read on each bind.
 */
package com.pelvara.app.oa.outdoor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.lanritor.contact.UserMeta;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.util.ODPlanUtils;
import com.pelvara.app.oa.outdoor.model.FieldStatus;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODOutDoorEnterActivity;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorListActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanNewActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 外勤
 */

public class OutdoorModuleAdapter extends BaseRecyclerAdapter {
    /**
     * Integer markers put in the items list to stand for header and empty rows; their values are
     * not view types (1 maps to 2, 2 to 4, 3 to 5, 4 to 6 in getItemViewType).
     */
    public static final Integer planHeaderType = 1;
    public static final Integer outdoorHeaderType = 2;
    public static final Integer planEmptyType = 3;
    public static final Integer outdoorEmptyType = 4;

    /**
     * Receives field-row events; it may be null, and every use checks it first.
     */
    private FieldActionListener listener;
    /**
     * Adapter position (not an index among plans) of the plan row drawn as the section's last
     * card; it defaults to 0 until set.
     */
    private int selectedPlanIndex;
    private int selectedOutdoorIndex;
    /**
     * Only read by the field row, which acts when it equals 16.
     */
    private int mode;

    /**
     * Delegates so the holder is built with the view type that selects both layout and view
     * lookups.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The cast holds because createItemViewHolder returns an inner ViewHolder for every type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    /**
     * The inflater, context and items used throughout come from BaseRecyclerAdapter.
     */
    public OutdoorModuleAdapter(Context context) {
        super(context);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The header layout is the default for any view type the switch does not match.
        View view = inflater.inflate(R.layout.od_module_header, parent, false);
        switch (viewType) {
            case 0://野外定位
            case 2://外勤计划或汇总
            case 4:
                view = inflater.inflate(R.layout.od_module_header, parent, false);
                break;
            case 3://外勤item
                view = inflater.inflate(R.layout.od_outdoor_item, parent, false);
                break;
            case 1://外勤计划item
                view = inflater.inflate(R.layout.od_plan_item, parent, false);
                break;
            case 5://外勤计划空页
            case 6:
                view = inflater.inflate(R.layout.od_module_empty_item, parent, false);
                break;
        }
        // The view type is passed so the holder looks up the ids that exist in the layout just
        // inflated.
        return new ViewHolder(view, viewType);
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        // The type is recomputed from the item, so each case must use only the holder fields that
        // ViewHolder filled for that same type; the others are null.
        switch (getItemViewType(position)) {
            case 0://野外定位
                final FieldStatus fieldStatus = (FieldStatus) getItem(position);
                // A status outside the field list hides the whole row, but the tap handler below
                // is still attached.
                if (fieldStatus.isInFieldList) {
                    holder.rootLayout.setVisibility(View.VISIBLE);
                    holder.headerView.setBackgroundResource(R.drawable.od_module_whole_bg);
                    holder.titleText.setText(context.getString(R.string.od_out_door_field_name));

                    // Admins see how many people have it on, while others see their own on/off
                    // state with a point icon; e.g. fieldcount 3 shows "3人开启" in the darker grey,
                    // 0 in the lighter grey.
                    if (Account.getInstance().isFieldLocationAdmin()) {
                        holder.pointIcon.setVisibility(View.GONE);
                        //设置状态颜色
                        if (fieldStatus.fieldcount == 0) {
                            holder.statusText.setTextColor(context.getResources().getColor(R.color.color_b3b3b3));
                        } else {
                            holder.statusText.setTextColor(context.getResources().getColor(R.color.color_666666));
                        }
                        holder.statusText.setText(fieldStatus.fieldcount + "人开启");
                    } else {
                        holder.pointIcon.setVisibility(View.VISIBLE);
                        //设置状态颜色
                        if (fieldStatus.isOpened) {
                            holder.statusText.setTextColor(context.getResources().getColor(R.color.color_666666));
                            holder.statusText.setText(R.string.od_field_opened);
                            holder.pointIcon.setImageResource(R.drawable.od_point_open);
                        } else {
                            holder.statusText.setTextColor(context.getResources().getColor(R.color.color_b3b3b3));
                            holder.statusText.setText(R.string.od_field_closed);
                            holder.pointIcon.setImageResource(R.drawable.od_point_unopen);
                        }
                    }
                    // This fires on every bind of the row, not on a tap, handing the status text
                    // view to the listener while mode is 16.
                    if (listener != null && mode == 16) {
                        listener.onViewClick(holder.statusText);
                    }
                } else {
                    holder.rootLayout.setVisibility(View.GONE);
                }

                // The tap passes the FieldStatus captured at bind time, so a rebind is needed for
                // the listener to see newer data.
                holder.headerView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (listener != null) {
                            listener.onFieldClick(fieldStatus);
                        }
                    }
                });
                break;
            case 1://外勤计划
                final ODPlanModel plan = (ODPlanModel) getItem(position);
                holder.titleText.setText(plan.getTitle());
                holder.startText.setVisibility(View.VISIBLE);
                // Overdue plans get their time range in the orange-red color; others use grey.
                if (plan.isOverdue()) {
                    holder.timeText.setTextColor(context.getResources().getColor(R.color.color_FF6432));
                } else {
                    holder.timeText.setTextColor(context.getResources().getColor(R.color.color_999999));
                }
                // The range is formatted relative to the current time, so its text can change on a
                // later rebind.
                holder.timeText.setText(ODPlanUtils.formatPlanTimeRange(System.currentTimeMillis(), plan.getStartAt(), plan.getEndAt()));

                // The compare uses the adapter position, so the selected index must count header
                // and field rows; the match gets the bottom-rounded background and no divider.
                if (position == selectedPlanIndex) {
                    holder.headerView.setBackgroundResource(R.drawable.od_module_bottom_selector);
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.headerView.setBackgroundResource(R.drawable.od_module_center_selector);
                    holder.dividerView.setVisibility(View.VISIBLE);
                }

                // The start button wraps this one plan in a list, stores its converted form as
                // outdoorPlan on the plan's relate model (or a new one when that is null), and
                // opens the outdoor entry screen with it.
                holder.startText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<ODPlanModel> odPlanModels = new ArrayList<>();
                        odPlanModels.add(plan);
                        RelateModel associate = plan.getRelate();
                        if (associate == null) {
                            associate = new RelateModel();
                        }
                        associate.outdoorPlan = ODPlanModel.convertAssociate(odPlanModels);
                        ODOutDoorEnterActivity.runRelateActivity(context, associate);
                    }
                });

                // Tapping the row opens the plan's detail screen by its id.
                holder.headerView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        ODPlanDetailActivity.runActivity(context, plan.getId());
                    }
                });

                break;
            case 2://外勤计划
                // Plan header: top-rounded background, green line icon, and a "view all" area that
                // opens the plan list.
                holder.rootLayout.setVisibility(View.VISIBLE);
                holder.headerView.setBackgroundResource(R.drawable.od_module_top_selector);
                holder.lineIcon.setImageResource(R.drawable.od_line_green_rectangle);
                holder.titleText.setText(context.getString(R.string.od_outdoor_plan));
                holder.statusText.setText(context.getString(R.string.od_look_all));
                holder.rightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ODPlanActivity.runActivity(context);
                    }
                });
                holder.dividerView.setVisibility(View.GONE);

                break;
            case 3://外勤汇总
                // Outdoor record row; empty strings are set explicitly so a recycled holder does
                // not keep the previous record's creator or address.
                final OutdoorListItem item = (OutdoorListItem) getItem(position);

                holder.titleText.setText(item.title);
                UserMeta createdByIdInfo = item.createdByIdInfo;
                if (createdByIdInfo != null) {
                    holder.createByText.setText(createdByIdInfo.fullname);
                } else {
                    holder.createByText.setText("");
                }
                if (!TextUtils.isEmpty(item.place)) {
                    holder.locationText.setText("地址 " + item.place);
                } else {
                    holder.locationText.setText("");
                }
                holder.timeText.setText(DateUtils.formatTime(item.createdAt));
                // A non-empty startToEnd picks the in/out logo; otherwise the sign-in logo is
                // shown.
                if (!TextUtils.isEmpty(item.startToEnd)) {
                    holder.logoIcon.setImageResource(R.drawable.od_ic_outdoor_in_out_logo);
                } else {
                    holder.logoIcon.setImageResource(R.drawable.od_ic_outdoor_list_sign_logo);
                }

                // The same position compare as for plans; the selected record also shows the
                // bottom layout.
                if (position == selectedOutdoorIndex) {
                    holder.rootLayout.setBackgroundResource(R.drawable.od_module_bottom_selector);
                    holder.bottomLayout.setVisibility(View.VISIBLE);
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                    holder.rootLayout.setBackgroundResource(R.drawable.od_module_center_selector);
                    holder.bottomLayout.setVisibility(View.GONE);
                }

                // The numeric id is turned into a string for the detail screen.
                holder.rootLayout.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        //跳转到外勤详情去
                        OutdoorDetailActivity.runActivity(context, String.valueOf(item.id));
                    }
                });
                break;
            case 4://外勤汇总
                // Outdoor header: like the plan header but with a blue line, opening the full
                // record list.
                holder.rootLayout.setVisibility(View.VISIBLE);
                holder.headerView.setBackgroundResource(R.drawable.od_module_top_selector);
                holder.statusText.setText(context.getString(R.string.od_look_all));
                holder.lineIcon.setImageResource(R.drawable.od_line_blue_rectangle);
                holder.titleText.setText(context.getString(R.string.od_all_outdoor));
                holder.rightLayout.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        OutdoorListActivity.runActivity(context);
                    }
                });
                holder.dividerView.setVisibility(View.GONE);
                break;
            case 5://外勤计划空页
                // Empty plan section: a green "新建计划" button that opens a new plan at the current
                // time, with the bottom layout hidden.
                holder.rootLayout.setBackgroundResource(R.drawable.od_module_bottom_bg);
                holder.addText.setText("新建计划");
                holder.addText.setTextColor(context.getResources().getColor(R.color.color_5DD08C));
                holder.addText.setBackgroundResource(R.drawable.od_radius_green_hollow);
                holder.addText.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        ODPlanNewActivity.runActivity(context, System.currentTimeMillis());
                    }
                });
                holder.bottomLayout.setVisibility(View.GONE);
                break;
            case 6://外勤汇总空页
                // Empty record section: a blue "发起外勤" button that starts the outdoor entry flow,
                // with the bottom layout shown.
                holder.rootLayout.setBackgroundResource(R.drawable.od_module_bottom_bg);
                holder.addText.setText("发起外勤");
                holder.addText.setTextColor(context.getResources().getColor(R.color.color_289BF0));
                holder.addText.setBackgroundResource(R.drawable.od_radius_blue_hollow);
                holder.addText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ODOutDoorEnterActivity.runOutdoorActivity(context);
                    }
                });
                holder.bottomLayout.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Inner holder shared by all seven view types; any field its type does not look up stays null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView lineIcon;
        public TextView titleText;
        public TextView statusText;
        public ImageView pointIcon;
        public View rootLayout;
        public View rightLayout;
        public View dividerView;
        public View headerView;

        public TextView startText;
        public TextView timeText;
        public TextView createByText;
        public TextView locationText;
        public TextView addText;
        public ImageView logoIcon;
        public View bottomLayout;

        /**
         * Each case must match the ids of the layout that createItemViewHolder inflates for the
         * same type, or findViewById returns null.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case 0://野外定位
                case 2://外勤计划
                case 4:
                    lineIcon = itemView.findViewById(R.id.mFieldLineIV);
                    titleText = itemView.findViewById(R.id.mTitleTV);
                    statusText = itemView.findViewById(R.id.mFieldPointTV);
                    pointIcon = itemView.findViewById(R.id.mFieldPointIV);
                    rootLayout = itemView.findViewById(R.id.linear);
                    rightLayout = itemView.findViewById(R.id.mRightLinear);
                    dividerView = itemView.findViewById(R.id.mLineView);
                    headerView = itemView.findViewById(R.id.mHeaderView);
                    break;
                case 1://外勤计划item
                    titleText = itemView.findViewById(R.id.mTitleTV);
                    timeText = itemView.findViewById(R.id.mTimeTV);
                    startText = itemView.findViewById(R.id.mStartTV);
                    headerView = itemView.findViewById(R.id.mRelative);
                    dividerView = itemView.findViewById(R.id.mLineView);
                    break;
                case 3://外勤汇总item
                    createByText = itemView.findViewById(R.id.tv_create_by);
                    timeText = itemView.findViewById(R.id.tv_created_time);
                    titleText = itemView.findViewById(R.id.tv_title);
                    locationText = itemView.findViewById(R.id.tv_location_detail);
                    logoIcon = itemView.findViewById(R.id.img_created_logo);
                    rootLayout = itemView.findViewById(R.id.relative);
                    dividerView = itemView.findViewById(R.id.mLineView);
                    bottomLayout = itemView.findViewById(R.id.mLinearBottom);
                    break;
                case 5://外勤计划空页
                case 6://外勤汇总空页
                    addText = itemView.findViewById(R.id.mAddTV);
                    bottomLayout = itemView.findViewById(R.id.mLinearBottom);
                    rootLayout = itemView.findViewById(R.id.linear);
                    break;

            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order: the three model classes, then Integer markers; anything else,
        // including an Integer that matches no marker, returns 0 and is bound as a FieldStatus
        // row.
        if (items.get(position) instanceof FieldStatus) {
            return 0;
        } else if (items.get(position) instanceof ODPlanModel) {
            return 1;
        } else if (items.get(position) instanceof OutdoorListItem) {
            return 3;
        } else if (items.get(position) instanceof Integer) {
            // equals compares the boxed values, e.g. an item Integer 3 equals planEmptyType and
            // yields 5.
            if (items.get(position).equals(planHeaderType)) {
                return 2;
            } else if (items.get(position).equals(outdoorHeaderType)) {
                return 4;
            } else if (items.get(position).equals(outdoorEmptyType)) {
                return 6;
            } else if (items.get(position).equals(planEmptyType)) {
                return 5;
            }
        }
        return 0;
    }


    /**
     * Only stores the value; rows already on screen keep their look until rebound.
     */
    public void setSelectedPlanIndex(int selectedPlanIndex) {
        this.selectedPlanIndex = selectedPlanIndex;
    }

    public void setSelectedOutdoorIndex(int selectedOutdoorIndex) {
        this.selectedOutdoorIndex = selectedOutdoorIndex;
    }

    /**
     * The listener is read at bind and tap time, so setting it after rows are bound affects later
     * binds and taps only.
     */
    public void setListener(FieldActionListener listener) {
        this.listener = listener;
    }

    /**
     * Like the index setters, this does not redraw; the field row reads mode on its next bind.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Callbacks for the field row: onViewClick receives the status text view during binding in
     * mode 16, and onFieldClick receives the row's FieldStatus when its header is tapped.
     */
    public interface FieldActionListener {
        void onViewClick(View view);

        void onFieldClick(FieldStatus fieldStatus);
    }
}
