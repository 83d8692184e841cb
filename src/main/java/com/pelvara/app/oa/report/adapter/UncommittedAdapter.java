/*
 * Grid adapter for users who have not submitted a report, capped at maxToShow cells. It copies the
 * given UserMeta list into its own list and shows each user's avatar and name. When there are at
 * least as many users as the cap, the last cell becomes a "more" entry instead of a user. Null
 * entries stand for deleted users and show a placeholder name plus a toast when tapped.
 */
package com.pelvara.app.oa.report.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * 未提交
 */

public class UncommittedAdapter extends ImageListCacheAdapter {
    /**
     * Held so the deleted-user toast can be shown.
     */
    private Context mContext;
    /**
     * An owned copy: setDatas replaces its contents, so the caller's list object itself is not
     * kept.
     */
    private List<UserMeta> mDatas = new ArrayList<>();
    /**
     * The default cap is 12 cells. It also sets the index of the "more" cell, so setMaxToShow
     * moves both at once.
     */
    private int maxToShow = 12;
    private LayoutInflater inflater;

    public UncommittedAdapter(Activity context, List<UserMeta> datas) {
        super(context);
        this.mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setDatas(datas);
    }

    @Override
    public int getCount() {
        // The count is the smaller of the cap and the data size; for example, 20 users show 12
        // cells and 5 users show 5.
        return Math.min(maxToShow, mDatas.size());
    }

    public List<UserMeta> getDatas() {
        return mDatas;
    }

    public int getMaxToShow() {
        return maxToShow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_commit_show, parent, false);
            holder.avatar = convertView.findViewById(R.id.iv_photo);
            holder.name = convertView.findViewById(R.id.textview_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener and clickability are reset first, because a recycled cell may still carry
        // the deleted-user click handler from an earlier bind.
        holder.avatar.setOnClickListener(null);
        holder.avatar.setClickable(false);
        // With a cap of 12, index 11 is the "more" cell, so at most 11 real users appear directly.
        // CommitInfoHolder checks the same index when an item is clicked.
        if (position == maxToShow - 1) { // 最后一个展示更多, 跳转到未提交更多
            holder.name.setText(R.string.text_more);
            holder.avatar.setImageResource(R.drawable.icon_more);
        } else {
            UserMeta userMeta = mDatas.get(position);
            // A null entry marks a removed user. getBitmap gets an empty URL, the name reads 佚名,
            // and tapping the avatar shows a toast saying the user has been deleted.
            if (userMeta != null) {
                String avatarUrl = "";
                if (!TextUtils.isEmpty(userMeta.avatar)) {
                    avatarUrl = ImageUtil.getImageUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL);
                }
                getBitmap(avatarUrl, holder.avatar, "avatar");
                holder.name.setText(userMeta.fullname);

            } else {
                String avatarUrl = "";
                getBitmap(avatarUrl, holder.avatar, "avatar");
                holder.name.setText("佚名");

                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(mContext, "该用户已被删除", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        return convertView;
    }

    private static class ViewHolder {
        SimpleDraweeView avatar;
        TextView name;
    }

    /**
     * A null list keeps the current data but still notifies, so the grid redraws either way.
     */
    public void setDatas(List<UserMeta> datas) {
        if (datas != null) {
            mDatas.clear();
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void setMaxToShow(int maxToShow) {
        this.maxToShow = maxToShow;
    }
}
