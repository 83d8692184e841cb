/*
 * Backs a list of photo albums, one row each, showing the album's name, its count and a cover
 * image loaded from the album's firstUrl path. Rows are recycled through an AlbumHolder kept in
 * the view tag. Images go through the shared ImageLoader, with default_image used for the
 * placeholder, failure and empty-path cases, and with caching in memory and on disk.
 */
package com.pelvara.oa.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.PhotoAlbum;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.sdk.image.loader.assist.ImageScaleType;
import com.pelvara.oa.sdk.image.loader.assist.ImageSize;

import java.util.List;

public class GroupAdapter extends BaseAdapter {
    private List<PhotoAlbum> list;
    private ListView mListView;
    private ImageSize imageSize = new ImageSize(200, 200);
    protected LayoutInflater mInflater;
    DisplayImageOptions options;
    
    public GroupAdapter(Context context, List<PhotoAlbum> list, ListView mListView) {
        this.list = list;
        this.mListView = mListView;
        mInflater=LayoutInflater.from(context);
    	BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes covers at one sixteenth of each dimension to keep row thumbnails small in
		// memory.
		options.inSampleSize = 16;
		options.inJustDecodeBounds = false;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
        this.options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_image)
		.showImageForEmptyUri(R.drawable.default_image)
		.showImageOnFail(R.drawable.default_image)
		.imageScaleType(ImageScaleType.EXACTLY)
		.decodingOptions(options)
		.cacheInMemory()
		.cacheOnDisc().build();
    }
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	PhotoAlbum photoAlbum = list.get(position);
        AlbumHolder item;
        if (convertView == null) {
            item = new AlbumHolder();
            convertView = mInflater.inflate(R.layout.album_list_item, null);
            item.imageView = convertView
					.findViewById(R.id.group_item_image);
			item.nameText = convertView
					.findViewById(R.id.group_item_name);
			item.countText = convertView
					.findViewById(R.id.group_item_count);
			// The holder stored in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(item);
		}else {
            item = (AlbumHolder) convertView.getTag();
            // A recycled row first shows the placeholder so the previous album's cover is not
            // visible while the new one loads.
            item.imageView.setImageResource(R.drawable.default_image);
		}

		item.nameText.setText(photoAlbum.name);
		item.countText.setText(photoAlbum.count);
		item.imageView.setTag(photoAlbum.firstUrl);
		ImageLoader.getInstance().displayImage("file://" + photoAlbum.firstUrl, item.imageView, options);
		Log.v("photo_album", "url==file://"+photoAlbum.firstUrl);
		return convertView;
    }
}
