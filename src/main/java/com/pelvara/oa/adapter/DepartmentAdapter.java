/*
 * Builds one cell per user in userList (avatar, full name, a leader tag and a delete icon) for a
 * department's member list. When isOwer is true, two extra action cells follow the users: the
 * first calls the listener's addDepartment, the second its addManagerDepartment. Taps go to
 * DepartmentAdapterListener. Deleting goes through the listener unless isCreate is true or no
 * listener is set, in which case the user is removed from userList here. setmManager refreshes the
 * view, but setUserList and changes to editStatus need the caller to call notifyDataSetChanged.
 */
package com.pelvara.oa.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.User;

import java.util.ArrayList;
import java.util.List;

public class DepartmentAdapter extends ImageListCacheAdapter {

    protected LayoutInflater layoutInflater;
    ArrayList<User> userList;
    Activity mContext;
    public boolean editStatus;
    public boolean isCreate;
    User mManager;

    public User getmManager() {
        return mManager;
    }

    /**
     * Refreshes at once because both the leader tag and the delete icon's visibility are decided
     * by comparing each user with mManager.
     */
    public void setmManager(User mManager) {
        this.mManager = mManager;
        notifyDataSetChanged();
    }

    public boolean isCreate() {
        return isCreate;
    }

    public void setCreate(boolean isCreate) {
        this.isCreate = isCreate;
    }

    DepartmentAdapterListener listener;

    public DepartmentAdapterListener getListener() {
        return listener;
    }

    public void setListener(DepartmentAdapterListener listener) {
        this.listener = listener;
    }

    public boolean isOwer;

    private User deleteUser;

    public DepartmentAdapter(Activity context, ArrayList<User> list) {
        super(context);
        init(context);
        this.userList = list;
    }

    private void init(Activity context) {
        this.mContext = context;
        layoutInflater = ((LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE));
    }

    public List<User> getUserList() {
        return userList;
    }

    /**
     * Only swaps the list reference and does not notify, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setUserList(ArrayList<User> userList) {
        this.userList = userList;
    }

    @Override
    public int getCount() {
        // With isOwer the count gains the two action cells: 3 users give 5 cells, and positions 3
        // and 4 become the add-user and manage cells. A null list gives 0 cells.
        if (userList != null) {
            if (isOwer)
                return userList.size() + 2;
            else
                return userList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the User, so callers must look the user up in
        // getUserList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view and holder are made on every call and convertView is ignored, so no state
        // from a recycled row can carry over. The holder is never stored as a tag.
        DepartmentViewHolder holder = new DepartmentViewHolder(this);
        convertView = layoutInflater.inflate(R.layout.manage_department_user_item, parent, false);
        holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
        holder.nameView = (TextView) convertView.findViewById(R.id.name);
        holder.deleteView = (ImageView) convertView.findViewById(R.id.delete);
        holder.managerView = (TextView) convertView.findViewById(R.id.type);

        // Positions below the list size are users. Any other position is one of the trailing
        // action cells that getCount adds when isOwer is true.
        if (userList.size() > position) {
            final User user = userList.get(position);

            // Delete shows only in edit mode and never on the manager's cell, so the manager
            // cannot be removed from this list.
            if (editStatus && (mManager == null || !mManager.equals(user))) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }

            //显示主管
            if (mManager != null && mManager.equals(user)) {
                holder.managerView.setText(R.string.logo_leader);
                holder.managerView.setVisibility(View.VISIBLE);
            } else {
                holder.managerView.setVisibility(View.GONE);
            }

            if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
                // The avatar URL with "/small" appended is loaded through the inherited getBitmap.
                // A null user or empty avatar gets the default contact icon.
                getBitmap(user.getAvatar() + "/small", holder.avatarView, "avatar");
            } else {
                holder.avatarView.setImageResource(R.drawable.icon_contacts_default);
            }

            holder.avatarView.setOnClickListener(new AvatarClickListener(user));
            if (user != null)
                holder.nameView.setText(user.getFullname());
            holder.deleteView.setOnClickListener(new DeleteUserClickListener(user));
        } else {
            // Action cells hide the name, tag and delete icon. In edit mode their avatar becomes
            // invisible too, so the add icons set below are hidden while editing.
            holder.avatarView.setImageBitmap(null);
            holder.deleteView.setVisibility(View.GONE);
            holder.managerView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.INVISIBLE);
            if (editStatus) {
                holder.avatarView.setVisibility(View.INVISIBLE);
            }

            // Position equal to the size is the add-people cell and size + 1 is the
            // manage-department cell. With 3 users these are positions 3 and 4.
            if (position == userList.size()) {
                holder.avatarView.setImageResource(R.drawable.icon_task_add_people);
                holder.avatarView.setOnClickListener(new AddUserClickListener());
            } else if (position == userList.size() + 1) {
                holder.avatarView.setImageResource(R.drawable.icon_task_add_department);
                holder.avatarView.setOnClickListener(new ManageDepartmentClickListener());
            }
        }

        return convertView;
    }

    class AddUserClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.addDepartment();
            }
        }
    }

    class AvatarClickListener implements android.view.View.OnClickListener {
        User user;

        AvatarClickListener(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            // Taps on a null user's avatar are ignored.
            if (user != null) {
                if (listener != null) {
                    listener.showManagerWithUser(user);
                }
            }
        }
    }

    class DeleteUserClickListener implements android.view.View.OnClickListener {
        User user;

        DeleteUserClickListener(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            if (user != null) {
                // A null user does nothing. Otherwise the removal is handed to the listener, or,
                // during creation or with no listener, the user is removed from userList by equals
                // and the view refreshed.
                if (listener != null && !isCreate) {
                    listener.deleteDepartment(user);
                } else {
                    userList.remove(user);
                    notifyDataSetChanged();
                }
            }
        }
    }

    class ManageDepartmentClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.addManagerDepartment();
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
