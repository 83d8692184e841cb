/*
 * Binds each OutdoorListItem into an inflated outdoor_list_item row for a RecyclerView.
 * onCreateViewHolder inflates a row and ViewHolder looks up its child views once, then
 * onBindViewHolder fills those views from the item at the bound position. Which views are shown
 * depends on OutdoorFieldDelegate's hidden-field flags and on status codes carried by the item.
 * Row taps go to the onItemClickListener inherited from BaseRecyclerAdapter, and avatar taps open
 * the creator's contact detail screen. The list is kept by reference, and getItemCount treats a
 * null list as empty.
 */
package com.pelvara.app.oa.outdoor.other.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.outdoor.OutdoorFieldDelegate;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.List;

public class OutdoorAdapter extends BaseRecyclerAdapter<OutdoorAdapter.ViewHolder> {
    private Context context;
    /**
     * Held as passed in by the constructor; onBindViewHolder indexes it without a bounds check, so
     * positions must stay below its size.
     */
    private List<OutdoorListItem> items;

    public OutdoorAdapter(Context context, List<OutdoorListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final OutdoorListItem item = items.get(position);
        // createdAt is handed to DateUtils.formatTime in its String.valueOf form.
        final String timeCreate = String.valueOf(item.createdAt);
        holder.createdTime.setText(DateUtils.formatTime(timeCreate));
        // When the related field is hidden the customer name view is set GONE; otherwise only its
        // text is set.
        if (OutdoorFieldDelegate.isRelateHidden()) {
            holder.customerName.setVisibility(View.GONE);
        } else {
            holder.customerName.setText(item.customer);
        }

        if (OutdoorFieldDelegate.isTitleHidden()) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setText(item.title);
        }

        final UserMeta userMeta = item.createdByIdInfo;
        // Name and avatar are set when createdByIdInfo is present and cleared otherwise. The
        // avatar click falls back to createdById otherwise.
        if (null != userMeta) {
            holder.createdBy.setText(userMeta.fullname);
            holder.avatar.setImageURI(ImageUtil.getImageUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            holder.createdBy.setText("");
            // The cast picks the Uri overload of setImageURI for the null argument.
            holder.avatar.setImageURI((Uri) null);
        }
        // The logo is visible in both branches; a non-empty startToEnd selects the in/out image,
        // anything else selects the sign-in image.
        if (!TextUtils.isEmpty(item.startToEnd)) {
            holder.createdLogo.setVisibility(View.VISIBLE);
            holder.createdLogo.setImageResource(R.drawable.od_ic_outdoor_in_out_logo);
        } else {
            holder.createdLogo.setVisibility(View.VISIBLE);
            holder.createdLogo.setImageResource(R.drawable.od_ic_outdoor_list_sign_logo);
        }
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read at click time, from userMeta when present or else from
                // createdById in its String.valueOf form.
                UserContactDetailActivity.runActivity(context, null == userMeta ? String.valueOf(item.createdById) : userMeta.id);
            }
        });

        // Reset first so a recycled row never keeps a warning from the item it showed before; the
        // branches below turn it back on where needed.
        holder.rootWarnDetail.setVisibility(View.GONE);
        // rootStatus 3: rooted device, 2: root warning
        if (item.rootStatus == 3){
            // A rooted device (3) shows only the root error and hides the address and its
            // container; every other code shows the address, and code 2 adds the warning.
            holder.locationDetail.setVisibility(View.GONE);
            holder.locationLayout.setVisibility(View.GONE);
            holder.rootWarnDetail.setVisibility(View.VISIBLE);
            holder.rootWarnDetail.setText(context.getString(R.string.od_detail_device_root_error));
        }
        else {
            holder.locationDetail.setVisibility(View.VISIBLE);
            holder.locationLayout.setVisibility(View.VISIBLE);
            holder.locationDetail.setText("地址 " + item.place);
            if (item.rootStatus == 2){
                holder.rootWarnDetail.setVisibility(View.VISIBLE);
                holder.rootWarnDetail.setText(context.getString(R.string.od_detail_device_root_warn));
            }
            else {
                holder.rootWarnDetail.setVisibility(View.GONE);
            }
        }

        // Address warnings apply only when startToEnd is non-empty; codes other than 11 and 12
        // hide them. For example, code 11 with distance "300" formats od_location_address_error
        // with "300", while code 11 with an empty distance falls back to a fixed text.
        if (!TextUtils.isEmpty(item.startToEnd)) {
            // leaveException 10: normal, 12: no address, 11: location exception
            if (item.leaveException == 10) {
                holder.addressWarnDetail.setVisibility(View.GONE);
            }else if (item.leaveException == 12){
                holder.addressWarnDetail.setVisibility(View.VISIBLE);
                holder.addressWarnDetail.setText(context.getString(R.string.od_no_location_address_error));
            } else if (item.leaveException == 11) {
                holder.addressWarnDetail.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.leaveExceptionDistance)) {
                    holder.addressWarnDetail.setText(context.getString(R.string.od_location_address_error, item.leaveExceptionDistance));
                } else {
                    holder.addressWarnDetail.setText("签出位置异常");
                }
            }else {
                holder.addressWarnDetail.setVisibility(View.GONE);
            }
        } else {
            holder.addressWarnDetail.setVisibility(View.GONE);
        }
        // The device warning is shown exactly when deviceAvailable is false.
        if (!item.deviceAvailable) {
            holder.deviceWarnDetail.setVisibility(View.VISIBLE);
        } else {
            holder.deviceWarnDetail.setVisibility(View.GONE);
        }
        // Tags share the title's hidden flag: they appear only when the title is shown and tagList
        // is non-null with at least one entry.
        if (!OutdoorFieldDelegate.isTitleHidden() && item.tagList != null && !item.tagList.isEmpty()) {
            holder.labelView.setDataList(item.tagList);
            holder.labelView.setClickable(false);
            holder.labelView.setVisibility(View.VISIBLE);
        } else {
            holder.labelView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    // The position is read when the tap happens, not captured at bind time, so it
                    // reflects moves made since binding; RecyclerView reports NO_POSITION (-1) for
                    // a holder that has been removed.
                    onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout params of the row root are applied.
        View view = inflater.inflate(R.layout.outdoor_list_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (null == items) {
            return 0;
        }
        return items.size();
    }

    /**
     * Caches the row's child views from outdoor_list_item so that binding does no lookups; the
     * fields are public so the adapter can set them directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView avatar;
        public TextView createdBy;
        public TextView createdTime;
        public TextView title;
        public TextView customerName;
        public TextView locationDetail;
        public TextView addressWarnDetail;
        public TextView deviceWarnDetail;
        public TextView rootWarnDetail;
        public ImageView createdLogo;
        public LabelView labelView;
        public View locationLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            createdBy = itemView.findViewById(R.id.tv_create_by);
            createdTime = itemView.findViewById(R.id.tv_created_time);
            title = itemView.findViewById(R.id.tv_title);
            customerName = itemView.findViewById(R.id.tv_customer_name);
            locationDetail = itemView.findViewById(R.id.tv_location_detail);
            createdLogo = itemView.findViewById(R.id.img_created_logo);
            rootWarnDetail = itemView.findViewById(R.id.tv_root_warn_detail);
            addressWarnDetail = itemView.findViewById(R.id.tv_address_warn_detail);
            deviceWarnDetail = itemView.findViewById(R.id.tv_device_warn_detail);
            labelView = itemView.findViewById(R.id.label_view);
            locationLayout = itemView.findViewById(R.id.layout_location_detail);
        }
    }

}
