/*
 * Turns each album held by the owning album-choose activity into a list row showing a thumbnail,
 * name, image count and arrow. The adapter keeps no data of its own: it reads the activity's
 * albums, inflater and imageLoader fields directly, so those must be filled before the list asks
 * for rows.
 */
package com.pelvara.oa.mail.activity;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.utils.ThemeModeManage;

import java.io.File;

class ImageAlbumAdapter extends BaseAdapter {
    final UIImageAlbumChoose activity;

    ImageAlbumAdapter(UIImageAlbumChoose activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The row count always matches the activity's list, which onCreate fills before the
        // adapter is created.
        return activity.albums.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than an ImageAlbum, so callers index albums
        // themselves, as onItemClick does.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = activity.inflater.inflate(2130903265, parent, false);

        // The holder is stored in the view's tag the first time a row view is seen; recycled views
        // skip the findViewById lookups.
        AlbumViewHolder holder = (AlbumViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new AlbumViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.ivFolder);
            holder.tvFolderName = (TextView) convertView.findViewById(R.id.tvFolderName);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
            holder.arrow = (ImageView) convertView.findViewById(R.id.item_arrow_img);
            convertView.setTag(holder);
        }

        // Colors are set on every bind, not just when the holder is created, so a recycled row
        // follows a theme change.
        holder.tvFolderName.setTextColor(activity.getResources().getColor(GlobalField.themeMode.getId(2131362046)));
        holder.tvCount.setTextColor(activity.getResources().getColor(GlobalField.themeMode.getId(2131362040)));

        // The album's path is the first image found for it, shown as the thumbnail through a file
        // URI.
        Uri uri = Uri.fromFile(new File(activity.albums.get(position).path));
        activity.imageLoader.displayImage(uri.toString(), holder.thumbnail, false);
        holder.tvFolderName.setText(activity.albums.get(position).name);
        // A count of 12 displays as "(12)".
        holder.tvCount.setText("(" + String.valueOf(activity.albums.get(position).count) + ")");
        holder.arrow.setImageResource(GlobalField.themeMode.getId(2130838164));

        // Night mode dims the thumbnail to 153 of 255, about 60% opacity. The else branch restores
        // full opacity because a recycled row may have been dimmed before.
        if (GlobalField.themeMode == ThemeModeManage.ThemeMode.NIGHT) {
            holder.thumbnail.getDrawable().setAlpha(153);
        } else {
            holder.thumbnail.getDrawable().setAlpha(255);
        }
        return convertView;
    }

}
