/*
 * Lists the people who liked an item in a bottom sheet 70% of the screen high, with a count in the
 * title and a grid of avatars and names. The constructor creates the adapter, but it has no data
 * until bindLikers. bindLikers must run after onCreate because it writes to views found there.
 * Tapping an avatar opens that user's contact detail screen, and a null entry shows a placeholder
 * name with no click action.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.app.oa.crm.model.LikeModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserContactDetailActivity;

import java.util.List;

public class LikesDialog extends Dialog {

    private Activity activity;
    private TextView titleView;
    private GridView likersGrid;
    protected LikerAdapter adapter;

    /**
     * The adapter is created here so it exists before bindLikers, but the grid only receives it
     * inside bindLikers.
     */
    public LikesDialog(Activity activity) {
        super(activity, R.style.Theme_at_her);
        this.activity = activity;
        adapter = new LikerAdapter(activity);
    }

    public void bindLikers(List<LikeModel> likers) {
        // The count is passed as text: with 12 likers the format string receives "12".
        titleView.setText(String.format(activity.getResources().getString(R.string.text_like_count), ""+likers.size()));
        adapter.setLikers(likers);
        // Setting the adapter on each call makes the grid rebuild from the new list.
        likersGrid.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.likes_dialog_layout);

        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.Theme_animation);

        WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is 70% of the screen height: a 1920 px screen gives 1344 px.
        wl.height = (int) (Utils.getScreenHeight(getContext()) * 0.7);
        dialogWindow.setAttributes(wl);
        titleView = findViewById(R.id.textview_title);
        likersGrid = findViewById(R.id.gridview_likers);

        findViewById(R.id.btn_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
    }

    private static class ViewHolderGrid {
        SimpleDraweeView avatar;
        TextView name;
    }
    public class LikerAdapter extends ImageListCacheAdapter {

        /**
         * Null until setLikers runs, and getCount and getItem need it to be set.
         */
        List<LikeModel> mLikers;
        private Activity mContext;

        public LikerAdapter(Activity context) {
            super(context);
            mContext = context;
        }

        @Override
        public int getCount() {
            return mLikers.size();
        }

        @Override
        public Object getItem(int position) {
            return mLikers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderGrid holder = null;


            // Only a new row is inflated and has its two child views cached. A recycled row reuses
            // the holder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolderGrid();
                convertView = mContext.getLayoutInflater().inflate(R.layout.like_grid_item, null);
                holder.avatar = convertView.findViewById(R.id.image_avatar);
                holder.name = convertView.findViewById(R.id.textview_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderGrid)convertView.getTag();
            }
            // update view
            final LikeModel like = mLikers.get(position);
            // Each branch sets the image, the click listener and the name, so a recycled row never
            // keeps the previous liker's data or click target.
            if (like != null) {
                holder.avatar.setImageURI(ImageUtil.getImageUrl(like.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                holder.name.setText(like.createdByIdInfo.fullname);
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the liker captured for this bind, so the click stays tied to the
                        // user shown in the row.
                        UserContactDetailActivity.runActivity(mContext, like.createdByIdInfo.id);
                    }
                });
            } else {
                holder.avatar.setImageURI("");
                holder.avatar.setOnClickListener(null);
                holder.name.setText(R.string.no_user);
            }

            return convertView;
        }

        public void setLikers(List<LikeModel> likers) {
            this.mLikers = likers;
        }

    }
}
