/*
 * Binds cursor rows of outside records to list items showing the creation time, customer, place,
 * creator name and circular avatar. The image options are built once in the constructor and shared
 * by every row. newView inflates the layout and calls OutsideViewHolder.create. bindView then
 * reads the holder back from the view's tag, so it depends on create having stored it there. Each
 * bind also stores the record's outsideId under a keyed tag and adds an avatar listener for the
 * creator.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.adapter.AdapterCursor;
import com.pelvara.oa.sdk.adapter.PageCursorAdapter;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.util.ScreenTextUtils;

/**
 * 外出列表适配器
 */
public class OutsideListAdapter extends PageCursorAdapter {
    private final DisplayImageOptions mImageDisplayOptions;
    private final LayoutInflater mInflater;
    Context mContext;

    /**
     * 构造方法
     * @param context
     * @param c
     * @param autoRequery
     */
    public OutsideListAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        // 图片显示设置
        BitmapDisplayerImpl bitmapDisplayer = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE, 400);
        bitmapDisplayer.setRoundPixels(10);
        // Built once, so every row shares the same circular, cached, RGB_565 settings.
        mImageDisplayOptions = new DisplayImageOptions.Builder().displayer(bitmapDisplayer).showStubImage(R.drawable.default_avatar).showImageForEmptyUri(R.drawable.default_avatar).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * 该方法才创建时，一次性方法
     */
    @Override
    public View newView(Context context, AdapterCursor cursor, ViewGroup parent) {
        View newView = mInflater.inflate(R.layout.fragment_join_outside_item, null);
        OutsideViewHolder.create(newView);
        return newView;
    }

    @Override
    public void bindView(View view, Context context, AdapterCursor cursor) {
        OutsideViewHolder holder = (OutsideViewHolder) view.getTag();
        // A keyed tag keeps the outsideId alongside the holder held in the default tag, without
        // overwriting it.
        view.setTag(R.id.id_tag, cursor.getString(cursor.getColumnIndex("outsideId")));
        String createdAt = cursor.getString(cursor.getColumnIndex("createdAt"));
        holder.timeText.setText(ScreenTextUtils.formatDateTime(createdAt));
        holder.customerText.setText(cursor.getString(cursor.getColumnIndex("customer")));

        String createdById = cursor.getString(cursor.getColumnIndex("createdById"));
        // The creator may not be found. The name is then left blank, and the listener below
        // receives null.
        final User userInfo = UserModel.getInstance(mContext).queryUserByUserId(createdById);
        holder.nameText.setText(userInfo == null ? "" : userInfo.getFullname());

        // 绑定头像
        String avatarUrl = userInfo == null ? "" : userInfo.getAvatar();
        // "/small" is appended whether or not a user was found.
        ImageLoader.getInstance().displayImage(avatarUrl + "/small", holder.avatarImage, mImageDisplayOptions);

        // 绑定点击事件
        holder.avatarImage.setOnClickListener(new OutsideAvatarClickListener(this, userInfo));
        // 绑定地点
        holder.placeText.setText(cursor.getString(cursor.getColumnIndex("place")));
    }

    /**
     * 更新最新数据
     */
    @Override
    public void notifyDataSetChanged() {
        // Only delegates to the base class.
        super.notifyDataSetChanged();
    }
}
