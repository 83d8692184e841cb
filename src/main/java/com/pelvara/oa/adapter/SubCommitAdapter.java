/*
 * Shows one row per numeric id in a caller-given list, resolving each id first as a user and,
 * failing that, as a group or an organization. A user row shows avatar, full name and job title,
 * while a group or organization row shows its name, its avatar or a group icon, and an empty
 * title. When the id matches nothing, the row shows a fixed company-wide label with the group
 * icon. Every lookup goes through the UserModel, GroupModel and OrganizationModel singletons on
 * each bind.
 */
package com.pelvara.oa.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.Groups;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.GroupModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;

import java.util.List;

public class SubCommitAdapter extends ImageListCacheAdapter {

    private View view;
    private List<Integer> subordinates;
    private Context context;

    public SubCommitAdapter(Activity context, List<Integer> subordinates) {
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no state from an
        // earlier row carries over; the last inflated row is also kept in the view field.
        view = LayoutInflater.from(context).inflate(2130903457, parent, false);
        ImageView avatarView = view.findViewById(2131428494);
        TextView nameView = view.findViewById(R.id.select_user_name);
        TextView jobTitleView = view.findViewById(R.id.select_user_titles);
        // Ids are turned into strings for lookup, e.g. 42 becomes "42".
        User user = UserModel.getInstance(context).queryUserByUserId(String.valueOf(subordinates.get(position)));
        // A matching user takes precedence over any group or organization with the same id.
        if(user != null) {
            if(!TextUtils.isEmpty(user.getAvatar())){
                getBitmap(user.getAvatar() + "/small",avatarView,"avatar");
            }else {
                avatarView.setImageResource(R.drawable.avatar_default);
            }
            nameView.setText(user.getFullname());
            jobTitleView.setText(user.getJobTitle());
        } else {
            // Both lookups run for a non-user id; when both match, the group branch below wins.
            Groups group = GroupModel.getInstance(context).queryById(String.valueOf(subordinates.get(position)));
            Organization organization = OrganizationModel.getInstance(context).queryOrganization(String.valueOf(subordinates.get(position)));
            // 优先展示自上而下
            if(group == null && organization == null) {
                nameView.setText("全公司");
                jobTitleView.setText("");
                avatarView.setImageResource(R.drawable.icon_group_avatar);
            } else if(null != group) {
                nameView.setText(group.getFullname());
                jobTitleView.setText("");
                if(!TextUtils.isEmpty(group.getAvatar())){
                    getBitmap(group.getAvatar() + "/small",avatarView,"avatar");
                }else {
                    avatarView.setImageResource(R.drawable.icon_group_avatar);
                }
            } else if(null != organization){
                nameView.setText(organization.getFullname());
                jobTitleView.setText("");
                if(!TextUtils.isEmpty(organization.getAvatar())){
                    getBitmap(organization.getAvatar() + "/small",avatarView,"avatar");
                }else {
                    avatarView.setImageResource(R.drawable.icon_group_avatar);
                }
            }
        }
        return view;
    }

}
