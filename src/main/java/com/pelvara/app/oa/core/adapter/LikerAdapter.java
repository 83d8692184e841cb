/*
 * Adapts a list of likers into grid cells, each showing a small avatar and full name, and opens
 * the user's contact detail when the avatar is tapped. The count and items come from the list
 * passed to setLikers rather than from ArrayAdapter's own storage. Avatar loading goes through
 * setImageURI, not the base class getBitmap helpers.
 */
package com.pelvara.app.oa.core.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.List;

public class LikerAdapter extends ImageListCacheAdapter {
    /**
     * Holds the same Activity as the base class field. It is used here for inflation and for
     * launching activities.
     */
    private Activity mContext;
    private List<BasicDetailModel.Liker> mLikers;

    public LikerAdapter(Activity context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // mLikers stays null until setLikers is called, so this throws if the adapter is queried
        // before then.
        return mLikers.size();
    }

    @Override
    public Object getItem(int i) {
        return mLikers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Item ids are the row positions, so they change when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view;
        final BasicDetailModel.Liker liker = mLikers.get(i);
        ViewHolderGrid holderGrid;
        // Rows are recycled through a holder stored in the view's tag, which avoids repeated
        // findViewById calls.
        if (convertView == null) {
            holderGrid = new ViewHolderGrid();
            view = mContext.getLayoutInflater().inflate(R.layout.like_grid_item, viewGroup, false);
            holderGrid.avatarView = view.findViewById(R.id.image_avatar);
            holderGrid.nameView = view.findViewById(R.id.textview_name);
            view.setTag(holderGrid);
        } else {
            view = convertView;
            holderGrid = (ViewHolderGrid) view.getTag();
        }
        final UserMeta userMeta = liker.createdByIdInfo;
        if (userMeta != null) {
            holderGrid.avatarView.setImageURI(ImageUtil.getImageUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            holderGrid.nameView.setText(userMeta.fullname);

            holderGrid.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserContactDetailActivity.runActivity(mContext, userMeta.id);
                }
            });
        } else {
            // Recycled rows keep the previous liker's image, text and listener. A liker with no
            // creator info therefore clears all three.
            holderGrid.avatarView.setImageURI((Uri) null);
            holderGrid.nameView.setText("");
            holderGrid.avatarView.setOnClickListener(null);
        }

        return view;
    }

    public void setLikers(List<BasicDetailModel.Liker> likers) {
        // Only the reference is kept, and notifyDataSetChanged is not called here.
        this.mLikers = likers;
    }

    private class ViewHolderGrid {
        public TextView nameView;
        public SimpleDraweeView avatarView;
    }
}
