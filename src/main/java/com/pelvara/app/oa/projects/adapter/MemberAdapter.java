/*
 * Shows a grid of users from a list of UserMeta, each as an avatar and a name, caching the
 * looked-up child views in each recycled view's tag. An entry whose id is "-1" is drawn as an add
 * tile from a drawable resource, and tapping it calls onAddClick. Other entries load a small
 * avatar image and report taps through onUserClick. The listener is not a constructor argument and
 * is supplied later through setOnClickUserImgListener.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserMeta;

import java.util.List;

public class MemberAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes the caller makes to this list show up after the adapter is
     * told its data changed.
     */
    private List<UserMeta> mData;
    private Context mContext;

    private OnClickUserImgListener onClickUserImgListener;

    public MemberAdapter(Context context, List<UserMeta> data) {
        this.mContext = context;
        this.mData = data;
    }

    public interface OnClickUserImgListener {

        void onUserClick(final UserMeta userMeta);

        void onAddClick();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the element's hashCode rather than from its position.
        return mData.get(position).hashCode();
    }

    class ViewHolderGrid {
        SimpleDraweeView avatar;
        TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderGrid holder = null;
        // A null convertView means a fresh row, so the layout is inflated and its views are looked
        // up once; otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            holder = new ViewHolderGrid();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.like_grid_item, parent, false);
            holder.avatar = convertView.findViewById(R.id.image_avatar);
            holder.name = convertView.findViewById(R.id.textview_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGrid) convertView.getTag();
        }
        final UserMeta user = mData.get(position);

        // A null entry skips binding entirely, so the view keeps whatever it showed before.
        if (null != user) {
            // The "-1" id marks the add tile rather than a real user.
            if ("-1".equals(user.id)) {
                String url = "res:///" + R.drawable.contact_addcontact_dark;
                holder.avatar.setImageURI(Uri.parse(url));
                // Clearing the name matters because a recycled view may still hold a previous
                // user's name.
                holder.name.setText("");
                holder.avatar.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        onClickUserImgListener.onAddClick();
                    }
                });

            } else {
                holder.avatar.setImageURI(ImageUtil.getImageUrl(user.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                holder.name.setText(user.fullname);
                // A new listener is set on every bind so a recycled view never keeps the previous
                // entry's user.
                holder.avatar.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        if (onClickUserImgListener != null) {
                            onClickUserImgListener.onUserClick(user);
                        }
                    }
                });
            }
        }

        return convertView;
    }

    public void setOnClickUserImgListener(OnClickUserImgListener onClickUserImgListener) {
        this.onClickUserImgListener = onClickUserImgListener;
    }
}
