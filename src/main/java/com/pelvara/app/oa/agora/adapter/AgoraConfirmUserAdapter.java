/*
 * Lists the channel's guests, excluding the creator, for a single-choice pick, showing each row's
 * avatar, name, department path and call status. The choice lives in selectedUserId. loadUsers
 * rebuilds the rows from the channel manager and marks the one with that id, and a row click moves
 * the mark and clears the previous row. Callers read the choice with getSelectedUserId and call
 * refreshUsers after guests change.
 */
package com.pelvara.app.oa.agora.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.List;

public class AgoraConfirmUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Data> users;
    private LayoutInflater inflater;
    private ChannelManager channelManager;
    /**
     * Id of the chosen user. It is 0 until a row is clicked, and it survives refreshUsers so the
     * choice stays marked after a reload.
     */
    private long selectedUserId;

    /**
     * Pairs a guest with its selection flag; the flag drives the check box's visibility.
     */
    public class Data {
        AgoraUser user;
        boolean selected;

        public Data(boolean selected, AgoraUser user) {
            this.selected = selected;
            this.user = user;
        }
    }

    public AgoraConfirmUserAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        channelManager = ChannelManager.getInstance();
        loadUsers();
    }

    /**
     * Builds a new list instead of appending; order follows the guest map's values, and the
     * creator is skipped.
     */
    private void loadUsers() {
        users = new ArrayList<>();
        for (AgoraUser user : channelManager.getGuestUsers().values()){
            if (user.getUserId() != channelManager.getCreatorId()) {
                users.add(new Data(selectedUserId == user.getUserId(), user));
            }
        }
    }

    public long getSelectedUserId() {
        return selectedUserId;
    }

    public void refreshUsers(){
        loadUsers();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (users == null) return 0;
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Data data = users.get(position);
        // onCreateViewHolder only creates UserViewHolder, so this cast holds for every row.
        UserViewHolder userViewHolder = (UserViewHolder) holder;
        userViewHolder.bindData(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.agora_manager_user_item, parent, false);
        return new UserViewHolder(view);
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.avatar)
        SimpleDraweeView avatar;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.department)
        TextView department;
        @BindView(R.id.check)
        CheckBox cb_check;
        @BindView(R.id.status)
        TextView status;
        @BindView(R.id.remove)
        ImageView remove;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Every view is reset on bind because holders are recycled between rows.
         */
        public void bindData(final Data data){
            // The box always stays checked; selection is shown by its visibility instead.
            cb_check.setChecked(true);
            remove.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked row updates its own views directly. The previous row is found by
                    // the old selectedUserId, then cleared and redrawn.
                    data.selected = true;
                    cb_check.setVisibility(View.VISIBLE);
                    // deselect the previously selected user
                    for (int i = 0; i < users.size(); i++) {
                        Data data1 = users.get(i);
                        if (data1 != data && selectedUserId == data1.user.getUserId()) {
                            data1.selected = false;
                            notifyItemChanged(i);
                        }
                    }
                    // Set only after the loop, because the loop needs the old id to find the row
                    // to clear.
                    selectedUserId = data.user.getUserId();
                }
            });
            cb_check.setVisibility(data.selected ? View.VISIBLE : View.INVISIBLE);

            Contact contact  = data.user.getContact();
            AgoraUser user  = data.user;
            avatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            name.setText(contact.getFullName());
            String dept = AgoraUtils.getDepartmentPaths(contact.getId());
            // An empty department path is shown as "无" ("none").
            if (TextUtils.isEmpty(dept)) {
                dept = "无";
            }
            department.setText(dept);

            // Colors go back to the default grey first, so a recycled row that was offline does
            // not keep the lighter grey.
            name.setTextColor(Color.parseColor("#666666"));
            department.setTextColor(Color.parseColor("#666666"));
            // Status 1 shows "calling", 6 shows "offline" with the row greyed, and 2 shows
            // "declined"; any other value hides the label.
            if (user.getStatus() == 1) {
                status.setVisibility(View.VISIBLE);
                status.setText("呼叫中");
            }else if (user.getStatus() == 6){
                status.setVisibility(View.VISIBLE);
                status.setText("离线");
                name.setTextColor(Color.parseColor("#B3B3B3"));
                department.setTextColor(Color.parseColor("#B3B3B3"));
            } else if (user.getStatus() == 2) {
                status.setVisibility(View.VISIBLE);
                status.setText("拒接");
            } else {
                status.setVisibility(View.GONE);
            }
        }
    }
}
