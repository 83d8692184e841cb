/*
 * Renders a RecyclerView list of mixed plain objects and picks a layout from each entry's runtime
 * class: an Integer becomes a count header, an OutdoorListItem becomes a record row, and a String
 * becomes a footer showing a masked form of that text. getItemViewType maps the class to a view
 * type, and onCreateViewHolder inflates the matching layout. The ViewHolder looks up only the
 * views that layout has, and onBindViewHolder fills them by the same type. All three methods must
 * keep the same numbering, because each holder leaves the other types' view fields null.
 */
package com.pelvara.app.oa.outdoor.moudle.device;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.OutdoorFieldDelegate;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.List;

public class ODDeviceAdapter extends BaseRecyclerAdapter<Object, ODDeviceAdapter.ViewHolder> {

    public ODDeviceAdapter(Context context, List<Object> dataList) {
        super(context, dataList);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The branch is chosen by the same type used to create the holder, so each branch touches
        // only the view fields that type's holder has set.
        Object item = getItem(position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                if (item instanceof Integer) {
                    int count = ((Integer) item);
                    // A count of zero or less hides the header text instead of showing a zero
                    // count; the header entry itself stays in the list.
                    if (count > 0) {
                        holder.countView.setVisibility(View.VISIBLE);
                        holder.countView.setText(context.getString(R.string.od_device_count, String.valueOf(count)));
                    } else {
                        holder.countView.setVisibility(View.GONE);
                    }
                }
                break;
            case 1:
                if (item instanceof OutdoorListItem) {
                    final OutdoorListItem listItem = (OutdoorListItem) item;
                    final UserMeta createdBy = listItem.createdByIdInfo;
                    // When creator details are missing, the name and avatar are cleared so a
                    // recycled row does not keep the previous record's creator.
                    if (createdBy != null) {
                        holder.createdByView.setText(createdBy.fullname);
                        holder.avatar.setImageURI(ImageUtil.getImageUrl(createdBy.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                    } else {
                        holder.createdByView.setText("");
                        holder.avatar.setImageURI((String) null);
                    }

                    // Only status 1 shows the status label; every other value hides it.
                    if (listItem.status == 1) {
                        holder.statusView.setVisibility(View.VISIBLE);
                    } else {
                        holder.statusView.setVisibility(View.GONE);
                    }

                    // createdAt is turned into a string before DateUtils formats it.
                    holder.createdTimeView.setText(DateUtils.formatDateTime(String.valueOf(listItem.createdAt)));

                    if (!TextUtils.isEmpty(listItem.place)) {
                        holder.placeView.setVisibility(View.VISIBLE);
                        holder.placeView.setText(listItem.place);
                    } else {
                        holder.placeView.setVisibility(View.GONE);
                    }

                    holder.titleView.setText(listItem.title);
                    if (OutdoorFieldDelegate.isTitleHidden()) {
                        holder.titleView.setVisibility(View.GONE);
                    }

                    // outdoorType is a string parsed with StringUtils.toInt; 2 and 1 pick
                    // different logos, and any other value changes neither the logo's visibility
                    // nor its image.
                    if (StringUtils.toInt(listItem.outdoorType) == 2) {
                        holder.logoView.setVisibility(View.VISIBLE);
                        holder.logoView.setImageResource(R.drawable.od_ic_outdoor_in_out_logo);
                    } else if (StringUtils.toInt(listItem.outdoorType) == 1) {
                        holder.logoView.setVisibility(View.VISIBLE);
                        holder.logoView.setImageResource(R.drawable.od_ic_outdoor_list_sign_logo);
                    }

                    // A new listener is set on every bind and replaces the one from the row's
                    // previous record. Tapping the avatar opens the creator's contact page,
                    // falling back to createdById as text when the record has no creator details.
                    holder.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserContactDetailActivity.runActivity(context,
                                    createdBy == null ? String.valueOf(listItem.createdById) : createdBy.id);
                        }
                    });
                }
                break;
            case 2:
                // The footer text passes through maskMiddle before it is placed in the
                // od_device_name string.
                if (item instanceof String) {
                    String deviceName = (String) item;
                    if (!TextUtils.isEmpty(deviceName)) {
                        holder.tipView.setVisibility(View.VISIBLE);
                        holder.tipView.setText(context.getString(R.string.od_device_name, maskMiddle(deviceName)));
                    } else {
                        holder.tipView.setVisibility(View.VISIBLE);
                    }
                }
            default:
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The record layout is inflated first as the default; header and footer types replace it,
        // and an unknown type keeps it.
        View view = inflater.inflate(R.layout.outdoor_list_item, parent, false);
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.od_device_list_header, parent, false);
                break;
            case 1:
                break;
            case 2:
                view = inflater.inflate(R.layout.od_device_list_footer, parent, false);
                break;
            default:
                break;
        }
        return new ViewHolder(view, viewType);
    }

    // 0: header with person count, 1: outdoor record, 2: footer with device id
    @Override
    public int getItemViewType(int position) {
        // An entry of none of the three classes, including null, is treated as a record row;
        // onBindViewHolder then binds nothing for it because its instanceof check fails.
        if (getItem(position) instanceof Integer) {
            return 0;
        } else if (getItem(position) instanceof OutdoorListItem) {
            return 1;
        } else if (getItem(position) instanceof String) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Keeps the first and last three characters with four asterisks between them, so "ABCDEFGH"
     * gives "ABC****FGH". Text of three characters or fewer is kept whole with the asterisks
     * appended, so "AB" gives "AB****", and null or empty text gives an empty string.
     */
    private String maskMiddle(String str) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(str)) {
            if (str.length() > 3) {
                builder.append(str.substring(0, 3));
                builder.append("****");
                builder.append(str.substring(str.length() - 3, str.length()));
            } else {
                builder.append(str);
                builder.append("****");
            }
        }
        return builder.toString();
    }

    /**
     * Holds view references for one of the three layouts; which fields are set depends on the view
     * type passed to the constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView countView;
        public TextView createdByView;
        public TextView placeView;
        public TextView titleView;
        public TextView statusView;
        public ImageView logoView;
        public TextView createdTimeView;
        public TextView tipView;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case 0:
                    // The header and footer layouts are cast directly to TextView, so the root
                    // view of each must be a TextView.
                    countView = (TextView) itemView;
                    break;
                case 1:
                    avatar = itemView.findViewById(R.id.avatar);
                    createdByView = itemView.findViewById(R.id.tv_create_by);
                    // The creator name colour is set once when the holder is created, not on each
                    // bind.
                    createdByView.setTextColor(context.getResources().getColor(R.color.color_666666));
                    createdTimeView = itemView.findViewById(R.id.tv_created_time);
                    statusView = itemView.findViewById(R.id.mStatusTV);
                    placeView = itemView.findViewById(R.id.tv_location_detail);
                    logoView = itemView.findViewById(R.id.img_created_logo);
                    titleView = itemView.findViewById(R.id.tv_title);
                    break;
                case 2:
                    tipView = (TextView) itemView;
                    break;
                default:
                    break;
            }
        }
    }
}
