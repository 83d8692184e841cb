/*
 * Feeds a list of users who committed a report, showing each user's avatar, name and a red dot for
 * late submissions. The constructor copies the given list through setDatas, getCount caps the
 * visible rows at maxToShow, and getView fills a recycled ViewHolder for each row. Once the list
 * reaches the cap, the last visible slot is drawn as a non-clickable more icon instead of a user,
 * so at most maxToShow - 1 users appear. With the default of 12 and 20 users, slots 0 to 10 show
 * users and slot 11 shows the icon.
 */
package com.pelvara.app.oa.report.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class CommittedAdapter extends ImageListCacheAdapter {
    private Context mContext;
    /**
     * Owned copy of the entries; setDatas replaces its contents rather than the reference, so the
     * list returned by getDatas stays the same object across updates.
     */
    final List<ReportManagerModel.CommittedUsersEntity> mDatas = new ArrayList<>();
    private LayoutInflater inflater;

    private int maxToShow = 12;

    public CommittedAdapter(Activity context, List<ReportManagerModel.CommittedUsersEntity> list) {
        super(context);
        mContext = context;
        this.inflater = context.getLayoutInflater();
        setDatas(list);
    }

    @Override
    public int getCount() {
        // With 5 users and a cap of 12 this returns 5, so the more slot at index 11 is never
        // reached; with 30 users it returns 12.
        return Math.min(maxToShow, mDatas.size());
    }

    public List<ReportManagerModel.CommittedUsersEntity> getDatas() {
        return mDatas;
    }

    public int getMaxToShow() {
        return maxToShow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.item_commit_show, parent, false);
            holder = new ViewHolder();
            holder.avatar = v.findViewById(R.id.iv_photo);

            holder.noticeView = v.findViewById(R.id.iv_notice);
            // Set once for each inflated view; whether the dot shows is decided on every bind
            // below.
            holder.noticeView.setBackgroundResource(R.drawable.red_spot);

            holder.nameView = v.findViewById(R.id.textview_name);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();
        // Checked before mDatas is read, so this slot never shows entry maxToShow - 1; it also
        // drops any click listener a reused view still carries.
        if (position == maxToShow - 1) {
            holder.nameView.setVisibility(View.INVISIBLE);
            holder.avatar.setImageResource(R.drawable.icon_more);
            holder.avatar.setOnClickListener(null);
            holder.avatar.setClickable(false);
            holder.noticeView.setVisibility(View.INVISIBLE);
        } else {
            // Made visible again because a recycled view may last have been the hidden more slot.
            holder.nameView.setVisibility(View.VISIBLE);
            ReportManagerModel.CommittedUsersEntity entity = mDatas.get(position);
            if (entity.delayed) {
                holder.noticeView.setVisibility(View.VISIBLE);
            } else {
                holder.noticeView.setVisibility(View.GONE);
            }
            final UserMeta userMeta = mDatas.get(position).userIdInfo;
            if (userMeta != null) {
                // Stays empty when the user has no avatar, and that empty url is still passed to
                // the inherited getBitmap under the avatar key.
                String url = "";
                if (!TextUtils.isEmpty(userMeta.avatar)) {
                    url = ImageUtil.getImageUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL);
                }
                getBitmap(url, holder.avatar, "avatar");
                holder.nameView.setText(userMeta.fullname);
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserContactDetailActivity.runActivity(mContext, userMeta.id);
                    }
                });
            } else {
                // Entries without user info get a default avatar, a fixed placeholder name and a
                // click that only shows a fixed toast message.
                holder.avatar.setImageResource(R.drawable.man100);
                holder.nameView.setText("佚名");
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(mContext, "该用户已被删除", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        return v;
    }

    public void setDatas(List<ReportManagerModel.CommittedUsersEntity> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        // Runs even when datas is null, so passing null empties the view.
        notifyDataSetChanged();
    }

    /**
     * Does not notify; the new cap shows on the next redraw.
     */
    public void setMaxToShow(int maxToShow) {
        this.maxToShow = maxToShow;
    }


    private static class ViewHolder {
        SimpleDraweeView avatar;
        TextView nameView;
        ImageView noticeView;
    }
}
