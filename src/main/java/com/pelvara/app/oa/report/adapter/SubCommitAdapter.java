/*
 * ListView adapter that renders each string id in the subordinates list as a user, a group or a
 * department row. For each position, the same id is resolved through all three contact lookups.
 * The first valid kind, checked in the order user, group, department, decides how the row looks:
 * users and groups show an avatar image, while departments show a one-character text badge. Rows
 * are recycled through a ViewHolder stored in the view tag, and remote avatars load through the
 * inherited getBitmap helper.
 */
package com.pelvara.app.oa.report.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.UserObj;

import java.util.List;

public class SubCommitAdapter extends ImageListCacheAdapter {

    /**
     * Kept separately from the superclass so rows can be inflated with it.
     */
    private Context context;
    /**
     * Mixed ids for users, groups or departments; the list's size is the row count.
     */
    private List<String> subordinates;

    class ViewHolder {
        SimpleDraweeView avatar;
        TextView userName;
        TextView userJob;
        TextView photoText;
    }

    public SubCommitAdapter(Activity context, List<String> subordinates) {
        super(context);
        this.context = context;
        this.subordinates = subordinates;
    }

    @Override
    public int getCount() {
        return subordinates.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Row ids are simply positions, so they change if the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row is inflated only when no recycled view is offered. Storing the holder as the
        // tag lets later calls skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.setsubreportlistview_item, parent, false);

            holder.avatar = convertView.findViewById(R.id.iv_photo);
            holder.userName = convertView.findViewById(R.id.user_name);
            holder.userJob = convertView.findViewById(R.id.user_job);
            holder.photoText = convertView.findViewById(R.id.tv_photo);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The id is looked up as all three kinds up front, although only one branch below uses its
        // result.
        UserObj userObj = UserObj.fromUserId((subordinates.get(position)));
        Contact departObj = DepartObj.fromDepartId(subordinates.get(position));
        Contact groupObj = GroupObj.fromGroupId(subordinates.get(position));

        // Because of this order, an id valid as both a user and a group renders as a user. Each
        // branch sets the visibility of the badge, avatar and job views, since a recycled row may
        // come from a different kind.
        if (UserObj.isValidUser(userObj)) { // 个人
            holder.photoText.setVisibility(View.INVISIBLE);
            holder.avatar.setVisibility(View.VISIBLE);
            // When the avatar key is empty, the bundled default person image is used; otherwise
            // the small-size URL from ImageUtil is loaded under the "avatar" tag.
            if (!TextUtils.isEmpty(userObj.getAvatar())) {
                getBitmap(ImageUtil.getImageUrl(userObj.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL), holder.avatar, "avatar");
            } else {
                holder.avatar.setImageResource(R.drawable.man100);
            }
            holder.userName.setText(userObj.getFullName());
            holder.userJob.setVisibility(View.VISIBLE);
            holder.userJob.setText(userObj.getJobTitle());
        } else if (GroupObj.isValidGroup(groupObj)) {
            holder.photoText.setVisibility(View.INVISIBLE);
            holder.avatar.setVisibility(View.VISIBLE);
            holder.userJob.setVisibility(View.INVISIBLE);
            holder.userName.setText(groupObj.getFullName());

            // Groups without an avatar fall back to the bundled group icon instead of the person
            // image.
            if (!TextUtils.isEmpty(groupObj.getAvatar())) {
                getBitmap(ImageUtil.getImageUrl(groupObj.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL), holder.avatar, "avatar");
            } else {
                holder.avatar.setImageResource(R.drawable.contacts_icon_group);
            }

        } else if (DepartObj.isValidDepart(departObj)) {
            String departName = departObj.getFullName();
            holder.userName.setText(departName);
            holder.photoText.setVisibility(View.VISIBLE);
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.userJob.setVisibility(View.INVISIBLE);

            // The badge shows the first character of the trimmed name; for example, "  Sales"
            // gives "S". A name that is blank after trimming falls back to the fixed character 部.
            if (departName.trim().length() > 0) {
                String departNameFirst = String.valueOf(departName.trim().charAt(0));
                holder.photoText.setText(departNameFirst);
            } else {
                holder.photoText.setText("部");
            }
        }
        return convertView;
    }
}
