/*
 * Shows a sectioned list of channel participants: a header row followed by user rows for the host,
 * then for guests, then for audiences. The constructor flattens the three groups into one list of
 * Data entries, where viewType 0 marks a header holding a title and viewType 1 marks a user row
 * holding an id. getItemViewType reads that flag, onCreateViewHolder inflates the matching layout
 * for it, and onBindViewHolder casts the holder back by the same flag, so all three must stay in
 * agreement.
 */
package com.pelvara.app.oa.agora.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.List;

public class UserDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Filled only in the constructor and never replaced, so the rows are fixed for the life of the
     * adapter.
     */
    private List<Data> items;

    /**
     * The type argument only picks the guest section title: 0 gives the members title, and any
     * other value gives the guests title.
     */
    public UserDetailAdapter(Context context, int type, long host, List<Long> guests, List<Long> audiences) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<>();
        items.add(new Data(0, "主持人"));
        // The host section is always added, even when both other groups are empty. For example,
        // host 7 with null guests and audiences yields two rows: the host header and user 7.
        items.add(new Data(1, host));
        // A null or empty group adds neither its header nor any user rows, so no empty section
        // appears.
        if (guests != null && guests.size() > 0) {
            if (type == 0) {
                items.add(new Data(0, "成员"));
            } else {
                items.add(new Data(0, "嘉宾"));
            }
            for (long id : guests) {
                items.add(new Data(1, id));
            }
        }
        if (audiences != null && audiences.size() > 0) {
            items.add(new Data(0, "观众"));
            for (long id : audiences) {
                items.add(new Data(1, id));
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Data data = items.get(position);
        // These casts rely on onCreateViewHolder having built a TitleViewHolder for viewType 0 and
        // a UserViewHolder for every other value.
        if (getItemViewType(position) == 0) {
            TitleViewHolder h = (TitleViewHolder) holder;
            h.bindData(data);
        } else {
            UserViewHolder h = (UserViewHolder) holder;
            h.bindData(data);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = inflater.inflate(R.layout.agora_detail_title_item, parent, false);
            return new TitleViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.agora_record_detail, parent, false);
            return new UserViewHolder(v);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(Data data) {
            title.setText(data.title);
        }
    }


    public class UserViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_avatar)
        SimpleDraweeView iv_avatar;
        @BindView(R.id.tv_name)
        TextView tv_name;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(Data data) {
            // Avatar and name come from the contact lookup; without a contact they are cleared.
            Contact c = ContactDoc.getInstance().getContact(data.userId);
            if (c != null) {
                iv_avatar.setImageURI(ImageUtil.getImageUrl(c.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
                tv_name.setText(c.getFullName());
            } else {
                iv_avatar.setImageURI((Uri) null);
                tv_name.setText("");
            }
        }
    }

    /**
     * Header entries leave userId at 0 and user entries leave title null, and each holder reads
     * only the field for its own kind.
     */
    public class Data {
        int viewType;
        long userId;
        String title;

        public Data(int viewType, String title) {
            this.viewType = viewType;
            this.title = title;
        }

        public Data(int viewType, long userId) {
            this.viewType = viewType;
            this.userId = userId;
        }
    }
}
