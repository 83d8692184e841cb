/*
 * Feeds a list of emote images from a list of Emotions, inflating one listitem_emote row per entry
 * and setting its image from the entry's resourceId, while recycled rows reuse a ViewHolder kept
 * in each view's tag.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.Emotions;

import java.util.ArrayList;
import java.util.List;

public class EmoteAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Emotions> mDatas = new ArrayList<>();

    public EmoteAdapter(Context context, List<Emotions> datas) {
        mInflater = LayoutInflater.from(context);
        // A null or empty list leaves mDatas as its own empty list, so getCount returns 0 rather
        // than failing on null.
        if (datas != null && datas.size() > 0) {
            mDatas = datas;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.listitem_emote, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView)convertView.findViewById(R.id.emote_item_iv_image);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries its holder in the tag, so findViewById runs only
            // once per inflated row.
            holder = (ViewHolder)convertView.getTag();
        }
        Emotions bean = (Emotions)getItem(position);
        holder.image.setImageResource(bean.resourceId);
        return convertView;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        ImageView image;
    }


}
