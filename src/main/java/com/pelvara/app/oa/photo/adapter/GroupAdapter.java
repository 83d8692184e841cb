/*
 * Shows photo groups as grid cells, each with its title, count text and a cover thumbnail loaded
 * by Fresco from the group's local cover path. Views are recycled through GroupViewHolder, and
 * every cover is requested at a fixed 70 dp square computed once in the constructor.
 */
package com.pelvara.app.oa.photo.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.photo.PhotoGroup;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class GroupAdapter extends BaseAdapter {
    private List<PhotoGroup> list;
    protected LayoutInflater mInflater;
    /**
     * Cover thumbnail edge in pixels from dp2px(70), used for both width and height of the
     * request.
     */
    private int size;

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public GroupAdapter(Context context, List<PhotoGroup> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        size = Utils.dp2px(70);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoGroup item = list.get(position);
        GroupViewHolder holder;
        // Fresh cells inflate and cache their three child views; recycled ones take the holder
        // from the tag, and all fields are rebound below so nothing from the earlier row remains.
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = mInflater.inflate(R.layout.grid_group_item, parent,
                    false);
            holder.image = (SimpleDraweeView) convertView
                    .findViewById(R.id.group_image);
            holder.title = convertView.findViewById(R.id.group_title);
            holder.count = convertView.findViewById(R.id.group_count);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.title.setText(item.name);
        holder.count.setText(item.count);
        holder.image.setTag(item.coverPath);

        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse("file://" + item.coverPath))
                .setResizeOptions(new ResizeOptions(size, size))
                .build();
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setOldController(holder.image.getController());
        builder.setImageRequest(request);
        builder.setAutoPlayAnimations(true);
        holder.image.setController(builder.build());

        return convertView;
    }

    public static class GroupViewHolder {
        public SimpleDraweeView image;
        public TextView title;
        public TextView count;
    }
}
